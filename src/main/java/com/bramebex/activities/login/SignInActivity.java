/*
 * Shows the sign-in form and a forgot-password panel in a ViewSwitcher, validates the input, and
 * hands valid credentials to LoginPresenterImpl. The presenter calls back through the LoginView
 * methods. When launched with a user_id extra, the screen switches accounts: fields come from
 * intent extras, attemptLogin remembers the previous account, and navigateToHome logs that account
 * out after the new login succeeds. Otherwise fields are prefilled from stored userInfo and the
 * home screen opens with an IS_LOGIN flag. The back key moves between the two panels.
 */
package com.bramebex.activities.login;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bramebex.R;
import com.bramebex.activities.BaseActivity;
import com.bramebex.activities.homescreen.HomeScreen;
import com.bramebex.activities.password.ForgotPassword;
import com.bramebex.common.EduApplication;
import com.bramebex.common.MultiSchoolInfo;
import com.bramebex.customViews.EduEditText;
import com.bramebex.customViews.EduTextView;
import com.bramebex.database.AppDatabaseHelper;
import com.bramebex.font.CustomTypeFace;
import com.bramebex.networkOperations.ApiRequest;
import com.bramebex.networkOperations.Connectivity;
import com.bramebex.utils.AppToast;
import com.bramebex.utils.SuspendKeyPad;

public class SignInActivity extends BaseActivity implements View.OnFocusChangeListener, View.OnClickListener, LoginView {

  private EduEditText usernameField, passwordField, schoolCodeField;
  private ViewSwitcher viewSwitcher;
  private TextView signInButton;
  private ForgotPassword forgotPasswordFragment;
  private EduTextView hintText;
  private EduTextView welcomeText;
  private LoginPresenter loginPresntr;
  /**
   * Previous account's id and school code. They are captured only in switch mode, before signIn
   * replaces userInfo, and navigateToHome uses them to log that account out.
   */
  private int loggedUserId;
  private String loggedSchoolCode;

  /**
   * Updating AppDatabase entry for current user.
   */
  private void saveUserToDatabase() {
    AppDatabaseHelper.getInstance(mContext).saveUser(userInfo);
  }


  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    makeTransparentStatusBar();
    setContentView(R.layout.activity_signin);

