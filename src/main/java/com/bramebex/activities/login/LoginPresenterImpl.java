/*
 * Runs the sign-in request and turns its JSON reply into stored session state. signIn locks the
 * screen and posts the form under a normalized school code. A successful reply with a non-empty
 * menus array goes to saveLoginInfo, which fills the shared UserInfo, resets shared instances and
 * fetches the app config. The config callback then records a rating timestamp and tells the view
 * to navigate home. onComplete unlocks the screen again, and every failure path ends in a toast.
 */
package com.bramebex.activities.login;

import android.content.Context;
import android.text.TextUtils;

import com.bramebex.R;
import com.bramebex.activities.BaseActivity;
import com.bramebex.common.MultiSchoolInfo;
import com.bramebex.common.SpecificationInfo;
import com.bramebex.common.StudentInfo;
import com.bramebex.common.TimeSlots;
import com.bramebex.networkOperations.ApiRequest;
import com.bramebex.networkOperations.NetWorkCall;
import com.bramebex.networkOperations.NetworkRequest;
import com.bramebex.preferences.UserInfo;
import com.bramebex.utils.AppToast;
import com.bramebex.utils.MD5;
import com.bramebex.utils.SessionUtils;
import com.bramebex.utils.StringUtils;

import java.net.UnknownHostException;

