/*
 * Runs a two-step password reset inside SignInActivity, using a ViewAnimator to switch between the
 * steps. In the first step, the school code and username go to ApiRequest.forgotPassword; a
 * successful reply supplies user_id and OTP, which are stored, and the view slides to the reset
 * step. In the second step, the entered OTP is compared with the stored one and the new password
 * is validated before ApiRequest.changePassword is called. On success, navigateToSignIn runs after
 * 300 ms; it hands the credentials to the activity and slides back. The destroyed flag makes every
 * pending callback return early once the view or fragment has been destroyed.
 */
package com.bramebex.activities.password;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ViewAnimator;

import com.bramebex.R;
import com.bramebex.activities.login.SignInActivity;
import com.bramebex.customViews.EduEditText;
import com.bramebex.customViews.EduTextView;
import com.bramebex.font.CustomTypeFace;
import com.bramebex.fragments.BaseHomeFragment;
import com.bramebex.networkOperations.ApiRequest;
import com.bramebex.networkOperations.Connectivity;
import com.bramebex.utils.AppToast;

import org.json.JSONObject;

public class ForgotPassword extends BaseHomeFragment {
    private ViewAnimator animator;
    private EduEditText username;
    private EduEditText otp;
    private EduEditText password;
    private EduEditText confirmPassword;
    private EduEditText schoolCode;
    private EduTextView backButton;
    private EduTextView messageView;
    private ProgressBar loader;
    private ProgressBar secondLoader;
    /**
     * Both values are filled only by a successful forgotPassword reply, and both stay null until
     * then. Before that reply, otp.getText().toString().equals(expectedOtp) is false for any
     * input.
     */
    private String userId,expectedOtp;
    private SignInActivity signInActivity;
    /**
     * Goes from the reset step back to the first step; the text already entered in the fields is
     * kept.
     */
    private void onBackClick(View view){
        slideToPrevious();
    }
    /**
     * Moving forward slides the views up and moving back slides them down, so each direction has
     * its own pair of animations.
     */
    private void slideToNext(){
        animator.setInAnimation(mContext,R.anim.slide_up_in);
        animator.setOutAnimation(mContext,R.anim.slide_up_out);
        animator.showNext();
    }
    private void slideToPrevious(){
        animator.setInAnimation(mContext,R.anim.slide_down_in);
        animator.setOutAnimation(mContext,R.anim.slide_down_out);
        animator.showPrevious();
    }
    private void onContainerClick(View view){
        // The school code needs more than 2 untrimmed characters. The username must not be blank
        // after trimming.
        if (schoolCode.getText().toString().length()>2){
            if (!username.getText().toString().trim().isEmpty()){
                if (Connectivity.isConnected(mContext)) {
                    requestForgotPassword(view);
                }else{
                    AppToast.showToastStringResOnUiThread(mContext,R.string.internet);
                }
            }else{
                AppToast.showToastStringResOnUiThread(mContext,R.string.please_enter_username);
            }
        }else{
            AppToast.showToastStringResOnUiThread(mContext,R.string.please_enter_your_school_code);
        }
    }
    /**
     * Disables the activity's events and the clicked view, and hides the back button, so the user
     * cannot leave the reset step while the request is running. The callback restores all three.
     */
    private void requestPasswordChange(View view){
        signInActivity.disableEvents();
        view.setClickable(false);
        backButton.setVisibility(View.GONE);
        secondLoader.setVisibility(View.VISIBLE);
        ApiRequest.changePassword(mContext, schoolCode.getText().toString()
                , password.getText().toString().trim(), userId, (b, o) -> {
            // When the fragment was destroyed during the request, the callback touches neither the
            // views nor signInActivity.
            if (destroyed){
                return;
            }
            signInActivity.enableEvents();
            view.setClickable(true);
            backButton.setVisibility(View.VISIBLE);
            secondLoader.setVisibility(View.GONE);
            // A false b means the request itself failed, and an internet error toast is shown.
            if (b){
                try{
                    JSONObject result=new JSONObject((String)o);
                    if (result.getBoolean("success")){
                        // The back button stays unclickable during the 300 ms delay. This stops a
                        // manual slide back from racing the delayed slideToPrevious in
                        // navigateToSignIn.
                        backButton.setClickable(false);
                        backButton.postDelayed(ForgotPassword.this::navigateToSignIn,300l);
                        AppToast.showToastTextOnUiThread(mContext,result.getString("message"));
                    }else{
                        AppToast.showToastTextOnUiThread(mContext,result.getString("message"));
                    }
                }catch(Exception e){
                    e.printStackTrace();
                    AppToast.showToastStringResOnUiThread(mContext,R.string.internet_error);
                }
            }else{
                AppToast.showToastStringResOnUiThread(mContext,R.string.internet_error);
            }
        });

    }
    private void requestForgotPassword(View view){
        signInActivity.disableEvents();
        view.setClickable(false);
        loader.setVisibility(View.VISIBLE);
        ApiRequest.forgotPassword(mContext, schoolCode.getText().toString().trim()
                , username.getText().toString().trim(), (b, o) -> {
            if (destroyed){
                return;
            }
            signInActivity.enableEvents();
            view.setClickable(true);
            loader.setVisibility(View.GONE);
            // When b is false, only the loader and clickability are restored; no toast is shown.
            if (b){
                try{
                    JSONObject result=new JSONObject((String)o);
                    if (result.getBoolean("success")){
                        messageView.setText(result.getString("message"));
                        // The nested "result" object must hold both user_id and OTP. If either is
                        // missing, the code throws and falls into the catch.
                        JSONObject resultObject=result.getJSONObject("result");
                        userId=resultObject.getString("user_id");
                        expectedOtp=resultObject.getString("OTP");
                        slideToNext();
                    }else{
                        AppToast.showToastTextOnUiThread(mContext,result.getString("message"));
                    }
                }catch(Exception e){
                    e.printStackTrace();
                    AppToast.showToastStringResOnUiThread(mContext,R.string.internet_error);
                }
            }
        });
    }
    /**
     * The flag is set in both onDestroyView and onDestroy and never set back to false. After the
     * first view destruction, every later callback from this instance is ignored.
     */
    private boolean destroyed=false;
    private void goBack(View view){
        // This button leaves the whole screen through the host activity's back handling, unlike
        // backButton, which only changes the step.
        requireActivity().onBackPressed();
    }
    private void navigateToSignIn(){
        // Passes the untrimmed school code and username, together with the trimmed password, which
        // is the same value that was sent to changePassword.
        signInActivity.restoreAccount(schoolCode.getText().toString(),username.getText().toString(),password.getText().toString().trim());
        slideToPrevious();
    }
    private void onChangeClick(View view){
        // The OTP must match exactly, untrimmed. The password must have more than 2 characters
        // both raw and trimmed; for example, " ab " has 4 raw characters but 2 trimmed and is
        // rejected. The confirmation must match after trimming.
        if (otp.length()>0){
            if (otp.getText().toString().equals(expectedOtp)){
                if (password.length()>2&& password.getText().toString().trim().length()>2){
                    if (confirmPassword.length()>0&&confirmPassword.getText().toString().trim().length()>0){
                        if (password.getText().toString().trim().equals(confirmPassword.getText().toString().trim())){
                            if (Connectivity.isConnected(mContext)) {
                                requestPasswordChange(view);
                            }else{
                                AppToast.showToastStringResOnUiThread(mContext,R.string.internet);
                            }
                        }else{
                            AppToast.showToastStringResOnUiThread(mContext,R.string.new_password_and_confirm_password_dont_match);
                        }
                    }else{
                        AppToast.showToastStringResOnUiThread(mContext,R.string.please_enter_confirm_password);
                    }
                }else {
                    AppToast.showToastStringResOnUiThread(mContext,R.string.please_enter_new_password);
                }
            }else{
                AppToast.showToastStringResOnUiThread(mContext,R.string.your_verfication_does_not_match);
            }
        }else{
            AppToast.showToastStringResOnUiThread(mContext,R.string.please_enter_otp);
        }
    }
    public void setSchoolCode(String codeString){
        schoolCode.setText(codeString);
        // Puts the cursor after the text that was just set.
        if (schoolCode.length()>0){
            schoolCode.setSelection(codeString.length());
        }
    }
    public void setUsername(String username){
        this.username.setText(username);
        if (this.username.length()>0){
            this.username.setSelection(this.username.length());
        }
    }



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_forgot_password,container,false);
    }

    @Override
    public void onDestroy() {
        destroyed=true;
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        destroyed=true;
        super.onDestroyView();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The cast requires the host activity to be SignInActivity. disableEvents, enableEvents
        // and restoreAccount are called on it later.
        signInActivity=(SignInActivity)getActivity();
        animator=view.findViewById(R.id.mViewAnimator);
        username=view.findViewById(R.id.username);
        otp=view.findViewById(R.id.otp);
        schoolCode=view.findViewById(R.id.schoolCode);
        password=view.findViewById(R.id.password);
        confirmPassword=view.findViewById(R.id.confirmPassword);
        backButton=view.findViewById(R.id.tvBack);
        messageView=view.findViewById(R.id.tvMsg);
        loader=view.findViewById(R.id.loader);
        secondLoader=view.findViewById(R.id.loader1);
        TextView forgot=view.findViewById(R.id.forgot);
        // Only these four views get the bold typeface.
        forgot.setTypeface(CustomTypeFace.getInstance(mContext).boldTypeface);
        username.setTypeface(CustomTypeFace.getInstance(mContext).boldTypeface);
        password.setTypeface(CustomTypeFace.getInstance(mContext).boldTypeface);
        schoolCode.setTypeface(CustomTypeFace.getInstance(mContext).boldTypeface);
        forgot.setOnClickListener(view1 -> onContainerClick(view1));
            view.findViewById(R.id.tvBackBtn).setOnClickListener(view12 -> goBack(view12));
        view.findViewById(R.id.changePassword).setOnClickListener(view13 -> onChangeClick(view13));
        backButton.setOnClickListener(view14 -> onBackClick(view14));
    }
    /**
     * Returns true for any child other than rlForgot, which means any step after the first.
     */
    public boolean isOnResetStep(){
        if (animator.getCurrentView().getId()!=R.id.rlForgot){
            return true;
        }
        return false;
    }
}
