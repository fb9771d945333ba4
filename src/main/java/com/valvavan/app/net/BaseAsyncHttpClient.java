/*
 * Configures a shared HTTP client for the app's server. It sets a 10-second timeout and, before
 * each GET or POST, stamps common parameters onto the request. It reads the base URL, token and
 * system value from DoctorApplication at request time.
 */
package com.valvavan.app.net;

import android.content.Context;
import android.text.TextUtils;

import com.valvavan.app.DoctorApplication;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

/**
 * 设置全局http配置
 * @ClassName BaseAsyncHttpClient
 */
public class BaseAsyncHttpClient extends AsyncHttpClient{

    private DoctorApplication mApplication;

    public BaseAsyncHttpClient(Context context){
        super();
        // Reading the fields at each request means a token set after this client was built is
        // still sent.
        mApplication = (DoctorApplication)context.getApplicationContext();
        initGlobalConfig();
    }

    /**
    * 设置全局配置
    */
    private void initGlobalConfig(){
      setTimeout(10000);
    }

    /**
    * 设置全局参数
    */
    public void setGlobalParams(RequestParams params){
        // The token is added only when it is non-empty, so requests made before login carry no
        // token key.
        if (!TextUtils.isEmpty(mApplication.mToken)) {
            params.put("token", mApplication.mToken);
        }
        // The timestamp is the current time in milliseconds, written as a decimal string.
        params.put("timestamp", String.valueOf(System.currentTimeMillis()));
        params.put("system", mApplication.mSystem);
        params.put("version", "1.0");
    }

    /**
     * The caller's params object is modified in place. The URL is a plain concatenation of base
     * and method, for example base + "getIndexCmsInfo", so the base must already end with its
     * separator.
     */
    public void getByMethod(String method ,RequestParams params, AsyncHttpResponseHandler callBack){
        setGlobalParams(params);
        get(mApplication.mBaseUrl+method,params,callBack);
    }

    public void postByMethod(String method ,RequestParams params, AsyncHttpResponseHandler callBack){
        setGlobalParams(params);
        post(mApplication.mBaseUrl+method,params,callBack);
    }

    public void get(String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
        super.get(url, params, responseHandler);
    }

    public void post(String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
        super.post(url, params, responseHandler);
    }
}
