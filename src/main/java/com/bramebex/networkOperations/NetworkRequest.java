/*
 * Sends HTTP calls through one lazily built OkHttpClient and reports the outcome to a NetWorkCall.
 * execute builds the URL according to the ServerUrl mode, appends device and user query parameters
 * where that mode asks for them, and enqueues the call. The OkHttp callback then routes success or
 * failure either directly, when synchronous is set, or through the activity's UI thread. An empty
 * eduId clears user data and restarts at SplashScreen instead of sending anything. Static helpers
 * add the shared device and user fields to form bodies.
 */
package com.bramebex.networkOperations;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.bramebex.activities.SplashScreen;
import com.bramebex.common.EduApplication;
import com.bramebex.common.StudentInfo;
import com.bramebex.preferences.UserInfo;
import com.bramebex.utils.AppLog;

import java.io.IOException;
import java.net.Proxy;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class NetworkRequest {

    /**
     * One client shared by every instance in the process, created on first use.
     */
    private static OkHttpClient sharedClient;
    private NetWorkCall callback;
    private Activity activity;
    private Call call;
    private boolean synchronous = false;
    private boolean ignoreResponse = false;
    private ExceptionListener exceptionListener;
    public enum ServerUrl {APP1,TINYURL,DIRECT}
    private ServerUrl serverUrl;

    public interface ResponseListener {
        void onResult(boolean success, Object data);
    }

    public interface ExceptionListener {
        void onException(Exception exception);
    }

    /**
     * Delivers results on the given activity's UI thread; with a null activity, no callbacks are
     * made.
     */
    public NetworkRequest(Activity activity, NetWorkCall callback) {
        this.callback = callback;
        this.activity = activity;
    }

    /**
     * With synchronous true, callbacks run directly on OkHttp's callback thread; with false there
     * is no activity, so no callbacks are ever made.
     */
    public NetworkRequest(NetWorkCall callback, boolean synchronous) {
        this.callback = callback;
        this.synchronous = synchronous;
    }

    /**
     * Adds device and version fields, plus role_id and user_id only when a user id is set, and the
     * selected student's id for role 5. The + "" turns each value into text, so a null would be
     * sent as the word null.
     */
    public static void addCommonParams(Context context, FormBody.Builder builder, UserInfo userInfo) {
        builder.add("device_type", "android");
        builder.add("device_id", userInfo.getDeviceId() + "");
        builder.add("device_token", userInfo.getDeviceToken() + "");
        builder.add("app_version", "1.0.62");
        builder.add("version_code", "62");

        if (userInfo.getUserId() != 0) {
            builder.add("role_id", userInfo.getRoleId() + "");
            builder.add("user_id", userInfo.getUserId() + "");
        }
        builder.add("package", context.getPackageName());
        if (userInfo.getRoleId() == 5) {
            builder.add("student_id", StudentInfo.getInstance(userInfo).getSelectedStudent().getStudent_id() + "");
        }
    }

    /**
     * Same device and version fields as addCommonParams, without user, package or student fields.
     */
    public static void addBaseParams(Context context, FormBody.Builder builder, UserInfo userInfo) {
        builder.add("device_type", "android");
        builder.add("device_id", userInfo.getDeviceId() + "");
        builder.add("device_token", userInfo.getDeviceToken() + "");
        builder.add("app_version", "1.0.62");
        builder.add("version_code", "62");
    }

    // Request bodies are not written to the log.
    private static String bodyToString(final RequestBody request) {
        return "";
    }

    private void notifyFailure() {
        // Both non-synchronous branches run the same onError then onComplete, so a failure is
        // still delivered to a destroyed activity, while a success is not.
        if (synchronous) {
            callback.onError();
            callback.onComplete();
        } else {
            if (activity != null) {
                if (!activity.isDestroyed()) {
                    activity.runOnUiThread(this::notifyFailureUi);
                } else {
                    activity.runOnUiThread(this::notifyFailureDestroyed);
                }
            }
        }
    }

    private String buildQueryParams(String url) {
        Context context = EduApplication.getContext();
        UserInfo userInfo = UserInfo.getInstance(context);
        StringBuilder builder=new StringBuilder();

        // Picks the separator: ? when the URL has none, nothing when it ends with ?, else &. So
        // list.php gets ?device_type=android&package=..., and list.php?page=2 gets
        // &device_type=.... role_id, user_id and student_id are skipped when their name appears
        // anywhere in the URL as a substring.
        builder.append((url.contains("?") ? (url.endsWith("?") ?  "" : "&" ) : "?") +"device_type=android&package=" + context.getPackageName());
        if (!url.contains("role_id"))
            builder.append("&role_id=" + userInfo.getRoleId());
        if (!url.contains("user_id"))
            builder.append("&user_id=" + userInfo.getUserId());
        if (userInfo.getRoleId() == 5 && !url.contains("student_id"))
            builder.append("&student_id=" + StudentInfo.getInstance(userInfo).getSelectedStudent().getStudent_id());
        return builder.toString();
    }

    private void notifyFailureUi() {
        callback.onError();
        callback.onComplete();
    }

    private void notifyFailureDestroyed() {
        callback.onError();
        callback.onComplete();
    }

    private void notifySuccessUi(String response) {
        callback.onSuccess(response);
        callback.onComplete();
    }

    private void notifySuccessFinished(String response) {
        callback.onSuccess(response);
        callback.onComplete();
    }

    private void deliverResponse(String response) {
        // Synchronous delivery calls onComplete before onSuccess, the reverse of the UI-thread
        // order.
        if (synchronous) {
            callback.onComplete();
            callback.onSuccess(response);
        } else {
            if (activity != null) {
                // TINYURL results are delivered even after the activity is destroyed; other modes
                // drop them then.
                if(serverUrl == ServerUrl.TINYURL){
                    activity.runOnUiThread(() -> notifySuccessUi(response));
                }
                else if (!activity.isDestroyed()) {
                    activity.runOnUiThread(() -> notifySuccessFinished(response));
                }
            }
        }
    }

    /**
     * Cancelling suppresses the failure callback, since the failure paths check isCanceled.
     */
    public void cancel(){
        if(call!=null){
            call.cancel();
        }
    }

    public OkHttpClient getHttpClient() {
        if (sharedClient == null) {
            // Connect timeout of 30 seconds, read and write timeouts of one minute, no proxy, and
            // HTTP and HTTPS redirects followed.
            sharedClient = new OkHttpClient().newBuilder()
                    .connectTimeout(30, TimeUnit.SECONDS)
                    .readTimeout(1, TimeUnit.MINUTES)
                    .writeTimeout(1, TimeUnit.MINUTES)
                    .followRedirects(true)
                    .proxy(Proxy.NO_PROXY)
                    .followSslRedirects(true)
                    .build();
        }
        return sharedClient;
    }

    /**
     * When set, a successful body is still read and logged, but neither onSuccess nor onComplete
     * is called.
     */
    public void setIgnoreResponse(boolean ignoreResponse) {
        this.ignoreResponse = ignoreResponse;
    }

    public void execute(String url, String eduId, RequestBody requestBody, boolean get,ServerUrl serverUrl) {
        try {
            this.serverUrl = serverUrl;
            if (TextUtils.isEmpty(eduId)) {
                UserInfo.getInstance(EduApplication.getContext()).clearUserData();
                Intent intent = new Intent(EduApplication.getContext(), SplashScreen.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                EduApplication.getContext().startActivity(intent);
                return;
            }

            Request.Builder builder = new Request.Builder();

            if(serverUrl == ServerUrl.TINYURL) {
                builder.url(url);
            }
            else if(serverUrl == ServerUrl.DIRECT) {
                builder.url(url+buildQueryParams(url));
            }
            else{
                builder.url(EduApplication.getServerUrl(eduId, "https://" + eduId + ".bramebex.com/webservices/") + (get ?url+buildQueryParams(url):url));
            }

            if (get) {
                builder.get();
            } else {
                builder.post(requestBody);
            }
            // Logs an empty string, since bodyToString returns one.
            AppLog.log(bodyToString(requestBody));
            // The call is kept so cancel can reach it; enqueue returns at once, and the callbacks
            // run on OkHttp's threads even in synchronous mode.
            call = getHttpClient().newCall(builder.build());
            call.enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    e.printStackTrace();
                    // The exception listener hears every transport failure, including
                    // cancellation, but the NetWorkCall is told only when the call was not
                    // cancelled.
                    if (exceptionListener != null) {
                        exceptionListener.onException(e);
                    }
                    if (!call.isCanceled())
                        notifyFailure();
                }

                @Override
                public void onResponse(Call call, Response response) {
                    try {
                        // Any non-2xx status, or an exception while reading the body, becomes a
                        // failure.
                        if (response.isSuccessful()) {
                            String responseString = response.body().string();
                            AppLog.log(responseString);
                            if (!ignoreResponse) {
                                deliverResponse(responseString);
                            }
                        } else {
                            if (!call.isCanceled())
                                notifyFailure();
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                        if (!call.isCanceled())
                            notifyFailure();
                    }
                }
            });

        } catch (Exception e) {
            // Errors while building or enqueueing the request are reported the same way, without
            // the cancellation check.
            e.printStackTrace();
            if (exceptionListener != null) {
                exceptionListener.onException(e);
            }
            notifyFailure();
        }
    }

    public void setExceptionListener(ExceptionListener exceptionListener) {
        this.exceptionListener = exceptionListener;
    }
}