    // From API 26 on, autofill is turned off for the whole window, including the credential
    // fields.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      getWindow().getDecorView()
          .setImportantForAutofill(
              View.IMPORTANT_FOR_AUTOFILL_NO_EXCLUDE_DESCENDANTS);
    }
    // The presenter is created before setGUI, which wires the listeners that call into it.
    loginPresntr = new LoginPresenterImpl(this);
    setGUI();
    applyTypeface();
    checkAppSecurity();
  }


  @Override
  public void onFocusChange(View v, boolean hasFocus) {
    // Clears the password whenever its field gains focus, so a prefilled stored password is
    // dropped once the user taps the field.
    if (hasFocus) {
      passwordField.setText("");
    }
  }

  public void setGUI() {
    ImageView imgBg = (ImageView) findViewById(R.id.ivLoginBg);
    int width = getResources().getDisplayMetrics().widthPixels;
    // The background image and the login frame share one height: the screen height plus the
    // size_100 dimension.
    int height = getResources().getDisplayMetrics().heightPixels + getResources().getDimensionPixelSize(R.dimen.size_100);
    Glide.with(mContext.getApplicationContext())
        .load(R.drawable.splash_bg)
        .apply(new RequestOptions().centerCrop().override(width, (height)))
        .into(imgBg);

    FrameLayout login = (FrameLayout) findViewById(R.id.login);
    login.getLayoutParams().height = height;

    viewSwitcher = (ViewSwitcher) findViewById(R.id.mViewSwitcher);
    usernameField = (EduEditText) findViewById(R.id.username);
    passwordField = (EduEditText) findViewById(R.id.password);
    schoolCodeField = (EduEditText) findViewById(R.id.schoolCode);
    usernameField.setTypeface(CustomTypeFace.getInstance(mContext).boldTypeface);
    passwordField.setTypeface(CustomTypeFace.getInstance(mContext).boldTypeface);
    schoolCodeField.setTypeface(CustomTypeFace.getInstance(mContext).boldTypeface);

    signInButton = (TextView) findViewById(R.id.sign_in);
    hintText = (EduTextView) findViewById(R.id.tvSignInHint);
    welcomeText = (EduTextView) findViewById(R.id.tvWelcome);
    final TextView forgotPassword = (TextView) findViewById(R.id.tvForgotPassword);


    signInButton.setOnClickListener(this);


    // Switch mode prefills from the intent extras and hides the forgot-password link. Normal mode
    // prefills from userInfo and also restores the stored password.
    if (getIntent().hasExtra("user_id")) {
      forgotPassword.setVisibility(View.INVISIBLE);
      fillCredentials(getIntent().getStringExtra("userName"),
          getIntent().getStringExtra("loginCode"));
    } else {
      fillCredentials(userInfo.getUsername(), userInfo.getSchoolCode());
      passwordField.setText(userInfo.getPassword());
    }

    passwordField.setOnFocusChangeListener(this);
    passwordField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
      @Override
      public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Either a hardware Enter key event or the IME done action submits, and returning true
        // consumes it.
        if ((event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER))
            || actionId == EditorInfo.IME_ACTION_DONE) {
          attemptLogin();
          return true;
        }
        return false;
      }
    });


    forgotPassword.setOnClickListener(v -> showForgotPasswordView(v));

    forgotPasswordFragment = (ForgotPassword) getSupportFragmentManager().findFragmentById(R.id.mForgotPassword);
  }

  private static void enableClick(View view) {
    view.setClickable(true);
  }

  @Override
  public BaseActivity getActivity() {
    return this;
  }

  void updateHintText(boolean isForgotPassword) {
    if (isForgotPassword) {
      hintText.setText(R.string.lets_forgot);
      welcomeText.setText(R.string.lost_your_password_please_enter_your_username);
    } else {
      hintText.setText(R.string.lets_signin);
      welcomeText.setText(R.string.welcome_back);
    }
  }

  /**
   * Shows Forgot Password view
   */
  private void showForgotPasswordView(final View view) {
    // Ignores further taps on the link for 200 ms, so repeated taps cannot call showNext again
    // right away.
    view.setClickable(false);
    view.postDelayed(() -> enableClick(view), 200);
    // If username is present prefill in Forgot Password input also
    if (usernameField.length() > 0 && usernameField.getText().toString().trim().length() > 0) {
      forgotPasswordFragment.setUsername(usernameField.getText().toString().trim());
    }
    if (schoolCodeField.length() > 0 && schoolCodeField.getText().toString().trim().length() > 0) {
      forgotPasswordFragment.setSchoolCode(schoolCodeField.getText().toString().trim());
    }
    viewSwitcher.showNext();
    updateHintText(true);
  }

  /**
   * Fill username and schoolcode
   */
  private void fillCredentials(String username, String loginCode) {
    // An empty or null value leaves its field untouched, and the cursor is placed after any
    // inserted text.
    if (!TextUtils.isEmpty(username)) {
      usernameField.setText(username);
      usernameField.setSelection(username.length());
    }
    if (!TextUtils.isEmpty(loginCode)) {
      schoolCodeField.setText(loginCode);
      schoolCodeField.setSelection(loginCode.length());
    }
  }

  /**
   * @return always false; no school code is blocked at present
   */
  boolean hasInvalidSchoolCode() {
    boolean hasInvalidSchoolCode = false;
    return hasInvalidSchoolCode;
  }


  public void attemptLogin() {
    SuspendKeyPad.hideKeyPad(mContext);
    // Switching account: remember the current user so it can be logged out afterwards
    if (getIntent().hasExtra("user_id")) {
      // Captured before validation, so navigateToHome still has the old account after
      // saveLoginInfo overwrites userInfo. Role 100 takes the current school from MultiSchoolInfo
      // instead of the stored code.
      loggedUserId = userInfo.getUserId();
      loggedSchoolCode = userInfo.getRoleId() == 100 ? MultiSchoolInfo.getInstance(userInfo).getCurrentSchool().school_code : userInfo.getSchoolCode();
      // Re-entering the current account's school code and username stops here with a toast.
      if (schoolCodeField.getText().toString().trim().equals(userInfo.getSchoolCode()) &&
          usernameField.getText().toString().trim().equals(userInfo.getUsername())) {
        AppToast.showToastStringResOnUiThread(mContext, R.string.you_are_already_logged_in);
        return;
      }
    }
    if (hasInvalidSchoolCode()) {
      AppToast.showToastStringResOnUiThread(mContext, R.string.please_enter_valid_school_code);
      return;
    }
    // Checks run in order and stop at the first failure. The school code must be over two
    // characters, counted untrimmed so spaces count. The username must be non-blank, the password
    // at least three characters, and the device connected. For example, the code "ab" gets the
    // school code toast.
    if (schoolCodeField.getText().toString().length() > 2) {
      if (usernameField.getText().toString().trim().length() > 0) {
        if (passwordField.length() > 0 && passwordField.length() > 2) {
          if (Connectivity.isConnected(mContext)) {
            // School code and username are trimmed; the password is sent exactly as typed.
            loginPresntr.signIn(mContext,
                schoolCodeField.getText().toString().trim(),
                usernameField.getText().toString().trim(),
                passwordField.getText().toString());
          } else {
            AppToast.showToastStringResOnUiThread(mContext, R.string.internet);
          }


        } else {
          AppToast.showToastStringResOnUiThread(mContext, R.string.please_enter_atleast_3_character_password);
        }
      } else {
        AppToast.showToastStringResOnUiThread(mContext, R.string.please_enter_username);
      }
    } else {
      AppToast.showToastStringResOnUiThread(mContext, R.string.please_enter_your_school_code);
    }
  }


  public void applyTypeface() {
    signInButton.setTypeface(mCustomTypeFace.boldTypeface);
  }

  @Override
  public void setButtonState(int state) {
    // Only 0 selects the loading label, and the presenter passes 8 to bring back the sign-in
    // label.
    signInButton.setText(state == 0 ? R.string.loading : R.string.sign_in);
  }

  @Override
  public void navigateToHome() {
    // The database save runs on a background executor while this activity moves on.
    EduApplication.getExecutor().execute(this::saveUserToDatabase);

    Intent intent = new Intent(mContext, HomeScreen.class);
    // Switch mode clears the task so only the home screen remains, then logs out the account
    // captured in attemptLogin.
    if (getIntent().hasExtra("user_id")) {
      intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
      ApiRequest.logoutAnother(mContext, loggedSchoolCode, loggedUserId);
    } else {
      intent.putExtra("IS_LOGIN", true);
    }

    startActivity(intent);
    finish();
  }


  @Override
  public boolean isRelogin() {
    // The presenter uses this to clear cached data before saving, and to keep user data when a
    // reply fails to parse.
    return getIntent().hasExtra("user_id");
  }

  /**
   * Puts recovered credentials into the form and into userInfo, then returns from the
   * forgot-password panel to the login panel.
   */
  public void restoreAccount(String schoolCode, String userName, String password) {
    usernameField.setText(userName);
    passwordField.setText(password);
    userInfo.setUsername(userName);
    userInfo.setSchoolCode(schoolCode);
    userInfo.setPassword(password);
    viewSwitcher.showPrevious();
    updateHintText(false);
  }


  @Override
  public void onBackPressed() {
    // While the forgot-password fragment is on its reset step, the back key does nothing.
    if ((forgotPasswordFragment != null && forgotPasswordFragment.isOnResetStep())) {
      return;
    }
    // On the login panel, back closes the activity. On the other panel, it returns to login and
    // restores the sign-in texts.
    if (viewSwitcher.getCurrentView().getId() == R.id.rlLogin) {
      finish();
    } else {
      viewSwitcher.showPrevious();
      updateHintText(false);
    }
  }

  @Override
  public void onClick(View v) {
    // Only the sign-in button is registered with this listener, so any click submits.
    attemptLogin();
  }
}
