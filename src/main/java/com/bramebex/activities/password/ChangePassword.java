/*
 * Shows a form that lets a signed-in user replace their password and sends the new one to the
 * server. setGUI binds the views and wires the submit button. That button runs a fixed chain of
 * local checks and shows a toast for the first check that fails. Only when every check passes and
 * the device is online does requestPasswordChange post the request. onCreate has to call setGUI
 * before setupToolbar, because the toolbar field is assigned in setGUI. When the server reports
 * success, the password held in userInfo is updated and the screen closes through onBackPressed.
 */
package com.bramebex.activities.password;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;

import androidx.appcompat.widget.Toolbar;

import com.bramebex.R;
import com.bramebex.activities.BaseActivity;
import com.bramebex.common.MultiSchoolInfo;
import com.bramebex.customViews.EduEditText;
import com.bramebex.networkOperations.Connectivity;
import com.bramebex.networkOperations.NetWorkCall;
import com.bramebex.networkOperations.NetworkRequest;
import com.bramebex.utils.AppToast;

import okhttp3.FormBody;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangePassword extends BaseActivity {
    private ProgressBar loader;
    private Toolbar toolbar;
    private EduEditText currentPassword;
    private EduEditText newPassword;
    private EduEditText confirmPassword;

    /**
     * Blocks input and shows the loader until the callback's onComplete restores both. The form
     * body carries only user_id and the new password; the current password is checked only against
     * userInfo in setGUI and is never sent.
     */
    private void requestPasswordChange(){
        disableEvents();
        loader.setVisibility(View.VISIBLE);
        FormBody.Builder builder=new FormBody.Builder();
        builder.add("user_id",""+userInfo.getUserId());
        builder.add("password",newPassword.getText().toString());
        FormBody formBody=builder.build();
        NetworkRequest request=new NetworkRequest(this, new NetWorkCall() {
            @Override
            public void onError() {
                AppToast.showToastStringResOnUiThread(mContext,R.string.internet_error);
            }

            @Override
            public void onComplete() {
                // Undoes the disableEvents call and the visible loader set at the start of
                // requestPasswordChange.
                enableEvents();
                loader.setVisibility(View.GONE);
            }

            @Override
            public void onSuccess(Object response) {
                try{
                    // The response is cast to String and parsed. A missing "success" or "message"
                    // key throws JSONException, and the catch below shows that exception's message
                    // as a toast.
                    JSONObject result=new JSONObject((String)response);
                    if (result.getBoolean("success")){
                        // Keeping userInfo in step means the next current-password check in setGUI
                        // compares against this new value.
                        userInfo.setPassword(newPassword.getText().toString());
                        AppToast.showToastTextOnUiThread(mContext,result.getString("message"));
                        onBackPressed();
                    }else{
                        AppToast.showToastTextOnUiThread(mContext,result.getString("message"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    AppToast.showToastTextOnUiThread(mContext,e.getMessage());
                }
            }
        });
        StringBuilder builder1=new StringBuilder();
        StringBuilder builder2=new StringBuilder();
        // Role id 100 uses a different endpoint and takes the school code from MultiSchoolInfo's
        // current school. Every other role uses userInfo's own school code.
        if (userInfo.getRoleId()== 100){
            builder1.append("Login/changePassword.json");
            builder2.append(MultiSchoolInfo.getInstance(userInfo).getCurrentSchool().school_code);
        }else{
            builder1.append("Users/changePassword");
            builder2.append(userInfo.getSchoolCode());
        }
        // The endpoint path and the school code go in as the first two arguments, with the APP1
        // server selected.
        request.execute(builder1.toString(),builder2.toString()
        ,formBody,false,NetworkRequest.ServerUrl.APP1);
    }

    private void setGUI(){
        toolbar=findViewById(R.id.toolbar);
        currentPassword=findViewById(R.id.tvCurrentPWD);
        newPassword=findViewById(R.id.tvNewPWD);
        confirmPassword=findViewById(R.id.tvConfirmPWD);
        loader=findViewById(R.id.loader);
        Resources resources=getResources();
        int width=resources.getDisplayMetrics().widthPixels;
        int height=resources.getDisplayMetrics().heightPixels;
        findViewById(R.id.tvChangePassword).setOnClickListener(view -> {
            if (currentPassword.length()>0){
                if (currentPassword.getText().toString().equals(userInfo.getPassword())){
                    // Together the two conditions mean at least 3 characters, with the raw length
                    // counted untrimmed. For example, "ab" fails and shows
                    // please_enter_new_password.
                    if (newPassword.length()>0&&newPassword.length()>2){
                        if (confirmPassword.length()>0){
                            if (newPassword.getText().toString().equals(confirmPassword.getText().toString())){
                                if (Connectivity.isConnected(mContext)){
                                    requestPasswordChange();
                                }else{
                                    AppToast.showToastStringResOnUiThread(mContext,R.string.internet);
                                }
                            }else{
                                AppToast.showToastStringResOnUiThread(mContext,R.string.new_password_and_confirm_password_dont_match);
                            }
                        }else{
                            AppToast.showToastStringResOnUiThread(mContext,R.string.please_enter_confirm_password);
                        }
                    }else{
                        AppToast.showToastStringResOnUiThread(mContext,R.string.please_enter_new_password);
                    }
                }else{
                    AppToast.showToastStringResOnUiThread(mContext,R.string.current_password_doesnt_match);
                }
            }else{
                AppToast.showToastStringResOnUiThread(mContext,R.string.please_enter_current_password);
            }
        });
    }
    public void setupToolbar(){
        // The elevation comes from the base value 20 scaled by sizes.scaleWidth.
        toolbar.setElevation(sizes.scaleWidth(20));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password);
        setGUI();
        setupToolbar();
    }
}
