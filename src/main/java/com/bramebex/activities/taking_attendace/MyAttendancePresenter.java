/*
 * Drives a self-attendance screen through a view interface with three requests to the APP1 server:
 * loading the school location settings, submitting a punch with an image URL, and loading the
 * yearly report with punch times. Each request's callbacks report back through the view. The two
 * int fields hold what the last location reply sent. Callbacks check the view reference before
 * using it, and onDestory clears that reference so replies arriving after teardown are dropped.
 */
package com.bramebex.activities.taking_attendace;

import android.location.Location;

import androidx.annotation.Keep;

import com.bramebex.R;
import com.bramebex.networkOperations.NetWorkCall;
import com.bramebex.networkOperations.NetworkRequest;
import com.bramebex.utils.AppToast;

import java.text.SimpleDateFormat;
import java.util.Locale;

import okhttp3.FormBody;

import org.json.JSONObject;

@Keep
public class MyAttendancePresenter {

    /**
     * Cleared by onDestory; each method, and each callback that touches it, returns early while it
     * is null.
     */
    MyAttendanceView myAttendanceView;
    /**
     * Starts at 1; any successful location reply overwrites it, falling back to 1 when the key is
     * absent.
     */
    int isImageReq=1;
    /**
     * A value of 1 means the server waived the location check; it is 0 by default and whenever the
     * reply omits the key.
     */
    int ignoreLocation=0;

    MyAttendancePresenter(MyAttendanceView view)
    {
        this.myAttendanceView=view;
    }
    @Keep
    void getLocation()
    {
        if(myAttendanceView==null)
            return;
        // The body is empty because all parameters of this call travel in the query string.
        FormBody body=new FormBody.Builder().build();
        new NetworkRequest(myAttendanceView.getActivity(), new NetWorkCall() {
            @Override
            public void onSuccess(Object result) {
                if (myAttendanceView == null)
                    return;
                try {
                    JSONObject jsonObject=new JSONObject((String)result);
                    if(jsonObject.getBoolean("success"))
                    {
                        jsonObject=jsonObject.getJSONObject("result");
                        // Both fields are updated before the ignore branch, so they hold fresh
                        // values even when the method returns early.
                        ignoreLocation=jsonObject.optInt("ignoreLocation",0);

                        isImageReq=jsonObject.optInt("isImageReq",1);

                        // In the ignore case lat and lng are never read, so such a reply need not
                        // carry them.
                        if(ignoreLocation==1) {
                            myAttendanceView.onLocationIgnored();
                            return;
                        }

                        Location location=new Location("gps");
                        // getDouble throws when lat or lng is missing, and the catch then shows
                        // the location error.
                        location.setLatitude(jsonObject.getDouble("lat"));
                        location.setLongitude(jsonObject.getDouble("lng"));

                        // optInt yields 0 for a missing accuracy or distance.
                        int accuracy=jsonObject.optInt("accuracy");
                        int distance=jsonObject.optInt("distance");

                        myAttendanceView.showSchoolLocation(location);
                        myAttendanceView.showAccuracyAndDistance(accuracy,distance);

                    }
                    else
                    {
                        myAttendanceView.showLocationError();
                    }
                }
                catch (Exception e)
                {
                    // This catches a result that is not a String, malformed JSON, and a missing
                    // success or result key.
                    e.printStackTrace();
                    myAttendanceView.showLocationError();
                }
            }

            @Override
            public void onError() {
                if (myAttendanceView == null)
                    return;
                myAttendanceView.showLocationError();
            }

            @Override
            public void onComplete() {

            }
        }).execute("PrincipalAttendances/getSchoolLocation?user_id="+
                myAttendanceView.getActivity().userInfo.getUserId()+"&role_id="+
                myAttendanceView.getActivity().userInfo.getRoleId()+"&session_id="+
                myAttendanceView.getActivity().userInfo.getSessionId(),
                myAttendanceView.getActivity().userInfo.getSchoolCode(), body,true
                , NetworkRequest.ServerUrl.APP1);
    }

