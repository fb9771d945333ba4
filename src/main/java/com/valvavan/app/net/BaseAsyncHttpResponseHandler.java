/*
 * Wraps the library's response handler with app-wide behaviour. It shows a loading dialog between
 * start and finish, and parses each success body as a JSON object. It records the body's "status"
 * and "msg", toasts msg when status is not CODE_SUCCESS, and then hands the JSON to parseData for
 * subclasses. Failures toast on timeout or refusal. Messages are posted through a Handler created
 * on the constructing thread's Looper, so callbacks run on that thread.
 */
package com.valvavan.app.net;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.valvavan.app.R;
import com.valvavan.app.util.Const;
import com.loopj.android.http.AsyncHttpResponseHandler;

import org.apache.http.Header;

/**
 * 异步回调统一处理类
 * @ClassName BaseAsyncHttpResponseHandler
 */
public class BaseAsyncHttpResponseHandler extends AsyncHttpResponseHandler{

    private Context mContext;

    private Dialog mProgressDialog;

    /**
     * Defaults to true, so every request shows the dialog unless showLoading(false) is called
     * before it starts.
     */
    private boolean isShowLoading = true;

    private boolean isShowMessageTips = true;

    private JsonParser mParser = new JsonParser();

    private int mStatusCode = -1;

    private String mMsg;


    /**
     * The body status value that counts as success; any other value triggers the msg toast.
     */
    public static final int CODE_SUCCESS = 0;

    /**
     * 库自带的 Handler 只弱引用本对象，回复排队时本对象可能已被回收而丢失；
     * 这个 Handler 由排队的消息强引用本对象。没有 Looper 的线程上为 null，照旧同步处理。
     */
    private final Handler mHandler = Looper.myLooper() == null ? null : new Handler() {
        @Override
        public void handleMessage(Message msg) {
            BaseAsyncHttpResponseHandler.this.handleMessage(msg);
        }
    };

    /**
     * 默认都显示消息提示。
     * true:显示
     * false:不显示
     * @param isShowMessageTips
     */
    public void showMessageTips(boolean isShowMessageTips){
        this.isShowMessageTips = isShowMessageTips;
    }

    /**
     * 获取服务器返回的提示消息
     * @return msg
     */
    public String getMsg(){
        return mMsg;
    }

    /**
     * 获取服务器返回的状态码，未收到时为-1
     * @return
     */
    public int getStatusCode(){
        return mStatusCode;
    }

    public BaseAsyncHttpResponseHandler(Context context) {
        super();
        mContext = context;
    }

    public void showLoading(boolean isShowLoading){
        this.isShowLoading = isShowLoading;
    }

    @Override
    protected void sendMessage(Message msg) {
        // Falls back to library dispatch when the constructing thread had no Looper or synchronous
        // mode is on.
        if (mHandler == null || getUseSynchronousMode()) {
            super.sendMessage(msg);
        } else if (!Thread.currentThread().isInterrupted()) {
            // A message sent from an interrupted worker thread is dropped, so no callback runs for
            // it.
            mHandler.sendMessage(msg);
        }
    }

    @Override
    protected void handleMessage(Message msg) {
        // super dispatches the message to onStart, onSuccess, onFailure or onFinish first. The
        // dialog is then shown or hidden according to the message type.
        super.handleMessage(msg);
        if(isShowLoading){
            // 2: 请求开始, 3: 请求结束
            if(msg.what == START_MESSAGE){
                showProgressDialog();
            } else if(msg.what == FINISH_MESSAGE){
                dismisProgressDialog();
            }
        }
    }

    protected void handleSuccessMessage(int statusCode, String response){
    }

    @Override
    public void onFinish() {
        super.onFinish();
    }

    @Override
    public void onStart() {
        super.onStart();
    }


    @Override
    public void onSuccess(int statusCode, String response) {
        JsonObject json = (JsonObject)mParser.parse(response);
        // mStatusCode now holds the body's status field, not the HTTP status; it stays -1 until a
        // success body arrives.
        mStatusCode = json.get("status").getAsInt();
        mMsg = json.get("msg").getAsString();
        if(isShowMessageTips && CODE_SUCCESS != mStatusCode){
            Toast.makeText(mContext, json.get("msg").getAsString(), Toast.LENGTH_SHORT).show();
        }
        // parseData receives the HTTP status code, not the body status. Subclasses needing the
        // body status read getStatusCode().
        parseData(statusCode,json);
    }

    public void parseData(int statusCode, JsonObject data){

    }

    @Override
    public void
    onFailure(int statusCode, Header[] headers, byte[] responseBody,
            Throwable error) {
        super.onFailure(statusCode, headers, responseBody, error);
        // Only STATUS_TIME_OUT and STATUS_REFUSED produce a toast. Every other failure code passes silently.
        switch (statusCode) {
            case Const.STATUS_TIME_OUT:
                Toast.makeText(mContext, R.string.network_timeout, Toast.LENGTH_SHORT).show();
                break;
            case Const.STATUS_REFUSED:
                Toast.makeText(mContext, R.string.network_refuse, Toast.LENGTH_SHORT).show();
                break;
            default:
                break;
        }

    }

    /**
    * 显示加载框
    */
    private void showProgressDialog() {
        // The dialog is created lazily once and reused for later starts. Touches outside it do not
        // close it.
        if(mProgressDialog == null){
            mProgressDialog = new Dialog(mContext, R.style.prompt_progress_dailog);
            mProgressDialog.setContentView(R.layout.global_progress_layout);
            mProgressDialog.setCanceledOnTouchOutside(false);
        }
        // Skipping show when the dialog is already visible keeps a repeated start from stacking
        // dialogs.
        if(!mProgressDialog.isShowing()){
            mProgressDialog.show();
        }
    }

    /**
     * 隐藏加载框
    */
    private void dismisProgressDialog() {
        // The null check lets a finish message arrive without an earlier start, for example when
        // loading was enabled only after the start message.
        if(mProgressDialog != null && mProgressDialog.isShowing()){
            mProgressDialog.dismiss();
        }
    }

}