import okhttp3.FormBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginPresenterImpl implements LoginPresenter
{

  /**
   * The screen this presenter drives; the anonymous callbacks reach it through getView.
   */
  private LoginView mView;

  public LoginPresenterImpl(LoginView loginView)
  {
    this.mView = loginView;
  }


  /**
   * Always reports success with a null result, whatever the config call returned, so login
   * proceeds as soon as getConfig calls back.
   */
  private static void onConfigResult(ApiRequest.ApiRequestListener listener, boolean isSuccessful, Object result) {
    listener.result(true, null);
  }



  /**
   * Copies the login result into userInfo and then starts the config fetch. mContext must be a
   * BaseActivity because of the cast passed to getConfig. Required keys such as name, user_id,
   * avatar, session_id, sessions and menus throw JSONException when missing, and signIn turns that
   * into an error toast.
   */
  public static void saveLoginInfo(final Context mContext, String schoolCode, String username, String password, int roleId, UserInfo userInfo, final JSONObject jObj, final ApiRequest.ApiRequestListener listener) throws JSONException {

    userInfo.setName(jObj.getString("name"));
    userInfo.setUserId(jObj.getInt("user_id"));
    userInfo.recordLoginTime();
    userInfo.setAvatar(jObj.getString("avatar"));
    userInfo.setRoleId(roleId);
    userInfo.setSchoolCode(schoolCode.trim());
    userInfo.setUsername(username.trim());
    userInfo.setPassword(password);
    userInfo.setSessionId(jObj.getInt("session_id"));
    userInfo.setDesignation(jObj.optString("designation", ""));

    userInfo.setSessions(jObj.getJSONArray("sessions").toString());
    userInfo.setAboutUsUrl(jObj.optString("about_us_url", "http://school-portal.example"));
    userInfo.setSchoolLocation(jObj.optString("lat", "") + "," + jObj.optString("lng", ""));
    userInfo.commit();
    JSONObject jsonObjAWS = jObj.optJSONObject("awsDetails");

    if (jsonObjAWS != null)
    {
      userInfo.setBucketId(jsonObjAWS.optString("bucket_id", ""));
      userInfo.setBucketKey(StringUtils.decodeBase64(jsonObjAWS.optString("key", "")));
      userInfo.setBucketSecretKey(StringUtils.decodeBase64(jsonObjAWS.optString("secret", "")));
      userInfo.setBucketOriginEndpoint(StringUtils.decodeBase64(jsonObjAWS.optString("origin_endpoint", "")));
    }
    TimeSlots.clearInstance();

    // Role 100 replies carry a school list instead of time slots, attendance type and school name.
    // The stored code drops every "ceo" and underscore without lowercasing, so "ceo_abc" becomes
    // "abc" but "CEO_ABC" becomes "CEOABC".
    if (roleId == 100)
    {
      MultiSchoolInfo.clearInstance();
      userInfo.setSchoolList(jObj.getJSONArray("schools").toString());
      userInfo.setSchoolCode(schoolCode.trim().replace("ceo", "").replace("_", ""));
    } else {

      userInfo.setTimeSlots(jObj.optJSONArray("time_slots") != null ? jObj.optJSONArray("time_slots").toString() : "");
      userInfo.setAttendanceType(jObj.getInt("attendance_type"));
      userInfo.setSchoolName(jObj.getString("school_name") );

      // A student list is optional and is stored only for role 5.
      if (roleId == 5 && jObj.has("student_lists"))
      {
        userInfo.setStudentList(jObj.getJSONArray("student_lists").toString());
      }
    }

    userInfo.setMenus(jObj.getJSONArray("menus").toString());

    // Resets these shared instances after every field is stored and before the config request
    // starts.
    TimeSlots.clearInstance();
    SessionUtils.clearInstance();
    SpecificationInfo.clearInstance();
    StudentInfo.clearInstance();
    ApiRequest.getConfig((BaseActivity) mContext, (isSuccessful, result) -> onConfigResult(listener, isSuccessful, result));
  }


  @Override
  public void signIn(final Context toastContext, String schoolCode, String userName, String password) {
    // State 0 makes the button show its loading text. Events stay disabled until onComplete or one
    // of the rejection branches below restores them.
    mView.setButtonState(0);
    mView.getActivity().disableEvents();

    final FormBody.Builder builder = new FormBody.Builder();
    builder.add("user_name", userName.trim());
    // Only an MD5 hex digest of the password is sent, while saveLoginInfo later stores the
    // password as typed in userInfo.
    builder.add("password", MD5.md5Hex(password));
    builder.add("school_code", schoolCode);
    builder.add("device_id", mView.getActivity().userInfo.getDeviceId());
    builder.add("device_type", "android");
    builder.add("device_token", mView.getActivity().userInfo.getDeviceToken());

    final FormBody body = builder.build();

    // Trims, lowercases, then removes every "ceo" and underscore: " CEO_Abc" becomes "ceo_abc",
    // then "_abc", then "abc". A code made only of these parts ends up empty and is rejected
    // below.
    final String requestSchoolCode = schoolCode.trim().toLowerCase().replace("ceo", "").replace("_", "");
    final NetworkRequest netWorkCall = new NetworkRequest(mView.getActivity(), new NetWorkCall() {

      private void onConfigSaved(UserInfo userInfo, boolean isSuccessful, Object result) {
        userInfo.setAskRatingTimestamp(System.currentTimeMillis());
        getView(LoginPresenterImpl.this).navigateToHome();
      }

      @Override
      public void onSuccess(final Object result) {
        // Ignores the reply when no view is attached.
        if (getView(LoginPresenterImpl.this) == null) {
          return;
        }
        final UserInfo userInfo = getView(LoginPresenterImpl.this).getActivity().userInfo;
        try {
          final JSONObject jObj = new JSONObject(((String) result));

          // A false success flag shows the server's message. A success without a non-empty menus
          // array shows the not-linked toast and saves nothing.
          if (jObj.getBoolean("success")) {
            JSONObject mObj = jObj.getJSONObject("result");
            int roleId = mObj.getInt("role_id");
            JSONArray menus = mObj.optJSONArray("menus");
            if (menus != null && menus.length() > 0) {
              // On re-login, cached data is cleared before saveLoginInfo overwrites userInfo with
              // the new account.
              if (getView(LoginPresenterImpl.this).isRelogin()) {
                getView(LoginPresenterImpl.this).getActivity().clearCachedData(true);
              }
              LoginPresenterImpl.saveLoginInfo(getView(LoginPresenterImpl.this).getActivity(), schoolCode, userName, password, roleId, userInfo, mObj, (isSuccessful, configResult) -> onConfigSaved(userInfo, isSuccessful, configResult));
            } else {
              AppToast.showToastStringResOnUiThread(toastContext, R.string.your_account_not_linked_with_menu);
            }
          } else {
            AppToast.showToastTextOnUiThread(toastContext, jObj.getString("message"));
          }
        } catch (Exception e) {
          e.printStackTrace();
          if (!getView(LoginPresenterImpl.this).isRelogin()) {
            userInfo.clearUserData();
          }
          AppToast.showToastTextOnUiThread(toastContext, toastContext.getString(R.string.internet_error));
        }
      }

      @Override
      public void onError() {
        AppToast.showToastTextOnUiThread(toastContext, toastContext.getString(R.string.internet_error));
      }

      @Override
      public void onComplete() {
        // Restores the screen; any state other than 0 brings back the sign-in label.
        getView(LoginPresenterImpl.this).getActivity().enableEvents();
        getView(LoginPresenterImpl.this).setButtonState(8);
      }
    });

    netWorkCall.setExceptionListener(new NetworkRequest.ExceptionListener() {

      @Override
      public void onException(final Exception e) {
        // Switches to the UI thread before choosing the toast. A host that cannot be resolved is
        // reported as an unregistered school, and any other exception as a connection error.
        getView(LoginPresenterImpl.this).getActivity().runOnUiThread(new Runnable() {
          @Override
          public void run() {
            if (e instanceof UnknownHostException) {
              AppToast.showToastTextOnUiThread(toastContext, "School is not registered with " + toastContext.getString(R.string.app_name) + ".Please contact with  School.");
            } else {
              AppToast.showToastStringResOnUiThread(toastContext, R.string.internet_error);
            }
          }
        });
      }
    });
    // Rejects an empty normalized code without sending. The button and events are restored here by
    // hand because execute never runs, so no request callback fires.
    if (TextUtils.isEmpty(requestSchoolCode)) {
      AppToast.showToastTextOnUiThread(toastContext, "Please enter valid school code");
      mView.getActivity().enableEvents();
      mView.setButtonState(8);
    } else {
      try {
        netWorkCall.execute("Login/signIn", requestSchoolCode, body, false, NetworkRequest.ServerUrl.APP1);
      } catch (Exception e) {
        mView.setButtonState(8);
        mView.getActivity().enableEvents();
        AppToast.showToastTextOnUiThread(toastContext, "Please enter valid school code");
      }
    }
  }

  /**
   * Returns the view given to the constructor, which lets the anonymous callbacks reach mView.
   */
  static LoginView getView(LoginPresenterImpl mPresenter) {
    return mPresenter.mView;
  }
}
