/*
 * Configures an HTTP client for the app's server with the same members and behaviour as
 * BaseAsyncHttpClient. It sets a 10-second timeout, and before each GET or POST adds token,
 * timestamp, system and version parameters. The base URL is DoctorApplication's mBaseUrl with the
 * method name appended.
 */
package com.valvavan.app.net;

import android.content.Context;
import android.text.TextUtils;

import com.valvavan.app.DoctorApplication;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

public class BaseSyncHttpClient extends AsyncHttpClient{

    private DoctorApplication mApplication;

    public BaseSyncHttpClient(Context context){
        super();
        // DoctorApplication fields are read at each request, so later changes to the token or base
        // URL take effect.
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
        // An empty or missing token is left out of the request instead of being sent blank.
        if (!TextUtils.isEmpty(mApplication.mToken)) {
            params.put("token", mApplication.mToken);
        }
        params.put("timestamp", String.valueOf(System.currentTimeMillis()));
        params.put("system", mApplication.mSystem);
        params.put("version", "1.0");
    }

    public void getByMethod(String method ,RequestParams params, AsyncHttpResponseHandler callBack){
        // The caller's params are changed in place. The URL is base plus method with no separator
        // inserted.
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