    @Keep
    void submitAttendance(String image_url,int status) {
        if(myAttendanceView==null)
            return;
        // Paired with hideProgress in onComplete.
        myAttendanceView.showProgress();
        FormBody.Builder builder = new FormBody.Builder();
        // Date and time come from the device clock in the default time zone, as yyyy-MM-dd and
        // 24-hour HH:mm, with an English locale so the digits stay ASCII.
        builder.add("attendence_date", new SimpleDateFormat("yyyy-MM-dd"
                ,Locale.ENGLISH).format(System.currentTimeMillis()));
        builder.add("attendance_time",new SimpleDateFormat("HH:mm",
                Locale.ENGLISH).format(System.currentTimeMillis()));

        // The status sent here is always P, while the caller's status goes under its own status
        // key.
        builder.add("attendance_status","P");
        builder.add("&session_id=",myAttendanceView.getActivity().userInfo.getSessionId()+"");
        builder.add("status",status+"");

        builder.add("user_id",myAttendanceView.getActivity().userInfo.getUserId()+"");
        builder.add("role_id",myAttendanceView.getActivity().userInfo.getRoleId()+"");

        builder.add("image_url",image_url);
        // The common parameters are appended after the attendance fields into the same builder.
        NetworkRequest.addCommonParams(myAttendanceView.getActivity(),builder,
                myAttendanceView.getActivity().userInfo);
        FormBody body = builder.build();

        new NetworkRequest(myAttendanceView.getActivity(), new NetWorkCall() {
            @Override
            public void onSuccess(Object result) {
                if (myAttendanceView == null)
                    return;
                try {
                    JSONObject jsonObject = new JSONObject((String)result);

                    if(jsonObject.getBoolean("success"))
                    {

                        myAttendanceView.onAttendanceMarked();
                    }
                    else
                    {
                        // The server's message is toasted on failure; if message is missing,
                        // getString throws and the internet_error toast is shown instead.
                        AppToast.showToastTextOnUiThread(myAttendanceView.getActivity(),
                                jsonObject.getString("message"));
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                    AppToast.showToastStringResOnUiThread(myAttendanceView.getActivity(), R.string.internet_error);
                }
            }

            @Override
            public void onError() {
                if (myAttendanceView == null)
                    return;
                AppToast.showToastStringResOnUiThread(myAttendanceView.getActivity(), R.string.internet_error);
            }

            @Override
            public void onComplete() {
                // Hides the progress shown before the request, unless the screen has already been
                // torn down.
                if (myAttendanceView == null)
                    return;
                myAttendanceView.hideProgress();

            }
        }).execute("PrincipalAttendances/markSelfAttendance", myAttendanceView.getActivity().userInfo.getSchoolCode(), body, false, NetworkRequest.ServerUrl.APP1);
    }

    @Keep
    void getMyAttedance()
    {
        if(myAttendanceView==null)
            return;
        FormBody body=new FormBody.Builder().build();
        new NetworkRequest(myAttendanceView.getActivity(), new NetWorkCall() {
            @Override
            public void onSuccess(Object result) {
                if (myAttendanceView == null)
                    return;
                try {
                    JSONObject jsonObject=new JSONObject((String)result);
                    if(jsonObject.getBoolean("success"))
                    {
                        // optJSONObject returns null when result is absent or not an object, and
                        // then nothing is shown.
                        jsonObject=jsonObject.optJSONObject("result");
                        if(jsonObject!=null) {
                            JSONObject yearlyreport=jsonObject.optJSONObject("yearly_report");
                            if(yearlyreport!=null)
                            {
                                // getInt and getString throw on a missing key; the catch only
                                // logs, so showPunchTimes is skipped as well.
                                myAttendanceView.showYearlyReport(yearlyreport.getInt("p_percentage"),
                                        yearlyreport.getInt("a_percentage"), yearlyreport.getInt("l_percentage"),
                                        yearlyreport.getString("session_name"));
                            }
                            // optString gives an empty string for a missing pIn or pOut.
                            myAttendanceView.showPunchTimes(jsonObject.optString("pIn"),
                                    jsonObject.optString("pOut"));
                        }
                    }


                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }

            // Failures of this request are silently ignored.
            @Override
            public void onError() {

            }

            @Override
            public void onComplete() {

            }
        }).execute("PrincipalAttendances/calenderView/"+myAttendanceView.getActivity().
                userInfo.getUserId()+"?session_id="+myAttendanceView.getActivity().userInfo.getSessionId()+
                "&role_id="+myAttendanceView.getActivity().userInfo.getRoleId(),
                myAttendanceView.getActivity().userInfo.getSchoolCode(),
                body, true,
                NetworkRequest.ServerUrl.APP1);
    }


    @Keep
    void  onDestory()
    {
        // Call this when the screen is destroyed; callbacks still in flight then see null and
        // return.
        myAttendanceView = null;
    }
}
