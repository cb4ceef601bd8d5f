package com.bramebex.networkOperations;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import com.amazonaws.mobileconnectors.s3.transferutility.TransferListener;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferObserver;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility;
import com.amazonaws.mobileconnectors.s3.transferutility.UploadOptions;
import com.amazonaws.services.s3.model.CannedAccessControlList;
import com.bramebex.R;
import com.bramebex.activities.BaseActivity;
import com.bramebex.activities.addmark.StudentMarkPresenter;
import com.bramebex.activities.feedback.SchoolFeedbackPresenter;
import com.bramebex.common.EduApplication;
import com.bramebex.common.MultiSchoolInfo;
import com.bramebex.common.SpecificationInfo;
import com.bramebex.common.StudentInfo;
import com.bramebex.constants.SourceType;
import com.bramebex.models.ActivityLog;
import com.bramebex.models.ApprovalTab;
import com.bramebex.models.ClassStudent;
import com.bramebex.models.ExamCategory;
import com.bramebex.models.ExamSkill;
import com.bramebex.models.FeedbackData;
import com.bramebex.models.KeyValue;
import com.bramebex.models.LogMedia;
import com.bramebex.models.Paper;
import com.bramebex.models.Person;
import com.bramebex.models.Specification;
import com.bramebex.models.Student;
import com.bramebex.models.StudentKeyValue;
import com.bramebex.models.StudentLogMedia;
import com.bramebex.models.VehicleResult;
import com.bramebex.preferences.UserInfo;
import com.bramebex.utils.AmazonUtils;
import com.bramebex.utils.AppLog;
import com.bramebex.utils.AppToast;
import com.bramebex.utils.FileUtils;
import com.bramebex.utils.MD5;
import com.bramebex.utils.SessionUtils;
import com.bramebex.utils.StringUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Type;
import java.net.UnknownHostException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import okhttp3.FormBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@Keep
public class ApiRequest {

    /**
     * Loads the dashboard data for the current user with every parameter in the query string and
     * an empty body. The raw response string reaches the listener untouched, and the request
     * object is returned so the caller keeps a handle on the call in flight.
     */
    @Keep
    public static NetworkRequest getDashboardData(BaseActivity activity, ApiRequestListener listener) {
        UserInfo userInfo = activity.userInfo;
        // Example: session 3, user 42 and role 7 give "session_id=3&user_id=42&role_id=7". A role
        // 5 user also gets the selected student's class section, student id, and getId() sent as
        // student_session_id.
        String params = "session_id=" + userInfo.getSessionId()
                + "&user_id=" + userInfo.getUserId() + "&role_id=" + userInfo.getRoleId();
        // role 5 requests are made on behalf of the selected student
        if (userInfo.getRoleId() == 5) {
            // StudentInfo must already hold a selected student here. All three ids are read from
            // that one object, so they always describe the same student.
            Student selectedStudent = StudentInfo.getInstance(userInfo).getSelectedStudent();
            params += "&class_section_id=" + selectedStudent.getClass_section_id()
                    + "&student_id=" + selectedStudent.getStudent_id()
                    + "&student_session_id=" + selectedStudent.getId();
        }
        // execute takes a body even when, as here, every parameter travels in the URL, so an empty
        // FormBody is passed.
        FormBody formBody = new FormBody.Builder()
                .build();
        // This is the callback pattern used by most methods in this file: success gives
        // result(true, rawResponse) and error gives result(false, null). onComplete is left empty,
        // so the listener is the only signal the caller receives.
        NetworkRequest networkRequest = new NetworkRequest(activity, new NetWorkCall() {
            @Override
            public void onError() {
                listener.result(false, null);

            }

            @Override
            public void onComplete() {
            }

            @Override
            public void onSuccess(Object result) {
                listener.result(true, result);
            }
        });
        // role 100 works across schools, so the selected school's code is used
        networkRequest.execute("UserDashboard/userDetails.json?" + params,
                userInfo.getRoleId() == 100 ? MultiSchoolInfo.getInstance(userInfo).getCurrentSchool().school_code : userInfo.getSchoolCode(),
                formBody, true, NetworkRequest.ServerUrl.APP1);
        // The same NetworkRequest that execute has already started is returned. getActivity,
        // getActivityV2 and filterPaperList hand back their requests the same way.
        return networkRequest;
    }

    /**
     * Tells the server that the user has read the post: its callback marks the listed activity ids
     * read for the sending user.
     */
    @Keep
    public static void updateReadStatus(Context context,UserInfo userInfo,int notification_id) {
        // The single notification id is wrapped in a list because activatePosts sends ids as
        // indexed activity_ids fields. With null class sections, no class_section_id fields are
        // sent. With isNotice false, the Activity/multiClassCallback endpoint is used rather than
        // the notice one.
        ArrayList<Integer> ids = new ArrayList<>();
        ids.add(notification_id);
        // The caller learns nothing about the outcome, because activatePosts leaves all of its
        // callbacks empty. The school code follows the same role 100 rule as the rest of this
        // file.
        activateMultiplePosts(userInfo.getRoleId() == 100 ? MultiSchoolInfo.getInstance(userInfo).getCurrentSchool().school_code
                : userInfo.getSchoolCode(), ids, null, false);
    }

    /**
     * Fetches the user's configuration (menus, sessions, upload limit).
     */
    @Keep
    public static void getConfig(BaseActivity activity, ApiRequestListener listener) {
        // Reads the application-wide UserInfo through EduApplication's context rather than
        // activity.userInfo. The activity is only handed to NetworkRequest.
        UserInfo userInfo = UserInfo.getInstance(EduApplication.getContext());
        String params = "user_id=" + userInfo.getUserId() + "&role_id=" + userInfo.getRoleId();
        FormBody formBody = new FormBody.Builder()
                .build();
        new NetworkRequest(activity, new NetWorkCall() {
            @Override
            public void onError() {
                // Both the error path and the success path end in result(true, null). Callers read
                // the fetched values afterwards from UserInfo and BaseActivity, not from the body.
                listener.result(true, null);
            }

            @Override
            public void onComplete() {

            }

            @Override
            public void onSuccess(Object result) {
                try {
                    // The response is expected to look like {"result": {...}}. If the "result"
                    // object is missing, a JSONException is thrown and swallowed by the catch. The
                    // listener is still called below, and any values not yet overwritten keep what
                    // UserInfo held before.
                    JSONObject jsonObject = new JSONObject((String) result);
                    JSONObject resultObj = jsonObject.getJSONObject("result");
                    // optInt falls back to 1 when the key is absent, so a response without
                    // student_registration stores 1.
                    userInfo.setStudentRegistration(resultObj.optInt("student_registration", 1));
                    // Defaults to the stored session id, so a response without session_id never
                    // counts as a session change.
                    int sessionId = resultObj.optInt("session_id", userInfo.getSessionId());
                    // This comparison must run before setSessionId below overwrites the stored id.
                    // On a change, it drops the SessionUtils and SpecificationInfo singletons and
                    // empties SchoolFeedbackPresenter's static teacher and paper lists. As a
                    // result, no data cached for the old session is reused under the new one.
                    if (userInfo.getSessionId() != sessionId) {
                        SessionUtils.clearInstance();
                        SpecificationInfo.clearInstance();
                        SchoolFeedbackPresenter.teacherList.clear();
                        SchoolFeedbackPresenter.paperList.clear();
                    }
                    userInfo.setSessionId(sessionId);
                    // maxLimit is a count of megabytes and defaults to 10. For example, maxLimit
                    // 25 sets the global BaseActivity.FILE_MAX_SIZE to 25 * ONE_MB for every later
                    // reader of that field.
                    BaseActivity.FILE_MAX_SIZE = resultObj.optInt("maxLimit", 10) * BaseActivity.ONE_MB;
                    // Keeps the previously stored sessions string when the key is absent.
                    userInfo.setSessions(resultObj.optString("sessions", userInfo.getSessions()));
                    JSONArray menus = resultObj.optJSONArray("menus");
                    // A missing menus array is stored as the text "[]", so the stored menus value
                    // is always the text of a JSON array.
                    if (menus == null) {
                        userInfo.setMenus("[]");
                    } else {
                        userInfo.setMenus(menus.toString());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // This line runs after both a parsed and an unparsable response, so every success
                // callback produces exactly one listener call.
                listener.result(true, null);
            }

        }).execute("UserConfig/getConfig?" + params, userInfo.getSchoolCode(), formBody, true, NetworkRequest.ServerUrl.APP1);
    }

    /**
     * Fetches approval tabs and, unlike most methods here, hands the listener an already parsed
     * List<ApprovalTab>. Every failure path gives result(false, null): a network error, a false
     * "success" flag, bad JSON, or a Gson failure.
     */
    @Keep
    public static void getApprovalTabs(BaseActivity activity, ApiRequestListener listener) {
        UserInfo userInfo = UserInfo.getInstance(EduApplication.getContext());
        String params = "user_id=" + userInfo.getUserId() + "&role_id=" + userInfo.getRoleId();
        FormBody formBody = new FormBody.Builder()
                .build();
        new NetworkRequest(activity, new NetWorkCall() {
            @Override
            public void onError() {
                listener.result(false, null);
            }

            @Override
            public void onComplete() {
            }

            @Override
            public void onSuccess(Object result) {
                try {
                    JSONObject jsonObject = new JSONObject((String) result);
                    if (jsonObject.getBoolean("success")) {
                        // The anonymous TypeToken subclass captures the generic List<ApprovalTab>
                        // type, which type erasure would otherwise lose. Without it, Gson would
                        // build plain maps instead of ApprovalTab elements.
                        Type tabsType = new TypeToken<List<ApprovalTab>>() {
                        }.getType();
                        List<ApprovalTab> tabs = new Gson().fromJson(jsonObject.getJSONArray("result").toString(), tabsType);
                        listener.result(true, tabs);
                    } else {
                        listener.result(false, null);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    listener.result(false, null);
                }
            }

        }).execute("UserConfig/getApprovalTabs?" + params, userInfo.getSchoolCode(), formBody, true, NetworkRequest.ServerUrl.APP1);
    }

    /**
     * Builds the same query as getDashboardData but sends it to Attendances/getAttendanceFlags,
     * and the request object is not returned. The raw response string goes to the listener.
     */
    public static void getAttendanceFlag(BaseActivity activity, ApiRequestListener listener) {
        UserInfo userInfo = activity.userInfo;
        String params = "session_id=" + userInfo.getSessionId()
                + "&user_id=" + userInfo.getUserId() + "&role_id=" + userInfo.getRoleId();
        if (userInfo.getRoleId() == 5) {
            Student selectedStudent = StudentInfo.getInstance(userInfo).getSelectedStudent();
            params += "&class_section_id=" + selectedStudent.getClass_section_id()
                    + "&student_id=" + selectedStudent.getStudent_id()
                    + "&student_session_id=" + selectedStudent.getId();
        }
        FormBody formBody = new FormBody.Builder().build();
        NetworkRequest networkRequest = new NetworkRequest(activity, new NetWorkCall() {
            @Override
            public void onError() {
                listener.result(false, null);

            }

            @Override
            public void onComplete() {
            }

            @Override
            public void onSuccess(Object result) {
                listener.result(true, result);
            }
        });
        // Only role 100 uses the currently selected school's code; every other role uses the
        // school code stored for the user.
        networkRequest.execute("Attendances/getAttendanceFlags?" + params,
                userInfo.getRoleId() == 100 ? MultiSchoolInfo.getInstance(userInfo).getCurrentSchool().school_code : userInfo.getSchoolCode(),
                formBody, true, NetworkRequest.ServerUrl.APP1);
    }

    /**
     * Lists students in one or more class sections. classSectionArray is placed in the URL exactly
     * as the caller formatted it, and the raw response goes to the listener.
     */
    @Keep
    public static void getStudentsList(Context context, UserInfo userInfo, String classSectionArray, String studentName,
                                       final ApiRequestListener listener) {
        StringBuilder params = new StringBuilder("role_id=" + userInfo.getRoleId()
                + "&class_section_id=" + classSectionArray);
        params.append("&user_id=" + userInfo.getUserId());
        // The name filter is added only when studentName is non-empty, so null or "" lists every
        // student in the given sections.
        if (!TextUtils.isEmpty(studentName))
            params.append("&student_name=" + studentName);
        // A role 5 user is narrowed to the selected student's id; other roles get the whole list
        // for the sections.
        if (userInfo.getRoleId() == 5) {
            Student selectedStudent = StudentInfo.getInstance(userInfo).getSelectedStudent();
            params.append("&student_id=" + selectedStudent.getStudent_id());
        }
        FormBody formBody = new FormBody.Builder()
                .build();
        // The cast requires context to be an Activity. An application or service context throws
        // ClassCastException here, before any request is made.
        NetworkRequest networkRequest = new NetworkRequest((Activity) context, new NetWorkCall() {
            @Override
            public void onError() {
                listener.result(false, null);

            }

            @Override
            public void onComplete() {
            }

            @Override
            public void onSuccess(Object result) {
                listener.result(true, result);
            }
        });
        // session_id is appended last, after the optional name and student filters.
        networkRequest.execute("Users/studentList.json?" + params + "&session_id=" + userInfo.getSessionId(),
                userInfo.getRoleId() == 100 ? MultiSchoolInfo.getInstance(userInfo).getCurrentSchool().school_code : userInfo.getSchoolCode(),
                formBody, true, NetworkRequest.ServerUrl.APP1);
    }

    /**
     * Creates a post from activityLog as a form body. When the server returns the new ids, it
     * reports the first id to the listener and then starts activateMultiplePosts for all of them.
     * NetworkRequest is built without an activity, so no context is needed.
     */
    public static void postActivity(@NonNull ActivityLog activityLog, @NonNull UserInfo userInfo,
                                    @NonNull ApiRequestListener listener) {
        try {
            // The school code is resolved once, before the body is built, and the success callback
            // captures it. The follow-up activation therefore goes to the same school as the post.
            String schoolCode = userInfo.getRoleId() == 100 ?
                    MultiSchoolInfo.getInstance(userInfo).getCurrentSchool().school_code : userInfo.getSchoolCode();
            // sender_id and role_id come from the current user, not from activityLog.
            FormBody.Builder formBody = new FormBody.Builder()
                    .add("sender_id", "" + userInfo.getUserId())
                    .add("role_id", "" + userInfo.getRoleId());
            // A post for several classes sends indexed class_section_id[0..n-1] fields, one per
            // Specification, and a single-class post sends one plain class_section_id. Example:
            // specifications for sections 11 and 12 give class_section_id[0]=11 and
            // class_section_id[1]=12.
            if (activityLog.specificationList != null) {
                for (int i = 0; i < activityLog.specificationList.size(); i++) {
                    formBody.add("class_section_id[" + i + "]", "" + activityLog.specificationList.get(i).getClass_section_id());
                }
            } else {
                formBody.add("class_section_id", "" + activityLog.getClass_section_id());
            }
            // Prefixing a value with "" turns a null into the text "null" instead of failing.
            // local_created has no such prefix, so a null there fails inside FormBody.Builder.add,
            // and the outer catch reports result(false, null).
            formBody.add("session_id", "" + userInfo.getSessionId())
                    .add("description", "" + activityLog.getDescription())
                    .add("title", "" + activityLog.title)
                    .add("local_created", activityLog.getLocal_created())
                    .add("type", "" + activityLog.getActivity_type());
            // Type 6 posts carry event start and end dates. The single notice_for value is sent
            // twice, as notice_for and as activity_for.
            if (activityLog.getActivity_type() == 6) {
                formBody.add("start_date", "" + activityLog.event_start_date)
                        .add("end_date", "" + activityLog.event_end_date)
                        .add("notice_for", "" + activityLog.notice_for)
                        .add("activity_for", "" + activityLog.notice_for);
            }

            // Each attachment becomes a group of files[index][...] fields that share the same
            // index. Example: two attachments give files[0][media_type] and files[1][media_type],
            // and so on for each field.
            for (int index = 0; index < activityLog.getLogMedias().size(); index++) {
                LogMedia logMedia = activityLog.getLogMedias().get(index);
                formBody.add("files[" + index + "][media_type]", logMedia.getMimeType());
                // A missing name, or the literal text "null", falls back to the last path segment
                // of the S3 url, so "a/b/IMG_1.jpg" gives "IMG_1.jpg". A url without a slash is
                // used whole, because lastIndexOf returns -1 and the substring starts at 0.
                if (logMedia.getName() == null || logMedia.getName().equalsIgnoreCase("null")) {
                    formBody.add("files[" + index + "][media_name]",
                            logMedia.getS3_bucket_url().substring(logMedia.getS3_bucket_url().lastIndexOf('/') + 1));
                } else {
                    formBody.add("files[" + index + "][media_name]", logMedia.getName());
                }
                // An empty or null thumb is sent as an empty string. replace removes every dot
                // from the extension, so ".jpg" is sent as "jpg".
                formBody.add("files[" + index + "][thumb_name]", TextUtils.isEmpty(logMedia.getThumb()) ? "" : logMedia.getThumb())
                        .add("files[" + index + "][file_name]", logMedia.getS3_bucket_url())
                        .add("files[" + index + "][ext]", logMedia.getExtension().replace(".", ""))
                        .add("files[" + index + "][m_type]", "" + logMedia.getMediaType());
            }
            // Common parameters are added after all the post fields. Only then is the builder
            // frozen into the request body.
            NetworkRequest.addCommonParams(EduApplication.getContext(), formBody, userInfo);
            FormBody requestBody = formBody.build();
            // This constructor receives no activity and passes the extra true flag. Every method
            // in this file that has no activity to give builds its request this way.
            NetworkRequest networkRequest = new NetworkRequest(new NetWorkCall() {
                @Override
                public void onError() {
                    listener.result(false, null);
                }

                @Override
                public void onComplete() {
                }

                @Override
                public void onSuccess(Object result) {
                    try {
                        JSONObject jsonObject = new JSONObject((String) result);
                        if (jsonObject.getBoolean("success")) {
                            ArrayList<Integer> ids = new ArrayList<>();
                            // The ids sit directly under "result" as a JSON array. optInt turns a
                            // non-numeric entry into 0 instead of throwing.
                            JSONArray idsArray = jsonObject.getJSONArray("result");
                            for (int i = 0; i < idsArray.length(); i++) {
                                ids.add(idsArray.optInt(i));
                            }
                            // The listener is called before the activation starts. The caller gets
                            // only the first new id, and the outcome of the activation never
                            // reaches it.
                            listener.result(true, ids.get(0));
                            activateMultiplePosts(schoolCode, ids, activityLog.specificationList, false);
                        } else {
                            listener.result(false, null);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        listener.result(false, null);
                    }

                }

            }, true);
            // Parameters travel in the form body, so the path carries no query string and the
            // fourth argument is false.
            networkRequest.execute("Activity/postActivity.json", schoolCode, requestBody, false,
                    NetworkRequest.ServerUrl.APP1);
        } catch (Exception e) {
            e.printStackTrace();
            listener.result(false, null);
        }
    }

    /**
     * Looks up the options stored under a key and returns them as KeyValue pairs built from each
     * entry's "key" and "val" fields.
     */
    public static void getKeyData(Activity activity, String key, final ApiRequestListener listener) {
        UserInfo userInfo = UserInfo.getInstance(EduApplication.getContext());
        String params = "key=" + key;
        FormBody formBody = new FormBody.Builder()
                .build();
        NetworkRequest networkRequest = new NetworkRequest(activity, new NetWorkCall() {
            @Override
            public void onError() {
                listener.result(false, null);
            }

            @Override
            public void onComplete() {
            }

            @Override
            public void onSuccess(Object result) {
                try {
                    JSONObject jsonResult = new JSONObject((String) result);
                    if (jsonResult.getBoolean("success")) {
                        JSONArray jsonArray = jsonResult.getJSONArray("result");
                        ArrayList<KeyValue> list = new ArrayList<>();
                        {
                            JSONObject jsonObject;
                            for (int i = 0; i < jsonArray.length(); i++) {
                                jsonObject = jsonArray.getJSONObject(i);
                                String keyName = jsonObject.getString("key");
                                String value = jsonObject.getString("val");
                                // Entries whose key is blank or the literal text "null" are
                                // dropped. Example: [{key:"1",val:"A"},{key:"null",val:"B"}]
                                // yields a single pair, 1→A.
                                if (!keyName.equalsIgnoreCase("null") && keyName.trim().length() > 0)
                                    list.add(new KeyValue(keyName, value));
                            }
                            // The return skips the shared failure call at the end. That failure
                            // call is reached when "success" is false, the JSON is bad, or an
                            // entry lacks "key" or "val".
                            listener.result(true, list);
                            return;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // A single fallback covers every non-success outcome, so the listener receives
                // exactly one call per response.
                listener.result(false, null);
            }

        });
        networkRequest.execute("Users/getKeyData?" + params,
                userInfo.getRoleId() == 100 ? MultiSchoolInfo.getInstance(userInfo).getCurrentSchool().school_code : userInfo.getSchoolCode(),
                formBody, true, NetworkRequest.ServerUrl.APP1);
    }

    /**
     * Fetches the registration form definition under result.fields. Each field becomes a
     * StudentKeyValue whose value starts as an empty string.
     */
    public static void getUserRegistrationFields(Activity activity, final ApiRequestListener listener) {
        UserInfo userInfo = UserInfo.getInstance(EduApplication.getContext());
        String params = "session_id=" + userInfo.getSessionId()
                + "&user_id=" + userInfo.getUserId() + "&role_id=" + userInfo.getRoleId();
        if (userInfo.getRoleId() == 5) {
            Student selectedStudent = StudentInfo.getInstance(userInfo).getSelectedStudent();
            params += "&class_section_id=" + selectedStudent.getClass_section_id()
                    + "&student_id=" + selectedStudent.getStudent_id()
                    + "&student_session_id=" + selectedStudent.getId();
        }
        FormBody formBody = new FormBody.Builder()
                .build();
        NetworkRequest networkRequest = new NetworkRequest(activity, new NetWorkCall() {
            @Override
            public void onError() {
                listener.result(false, null);
            }

            @Override
            public void onComplete() {
            }

            @Override
            public void onSuccess(Object result) {
                try {
                    JSONObject jsonResult = new JSONObject((String) result);
                    if (jsonResult.getBoolean("success")) {
                        JSONArray jsonArray = jsonResult.getJSONObject("result").getJSONArray("fields");
                        ArrayList<StudentKeyValue> list = new ArrayList<>();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            String keyName = jsonObject.getString("key");
                            String label = jsonObject.getString("label");
                            // Defaults for missing keys: isReq 0, isEdit 1, type 1 and length 100.
                            // Example: a bare {key:"name",label:"Name"} entry gets isRequired 0,
                            // isEditable 1, type 1 and length 100.
                            int isRequired = jsonObject.optInt("isReq");
                            int isEditable = jsonObject.optInt("isEdit", 1);
                            StudentKeyValue value = new StudentKeyValue(keyName, "", label, isRequired, isEditable,
                                    jsonObject.optInt("type", 1));
                            value.length = jsonObject.optInt("length", 100);
                            // The same blank or "null" key filter as in getKeyData is applied,
                            // after the object is built.
                            if (!value.key.equalsIgnoreCase("null") && value.key.trim().length() > 0)
                                list.add(value);
                        }
                        listener.result(true, list);
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                listener.result(false, null);
            }

        });
        networkRequest.execute("Users/getUserRegistrationFields?" + params,
                userInfo.getRoleId() == 100 ? MultiSchoolInfo.getInstance(userInfo).getCurrentSchool().school_code : userInfo.getSchoolCode(),
                formBody, true, NetworkRequest.ServerUrl.APP1);
    }

    /**
     * Package-level entry point that only forwards to activatePosts. postActivity, postNotice and
     * updateReadStatus all reach activation through it.
     */
    static void activateMultiplePosts(String schoolCode, ArrayList<Integer> ids, ArrayList<Specification> familyIds,
                                      boolean isNotice) {
        activatePosts(schoolCode, ids, familyIds, isNotice);
    }

    /**
     * Sends indexed activity_ids fields and, when familyIds is given, indexed class_section_id
     * fields, with every callback left empty. Example: ids [5,6] and one section 11 give
     * activity_ids[0]=5, activity_ids[1]=6 and class_section_id[0]=11.
     */
    private static void activatePosts(String schoolCode, ArrayList<Integer> ids, ArrayList<Specification> familyIds, boolean isNotice) {
        FormBody.Builder formBody = new FormBody.Builder();
        for (int i = 0; i < ids.size(); i++) {
            formBody.add("activity_ids[" + i + "]", "" + ids.get(i));
        }
        if (familyIds != null) {
            for (int i = 0; i < familyIds.size(); i++) {
                formBody.add("class_section_id[" + i + "]", "" + familyIds.get(i).getClass_section_id());
            }
        }
        // Common parameters come from the application-wide UserInfo, since this method receives no
        // user.
        NetworkRequest.addCommonParams(EduApplication.getContext(), formBody, UserInfo.getInstance(EduApplication.getContext()));
        FormBody requestBody = formBody.build();
        NetworkRequest networkRequest = new NetworkRequest(new NetWorkCall() {
            @Override
            public void onError() {
            }

            @Override
            public void onComplete() {
            }

            @Override
            public void onSuccess(Object result) {

            }

        }, true);
        // isNotice picks Notices/sendNoticeNotification, which postNotice uses, and otherwise
        // Activity/multiClassCallback. The school code is whatever the caller used for the
        // original post.
        networkRequest.execute(isNotice ? "Notices/sendNoticeNotification" : "Activity/multiClassCallback", schoolCode, requestBody, false, NetworkRequest.ServerUrl.APP1);
    }

    /**
     * Posts one notice to one or more classes. Like postActivity, it then reports the first new id
     * and triggers activateMultiplePosts, this time with isNotice true.
     */
    public static void postNotice(@NonNull ActivityLog activityLog, @NonNull UserInfo userInfo,
                                  @NonNull ApiRequestListener listener) {
        try {
            FormBody.Builder formBody = new FormBody.Builder()
                    .add("sender_id", "" + userInfo.getUserId())
                    .add("role_id", "" + userInfo.getRoleId())
                    .add("session_id", "" + userInfo.getSessionId());

            if (activityLog.specificationList != null) {
                for (int i = 0; i < activityLog.specificationList.size(); i++) {
                    formBody.add("class_section_id[" + i + "]", "" + activityLog.specificationList.get(i).getClass_section_id());
                }
            } else {
                // Unlike postActivity, a single class is still sent in indexed form, as
                // class_section_id[0].
                formBody.add("class_section_id[0]", "" + activityLog.getClass_section_id());
            }
            formBody.add("notice_for", "" + activityLog.notice_for)
                    .add("title", "" + activityLog.title)
                    .add("description", "" + activityLog.getDescription())
                    .add("activity_type", "" + activityLog.activity_type)
                    .add("local_created", activityLog.getLocal_created());

            // Only activity_type 1 carries a recipient choice. Other types send neither send_to
            // nor any user ids.
            if (activityLog.activity_type == 1) {
                if (TextUtils.isEmpty(activityLog.send_to_user_ids) || activityLog.send_to_user_ids.equalsIgnoreCase("[0]")) {
                    formBody.add("send_to", "1");// send to all
                } else {
                    try {
                        formBody.add("send_to", "2");// send to selected users, so send ids
                        // send_to_user_ids holds JSON array text. Example: "[7,9]" expands to
                        // sent_to_user_ids[0]=7 and sent_to_user_ids[1]=9. If parsing stops
                        // part-way, send_to stays 2 and the ids already added remain in the body.
                        JSONArray jsonArray = new JSONArray(activityLog.send_to_user_ids);
                        for (int i = 0; i < jsonArray.length(); i++) {
                            formBody.add("sent_to_user_ids[" + i + "]", "" + jsonArray.getInt(i));
                        }
                    } catch (Exception e) {

                    }

                }
            }
            // Here media_name is sent exactly as stored, without the fallback to the url's last
            // segment that postActivity and editActivityPost use.
            for (int i = 0; i < activityLog.getLogMedias().size(); i++) {
                LogMedia logMedia = activityLog.getLogMedias().get(i);
                formBody.add("files[" + i + "][media_type]", logMedia.getMimeType())
                        .add("files[" + i + "][media_name]", logMedia.getName())
                        .add("files[" + i + "][thumb_name]", TextUtils.isEmpty(logMedia.getThumb()) ? "" : logMedia.getThumb())
                        .add("files[" + i + "][file_name]", logMedia.getS3_bucket_url())
                        .add("files[" + i + "][ext]", logMedia.getExtension().replace(".", ""))
                        .add("files[" + i + "][m_type]", "" + logMedia.getMediaType());
            }
            NetworkRequest.addCommonParams(EduApplication.getContext(), formBody, userInfo);
            FormBody requestBody = formBody.build();
            // The school code is resolved after the body is built. The callback captures it, so
            // the activation targets the same school as the notice.
            String schoolCode = userInfo.getRoleId() == 100 ?
                    MultiSchoolInfo.getInstance(userInfo).getCurrentSchool().school_code : userInfo.getSchoolCode();
            NetworkRequest networkRequest = new NetworkRequest(new NetWorkCall() {
                @Override
                public void onError() {
                    listener.result(false, null);
                }

                @Override
                public void onComplete() {
                }

                @Override
                public void onSuccess(Object result) {
                    try {
                        JSONObject jsonObject = new JSONObject((String) result);
                        if (jsonObject.getBoolean("success")) {
                            // For notices the ids sit under result.ids, not directly under result
                            // as in postActivity.
                            JSONArray idsArray = jsonObject.getJSONObject("result").getJSONArray("ids");
                            ArrayList<Integer> ids = new ArrayList<>();
                            for (int i = 0; i < idsArray.length(); i++) {
                                ids.add(idsArray.optInt(i));
                            }
                            listener.result(true, ids.get(0));
                            activateMultiplePosts(schoolCode, ids, activityLog.specificationList, true);
                        } else {
                            listener.result(false, null);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        listener.result(false, null);
                    }

                }

            }, true);

            networkRequest.execute("Notices/postForMultiClasses", schoolCode, requestBody, false, NetworkRequest.ServerUrl.APP1);
        } catch (Exception e) {
            e.printStackTrace();
            listener.result(false, null);
        }
    }

    /**
     * Edits an existing post by sending its id to Activity/postActivity.json, the same endpoint
     * postActivity uses. On success the listener receives no body, and no activation step follows.
     */
    public static void editActivityPost(@NonNull ActivityLog activityLog, @NonNull UserInfo userInfo,
                                        @NonNull ApiRequestListener listener) {
        try {
            String schoolCode = userInfo.getRoleId() == 100 ?
                    MultiSchoolInfo.getInstance(userInfo).getCurrentSchool().school_code : userInfo.getSchoolCode();
            // user_id is the editing user, while sender_id keeps the post's original sender from
            // activityLog. local_created is reset to the current time and formatted with
            // Locale.ENGLISH, so the digits stay ASCII whatever the device locale.
            FormBody.Builder formBody = new FormBody.Builder()
                    .add("user_id", "" + userInfo.getUserId())
                    .add("sender_id", "" + activityLog.sender_id)
                    .add("role_id", "" + userInfo.getRoleId())
                    .add("description", "" + activityLog.getDescription())
                    .add("title", "" + activityLog.title)
                    .add("id", "" + activityLog.getId())
                    .add("local_created", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH).format(System.currentTimeMillis()))
                    .add("type", "" + activityLog.getActivity_type());

            // Type 6 sends event fields. Every other type instead sends the meeting id and
            // password, the video link, the class section, and the post's own session_id.
            if (activityLog.getActivity_type() == 6) {
                formBody.add("start_date", "" + activityLog.event_start_date);
                formBody.add("end_date", "" + activityLog.event_end_date);
                formBody.add("notice_for", "" + activityLog.notice_for);
                formBody.add("activity_for", "" + activityLog.notice_for);
            } else {
                formBody.add("meeting_id", "" + activityLog.meeting_id)
                        .add("meeting_password", "" + activityLog.meeting_password)
                        .add("youtube_url", "" + activityLog.youtube_url)
                        .add("class_section_id", "" + activityLog.getClass_section_id())
                        .add("session_id", "" + activityLog.session_id);
            }

            for (int i = 0; i < activityLog.getLogMedias().size(); i++) {
                LogMedia logMedia = activityLog.getLogMedias().get(i);
                formBody.add("files[" + i + "][media_type]", logMedia.getMimeType());
                if (logMedia.getName() == null || logMedia.getName().equalsIgnoreCase("null")) {
                    formBody.add("files[" + i + "][media_name]"
                            , logMedia.getS3_bucket_url().substring(logMedia.getS3_bucket_url().lastIndexOf('/') + 1));
                } else {
                    formBody.add("files[" + i + "][media_name]", logMedia.getName());
                }
                formBody.add("files[" + i + "][thumb_name]", TextUtils.isEmpty(logMedia.getThumb()) ? "" : logMedia.getThumb())
                        .add("files[" + i + "][file_name]", logMedia.getS3_bucket_url())
                        .add("files[" + i + "][ext]", logMedia.getExtension().replace(".", ""))
                        .add("files[" + i + "][m_type]", "" + logMedia.getMediaType())
                        .add("files[" + i + "][is_download]", "" + logMedia.is_download);
                // Only media that already has a server id (id > 0) gets a files[i][id] field;
                // newly added media is sent without one.
                if (logMedia.id > 0) {
                    formBody.add("files[" + i + "][id]", "" + logMedia.id);
                }
            }
            NetworkRequest.addCommonParams(EduApplication.getContext(), formBody, userInfo);
            FormBody requestBody = formBody.build();
            NetworkRequest networkRequest = new NetworkRequest(new NetWorkCall() {
                @Override
                public void onError() {
                    listener.result(false, null);
                }

                @Override
                public void onComplete() {
                }

                @Override
                public void onSuccess(Object result) {
                    try {
                        JSONObject jsonObject = new JSONObject((String) result);
                        if (jsonObject.getBoolean("success")) {
                            listener.result(true, null);
                        } else {
                            listener.result(false, null);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        listener.result(false, null);
                    }

                }

            }, true);
            networkRequest.execute("Activity/postActivity.json", schoolCode, requestBody, false, NetworkRequest.ServerUrl.APP1);
        } catch (Exception e) {
            e.printStackTrace();
            listener.result(false, null);
        }
    }

    /**
     * Deletes one post by id. On success the listener receives the raw response, so any success
     * flag inside it must be read by the caller.
     */
    public static void deleteActivity(Context context, UserInfo userInfo, int activityId, ApiRequestListener listener) {
        FormBody.Builder formBody = new FormBody.Builder()
                .add("user_id", "" + userInfo.getUserId())
                .add("role_id", "" + userInfo.getRoleId())
                .add("activity_id", "" + activityId);
        NetworkRequest.addCommonParams(EduApplication.getContext(), formBody, userInfo);
        FormBody requestBody = formBody.build();
        new NetworkRequest((Activity) context, new NetWorkCall() {
            @Override
            public void onError() {
                listener.result(false, null);
            }

            @Override
            public void onComplete() {
            }

            @Override
            public void onSuccess(Object result) {
                listener.result(true, result);
            }

        }).execute("Activity/activityDelete",
                userInfo.getRoleId() == 100 ? MultiSchoolInfo.getInstance(userInfo).getCurrentSchool().school_code : userInfo.getSchoolCode(),
                requestBody, false, NetworkRequest.ServerUrl.APP1);
    }

    /**
     * Saves a diary entry in two steps. Activity/create stores it and returns the new id as an int
     * "result"; activateHomework then posts that id to Activity/activityCallback. Only the second
     * step reports success, with the id as the body.
     */
    public static void editDiary(@NonNull ActivityLog activityLog, @NonNull UserInfo userInfo,
                                 @NonNull ApiRequestListener listener) {
        String schoolCode = userInfo.getRoleId() == 100 ?
                MultiSchoolInfo.getInstance(userInfo).getCurrentSchool().school_code : userInfo.getSchoolCode();
        FormBody.Builder formBody = new FormBody.Builder()
                .add("activity_id", "" + activityLog.id)
                .add("sender_id", "" + userInfo.getUserId())
                .add("role_id", "" + userInfo.getRoleId())
                .add("session_id", "" + userInfo.getSessionId())
                .add("class_section_id", "" + activityLog.getClass_section_id())
                .add("description", "" + activityLog.getDescription())
                .add("local_created", activityLog.getLocal_created())
                .add("type", "" + activityLog.getActivity_type());
        // For each attachment, the file name, display name and extension all come from the
        // location the branch below picks.
        for (int i = 0; i < activityLog.getLogMedias().size(); i++) {
            LogMedia logMedia = activityLog.getLogMedias().get(i);
            formBody.add("files[" + i + "][media_type]", logMedia.getMimeType());
            // local media is referenced by its S3 url, other media by its path
            if (logMedia.sourceType == SourceType.LOCAL) {
                formBody.add("files[" + i + "][file_name]", logMedia.getS3_bucket_url());
                // TextUtils.isEmpty treats null and "" alike. Unlike in postActivity, a name that
                // is the literal text "null" is kept as is.
                if (TextUtils.isEmpty(logMedia.getName())) {
                    formBody.add("files[" + i + "][media_name]",
                            logMedia.getS3_bucket_url().substring(logMedia.getS3_bucket_url().lastIndexOf('/') + 1));
                } else {
                    formBody.add("files[" + i + "][media_name]", logMedia.getName());
                }
                // A missing extension is computed from the url by FileUtils.getFileExtension. An
                // extension that is given has its dots removed.
                if (TextUtils.isEmpty(logMedia.getExtension())) {
                    formBody.add("files[" + i + "][ext]", FileUtils.getFileExtension(logMedia.getS3_bucket_url()));
                } else {
                    formBody.add("files[" + i + "][ext]", logMedia.getExtension().replace(".", ""));
                }
            } else {
                formBody.add("files[" + i + "][file_name]", logMedia.getPath());
                if (TextUtils.isEmpty(logMedia.getName())) {
                    formBody.add("files[" + i + "][media_name]",
                            logMedia.getPath().substring(logMedia.getPath().lastIndexOf('/') + 1));
                } else {
                    formBody.add("files[" + i + "][media_name]", logMedia.getName());
                }
                if (TextUtils.isEmpty(logMedia.getExtension())) {
                    formBody.add("files[" + i + "][ext]", FileUtils.getFileExtension(logMedia.getPath()));
                } else {
                    formBody.add("files[" + i + "][ext]", logMedia.getExtension().replace(".", ""));
                }
            }
            formBody.add("files[" + i + "][thumb_name]", TextUtils.isEmpty(logMedia.getThumb()) ? "" : logMedia.getThumb())
                    .add("files[" + i + "][m_type]", "" + logMedia.getMediaType());
        }
        NetworkRequest.addCommonParams(EduApplication.getContext(), formBody, userInfo);
        FormBody requestBody = formBody.build();
        new NetworkRequest(new NetWorkCall() {
            @Override
            public void onError() {
                listener.result(false, null);
            }

            @Override
            public void onComplete() {
            }

            @Override
            public void onSuccess(Object result) {
                try {
                    JSONObject jsonObject = new JSONObject((String) result);
                    if (jsonObject.getBoolean("success")) {
                        // The caller's listener is handed on to activateHomework, so exactly one
                        // listener call ends the chain, made by whichever step finishes it.
                        activateHomework(schoolCode, jsonObject.getInt("result"), listener);
                    } else {
                        listener.result(false, null);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    listener.result(false, null);
                }
            }

        }, true).execute("Activity/create", schoolCode, requestBody, false, NetworkRequest.ServerUrl.APP1);
    }

    /**
     * Fetches a page of activity posts, optionally filtered by type, class section and date range.
     *
     * @param activity     context
     * @param type         activity type, 0 for all types
     * @param userInfo     user details
     * @param lastSyncDate date
     * @param dateRange    date range
     * @param listener     result listener
     * @return NetworkRequest object
     */
    @Keep
    public static NetworkRequest getActivity(Context activity, UserInfo userInfo, int type, String lastSyncDate, String dateRange, int filterClassSectionId,
                                             final ApiRequestListener listener) {
        // Type 0 omits activity_type so that posts of every type are returned. The page size is
        // fixed at 15. Example: session 3 and type 2 give
        // "?session_id=3&activity_type=2&last_sync_date=…&limit=15&user_id=…&role_id=…".
        String params = "?session_id=" + userInfo.getSessionId() + (type == 0 ? "" : "&activity_type=" + type)
                + "&last_sync_date=" + lastSyncDate + "&limit=15&user_id=" + userInfo.getUserId() + "&role_id=" + userInfo.getRoleId();
        // A role 5 user is always filtered to the selected student's section, and
        // filterClassSectionId is ignored. Other roles are filtered only when filterClassSectionId
        // is positive.
        if (userInfo.getRoleId() == 5) {
            Student selectedStudent = StudentInfo.getInstance(userInfo).getSelectedStudent();
            params += "&class_section_id=" + selectedStudent.getClass_section_id() + "&student_id=" + selectedStudent.getStudent_id();
        } else if (filterClassSectionId > 0) {
            params += "&class_section_id=" + filterClassSectionId;
        }
        // date_range is appended only when non-empty; otherwise no date filter is sent.
        if (!TextUtils.isEmpty(dateRange)) {
            params += "&date_range=" + dateRange;
        }
        FormBody formBody = new FormBody.Builder().build();
        NetworkRequest networkRequest = new NetworkRequest((Activity) activity, new NetWorkCall() {
            @Override
            public void onError() {
                listener.result(false, null);

            }

            @Override
            public void onComplete() {
            }

            @Override
            public void onSuccess(Object result) {
                listener.result(true, result);
            }

        });
        String schoolCode = userInfo.getRoleId() == 100 ?
                MultiSchoolInfo.getInstance(userInfo).getCurrentSchool().school_code : userInfo.getSchoolCode();
        // Type 6 goes to Activity/events and every other type to activity, with the same query.
        // params already begins with "?", so the path and params join directly.
        String url = type == 6 ? "Activity/events" : "activity";
        networkRequest.execute(url + params, schoolCode, formBody, true, NetworkRequest.ServerUrl.APP1);
        return networkRequest;
    }

    @Keep
    public static NetworkRequest getActivityV2(Context activity, UserInfo userInfo, int type, String lastSyncDate, String dateRange,
                                               Specification specification, String templateId,
                                               String weekId, String dayId, String paperId,

                                               final ApiRequestListener listener) {
        // Unlike getActivity, params has no leading "?" because the path below adds one. Type 11
        // asks for 100 items per page instead of 15.
        String params = "session_id=" + userInfo.getSessionId() + (type == 0 ? "" : "&activity_type=" + type)
                + "&last_sync_date=" + lastSyncDate + "&limit=" + (type == 11 ? 100 : 15) + "&user_id=" + userInfo.getUserId() + "&role_id=" + userInfo.getRoleId();
        if (userInfo.getRoleId() == 5) {
            Student selectedStudent = StudentInfo.getInstance(userInfo).getSelectedStudent();
            params += "&class_section_id=" + selectedStudent.getClass_section_id() + "&student_id=" + selectedStudent.getStudent_id();
        } else {
            // For roles other than 5, the class filter comes from the Specification, and null
            // means no class filter.
            if (specification != null) {
                params += "&class_section_id=" + specification.getClass_section_id();
            }
        }
        if (!TextUtils.isEmpty(dateRange)) {
            params += "&date_range=" + dateRange;
        }
        // Each optional filter is appended only when non-empty. Note that templateId travels as
        // theme_id.
        if (!TextUtils.isEmpty(templateId)) {
            params += "&theme_id=" + templateId;
        }
        if (!TextUtils.isEmpty(weekId)) {
            params += "&week_id=" + weekId;
        }
        if (!TextUtils.isEmpty(dayId)) {
            params += "&day_id=" + dayId;
        }
        if (!TextUtils.isEmpty(paperId)) {
            params += "&paper_id=" + paperId;
        }
        FormBody formBody = new FormBody.Builder().build();
        NetworkRequest networkRequest = new NetworkRequest((Activity) activity, new NetWorkCall() {
            @Override
            public void onError() {
                listener.result(false, null);

            }

            @Override
            public void onComplete() {
            }

            @Override
            public void onSuccess(Object result) {
                listener.result(true, result);
            }

        });
        String schoolCode = userInfo.getRoleId() == 100 ?
                MultiSchoolInfo.getInstance(userInfo).getCurrentSchool().school_code : userInfo.getSchoolCode();
        networkRequest.execute("Activity/activity?" + params, schoolCode, formBody, true, NetworkRequest.ServerUrl.APP1);
        return networkRequest;
    }

    @Keep
    public static void getHomeworks(Context context, int activityType, UserInfo userInfo, int classSectionId, String lastSyncDate,
                                    final ApiRequestListener listener) {
        // A limit of 1000 is used here instead of the 15 used by the paged feeds. class_section_id
        // is always sent, even when it is 0.
        String params = "?activity_type=" + activityType + "&last_sync_date=" + lastSyncDate + "&limit=1000&user_id="
                + userInfo.getUserId() + "&role_id=" + userInfo.getRoleId() + "&class_section_id=" + classSectionId
                + "&session_id=" + userInfo.getSessionId();
        FormBody formBody = new FormBody.Builder().build();
        NetworkRequest networkRequest = new NetworkRequest((Activity) context, new NetWorkCall() {
            @Override
            public void onError() {
                listener.result(false, null);
            }

            @Override
            public void onComplete() {
            }

            @Override
            public void onSuccess(Object result) {
                listener.result(true, result);
            }
        });
        String schoolCode = userInfo.getRoleId() == 100 ?
                MultiSchoolInfo.getInstance(userInfo).getCurrentSchool().school_code : userInfo.getSchoolCode();
        networkRequest.execute("activity" + params, schoolCode, formBody, true, NetworkRequest.ServerUrl.APP1);
    }

    /**
     * Fetches pending homework changed since lastSyncDate for the user's session. The raw response
     * goes to the listener.
     */
    @Keep
    public static void getPendingHoomeworks(Context context, UserInfo userInfo, String lastSyncDate, final ApiRequestListener listener) {
        FormBody formBody = new FormBody.Builder().build();
        NetworkRequest networkRequest = new NetworkRequest((Activity) context, new NetWorkCall() {
            @Override
            public void onError() {
                listener.result(false, null);
            }

            @Override
            public void onComplete() {
            }

            @Override
            public void onSuccess(Object result) {
                listener.result(true, result);
            }
        });
        String schoolCode = userInfo.getRoleId() == 100 ?
                MultiSchoolInfo.getInstance(userInfo).getCurrentSchool().school_code : userInfo.getSchoolCode();
        networkRequest.execute("Activity/pendingHomeworks?session_id=" + userInfo.getSessionId() + "&last_sync_date=" + lastSyncDate, schoolCode, formBody, true,
                NetworkRequest.ServerUrl.APP1);
    }

    /**
     * Fetches the paper list for the user and returns the request in flight, like
     * getDashboardData. The raw response goes to the listener.
     */
    @Keep
    public static NetworkRequest filterPaperList(Context context, UserInfo userInfo, ApiRequestListener listener) {
        FormBody formBody = new FormBody.Builder()
                .build();
        NetworkRequest networkRequest = new NetworkRequest((Activity) context, new NetWorkCall() {
            @Override
            public void onError() {
                listener.result(false, null);

            }

            @Override
            public void onComplete() {
            }

            @Override
            public void onSuccess(Object result) {
                listener.result(true, result);
            }

        });
        networkRequest.execute("Paper/papersList?user_id=" + userInfo.getUserId() + "&role_id=" + userInfo.getRoleId(),
                userInfo.getRoleId() == 100 ?
                        MultiSchoolInfo.getInstance(userInfo).getCurrentSchool().school_code : userInfo.getSchoolCode(),
                formBody, true, NetworkRequest.ServerUrl.APP1);
        return networkRequest;
    }

    /**
     * Pages feedback on one post 10 at a time. sessionId is taken from the argument, not from
     * UserInfo, and the raw response goes to the listener.
     */
    @Keep
    public static void getActivityFeedbackList(Context context, UserInfo userInfo, int activityId, int sessionId, String createdDate,
                                               final ApiRequestListener listener) {
        FormBody.Builder formBody = new FormBody.Builder()
                .add("role_id", "" + userInfo.getRoleId())
                .add("user_id", "" + userInfo.getUserId())
                .add("session_id", "" + sessionId)
                .add("activity_id", "" + activityId)
                .add("isNew", "1")
                .add("limit", "10");
        // createdDate must not be null, since isEmpty is called on it. An empty string sends no
        // last_sync_date, and any other value is sent as last_sync_date.
        if (!createdDate.isEmpty()) {
            formBody.add("last_sync_date", createdDate);
        }
        // A role 5 user also sends the selected student's id, so only that student's feedback is
        // asked for.
        if (userInfo.getRoleId() == 5) {
            formBody.add("student_id", "" + StudentInfo.getInstance(userInfo).getSelectedStudent().getStudent_id());
        }
        NetworkRequest.addCommonParams(EduApplication.getContext(), formBody, userInfo);
        FormBody requestBody = formBody.build();
        new NetworkRequest((Activity) context, new NetWorkCall() {
            @Override
            public void onError() {
                listener.result(false, null);
            }

            @Override
            public void onComplete() {
            }

            @Override
            public void onSuccess(Object result) {
                listener.result(true, result);
            }

        }).execute("Feedback/activityFeedback",
                userInfo.getRoleId() == 100 ? MultiSchoolInfo.getInstance(userInfo).getCurrentSchool().school_code : userInfo.getSchoolCode(),
                requestBody, false, NetworkRequest.ServerUrl.APP1);
    }

    /**
     * role_id and user_id name the other party, while my_role_id and my_user_id name the current
     * user. Example: viewing user 77 of role 5 sends role_id=5 and user_id=77, with my_role_id and
     * my_user_id taken from UserInfo.
     */
    @Keep
    public static void getFeedbackList(Context context, UserInfo userInfo, int toUserId, int toRoleId, int filterClassSectionId,
                                       String createdDate, int activity_id,
                                       final ApiRequestListener listener) {
        FormBody.Builder formBody = new FormBody.Builder()
                .add("role_id", "" + toRoleId)
                .add("user_id", "" + toUserId)
                .add("my_role_id", "" + userInfo.getRoleId())
                .add("my_user_id", "" + userInfo.getUserId())
                .add("session_id", "" + userInfo.getSessionId())
                .add("isNew", "1")
                .add("limit", "10");
        // activity_id is sent only when non-zero and class_section_id only when positive, so 0
        // turns off both filters.
        if (activity_id != 0) {
            formBody.add("activity_id", "" + activity_id);
        }
        if (filterClassSectionId > 0) {
            formBody.add("class_section_id", "" + filterClassSectionId);
        }
        if (!createdDate.isEmpty()) {
            formBody.add("last_sync_date", createdDate);
        }
        if (userInfo.getRoleId() == 5) {
            formBody.add("student_id", "" + StudentInfo.getInstance(userInfo).getSelectedStudent().getStudent_id());
        }
        NetworkRequest.addCommonParams(EduApplication.getContext(), formBody, userInfo);
        FormBody requestBody = formBody.build();
        new NetworkRequest((Activity) context, new NetWorkCall() {
            @Override
            public void onError() {
                listener.result(false, null);
            }

            @Override
            public void onComplete() {
            }

            @Override
            public void onSuccess(Object result) {
                listener.result(true, result);
            }

        }).execute("Feedback/feedbackListV2",
                userInfo.getRoleId() == 100 ? MultiSchoolInfo.getInstance(userInfo).getCurrentSchool().school_code : userInfo.getSchoolCode(),
                requestBody, false, NetworkRequest.ServerUrl.APP1);
    }

    /**
     * Records attendance against a post in fire-and-forget style: both callbacks are empty and
     * setIgnoreResponse(true) is set before execute.
     */
    @Keep
    public static void vcAttendance(Context context, UserInfo userInfo, ActivityLog log) {
        FormBody.Builder formBody = new FormBody.Builder()
                .add("user_id", "" + userInfo.getUserId())
                .add("activity_id", "" + log.id);
        // For role 5, the session and class come from the selected student, along with its getId()
        // as student_session_id. Other roles use the post's class section and the user's session.
        if (userInfo.getRoleId() == 5) {
            Student selectedStudent = StudentInfo.getInstance(userInfo).getSelectedStudent();
            formBody.add("session_id", "" + selectedStudent.getSession_id())
                    .add("student_session_id", "" + selectedStudent.getId())
                    .add("class_section_id", "" + selectedStudent.getClass_section_id());
        } else {
            formBody.add("class_section_id", "" + log.getClass_section_id())
                    .add("session_id", "" + userInfo.getSessionId());
        }
        NetworkRequest.addCommonParams(EduApplication.getContext(), formBody, userInfo);
        FormBody requestBody = formBody.build();
        NetworkRequest networkRequest = new NetworkRequest((Activity) context, new NetWorkCall() {
            @Override
            public void onError() {

            }

            @Override
            public void onComplete() {
            }

            @Override
            public void onSuccess(Object result) {

            }
        });
        networkRequest.setIgnoreResponse(true);
        networkRequest.execute("Activity/markVcAttendance",
                userInfo.getRoleId() == 100 ? MultiSchoolInfo.getInstance(userInfo).getCurrentSchool().school_code : userInfo.getSchoolCode(),
                requestBody, false, NetworkRequest.ServerUrl.APP1);
    }

    /**
     * Sends a new password for userName, carrying only MD5.md5Hex of the password and never the
     * plain text. schoolCode is normalised before use.
     */
    @Keep
    public static void changePassword(@NonNull Context context, String schoolCode, String password, String userName, @NonNull ApiRequestListener listener) {
        FormBody.Builder formBody = new FormBody.Builder()
                .add("user_id", userName)
                .add("password", MD5.md5Hex(password));
        // Common parameters come from UserInfo.getInstance(context), while every other field comes
        // from the arguments.
        NetworkRequest.addCommonParams(EduApplication.getContext(), formBody, UserInfo.getInstance(context));
        FormBody requestBody = formBody.build();
        // schoolCode is lower-cased first and then stripped of every "ceo" and every "_". Example:
        // "ABC_CEO" becomes "abc_ceo", then "abc_", then "abc". Lower-casing first is what lets an
        // upper-case "CEO" be removed.
        new NetworkRequest((Activity) context, new NetWorkCall() {
            @Override
            public void onError() {
                listener.result(false, null);
            }

            @Override
            public void onComplete() {
            }

            @Override
            public void onSuccess(Object result) {
                listener.result(true, result);
            }

        }).execute("Users/changePassword", schoolCode.toLowerCase().replace("ceo", "").replace("_", ""),
                requestBody, false, NetworkRequest.ServerUrl.APP1);
    }

    /**
     * Requests a password reset for userName, with the same school code normalisation as
     * changePassword. Beside the listener's result, a per-request exception listener shows a
     * toast.
     */
    @Keep
    public static void forgotPassword(@NonNull Context context, String schoolCode, String userName, @NonNull ApiRequestListener listener) {
        FormBody.Builder formBody = new FormBody.Builder()
                .add("user_name", userName);
        NetworkRequest.addCommonParams(EduApplication.getContext(), formBody, UserInfo.getInstance(EduApplication.getContext()));
        FormBody requestBody = formBody.build();
        NetworkRequest networkRequest = new NetworkRequest((Activity) context, new NetWorkCall() {
            @Override
            public void onError() {
                listener.result(false, null);
            }

            @Override
            public void onComplete() {
            }

            @Override
            public void onSuccess(Object result) {
                listener.result(true, result);
            }

        });
        // The exception listener moves to the UI thread through runOnUiThread before showing a
        // toast. An UnknownHostException is reported as a school that is not registered; any other
        // exception shows the generic internet error string.
        networkRequest.setExceptionListener(e -> {
            ((Activity) context).runOnUiThread(() -> {
                if (e instanceof UnknownHostException) {
                    AppToast.showToastTextOnUiThread(context, "School is not registered with " + context.getString(R.string.app_name) + ".Please contact with  School.");
                } else {
                    AppToast.showToastStringResOnUiThread(context, R.string.internet_error);
                }
            });
        });
        networkRequest.execute("Users/forgotPassword",
                schoolCode.toLowerCase().replace("ceo", "").replace("_", ""),
                requestBody, false, NetworkRequest.ServerUrl.APP1);
    }

    /**
     * Logs out the current user. It adds addBaseParams rather than addCommonParams, and the raw
     * response goes to the listener.
     */
    @Keep
    public static void logout(Context context, UserInfo userInfo, @NonNull ApiRequestListener listener) {
        FormBody.Builder formBody = new FormBody.Builder()
                .add("user_id", "" + userInfo.getUserId());
        NetworkRequest.addBaseParams(context, formBody, userInfo);
        FormBody requestBody = formBody.build();
        new NetworkRequest((Activity) context, new NetWorkCall() {
            @Override
            public void onError() {
                listener.result(false, null);
            }

            @Override
            public void onComplete() {
            }

            @Override
            public void onSuccess(Object result) {
                listener.result(true, result);
            }

        }).execute("Users/logout",
                userInfo.getRoleId() == 100 ? MultiSchoolInfo.getInstance(userInfo).getCurrentSchool().school_code : userInfo.getSchoolCode(),
                requestBody, false, NetworkRequest.ServerUrl.APP1);
    }

    /**
     * Logs out an arbitrary user id at an arbitrary school and ignores the result. The base
     * parameters still come from the current UserInfo.
     */
    @Keep
    public static void logoutAnother(Context context, String schoolCode, int userId) {
        FormBody.Builder formBody = new FormBody.Builder()
                .add("user_id", "" + userId);
        NetworkRequest.addBaseParams(context, formBody, UserInfo.getInstance(context));
        FormBody requestBody = formBody.build();
        new NetworkRequest((Activity) context, new NetWorkCall() {
            @Override
            public void onError() {
            }

            @Override
            public void onComplete() {
            }

            @Override
            public void onSuccess(Object result) {
            }

        }).execute("Users/logout", schoolCode, requestBody, false, NetworkRequest.ServerUrl.APP1);
    }

    /**
     * For role 5, the user_id sent is the selected student's getId(), the value other methods send
     * as student_session_id. This request always uses the user's own school code, without the role
     * 100 switch.
     */
    @Keep
    public static void getLeaves(Context context, UserInfo userInfo, ApiRequestListener listener) {
        String params = "user_id=" + (userInfo.getRoleId() == 5 ? StudentInfo.getInstance(userInfo).getSelectedStudent().getId() : userInfo.getUserId());
        FormBody formBody = new FormBody.Builder()
                .build();
        new NetworkRequest((Activity) context, new NetWorkCall() {
            @Override
            public void onError() {
                listener.result(false, null);
            }

            @Override
            public void onComplete() {
            }

            @Override
            public void onSuccess(Object result) {
                listener.result(true, result);
            }
        }).execute("Attendances/leaveHistory?" + params + "&role_id=" + userInfo.getRoleId()
                        + "&session_id=" + userInfo.getSessionId(),
                userInfo.getSchoolCode(), formBody, true, NetworkRequest.ServerUrl.APP1);
    }

    /**
     * Pages leave requests 15 at a time from lastSyncDate. activityType 2 adds type=2, and any
     * other value sends no type.
     */
    @Keep
    public static void getLeavesForApproval(Context context, int activityType, UserInfo userInfo, String lastSyncDate, final ApiRequestListener listener) {
        String params = "limit=15" + "&user_id=" + userInfo.getUserId() + "&role_id=" + userInfo.getRoleId()
                + "&last_sync_date=" + lastSyncDate + (activityType == 2 ? "&type=2" : "");
        FormBody formBody = new FormBody.Builder().build();
        NetworkRequest networkRequest = new NetworkRequest((Activity) context, new NetWorkCall() {
            @Override
            public void onError() {
                listener.result(false, null);
            }

            @Override
            public void onComplete() {
            }

            @Override
            public void onSuccess(Object result) {
                listener.result(true, result);
            }
        });
        networkRequest.execute("Leaves/leaveApprovalList?" + params + "&session_id=" + userInfo.getSessionId(),
                userInfo.getRoleId() == 100 ?
                        MultiSchoolInfo.getInstance(userInfo).getCurrentSchool().school_code : userInfo.getSchoolCode(),
                formBody, true, NetworkRequest.ServerUrl.APP1);
    }

    /**
     * Builds the notices query. Example: section 11, type 4 and myCreated true give
     * "role_id=…&last_sync_date=…&limit=15&user_id=…&class_section_id=11&activity_type=4&MyCreated=1".
     * A section of 0 or less, or myCreated false, leaves that part out.
     */
    @Keep
    public static void getNewsLatter(Context context, UserInfo userInfo, int activityType, String lastSyncDate, int classSectionId,
                                     boolean myCreated, final ApiRequestListener listener) {
        StringBuilder params = new StringBuilder();
        params.append("role_id=" + userInfo.getRoleId() + "&last_sync_date=" + lastSyncDate + "&limit=15&user_id="
                + userInfo.getUserId());
        if (classSectionId > 0) {
            params.append("&class_section_id=" + classSectionId);
        }
        params.append("&activity_type=" + activityType);
        if (myCreated) {
            params.append("&MyCreated=1");
        }
        FormBody formBody = new FormBody.Builder().build();
        new NetworkRequest((Activity) context, new NetWorkCall() {
            @Override
            public void onError() {
                listener.result(false, null);
            }

            @Override
            public void onComplete() {
            }

            @Override
            public void onSuccess(Object result) {
                listener.result(true, result);
            }
        }).execute("notices.json?" + params + "&session_id=" + userInfo.getSessionId(), userInfo.getSchoolCode(),
                formBody, true, NetworkRequest.ServerUrl.APP1);
    }

    @Keep
    public static void getUserListForNotice(Context context, final ArrayList<Person> persons,
                                            int activityType, UserInfo userInfo, ArrayList<Specification> noticeSent,
                                            final ApiRequestListener listener) {
        // Loads the possible recipients for the given class sections into the caller's persons
        // list, in place. activityType 4 asks the server for type 2 and every other activity type
        // for type 1.
        final FormBody.Builder formBody = new FormBody.Builder()
                .add("user_id", "" + userInfo.getUserId());
        for (int i = 0; i < noticeSent.size(); i++) {
            formBody.add("class_section_id[" + i + "]", "" + noticeSent.get(i).getClass_section_id());
        }
        formBody.add("type", activityType == 4 ? "2" : "1")
                .add("session_id", "" + userInfo.getSessionId());
        NetworkRequest.addCommonParams(EduApplication.getContext(), formBody, userInfo);
        FormBody requestBody = formBody.build();
        new NetworkRequest((Activity) context, new NetWorkCall() {
            @Override
            public void onError() {
                listener.result(false, null);
            }

            @Override
            public void onComplete() {
            }

            @Override
            public void onSuccess(Object result) {
                try {
                    JSONObject jsonObject = new JSONObject((String) result);
                    if (jsonObject.getBoolean("success")) {
                        // persons is cleared only after a successful response, so a failure leaves
                        // the previous list untouched.
                        persons.clear();
                        // The first entry always has id 0 and a send-to-all label. An id of 0 is
                        // the same value that postNotice's "[0]" check treats as send to all.
                        persons.add(new Person(0, activityType == 4 ?
                                "Send to all Teachers" : "Send to all students"));
                        JSONArray resultJson = jsonObject.getJSONArray("result");
                        for (int i = 0; i < resultJson.length(); i++) {
                            JSONObject temp = resultJson.getJSONObject(i);
                            Person person = new Person(temp.getInt("user_id"), temp.getString("name"));
                            // For type 4, an entry's name gets the user_type in parentheses. For
                            // other types, it gets StringUtils.getParentTitle for the gender
                            // (default "m") followed by f_name. Each suffix is added only when its
                            // field is non-empty.
                            if (activityType == 4) {
                                person.userType = temp.optString("user_type", "");
                                if (!TextUtils.isEmpty(person.userType)) {
                                    person.name = person + " (" + person.userType + ")";
                                }
                            } else {
                                person.fName = temp.optString("f_name", "");
                                String gender = temp.optString("gender", "m");
                                if (!TextUtils.isEmpty(person.fName)) {
                                    person.name = person + " " + StringUtils.getParentTitle(gender) + " " + person.fName;
                                }
                            }
                            persons.add(person);
                        }
                        // The list was filled in place, so the body passed to the listener is just
                        // an empty string.
                        listener.result(true, "");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

        }).execute("Notices/getUserList",
                userInfo.getRoleId() == 100 ? MultiSchoolInfo.getInstance(userInfo).getCurrentSchool().school_code : userInfo.getSchoolCode(),
                requestBody, false, NetworkRequest.ServerUrl.APP1);
    }

    /**
     * Package-level entry point used by editDiary; it only forwards to activateHomeworkPost.
     */
    static void activateHomework(String schoolCode, int activityId, final ApiRequestListener listener) {
        activateHomeworkPost(schoolCode, activityId, listener);
    }

    /**
     * Posts activity_id to Activity/activityCallback. On success it hands activityId back as the
     * body, which is how editDiary's caller learns the id of the saved entry.
     */
    private static void activateHomeworkPost(String schoolCode, final int activityId, final ApiRequestListener listener) {
        FormBody.Builder formBody = new FormBody.Builder()
                .add("activity_id", "" + activityId);
        NetworkRequest.addCommonParams(EduApplication.getContext(), formBody, UserInfo.getInstance(EduApplication.getContext()));
        FormBody requestBody = formBody.build();
        NetworkRequest networkRequest = new NetworkRequest(new NetWorkCall() {
            @Override
            public void onError() {
                listener.result(false, null);
            }

            @Override
            public void onComplete() {
            }

            @Override
            public void onSuccess(Object result) {
                try {
                    JSONObject jsonObject = new JSONObject((String) result);
                    if (jsonObject.getBoolean("success")) {
                        listener.result(true, activityId);
                    } else {
                        listener.result(false, null);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    listener.result(false, null);
                }
            }

        }, true);
        networkRequest.execute("Activity/activityCallback", schoolCode, requestBody, false, NetworkRequest.ServerUrl.APP1);
    }

    /**
     * Fills the caller's templates list in place from the result string array and signals
     * completion with an empty body.
     */
    @Keep
    public static void getSmsTemplates(Context context, ArrayList<String> templates, UserInfo userInfo, final ApiRequestListener listener) {
        FormBody formBody = new FormBody.Builder()
                .build();
        new NetworkRequest((Activity) context, new NetWorkCall() {
            @Override
            public void onError() {
                listener.result(false, null);
            }

            @Override
            public void onComplete() {
            }

            @Override
            public void onSuccess(Object result) {
                try {
                    JSONObject jsonObject = new JSONObject((String) result);

                    if (jsonObject.getBoolean("success")) {
                        JSONArray resultJson = jsonObject.getJSONArray("result");
                        // the list is fetched again each time the form opens
                        templates.clear();
                        for (int i = 0; i < resultJson.length(); i++) {
                            templates.add(resultJson.getString(i));
                        }
                        listener.result(true, "");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

        }).execute("SmsTemplate/getSmsTemplate?user_id=" + userInfo.getUserId() +
                        "&role_id=" + userInfo.getRoleId() + "&session_id=" + userInfo.getSessionId(),
                userInfo.getRoleId() == 100 ? MultiSchoolInfo.getInstance(userInfo).getCurrentSchool().school_code : userInfo.getSchoolCode(),
                formBody, true, NetworkRequest.ServerUrl.APP1);
    }

    /**
     * Asks the server to switch the user to sessionId, using the user's own school code. The raw
     * response goes to the listener, and no local session state is changed here.
     */
    @Keep
    public static void changeSession(@NonNull Context context, @NonNull UserInfo userInfo, int sessionId, @NonNull ApiRequestListener listener) {
        FormBody formBody = new FormBody.Builder()
                .build();
        new NetworkRequest((Activity) context, new NetWorkCall() {
            @Override
            public void onError() {
                listener.result(false, null);

            }

            @Override
            public void onComplete() {
            }

            @Override
            public void onSuccess(Object result) {
                listener.result(true, result);
            }

        }).execute("Login/changeSession?user_id=" + userInfo.getUserId() + "&session_id=" + sessionId,
                userInfo.getSchoolCode(), formBody, true, NetworkRequest.ServerUrl.APP1);
    }

    /**
     * Checks for app updates with a form body. For role 5 it adds the selected student's session,
     * class, student id, and getStudent_sessin_map_id as student_session_id, which is a different
     * getter from the getId() used elsewhere.
     */
    @Keep
    public static void checkUpdate(@NonNull Context context, @NonNull UserInfo userInfo, @NonNull ApiRequestListener listener) {
        FormBody.Builder builder = new FormBody.Builder()
                .add("user_id", "" + userInfo.getUserId())
                .add("role_id", "" + userInfo.getRoleId());
        if (userInfo.getRoleId() == 5) {
            Student student = StudentInfo.getInstance(userInfo).getSelectedStudent();
            builder.add("session_id", "" + student.getSession_id())
                    .add("class_section_id", "" + student.getClass_section_id())
                    .add("student_id", "" + student.getStudent_id())
                    .add("student_session_id", "" + student.getStudent_sessin_map_id());
        }
        NetworkRequest.addCommonParams(context, builder, userInfo);
        FormBody requestBody = builder.build();
        new NetworkRequest((Activity) context, new NetWorkCall() {
            @Override
            public void onError() {
                listener.result(false, null);
            }

            @Override
            public void onComplete() {
            }

            @Override
            public void onSuccess(Object result) {
                listener.result(true, result);
            }

        }).execute("Versions/checkAppUpdates",
                userInfo.getRoleId() == 100 ? MultiSchoolInfo.getInstance(userInfo).getCurrentSchool().school_code : userInfo.getSchoolCode(),
                requestBody, false, NetworkRequest.ServerUrl.APP1);
    }

    /**
     * Fills papers in place with the id and name of each paper for one class section. A successful
     * response with no papers counts as failure and shows a toast.
     */
    @Keep
    public static void getPaperList(Context context, ArrayList<Paper> papers, UserInfo userInfo, int classSectionId, @NonNull ApiRequestListener listener) {
        FormBody formBody = new FormBody.Builder()
                .build();
        new NetworkRequest((Activity) context, new NetWorkCall() {
            @Override
            public void onError() {
                listener.result(false, null);
            }

            @Override
            public void onComplete() {
            }

            @Override
            public void onSuccess(Object result) {
                try {
                    JSONObject jsonObject = new JSONObject((String) result);

                    if (jsonObject.getBoolean("success")) {
                        JSONArray resultPaper = jsonObject.getJSONArray("result");
                        papers.clear();
                        for (int index = 0; index < resultPaper.length(); index++) {
                            JSONObject temp = resultPaper.getJSONObject(index);
                            Paper paper = new Paper();
                            paper.setId(temp.getInt("id"));
                            paper.setName(temp.getString("name"));
                            papers.add(paper);
                        }
                        // An empty list gives result(false, "") after a "not found" toast; a
                        // non-empty one gives result(true, ""), with the papers already in the
                        // caller's list.
                        if (papers.size() > 0) {
                            listener.result(true, "");
                        } else {
                            AppToast.showToastTextOnUiThread(context, "Papers record not found");
                            listener.result(false, "");
                        }
                    } else {
                        // When "success" is false, the listener is called before the server's
                        // message is toasted. A JSON error shows the internet error string
                        // instead.
                        listener.result(false, "");
                        AppToast.showToastTextOnUiThread(context, jsonObject.getString("message"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    listener.result(false, "");
                    AppToast.showToastStringResOnUiThread(context, R.string.internet_error);
                }
            }

        }).execute("ClassSections/classSectionPapers.json?class_section_id=" + classSectionId + "&session_id=" + userInfo.getSessionId(),
                userInfo.getRoleId() == 100 ? MultiSchoolInfo.getInstance(userInfo).getCurrentSchool().school_code : userInfo.getSchoolCode(),
                formBody, true, NetworkRequest.ServerUrl.APP1);
    }

    /**
     * On success the body is an ArrayList<ExamCategory>. On failure it is a user-facing text: the
     * internet error, the not-found string for an empty list, or the server's message. template_id
     * is added only when templateId is non-empty.
     */
    @Keep
    public static void getCategoryList(BaseActivity activity, int classSectionId, String templateId, @NonNull ApiRequestListener listener) {
        FormBody formBody = new FormBody.Builder()
                .build();
        new NetworkRequest(activity, new NetWorkCall() {
            @Override
            public void onError() {
                listener.result(false, activity.getString(R.string.internet_error));
            }

            @Override
            public void onComplete() {
            }

            @Override
            public void onSuccess(Object result) {
                try {
                    JSONObject jsonObject = new JSONObject((String) result);

                    if (jsonObject.getBoolean("success")) {
                        JSONArray resultPaper = jsonObject.getJSONArray("result");
                        ArrayList<ExamCategory> categories = new ArrayList<>();
                        for (int index = 0; index < resultPaper.length(); index++) {
                            JSONObject temp = resultPaper.getJSONObject(index);
                            ExamCategory category = new ExamCategory();
                            category.setId(temp.getInt("id"));
                            category.setName(temp.getString("name"));
                            categories.add(category);
                        }
                        if (categories.size() > 0) {
                            listener.result(true, categories);
                        } else {
                            listener.result(false, activity.getString(R.string.exam_list_not_found));
                        }
                    } else {
                        listener.result(false, jsonObject.getString("message"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    listener.result(false, activity.getString(R.string.internet_error));
                }
            }

        }).execute("ExamCategory/getCategory?class_section_id="
                        + classSectionId + "&session_id=" + activity.userInfo.getSessionId() + (TextUtils.isEmpty(templateId) ? "" : "&template_id=" + templateId),
                activity.userInfo.getRoleId() == 100 ? MultiSchoolInfo.getInstance(activity.userInfo).getCurrentSchool().school_code :
                        activity.userInfo.getSchoolCode(),
                formBody, true, NetworkRequest.ServerUrl.APP1);
    }

    /**
     * Lists the users who attempted one question paper. On error the body is the internet error
     * text; on success it is the raw response.
     */
    @Keep
    public static void adminAttemptedQuestionList(@NonNull Context context, int questionPaperId, final ApiRequestListener listener) {
        UserInfo userInfo = UserInfo.getInstance(context);
        FormBody formBody = new FormBody.Builder()
                .build();
        new NetworkRequest((Activity) context, new NetWorkCall() {
            @Override
            public void onError() {
                listener.result(false, context.getString(R.string.internet_error));
            }

            @Override
            public void onComplete() {
            }

            @Override
            public void onSuccess(Object result) {
                listener.result(true, result);
            }
        }).execute("QuestionBank/qnsPaperAttemptedUsers?role_id=" + userInfo.getRoleId() + "&user_id=" + userInfo.getUserId()
                        + "&session_id=" + userInfo.getSessionId() + "&qns_paper_id=" + questionPaperId,
                userInfo.getRoleId() == 100 ? MultiSchoolInfo.getInstance(userInfo).getCurrentSchool().school_code :
                        userInfo.getSchoolCode(), formBody, true, NetworkRequest.ServerUrl.APP1);
    }

    /**
     * Lists question papers for admin use in one class section. classSectionId is a string placed
     * in the query as given.
     */
    @Keep
    public static void adminExamQuestionList(@NonNull Context context, String classSectionId, final ApiRequestListener listener) {
        UserInfo userInfo = UserInfo.getInstance(context);
        FormBody formBody = new FormBody.Builder()
                .build();
        new NetworkRequest((Activity) context, new NetWorkCall() {
            @Override
            public void onError() {
                listener.result(false, context.getString(R.string.internet_error));
            }

            @Override
            public void onComplete() {
            }

            @Override
            public void onSuccess(Object result) {
                listener.result(true, result);
            }
        }).execute("QuestionBank/adminQuestionPaperList?role_id=" + userInfo.getRoleId() + "&user_id=" + userInfo.getUserId()
                        + "&class_section_id=" + classSectionId + "&session_id=" + userInfo.getSessionId(),
                userInfo.getRoleId() == 100 ? MultiSchoolInfo.getInstance(userInfo).getCurrentSchool().school_code :
                        userInfo.getSchoolCode(), formBody, true, NetworkRequest.ServerUrl.APP1);
    }

    /**
     * Needs a selected student in StudentInfo whatever the role, since every student field in the
     * query comes from it. session_id here is the student's session, not the user's.
     */
    @Keep
    public static void onlineExamQuestionList(@NonNull Context context, int type, final ApiRequestListener listener) {
        UserInfo userInfo = UserInfo.getInstance(context);
        FormBody formBody = new FormBody.Builder()
                .build();
        NetworkRequest networkRequest = new NetworkRequest((Activity) context, new NetWorkCall() {
            @Override
            public void onError() {
                listener.result(false, context.getString(R.string.internet_error));
            }

            @Override
            public void onComplete() {
            }

            @Override
            public void onSuccess(Object result) {
                listener.result(true, result);
            }
        });
        Student student = StudentInfo.getInstance(userInfo).getSelectedStudent();
        networkRequest.execute("QuestionBank/questionPaperList?role_id=" + userInfo.getRoleId() + "&user_id=" + userInfo.getUserId()
                        + "&student_id=" + student.getStudent_id() + "&class_section_id=" + student.getClass_section_id()
                        + "&student_session_id=" + student.getId() + "&session_id=" + student.getSession_id() + "&type=" + type,
                userInfo.getSchoolCode(), formBody, true, NetworkRequest.ServerUrl.APP1);
    }

    /**
     * sessionId and classSectionArray arrive as strings and go into the query unchanged.
     * session_id is not read from UserInfo.
     */
    @Keep
    public static void getExaminatinSchedule(Context context, UserInfo userInfo, String sessionId, String classSectionArray, final ApiRequestListener listener) {
        FormBody formBody = new FormBody.Builder()
                .build();
        NetworkRequest networkRequest = new NetworkRequest((Activity) context, new NetWorkCall() {
            @Override
            public void onError() {
                listener.result(false, null);

            }

            @Override
            public void onComplete() {
            }

            @Override
            public void onSuccess(Object result) {
                listener.result(true, result);
            }
        });
        networkRequest.execute("ExamSchedule/examTimetable"
                        + "?role_id=" + userInfo.getRoleId()
                        + "&session_id=" + sessionId + "&class_section_id=" + classSectionArray,
                userInfo.getRoleId() == 100 ? MultiSchoolInfo.getInstance(userInfo).getCurrentSchool().school_code : userInfo.getSchoolCode(),
                formBody, true, NetworkRequest.ServerUrl.APP1);
    }

    /**
     * Fetches the fee payment records for one student session. The school code is an argument
     * here, not derived from UserInfo.
     */
    @Keep
    public static void getFeeList(@NonNull Context context, @NonNull String schoolCode, @NonNull int studentSessionId,
                                  int sessionId, @NonNull ApiRequestListener listener) {
        FormBody formBody = new FormBody.Builder()
                .build();
        new NetworkRequest((Activity) context, new NetWorkCall() {
            @Override
            public void onError() {
                listener.result(false, null);

            }

            @Override
            public void onComplete() {
            }

            @Override
            public void onSuccess(Object result) {
                listener.result(true, result);
            }
        }).execute("user_fee_payment?student_session_id=" + studentSessionId
                        + "&session_id=" + sessionId,
                schoolCode, formBody, true, NetworkRequest.ServerUrl.APP1);
    }

    /**
     * Fetches the fee remarks for one student session, using the user's own school code without
     * the role 100 switch.
     */
    public static void getFeeRemarksList(Context context, String studentSessionId, final ApiRequestListener listener) {
        FormBody formBody = new FormBody.Builder()
                .build();
        NetworkRequest networkRequest = new NetworkRequest((Activity) context, new NetWorkCall() {
            @Override
            public void onError() {
                listener.result(false, null);

            }

            @Override
            public void onComplete() {
            }

            @Override
            public void onSuccess(Object result) {
                listener.result(true, result);
            }
        });
        UserInfo userInfo = UserInfo.getInstance(context);
        networkRequest.execute("FeeCollections/getUserRemarks?student_session_id=" + studentSessionId,
                userInfo.getSchoolCode(),
                formBody, true, NetworkRequest.ServerUrl.APP1);
    }

    /**
     * The caller builds the whole form; unlike most requests in this file, no common parameters
     * are added here before the body is frozen.
     */
    @Keep
    public static void addFeeRemarks(@NonNull Context context, FormBody.Builder formBody, @NonNull ApiRequestListener listener) {
        UserInfo userInfo = UserInfo.getInstance(context);
        FormBody requestBody = formBody.build();
        new NetworkRequest((Activity) context, new NetWorkCall() {
            @Override
            public void onError() {
                listener.result(false, null);

            }

            @Override
            public void onComplete() {
            }

            @Override
            public void onSuccess(Object result) {
                listener.result(true, result);
            }

        }).execute("FeeCollections/addUserRemarks", userInfo.getSchoolCode(),
                requestBody, false, NetworkRequest.ServerUrl.APP1);
    }

    /**
     * queryParams must be a ready query fragment without a leading "?" or "&", since session_id is
     * joined with "&". Example: "class_section_id=11" gives
     * "TimeTable/timetableMap?class_section_id=11&session_id=3".
     */
    @Keep
    public static void getTimeTableList(Context context, UserInfo userInfo, String queryParams, final ApiRequestListener listener) {
        FormBody formBody = new FormBody.Builder()
                .build();
        new NetworkRequest((Activity) context, new NetWorkCall() {
            @Override
            public void onError() {
                listener.result(false, null);

            }

            @Override
            public void onComplete() {
            }

            @Override
            public void onSuccess(Object result) {
                listener.result(true, result);
            }
        }).execute("TimeTable/timetableMap?" + queryParams
                        + "&session_id=" + userInfo.getSessionId(), userInfo.getRoleId() == 100 ?
                        MultiSchoolInfo.getInstance(userInfo).getCurrentSchool().school_code : userInfo.getSchoolCode(),
                formBody, true, NetworkRequest.ServerUrl.APP1);
    }


    /**
     * Fetches the field definitions for a new enquiry. On success the body is the "result"
     * JSONObject; on failure it is the server's message or the internet error text.
     */
    @Keep
    public static void newEnquiryFields(@NonNull Context context, final ApiRequestListener listener) {
        UserInfo userInfo = UserInfo.getInstance(context);
        FormBody formBody = new FormBody.Builder()
                .build();
        new NetworkRequest((Activity) context, new NetWorkCall() {
            @Override
            public void onError() {
                listener.result(false, context.getString(R.string.internet_error));

            }

            @Override
            public void onComplete() {
            }

            @Override
            public void onSuccess(Object result) {
                try {
                    JSONObject jsonObject = new JSONObject((String) result);
                    if (jsonObject.getBoolean("success")) {
                        listener.result(true, jsonObject.getJSONObject("result"));
                    } else {
                        listener.result(false, jsonObject.getString("message"));
                    }
                } catch (Exception e) {
                    listener.result(false, context.getString(R.string.internet_error));
                    e.printStackTrace();
                }
            }
        }).execute("HoEnquiry/newEnquiryFields?user_id=" + userInfo.getUserId() +
                        "&role_id=" + userInfo.getRoleId(),
                userInfo.getRoleId() == 100 ?
                        MultiSchoolInfo.getInstance(userInfo).getCurrentSchool().school_code :
                        userInfo.getSchoolCode(), formBody, true, NetworkRequest.ServerUrl.APP1);
    }

    /**
     * Posts a form built by the caller. A parsed response gives the listener the success flag with
     * the server's message, and a failed one also toasts that message. A network error toasts the
     * internet error and gives null.
     */
    @Keep
    public static void addEnquiry(@NonNull Context context, FormBody.Builder formBody, @NonNull ApiRequestListener listener) {
        UserInfo userInfo = UserInfo.getInstance(context);
        FormBody requestBody = formBody.build();
        new NetworkRequest((Activity) context, new NetWorkCall() {
            @Override
            public void onError() {
                AppToast.showToastStringResOnUiThread(context, R.string.internet_error);
                listener.result(false, null);

            }

            @Override
            public void onComplete() {
            }

            @Override
            public void onSuccess(Object result) {
                try {
                    JSONObject jsonObject = new JSONObject((String) result);
                    listener.result(jsonObject.getBoolean("success"), jsonObject.getString("message"));
                    if (!jsonObject.getBoolean("success")) {
                        AppToast.showToastTextOnUiThread(context, jsonObject.getString("message"));
                    }
                } catch (Exception e) {
                    listener.result(false, "");
                    e.printStackTrace();
                    AppToast.showToastStringResOnUiThread(context, R.string.internet_error);
                }
            }

        }).execute("Enquiry/add.json",
                userInfo.getRoleId() == 100 ? MultiSchoolInfo.getInstance(userInfo).getCurrentSchool().school_code :
                        userInfo.getSchoolCode(),
                requestBody, false, NetworkRequest.ServerUrl.APP1);
    }

    /**
     * Toasts the server's message on every parsed response. On success the listener receives the
     * "result" object serialised back into a JSON string.
     */
    @Keep
    public static void updateEnquiry(@NonNull Context context, FormBody.Builder formBody, @NonNull ApiRequestListener listener) {
        UserInfo userInfo = UserInfo.getInstance(context);
        FormBody requestBody = formBody.build();
        new NetworkRequest((Activity) context, new NetWorkCall() {
            @Override
            public void onError() {
                AppToast.showToastStringResOnUiThread(context, R.string.internet_error);
                listener.result(false, null);

            }

            @Override
            public void onComplete() {
            }

            @Override
            public void onSuccess(Object result) {
                try {
                    JSONObject jsonObject = new JSONObject((String) result);
                    AppToast.showToastTextOnUiThread(context, jsonObject.getString("message"));
                    if (jsonObject.getBoolean("success")) {
                        listener.result(true, jsonObject.getJSONObject("result").toString());
                    } else {
                        listener.result(false, "");
                    }
                } catch (Exception e) {
                    listener.result(false, "");
                    e.printStackTrace();
                    AppToast.showToastStringResOnUiThread(context, R.string.internet_error);
                }
            }
        }).execute("Enquiry/updateEnquiry",
                userInfo.getRoleId() == 100 ? MultiSchoolInfo.getInstance(userInfo).getCurrentSchool().school_code :
                        userInfo.getSchoolCode(),
                requestBody, false, NetworkRequest.ServerUrl.APP1);
    }

    /**
     * The builder starts with a bare id and is placed right after "user_id=". Example: user 42
     * gives "Enquiry/enquiries?user_id=42&limit=50&role_id=…&leads_type=…", ending with
     * session_id. class_section_id is always sent empty.
     */
    @Keep
    public static void getEnquiryList(Context context, String leadsType, UserInfo userInfo, String lastSyncDate, String dateRange,
                                      String purpose, String name,
                                      String type, String sourceType, final ApiRequestListener listener) {
        StringBuilder stringBuilder = new StringBuilder();
        // Role 5 sends the selected student's id in place of the user id.
        if (userInfo.getRoleId() == 5) {
            Student student = StudentInfo.getInstance(userInfo).getSelectedStudent();
            stringBuilder.append(student.getStudent_id());
        } else {
            stringBuilder.append(userInfo.getUserId());
        }
        stringBuilder.append("&limit=50").append("&role_id=" + userInfo.getRoleId())
                .append("&leads_type=" + leadsType).append("&date_range=").append(dateRange)
                .append("&last_sync_date=")
                .append(lastSyncDate).append("&purpose=").append(purpose).append("&name=")
                .append(name).append("&type=").append(type).append("&source_type=").append(sourceType)
                .append("&class_section_id=");
        FormBody formBody = new FormBody.Builder()
                .build();
        new NetworkRequest((Activity) context, new NetWorkCall() {
            @Override
            public void onError() {
                listener.result(false, null);

            }

            @Override
            public void onComplete() {
            }

            @Override
            public void onSuccess(Object result) {
                listener.result(true, result);
            }
        }).execute("Enquiry/enquiries?user_id=" + stringBuilder
                        + "&session_id=" + userInfo.getSessionId()
                , userInfo.getRoleId() == 100 ?
                        MultiSchoolInfo.getInstance(userInfo).getCurrentSchool().school_code :
                        userInfo.getSchoolCode(), formBody, true, NetworkRequest.ServerUrl.APP1);
    }

    /**
     * Fetches every detail of one enquiry. On success the body is the "result" JSONObject; on
     * failure it is the server's message or the internet error text.
     */
    @Keep
    public static void enquiryFullDetails(@NonNull Context context, String enquiryId, final ApiRequestListener listener) {
        UserInfo userInfo = UserInfo.getInstance(context);
        FormBody formBody = new FormBody.Builder()
                .build();
        new NetworkRequest((Activity) context, new NetWorkCall() {
            @Override
            public void onError() {
                listener.result(false, context.getString(R.string.internet_error));

            }

            @Override
            public void onComplete() {
            }

            @Override
            public void onSuccess(Object result) {
                try {
                    JSONObject jsonObject = new JSONObject((String) result);
                    if (jsonObject.getBoolean("success")) {
                        listener.result(true, jsonObject.getJSONObject("result"));
                    } else {
                        listener.result(false, jsonObject.getString("message"));
                    }
                } catch (Exception e) {
                    listener.result(false, context.getString(R.string.internet_error));
                    e.printStackTrace();
                }
            }
        }).execute("Enquiry/enquiryAllDetails?enquiry_id=" + enquiryId + "&user_id="
                        + userInfo.getUserId() + "&role_id=" + userInfo.getRoleId(),
                userInfo.getRoleId() == 100 ?
                        MultiSchoolInfo.getInstance(userInfo).getCurrentSchool().school_code :
                        userInfo.getSchoolCode(), formBody, true, NetworkRequest.ServerUrl.APP1);
    }

    /**
     * Pages expense requests 15 at a time from lastSyncDate. The raw response goes to the
     * listener.
     */
    @Keep
    public static void getExpenseForApproval(Context context, UserInfo userInfo, String lastSyncDate, final ApiRequestListener listener) {
        String params = "limit=15" + "&user_id=" + userInfo.getUserId() + "&role_id=" + userInfo.getRoleId()
                + "&last_sync_date=" + lastSyncDate;
        FormBody formBody = new FormBody.Builder().build();
        NetworkRequest networkRequest = new NetworkRequest((Activity) context, new NetWorkCall() {
            @Override
            public void onError() {
                listener.result(false, null);

            }

            @Override
            public void onComplete() {
            }

            @Override
            public void onSuccess(Object result) {
                listener.result(true, result);
            }
        });
        networkRequest.execute("Expense_request/index?" + params + "&session_id=" + userInfo.getSessionId(),
                userInfo.getRoleId() == 100 ?
                        MultiSchoolInfo.getInstance(userInfo).getCurrentSchool().school_code : userInfo.getSchoolCode(),
                formBody, true, NetworkRequest.ServerUrl.APP1);
    }

    /**
     * On success the listener receives "result" as a JSONArray object, not as a string.
     */
    @Keep
    public static void enquiryKeyData(@NonNull Context context, String key, final ApiRequestListener listener) {
        UserInfo userInfo = UserInfo.getInstance(context);
        FormBody formBody = new FormBody.Builder()
                .build();
        new NetworkRequest((Activity) context, new NetWorkCall() {
            @Override
            public void onError() {
                listener.result(false, context.getString(R.string.internet_error));

            }

            @Override
            public void onComplete() {
            }

            @Override
            public void onSuccess(Object result) {
                try {
                    JSONObject jsonObject = new JSONObject((String) result);
                    if (jsonObject.getBoolean("success")) {
                        listener.result(true, jsonObject.getJSONArray("result"));
                    } else {
                        listener.result(false, jsonObject.getString("message"));
                    }
                } catch (Exception e) {
                    listener.result(false, context.getString(R.string.internet_error));
                    e.printStackTrace();
                }
            }
        }).execute("Enquiry/enquiryKeyMapData?key=" + key + "&user_id=" + userInfo.getUserId() +
                        "&role_id=" + userInfo.getRoleId(),
                userInfo.getRoleId() == 100 ? MultiSchoolInfo.getInstance(userInfo).getCurrentSchool().school_code :
                        userInfo.getSchoolCode(), formBody, true, NetworkRequest.ServerUrl.APP1);
    }

    /**
     * Changes an enquiry's type with parameters in the query string. A parsed response always
     * gives the server's message as the body. An unparsable one passes the raw response as the
     * failure body.
     */
    @Keep
    public static void changeEnqyuiry(@NonNull Context context, String enquiryId, String typeValue, final ApiRequestListener listener) {
        FormBody formBody = new FormBody.Builder().build();
        NetworkRequest networkRequest = new NetworkRequest((Activity) context, new NetWorkCall() {
            @Override
            public void onError() {
                listener.result(false, null);

            }

            @Override
            public void onComplete() {
            }

            @Override
            public void onSuccess(Object result) {
                try {
                    JSONObject jsonObject = new JSONObject((String) result);
                    listener.result(jsonObject.getBoolean("success"), jsonObject.getString("message"));
                } catch (JSONException e) {
                    e.printStackTrace();
                    listener.result(false, result);
                }
            }
        });
        UserInfo userInfo = UserInfo.getInstance(context);
        String schoolCode = userInfo.getRoleId() == 100 ? MultiSchoolInfo.getInstance(userInfo).getCurrentSchool().school_code :
                userInfo.getSchoolCode();
        networkRequest.execute("Enquiry/changeEnquiryType.json?enquiry_id=" + enquiryId + "&type=" + typeValue +
                        "&user_id=" + userInfo.getUserId() + "&session_id=" + userInfo.getSessionId()
                        + "&role_id=" + userInfo.getRoleId(),
                schoolCode, formBody, true, NetworkRequest.ServerUrl.APP1);
    }

    /**
     * params begins with "?" and is joined directly to the path, and session_id is appended after
     * it.
     */
    @Keep
    public static void getEventRequestsForApproval(Context context, UserInfo userInfo, String lastSyncDate, final ApiRequestListener listener) {
        String params = "?limit=15" + "&user_id=" + userInfo.getUserId() + "&role_id=" + userInfo.getRoleId()
                + "&last_sync_date=" + lastSyncDate;
        FormBody formBody = new FormBody.Builder().build();
        new NetworkRequest((Activity) context, new NetWorkCall() {
            @Override
            public void onError() {
                listener.result(false, null);

            }

            @Override
            public void onComplete() {
            }

            @Override
            public void onSuccess(Object result) {
                listener.result(true, result);
            }
        }).execute("event_request.json" + params + "&session_id=" + userInfo.getSessionId(),
                userInfo.getRoleId() == 100 ? MultiSchoolInfo.getInstance(userInfo).getCurrentSchool().school_code :
                        userInfo.getSchoolCode(),
                formBody, true, NetworkRequest.ServerUrl.APP1);
    }

    /**
     * Resolves the web page for a menu entry. The body is the url string from result.url on
     * success and "" otherwise, including when parsing fails.
     */
    @Keep
    public static void getWebViewUrl(@NonNull Context context, int menuId, @NonNull final ApiRequestListener listener) {
        FormBody formBody = new FormBody.Builder()
                .build();
        NetworkRequest networkRequest = new NetworkRequest((Activity) context, new NetWorkCall() {
            @Override
            public void onError() {
                listener.result(false, null);

            }

            @Override
            public void onComplete() {
            }

            @Override
            public void onSuccess(Object result) {
                try {
                    JSONObject jsonObject = new JSONObject((String) result);
                    boolean status = jsonObject.getBoolean("success");
                    listener.result(status, status ? jsonObject.getJSONObject("result").getString("url") :
                            "");
                } catch (Exception e) {
                    listener.result(false, "");
                }
            }
        });
        UserInfo userInfo = UserInfo.getInstance(context);
        int sessionId;
        String additionalInfo = "&device_type=android";
        // Role 5 uses the selected student's session and adds its ids, and every call ends with
        // device_type=android and is_mobile=1. Example: menu 9, role 7, user 42 and session 3 give
        // "WebView/getUrlByMenuId?menu_id=9&role_id=7&user_id=42&session_id=3&device_type=android&is_mobile=1".
        if (userInfo.getRoleId() == 5) {
            Student student = StudentInfo.getInstance(userInfo).getSelectedStudent();
            sessionId = student.getSession_id();
            additionalInfo = "&student_session_id=" + student.getId() + "&student_id=" + student.getStudent_id()
                    + "&class_section_id=" + student.getClass_section_id() + "&device_type=android";
        } else {
            sessionId = userInfo.getSessionId();
        }
        String schoolCode = userInfo.getRoleId() == 100 ? MultiSchoolInfo.getInstance(userInfo).getCurrentSchool().school_code :
                userInfo.getSchoolCode();
        networkRequest.execute("WebView/getUrlByMenuId?menu_id=" + menuId
                        + "&role_id=" + userInfo.getRoleId() + "&user_id=" + userInfo.getUserId() + "&session_id=" + sessionId
                + additionalInfo + "&is_mobile=1",
                schoolCode, formBody, true, NetworkRequest.ServerUrl.APP1);
    }

    /**
     * Role 5 reads Syllabus/parenSyllabus and every other role reads Syllabus/staffSyllabus. Both
     * use the same parameters and the user's own school code.
     */
    @Keep
    public static void getSyllabus(Context context, UserInfo userInfo, int classSectionId, final ApiRequestListener listener) {
        String params = "user_id=" + userInfo.getUserId() + "&role_id=" + userInfo.getRoleId()
                + "&class_section_id=" + classSectionId + "&session_id=" + userInfo.getSessionId();
        FormBody formBody = new FormBody.Builder()
                .build();
        new NetworkRequest((Activity) context, new NetWorkCall() {
            @Override
            public void onError() {
                listener.result(false, null);

            }

            @Override
            public void onComplete() {
            }

            @Override
            public void onSuccess(Object result) {
                listener.result(true, result);
            }
        }).execute((userInfo.getRoleId() == 5 ? "Syllabus/parenSyllabus?" : "Syllabus/staffSyllabus?")
                        + params,
                userInfo.getSchoolCode(), formBody, true, NetworkRequest.ServerUrl.APP1);
    }

    /**
     * Publishes a location to a notification topic in fire-and-forget style. The topic is
     * upper-cased, and the JSON payload carries position, bearing, speed, accuracy, type "1000",
     * the current time in milliseconds, and the user id.
     */
    @Keep
    public static void sendTopicNotification(String topic, Location location, int speed) {
        UserInfo userInfo = UserInfo.getInstance(EduApplication.getContext());
        FormBody.Builder builder = new FormBody.Builder();
        // The try guards JSONObject.put, which throws for NaN or infinite doubles. The request
        // below is still sent with whatever fields were added before such a failure.
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("lat", location.getLatitude());
            jsonObject.put("lng", location.getLongitude());
            jsonObject.put("bearing", location.getBearing());
            jsonObject.put("speed", speed);
            jsonObject.put("accuracy", location.getAccuracy());
            jsonObject.put("type", "1000");
            jsonObject.put("time", System.currentTimeMillis());
            jsonObject.put("user_id", UserInfo.getInstance(EduApplication.getContext()).getUserId());
            builder.add("topic", topic.toUpperCase());
            builder.add("data", jsonObject.toString());
            NetworkRequest.addCommonParams(EduApplication.getContext(), builder,
                    UserInfo.getInstance(EduApplication.getContext()));
        } catch (Exception e) {
            e.printStackTrace();
        }
        FormBody formBody = builder.build();
        NetworkRequest networkRequest = new NetworkRequest(new NetWorkCall() {
            @Override
            public void onError() {

            }

            @Override
            public void onComplete() {
            }

            @Override
            public void onSuccess(Object result) {
            }

        }, true);
        networkRequest.execute("Notifications/sendTopicNotification",
                userInfo.getSchoolCode(),
                formBody, false, NetworkRequest.ServerUrl.APP1);
    }

    /**
     * Parses the "result" array of strings with Gson and hands the List<String> to the listener.
     */
    @Keep
    public static void getRemarksList(Context context, final ApiRequestListener listener) {
        FormBody formBody = new FormBody.Builder().build();
        NetworkRequest networkRequest = new NetworkRequest((Activity) context, new NetWorkCall() {
            @Override
            public void onError() {
                listener.result(false, null);

            }

            @Override
            public void onComplete() {
            }

            @Override
            public void onSuccess(Object result) {
                try {
                    JSONObject jsonObject = new JSONObject(result + "");
                    jsonObject.optJSONArray("result");
                    Gson gson = new Gson();
                    Type templatesType = new TypeToken<List<String>>() {
                    }.getType();
                    List<String> templates = gson.fromJson(jsonObject.getJSONArray("result").toString(), templatesType);
                    listener.result(true, templates);
                } catch (Exception e) {

                }
            }

        });
        UserInfo userInfo = UserInfo.getInstance(context);
        networkRequest.execute("Exam/getRemarksList?session_id=" + userInfo.getSessionId(),
                userInfo.getRoleId() == 100 ? MultiSchoolInfo.getInstance(userInfo).getCurrentSchool().school_code :
                        userInfo.getSchoolCode(), formBody, true, NetworkRequest.ServerUrl.APP1);
    }

    /**
     * The id goes into the path. Role 5 uses the selected student's getId() and other roles their
     * user id. Example: user 42, role 7, period 2 and session 3 give
     * "Attendances/calenderView/42?role_id=7&time_slot_id=2&session_id=3".
     */
    @Keep
    public static void getAttendance(Context context, UserInfo userInfo, int periodId, final ApiRequestListener listener) {
        int userId = userInfo.getRoleId() == 5 ? StudentInfo.getInstance(userInfo).getSelectedStudent().getId()
                : userInfo.getUserId();
        // A period of 0 or less sends no time_slot_id.
        final String timeSlotId = periodId > 0 ? "&time_slot_id=" + periodId : "";

        FormBody formBody = new FormBody.Builder()
                .build();
        new NetworkRequest((Activity) context, new NetWorkCall() {
            @Override
            public void onError() {
                listener.result(false, null);
            }

            @Override
            public void onComplete() {
            }

            @Override
            public void onSuccess(Object result) {
                listener.result(true, result);
            }
        }).execute("Attendances/calenderView/" + userId + "?role_id=" + userInfo.getRoleId()
                        + timeSlotId + "&session_id=" + userInfo.getSessionId(),
                userInfo.getRoleId() == 100 ? MultiSchoolInfo.getInstance(userInfo).getCurrentSchool().school_code :
                        userInfo.getSchoolCode(), formBody, true, NetworkRequest.ServerUrl.APP1);
    }

    /**
     * Type 2 adds type=2, and any other type sends no type. The date is added only when non-empty,
     * so type 2 with date "d" gives "?session_id=3&type=2&date=d".
     */
    @Keep
    public static void getAttendanceCount(Context context, UserInfo userInfo, int type, String date, final ApiRequestListener listener) {
        FormBody formBody = new FormBody.Builder()
                .build();
        NetworkRequest networkRequest = new NetworkRequest((Activity) context, new NetWorkCall() {
            @Override
            public void onError() {
                listener.result(false, null);
            }

            @Override
            public void onComplete() {
            }

            @Override
            public void onSuccess(Object result) {
                listener.result(true, result);
            }
        });
        StringBuilder params = new StringBuilder();
        params.append("?session_id=").append(userInfo.getSessionId());
        if (type == 2) {
            params.append("&type=2");
            params.append(TextUtils.isEmpty(date) ? "" : "&date=" + date);
        } else {
            params.append(TextUtils.isEmpty(date) ? "" : "&date=" + date);

        }

        networkRequest.execute("PrincipalAttendances/attendanceCount" + params,
                userInfo.getRoleId() == 100 ? MultiSchoolInfo.getInstance(userInfo).getCurrentSchool().school_code :
                        userInfo.getSchoolCode(), formBody, true, NetworkRequest.ServerUrl.APP1);
    }

    /**
     * For role 5, the session comes from the selected student, and from UserInfo otherwise.
     * studentSessionId is always the argument.
     */
    public static void getStudentMarks(@NonNull Context context, int studentSessionId, @NonNull final ApiRequestListener listener) {
        UserInfo userInfo = UserInfo.getInstance(context);
        FormBody formBody = new FormBody.Builder()
                .build();
        NetworkRequest networkRequest = new NetworkRequest((Activity) context, new NetWorkCall() {
            @Override
            public void onError() {
                listener.result(false, null);
            }

            @Override
            public void onComplete() {
            }

            @Override
            public void onSuccess(Object result) {
                listener.result(true, result);
            }
        });
        int selectedSessionId = userInfo.getSessionId();
        if (userInfo.getRoleId() == 5) {
            Student student = StudentInfo.getInstance(userInfo).getSelectedStudent();
            selectedSessionId = student.getSession_id();
        }
        networkRequest.execute("ExamMarks/studentMarksV1?student_session_id=" + studentSessionId + "&session_id=" +
                        selectedSessionId,
                userInfo.getSchoolCode(), formBody, true, NetworkRequest.ServerUrl.APP1);
    }

    /**
     * Fetches leave types in the background and stores them on the application instance.
     */
    @Keep
    public static void getLeaveType(Context context, UserInfo userInfo, int type) {
        // Fetches leave types and, instead of calling back, stores them in EduApplication's shared
        // pendingItems list.
        FormBody formBody = new FormBody.Builder()
                .build();
        NetworkRequest networkRequest = new NetworkRequest((Activity) context, new NetWorkCall() {
            @Override
            public void onError() {
            }

            @Override
            public void onComplete() {
            }

            @Override
            public void onSuccess(Object result) {
                // Parsing is handed to EduApplication's executor, so the list is filled off the
                // thread that delivered the response.
                EduApplication.getExecutor().execute(() -> parseLeaveTypes(result));
            }

            private void parseLeaveTypes(Object result) {
                try {
                    JSONObject jsonObject = new JSONObject((String) result);
                    JSONArray jsonArray = jsonObject.getJSONArray("result");
                    // pendingItems is cleared before refilling. A failure part-way leaves only the
                    // entries parsed so far, and the exception is swallowed without notifying
                    // anyone.
                    EduApplication.getInstance().pendingItems.clear();
                    for (int index = 0; index < jsonArray.length(); index++) {
                        JSONObject object = jsonArray.getJSONObject(index);
                        KeyValue value = new KeyValue(object.getString("key"), object.getString("value"));
                        EduApplication.getInstance().pendingItems.add(value);
                    }
                } catch (Exception e) {
                }
            }

        });
        String schoolCode = userInfo.getRoleId() == 100 ? MultiSchoolInfo.getInstance(userInfo).getCurrentSchool().school_code :
                userInfo.getSchoolCode();
        networkRequest.execute("Leaves/getLeaveType?type=" + type,
                schoolCode, formBody, true, NetworkRequest.ServerUrl.APP1);
    }


    /**
     * As in getEnquiryList, the builder begins with the bare user id placed right after
     * "user_id=". class_section_id is added only when positive.
     */
    @Keep
    public static void getChatUsers(Context context, UserInfo userInfo, int type, int userType, int classSection, final ApiRequestListener listener) {
        StringBuilder builder = new StringBuilder();
        builder.append(userInfo.getUserId());
        builder.append("&role_id=" + userInfo.getRoleId());
        builder.append("&session_id=" + userInfo.getSessionId());
        builder.append("&type=" + type);
        builder.append("&role_type=" + userType);
        if (classSection > 0) {
            builder.append("&class_section_id=" + classSection);
        }
        FormBody formBody = new FormBody.Builder()
                .build();
        new NetworkRequest((Activity) context, new NetWorkCall() {
            @Override
            public void onError() {
                listener.result(false, null);
            }

            @Override
            public void onComplete() {
            }

            @Override
            public void onSuccess(Object result) {
                listener.result(true, result);
            }
        }).execute("Feedback/feedbackUsers?user_id=" + builder, userInfo.getRoleId() == 100 ?
                        MultiSchoolInfo.getInstance(userInfo).getCurrentSchool().school_code :
                        userInfo.getSchoolCode(),
                formBody, true, NetworkRequest.ServerUrl.APP1);
    }

    /**
     * Here the builder begins with "&user_id=" and follows the enquiry id. Role 5 sends the
     * selected student's id.
     */
    @Keep
    public static void getEnquiryChat(Context context, UserInfo userInfo, String enquiryId, final ApiRequestListener listener) {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("&user_id=");
        if (userInfo.getRoleId() == 5) {
            Student selectedStudent = StudentInfo.getInstance(userInfo).getSelectedStudent();
            stringBuilder.append(selectedStudent.getStudent_id());
        } else {
            stringBuilder.append(userInfo.getUserId());
        }
        FormBody formBody = new FormBody.Builder().build();
        new NetworkRequest((Activity) context, new NetWorkCall() {
            @Override
            public void onError() {
                listener.result(false, null);
            }

            @Override
            public void onComplete() {
            }

            @Override
            public void onSuccess(Object result) {
                listener.result(true, result);

            }
        }).execute("Enquiry/eChat?enquiry_id=" + enquiryId + stringBuilder
                        + "&session_id=" + userInfo.getSessionId(), userInfo.getRoleId() == 100 ?
                        MultiSchoolInfo.getInstance(userInfo).getCurrentSchool().school_code :
                        userInfo.getSchoolCode(),
                formBody, true, NetworkRequest.ServerUrl.APP1);
    }

    /**
     * Starts, or re-attaches to, an S3 upload for one media item. It reports through
     * UploadingListener: -1 on failure, 0 with a percentage for progress, and 1 on completion.
     */
    @Keep
    public static void uploadMediaToS3(Context context, LogMedia logMedia, String chatUsersLogs,
                                       UploadingListener uploadingListener) {
        TransferUtility transferUtility = AmazonUtils.getTransferUtility(context);
        UserInfo userInfo = UserInfo.getInstance(context);
        String schoolCode = userInfo.getRoleId() == 100 ? MultiSchoolInfo.getInstance(userInfo).getCurrentSchool().school_code :
                userInfo.getSchoolCode();
        // The key is the school code plus FileUtils.getMonthYearStamp, then "/UserDocuments" only
        // when chatUsersLogs equals that text ignoring case. Then comes a folder and prefix by
        // media type: 4 Files/FILE_, 2 Audios/AUD_, 3 Videos/VID_, anything else Images/IMG_. The
        // current milliseconds and the extension end the key.
        String key = schoolCode + "/" + FileUtils.getMonthYearStamp();
        if (chatUsersLogs.equalsIgnoreCase("UserDocuments")) {
            key = key + "/" + chatUsersLogs;
        }
        if (logMedia.getMediaType() == 4) {
            key += "/Files/FILE_" + System.currentTimeMillis() + "." + logMedia.extension;
        } else if (logMedia.getMediaType() == 2) {
            key += "/Audios/AUD_" + System.currentTimeMillis() + "." + logMedia.extension;
        } else if (logMedia.getMediaType() == 3) {
            key += "/Videos/VID_" + System.currentTimeMillis() + "." + logMedia.extension;
        } else {
            key += "/Images/IMG_" + System.currentTimeMillis() + "." + logMedia.extension;
        }
        TransferObserver observer;
        // an id below 1 means no transfer was started yet; otherwise reattach to the existing one
        if (logMedia.getS3_bucket_id() < 1) {
            // When the path names an existing file, the file is uploaded directly. Otherwise the
            // path is parsed as a content Uri and streamed through the content resolver, with the
            // same bucket and PublicRead ACL.
            File file = new File(logMedia.path);
            if (file.exists()) {
                observer = transferUtility.upload(AmazonUtils.bucketName, key,
                        file, CannedAccessControlList.PublicRead);
            } else {
                try {
                    UploadOptions options =
                            UploadOptions.builder().bucket(AmazonUtils.bucketName).cannedAcl(CannedAccessControlList.PublicRead).build();
                    observer =
                            transferUtility.upload(key, context.getContentResolver().openInputStream(Uri.parse(logMedia.path)), options);
                } catch (IOException e) {
                    e.printStackTrace();
                    // A stream that cannot be opened reports -1 and returns before any url or
                    // transfer id is recorded.
                    uploadingListener.result(-1, 0);
                    return;
                }
            }
            // The public url and the transfer id are written onto logMedia before the upload
            // finishes. The post bodies built later can then use s3_bucket_url, and a later call
            // re-attaches through s3_bucket_id.
            logMedia.s3_bucket_url = AmazonUtils.getS3Client().getResourceUrl(AmazonUtils.bucketName, key);
            logMedia.s3_bucket_id = observer.getId();
        } else {
            observer = transferUtility.getTransferById(logMedia.s3_bucket_id);
        }
        observer.setTransferListener(new TransferListener() {
            @Override
            public void onStateChanged(int id, TransferState state) {
                AppLog.log(id + "TransferState, " + state);
                // Waiting, paused and pending-disconnect states are resumed at once, so those
                // states never reach the listener.
                if (TransferState.WAITING_FOR_NETWORK == state
                        || TransferState.PAUSED == state
                        || TransferState.PENDING_NETWORK_DISCONNECT == state) {
                    transferUtility.resume(id);
                } else {
                    if (uploadingListener == null) {
                        return;
                    }
                    if (TransferState.COMPLETED == state) {
                        uploadingListener.result(1, 0);
                    } else if (TransferState.FAILED == state || TransferState.CANCELED == state) {
                        uploadingListener.result(-1, 0);
                    }
                }
            }

            @Override
            public void onProgressChanged(int id, long bytesCurrent, long bytesTotal) {
                if (bytesTotal < 1) {
                    return;
                }
                // Example: 512 of 2048 bytes gives (512 * 100f) / 2048 = 25. A total below 1
                // returns early, so there is never a division by zero.
                uploadingListener.result(0,
                        (int) ((bytesCurrent * 100f) / bytesTotal));
            }

            @Override
            public void onError(int id, Exception ex) {
                if (uploadingListener == null) {
                    return;
                }
                uploadingListener.result(-1, 0);
            }

        });
    }

    /**
     * Fetches the configured fee months for the user's session, using the user's own school code.
     */
    @Keep
    public static void getFeeMonths(@NonNull Context context, @NonNull UserInfo userInfo, @NonNull final ApiRequestListener listener) {
        FormBody formBody = new FormBody.Builder()
                .build();
        new NetworkRequest((Activity) context, new NetWorkCall() {
            @Override
            public void onError() {
                listener.result(false, null);
            }

            @Override
            public void onComplete() {
            }

            @Override
            public void onSuccess(Object result) {
                listener.result(true, result);
            }
        }).execute("FeeCollections/getConfigMonth?session_id=" + userInfo.getSessionId(),
                userInfo.getSchoolCode(), formBody, true, NetworkRequest.ServerUrl.APP1);
    }

    /**
     * On success the body is the "result" array serialised back into a JSON string; on failure it
     * is the raw response.
     */
    @Keep
    public static void getSourceTypes(@NonNull Context context, @NonNull String schoolCode, @NonNull final ApiRequestListener listener) {
        FormBody formBody = new FormBody.Builder()
                .build();
        new NetworkRequest((Activity) context, new NetWorkCall() {
            @Override
            public void onError() {
                listener.result(false, null);

            }

            @Override
            public void onComplete() {
            }

            @Override
            public void onSuccess(Object result) {
                try {
                    JSONObject jsonObject = new JSONObject((String) result);
                    if (jsonObject.getBoolean("success")) {
                        listener.result(true, jsonObject.getJSONArray("result").toString());
                    } else {
                        listener.result(false, result);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    listener.result(false, result);
                }
            }
        }).execute("Enquiry/getSourceTypes", schoolCode, formBody, true, NetworkRequest.ServerUrl.APP1);
    }

    /**
     * On success the body is the "result" object serialised back into a JSON string; on failure it
     * is the raw response.
     */
    @Keep
    public static void getEnquiryPurposeAndType(@NonNull Context context, @NonNull String schoolCode, final ApiRequestListener listener) {
        FormBody formBody = new FormBody.Builder()
                .build();
        new NetworkRequest((Activity) context, new NetWorkCall() {
            @Override
            public void onError() {
                listener.result(false, null);
            }

            @Override
            public void onComplete() {
            }

            @Override
            public void onSuccess(Object result) {
                try {
                    JSONObject jsonObject = new JSONObject((String) result);
                    if (jsonObject.getBoolean("success")) {
                        listener.result(true, jsonObject.getJSONObject("result").toString());
                    } else {
                        listener.result(false, result);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    listener.result(false, result);
                }
            }
        }).execute("Enquiry/enquiryMasterData", schoolCode, formBody, true, NetworkRequest.ServerUrl.APP1);
    }

    /**
     * Success is judged by code == 200, not by a "success" flag. The failure body is the server's
     * message or the internet error text.
     */
    @Keep
    public static void getClassSections(@NonNull Context context, @NonNull String schoolCode, int moduleType,
                                        final ApiRequestListener listener) {
        FormBody formBody = new FormBody.Builder()
                .build();
        NetworkRequest networkRequest = new NetworkRequest((Activity) context, new NetWorkCall() {
            @Override
            public void onError() {
                listener.result(false, null);
            }

            @Override
            public void onComplete() {
            }

            @Override
            public void onSuccess(Object result) {
                try {
                    JSONObject jsonObject = new JSONObject((String) result);
                    if (jsonObject.getInt("code") == 200) {
                        listener.result(true, jsonObject.getJSONArray("result").toString());
                    } else {
                        listener.result(false, jsonObject.optString("message", context.getString(R.string.internet_error)));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    listener.result(false, context.getString(R.string.internet_error));
                }
            }
        });
        UserInfo userInfo = UserInfo.getInstance(context);
        StringBuilder params = new StringBuilder();
        params.append("user_id=").append(userInfo.getUserId())
                .append("&role_id=").append(userInfo.getRoleId())
                .append("&session_id=").append(userInfo.getSessionId());
        // module_type is sent only when moduleType is 1; any other value sends no module filter.
        if (moduleType == 1) {
            params.append("&module_type=").append(moduleType);
        }
        networkRequest.execute("ClassSections.json?" + params, schoolCode, formBody, true, NetworkRequest.ServerUrl.APP1);
    }

    /**
     * Fetches the fee heads of one student session for a month. The month string is passed into
     * the query unchanged.
     */
    @Keep
    public static void getHeadFeeList(@NonNull Context context, @NonNull String schoolCode, @NonNull int studentSessionId,
                                      int sessionId, String month, @NonNull ApiRequestListener listener) {
        FormBody formBody = new FormBody.Builder()
                .build();
        new NetworkRequest((Activity) context, new NetWorkCall() {
            @Override
            public void onError() {
                listener.result(false, null);
            }

            @Override
            public void onComplete() {
            }

            @Override
            public void onSuccess(Object result) {
                listener.result(true, result);
            }
        }).execute("UserFeePayment/getFeeHeads?student_session_id=" + studentSessionId
                        + "&session_id=" + sessionId + "&month=" + month,
                schoolCode, formBody, true, NetworkRequest.ServerUrl.APP1);
    }

    /**
     * Fetches the paid and unpaid fee report for one class section. months is passed into the
     * query unchanged.
     */
    @Keep
    public static void getUsersFeeList(@NonNull Context context, @NonNull String schoolCode, @NonNull int sessionId,
                                       int classSectionId, String months, @NonNull ApiRequestListener listener) {
        FormBody formBody = new FormBody.Builder()
                .build();
        new NetworkRequest((Activity) context, new NetWorkCall() {
            @Override
            public void onError() {
                listener.result(false, null);
            }

            @Override
            public void onComplete() {
            }

            @Override
            public void onSuccess(Object result) {
                listener.result(true, result);
            }
        }).execute("FeeCollections/feePaidUnpaidReport?session_id=" + sessionId
                        + "&class_section_id=" + classSectionId + "&months=" + months,
                schoolCode, formBody, true, NetworkRequest.ServerUrl.APP1);
    }

    @Keep
    public static void getPaymentUrl(@NonNull Context context, @NonNull UserInfo userInfo, int studentSessionId,
                                     int sessionId, Set<HashMap<String, String>> selectedList, String selectedKey,
                                     @NonNull ApiRequestListener listener) {
        StringBuilder builder = new StringBuilder();
        builder.append("student_session_id=" + studentSessionId + "&session_id=" + sessionId);
        builder.append("&user_id=" + userInfo.getUserId());
        StringBuilder selectedMonths = new StringBuilder();
        int amount = 0;
        // Each selected row adds its effective_total to the amount and its month to a
        // comma-separated list. Example: totals "500" and "700" for months "4" and "5" give
        // total_amount=1200&select_month=4,5. A non-numeric total throws NumberFormatException
        // before any request starts.
        for (HashMap<String, String> item : selectedList) {
            amount += Integer.parseInt(item.get("effective_total"));
            if (selectedMonths.length() == 0) {
                selectedMonths.append(item.get("month"));
            } else {
                selectedMonths.append("," + item.get("month"));
            }
        }
        builder.append("&total_amount=" + amount);
        builder.append("&select_month=" + selectedMonths);
        // fee_head is added only when selectedKey is non-empty.
        if (!TextUtils.isEmpty(selectedKey))
            builder.append("&fee_head=" + selectedKey);
        FormBody formBody = new FormBody.Builder()
                .build();
        new NetworkRequest((Activity) context, new NetWorkCall() {
            @Override
            public void onError() {
                listener.result(false, null);

            }

            @Override
            public void onComplete() {
            }

            @Override
            public void onSuccess(Object result) {
                try {
                    JSONObject jsonObject = new JSONObject((String) result);
                    if (jsonObject.getBoolean("success")) {
                        // On success the body is the "result" field read as a string; any failure
                        // passes the raw response.
                        listener.result(true, jsonObject.getString("result"));
                    } else {
                        listener.result(false, result);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    listener.result(false, result);
                }
            }
        }).execute("UserFeePayment/getPaymentUrl?" + builder, userInfo.getSchoolCode(), formBody, true, NetworkRequest.ServerUrl.APP1);
    }

    /**
     * Pages expenses 30 at a time for dateParams. params begins with "?" and is joined directly to
     * the path.
     */
    @Keep
    public static void getSchoolExpense(Context context, UserInfo userInfo, String dateParams,
                                        String lastSyncDate,
                                        final ApiRequestListener listener) {
        String params = "?date=" + dateParams + "&limit=30" + "&user_id=" + userInfo.getUserId()
                + "&role_id=" + userInfo.getRoleId() + "&last_sync_date=" + lastSyncDate;
        FormBody formBody = new FormBody.Builder().build();
        new NetworkRequest((Activity) context, new NetWorkCall() {
            @Override
            public void onError() {
                listener.result(false, null);

            }

            @Override
            public void onComplete() {
            }

            @Override
            public void onSuccess(Object result) {
                listener.result(true, result);
            }
        }).execute("Expense/expenseList" + params + "&session_id=" + userInfo.getSessionId()
                , userInfo.getRoleId() == 100 ? MultiSchoolInfo.getInstance(userInfo).getCurrentSchool().school_code :
                        userInfo.getSchoolCode(), formBody, true, NetworkRequest.ServerUrl.APP1);
    }

    @Keep
    public static void getSchoolIncome(Context context, UserInfo userInfo, int type, String date, final ApiRequestListener listener) {
        StringBuilder builder = new StringBuilder();
        // Type 1 sends month_id unless date is "0", which sends no month. Other types always send
        // date. Example: type 1 with "0" gives "Income/incomeList?type=1&session_id=3".
        if (type == 1) {
            builder.append(!date.equals("0") ? ("&month_id=" + date) : "");
        } else {
            builder.append("&date=").append(date);
        }
        FormBody formBody = new FormBody.Builder().build();
        new NetworkRequest((Activity) context, new NetWorkCall() {
            @Override
            public void onError() {
                listener.result(false, null);

            }

            @Override
            public void onComplete() {
            }

            @Override
            public void onSuccess(Object result) {
                listener.result(true, result);
            }
        }).execute("Income/incomeList?type=" + type + builder
                        + "&session_id=" + userInfo.getSessionId(),
                userInfo.getRoleId() == 100 ? MultiSchoolInfo.getInstance(userInfo).getCurrentSchool().school_code :
                        userInfo.getSchoolCode(), formBody, true, NetworkRequest.ServerUrl.APP1);
    }

    /**
     * Fetches the school information with no parameters beyond the school code. The raw response
     * goes to the listener.
     */
    @Keep
    public static void getSchoolInfo(Context context, UserInfo userInfo, final ApiRequestListener listener) {
        FormBody formBody = new FormBody.Builder().build();
        new NetworkRequest((Activity) context, new NetWorkCall() {
            @Override
            public void onError() {
                listener.result(false, null);

            }

            @Override
            public void onComplete() {
            }

            @Override
            public void onSuccess(Object result) {
                listener.result(true, result);
            }
        }).execute("schoolInfo.json"
                , userInfo.getRoleId() == 100 ? MultiSchoolInfo.getInstance(userInfo).getCurrentSchool().school_code :
                        userInfo.getSchoolCode(), formBody, true, NetworkRequest.ServerUrl.APP1);
    }

    /**
     * Fetches the skill grades of one student in the class with a form body. The raw response goes
     * to the listener.
     */
    @Keep
    public static void getExamSkills(Context context, ClassStudent classStudent, UserInfo userInfo, StudentMarkPresenter studentMarkPresenter,
                                     ApiRequestListener listener) {
        FormBody.Builder formBody = new FormBody.Builder()
                .add("session_id", "" + userInfo.getSessionId())
                .add("class_section_id", "" + classStudent.getClass_section_id())
                .add("student_session_id", "" + classStudent.getStudent_session_id())
                .add("user_id", "" + userInfo.getUserId())
                .add("role_id", "" + userInfo.getRoleId());
        // template_id is sent only when the presenter has a template selected, meaning an index
        // other than -1, and it uses that template's key.
        if (studentMarkPresenter.mSelectedTemplateIndex != -1) {
            formBody.add("template_id", studentMarkPresenter.mTemplates.get(studentMarkPresenter.mSelectedTemplateIndex).key);
        }
        NetworkRequest.addCommonParams(EduApplication.getContext(), formBody, userInfo);
        FormBody requestBody = formBody.build();
        NetworkRequest networkRequest = new NetworkRequest((Activity) context, new NetWorkCall() {
            @Override
            public void onError() {
                listener.result(false, null);
            }

            @Override
            public void onComplete() {
            }

            @Override
            public void onSuccess(Object result) {
                listener.result(true, result);
            }
        });
        String schoolCode = userInfo.getRoleId() == 100 ? MultiSchoolInfo.getInstance(userInfo).getCurrentSchool().school_code :
                userInfo.getSchoolCode();
        networkRequest.execute("ExamMarks/getStudentSkills", schoolCode,
                requestBody, false, NetworkRequest.ServerUrl.APP1);
    }

    /**
     * Saves skill grades for one student in the class with a form body, then passes the raw
     * response to the listener.
     */
    @Keep
    public static void updateExamSkills(Activity context, ArrayList<ExamSkill> skillArrayList, ClassStudent classStudent,
                                        final ApiRequestListener listener) {
        UserInfo userInfo = UserInfo.getInstance(context);
        FormBody.Builder formBody = new FormBody.Builder()
                .add("role_id", "" + userInfo.getRoleId())
                .add("user_id", "" + userInfo.getUserId())
                .add("session_id", "" + userInfo.getSessionId())
                .add("class_section_id", "" + classStudent.getClass_section_id())
                .add("student_session_id", "" + classStudent.getStudent_session_id());
        // Each skill becomes an indexed pair. Example: skills 3 and 8 graded "A" and "B" give
        // skills_info[0][id]=3, skills_info[0][obtained_grade]=A, skills_info[1][id]=8 and
        // skills_info[1][obtained_grade]=B.
        for (int index = 0; index < skillArrayList.size(); index++) {
            ExamSkill examSkill = skillArrayList.get(index);
            formBody.add("skills_info[" + index + "][id]", "" + examSkill.id)
                    .add("skills_info[" + index + "][obtained_grade]", "" + examSkill.obtained_grade);
        }
        NetworkRequest.addCommonParams(EduApplication.getContext(), formBody, userInfo);
        FormBody requestBody = formBody.build();
        new NetworkRequest(context, new NetWorkCall() {
            @Override
            public void onError() {
                listener.result(false, null);
            }

            @Override
            public void onComplete() {
            }

            @Override
            public void onSuccess(Object result) {
                listener.result(true, result);
            }
        }).execute("ExamMarks/addStudentSkills", userInfo.getRoleId() == 100 ?
                        MultiSchoolInfo.getInstance(userInfo).getCurrentSchool().school_code : userInfo.getSchoolCode(),
                requestBody, false, NetworkRequest.ServerUrl.APP1);
    }

    /**
     * Lists visitors for the user, or for role 5 for the selected student's id sent as user_id.
     */
    @Keep
    public static void getVisitorsList(Context context, UserInfo userInfo, final ApiRequestListener listener) {
        FormBody.Builder formBody = new FormBody.Builder();
        formBody.add("role_id", "" + userInfo.getRoleId());
        if (userInfo.getRoleId() == 5) {
            formBody.add("user_id", "" + StudentInfo.getInstance(userInfo).getSelectedStudent().getStudent_id());
        } else {
            formBody.add("user_id", "" + userInfo.getUserId());
        }
        formBody.add("session_id", "" + userInfo.getSessionId());
        NetworkRequest.addCommonParams(EduApplication.getContext(), formBody, userInfo);
        FormBody requestBody = formBody.build();
        new NetworkRequest((Activity) context, new NetWorkCall() {
            @Override
            public void onError() {
                listener.result(false, null);

            }

            @Override
            public void onComplete() {
            }

            @Override
            public void onSuccess(Object result) {
                listener.result(true, result);
            }

        }).execute("Visitors/getVisitorList.json",
                userInfo.getRoleId() == 100 ?
                        MultiSchoolInfo.getInstance(userInfo).getCurrentSchool().school_code : userInfo.getSchoolCode(),
                requestBody, false, NetworkRequest.ServerUrl.APP1);
    }

    /**
     * Creates a student account from the form fields and optional attachments. The raw response
     * goes to the listener.
     */
    @Keep
    public static void createStudentAccount(Activity context, ArrayList<StudentKeyValue> studentKeyValues,
                                            ArrayList<StudentLogMedia> studentLogMedias, final ApiRequestListener listener) {
        UserInfo userInfo = UserInfo.getInstance(context);
        FormBody.Builder formBody = new FormBody.Builder();
        formBody.add("role_id", "" + userInfo.getRoleId())
                .add("user_id", "" + userInfo.getUserId())
                .add("session_id", "" + userInfo.getSessionId());

        for (int index = 0; index < studentKeyValues.size(); index++) {
            StudentKeyValue studentKeyValue = studentKeyValues.get(index);
            // A field with a chosen option sends that option's key; any other field sends its
            // typed value. Example: a choice field "gender" with option key "m" sends
            // std[gender]=m.
            if (studentKeyValue.selectedKeyValue != null) {
                formBody.add("std[" + studentKeyValue.key + "]", studentKeyValue.selectedKeyValue.key);
            } else {
                formBody.add("std[" + studentKeyValue.key + "]", studentKeyValue.value);
            }
        }

        // Attachments are optional: a null list sends no attachments fields, and each entry sends
        // its name, value and required flag.
        if (studentLogMedias != null) {
            for (int index = 0; index < studentLogMedias.size(); index++) {
                StudentLogMedia student = studentLogMedias.get(index);
                formBody.add("attachments[" + index + "][name]", student.key);
                formBody.add("attachments[" + index + "][value]", student.value);
                formBody.add("attachments[" + index + "][is_required]", "" + student.is_required);
            }
        }

        NetworkRequest.addCommonParams(EduApplication.getContext(), formBody, userInfo);
        FormBody requestBody = formBody.build();
        new NetworkRequest(context, new NetWorkCall() {
            @Override
            public void onError() {
                listener.result(false, null);
            }

            @Override
            public void onComplete() {
            }

            @Override
            public void onSuccess(Object result) {
                listener.result(true, result);
            }

        }).execute("Users/add.json", userInfo.getRoleId() == 100 ?
                        MultiSchoolInfo.getInstance(userInfo).getCurrentSchool().school_code : userInfo.getSchoolCode(),
                requestBody, false, NetworkRequest.ServerUrl.APP1);
    }

    /**
     * Sends each field as an indexed name and value pair under UserDetail[Fields]. Unlike
     * createStudentAccount, it always sends value and ignores selectedKeyValue.
     */
    @Keep
    public static void updateStudentDetail(Activity context, ArrayList<StudentKeyValue> studentKeyValues,
                                           ArrayList<StudentLogMedia> studentLogMedias, final ApiRequestListener listener) {
        UserInfo userInfo = UserInfo.getInstance(context);
        FormBody.Builder formBody = new FormBody.Builder();
        formBody.add("UserDetail[role_id]", "" + userInfo.getRoleId())
                .add("UserDetail[user_id]", "" + userInfo.getUserId())
                .add("session_id", "" + userInfo.getSessionId());

        for (int index = 0; index < studentKeyValues.size(); index++) {
            StudentKeyValue studentKeyValue = studentKeyValues.get(index);
            formBody.add("UserDetail[Fields][" + index + "][name]", studentKeyValue.key);
            formBody.add("UserDetail[Fields][" + index + "][value]", studentKeyValue.value);
        }

        if (studentLogMedias != null) {
            for (int index = 0; index < studentLogMedias.size(); index++) {
                StudentLogMedia student = studentLogMedias.get(index);
                formBody.add("attachments[" + index + "][name]", student.key);
                formBody.add("attachments[" + index + "][value]", student.value);
                formBody.add("attachments[" + index + "][is_required]", "" + student.is_required);
            }
        }

        NetworkRequest.addCommonParams(EduApplication.getContext(), formBody, userInfo);
        FormBody requestBody = formBody.build();
        new NetworkRequest(context, new NetWorkCall() {
            @Override
            public void onError() {
                listener.result(false, null);
            }

            @Override
            public void onComplete() {
            }

            @Override
            public void onSuccess(Object result) {
                listener.result(true, result);
            }

        }).execute("Users/studentUpdate.json", userInfo.getRoleId() == 100 ?
                        MultiSchoolInfo.getInstance(userInfo).getCurrentSchool().school_code : userInfo.getSchoolCode(),
                requestBody, false, NetworkRequest.ServerUrl.APP1);
    }

    /**
     * Fetches the fee structure for the user's session. The raw response goes to the listener.
     */
    @Keep
    public static void getSchoolFee(Context context, UserInfo userInfo, final ApiRequestListener listener) {
        FormBody formBody = new FormBody.Builder().build();
        new NetworkRequest((Activity) context, new NetWorkCall() {
            @Override
            public void onError() {
                listener.result(false, null);

            }

            @Override
            public void onComplete() {
            }

            @Override
            public void onSuccess(Object result) {
                listener.result(true, result);
            }
        }).execute("fees.json"
                        + "?session_id=" + userInfo.getSessionId(),
                userInfo.getRoleId() == 100 ?
                        MultiSchoolInfo.getInstance(userInfo).getCurrentSchool().school_code : userInfo.getSchoolCode(),
                formBody, true, NetworkRequest.ServerUrl.APP1);
    }

    /**
     * Stores a picture url, such as the one uploadToS3 hands its callback, on the user's profile.
     * For role 5 it also sends the selected student's id, and it uses the user's own school code.
     */
    @Keep
    public static void updateProfilePic(Context context, UserInfo userInfo, String s3PicPath, final ApiRequestListener listener) {
        FormBody.Builder formBody = new FormBody.Builder()
                .add("user_id", "" + userInfo.getUserId())
                .add("role_id", "" + userInfo.getRoleId());
        if (userInfo.getRoleId() == 5) {
            formBody.add("student_id", "" + StudentInfo.getInstance(userInfo).getSelectedStudent().getStudent_id());
        }
        formBody.add("image_url", s3PicPath);
        NetworkRequest.addCommonParams(EduApplication.getContext(), formBody, userInfo);
        FormBody requestBody = formBody.build();
        new NetworkRequest((Activity) context, new NetWorkCall() {
            @Override
            public void onError() {
                listener.result(false, null);
            }

            @Override
            public void onComplete() {
            }

            @Override
            public void onSuccess(Object result) {
                listener.result(true, result);
            }

        }).execute("Users/updateProfilePic", userInfo.getSchoolCode(),
                requestBody, false, NetworkRequest.ServerUrl.APP1);
    }

    @Keep
    public static void uploadToS3(Context context, File imageFile, final ApiRequestListener callback) {
        // Uploads an image under "<school>/Users/IMG_" followed by
        // FileUtils.getTimestampedFileName("jpg"). The callback gets result(true, url) on
        // completion and result(false, "") on failure or cancel.
        TransferUtility transferUtility = AmazonUtils.getTransferUtility(context);
        UserInfo userInfo = UserInfo.getInstance(context);
        String schoolCode = userInfo.getRoleId() == 100 ? MultiSchoolInfo.getInstance(userInfo).getCurrentSchool().school_code :
                userInfo.getSchoolCode();
        String fileName = schoolCode + "/Users/";
        fileName += "IMG_" + FileUtils.getTimestampedFileName("jpg");
        TransferObserver observer = transferUtility.upload(AmazonUtils.bucketName, fileName,
                imageFile, CannedAccessControlList.PublicRead);
        // The public url is computed before the upload finishes, but it reaches the callback only
        // when the transfer completes.
        final String s3Url = AmazonUtils.getS3Client().getResourceUrl(AmazonUtils.bucketName, fileName);
        observer.setTransferListener(new TransferListener() {
            @Override
            public void onStateChanged(int id, TransferState state) {
                if (TransferState.WAITING_FOR_NETWORK == state
                        || TransferState.PAUSED == state
                        || TransferState.PENDING_NETWORK_DISCONNECT == state) {
                    // Waiting, paused and pending-disconnect transfers are resumed at once instead
                    // of being reported.
                    transferUtility.resume(id);
                } else {
                    if (callback == null) {
                        return;
                    }
                    if (TransferState.COMPLETED == state) {
                        callback.result(true, s3Url);
                    } else if (TransferState.FAILED == state || TransferState.CANCELED == state) {
                        callback.result(false, "");
                    }
                }
            }

            @Override
            public void onProgressChanged(int id, long bytesCurrent, long bytesTotal) {
            }

            @Override
            public void onError(int id, Exception ex) {
                if (callback == null) {
                    return;
                }
                callback.result(false, "");
            }

        });
    }

    @Keep
    public static void uploadSignature(Context context, File signatureFile, final ApiRequestListener callback) {
        // Works like uploadToS3 but stores the file under "<school>/<month-year
        // stamp>/Images/IMG_", the same folder that uploadMediaToS3 uses for images.
        TransferUtility transferUtility = AmazonUtils.getTransferUtility(context);
        UserInfo userInfo = UserInfo.getInstance(context);
        String schoolCode = userInfo.getRoleId() == 100 ? MultiSchoolInfo.getInstance(userInfo).getCurrentSchool().school_code :
                userInfo.getSchoolCode();
        String fileName = schoolCode + "/" + FileUtils.getMonthYearStamp();
        fileName += "/Images/IMG_" + FileUtils.getTimestampedFileName("jpg");
        TransferObserver observer = transferUtility.upload(AmazonUtils.bucketName, fileName,
                signatureFile, CannedAccessControlList.PublicRead);
        final String s3Url = AmazonUtils.getS3Client().getResourceUrl(AmazonUtils.bucketName, fileName);
        observer.setTransferListener(new TransferListener() {
            @Override
            public void onStateChanged(int id, TransferState state) {
                if (TransferState.WAITING_FOR_NETWORK == state
                        || TransferState.PAUSED == state
                        || TransferState.PENDING_NETWORK_DISCONNECT == state) {
                    transferUtility.resume(id);
                } else {
                    if (callback == null) {
                        return;
                    }
                    if (TransferState.COMPLETED == state) {
                        callback.result(true, s3Url);
                    } else if (TransferState.FAILED == state || TransferState.CANCELED == state) {
                        callback.result(false, "");
                    }
                }
            }

            @Override
            public void onProgressChanged(int id, long bytesCurrent, long bytesTotal) {
            }

            @Override
            public void onError(int id, Exception ex) {
                if (callback == null) {
                    return;
                }
                callback.result(false, "");
            }

        });
    }

    /**
     * Fetches the transport route details for the user or the selected student.
     *
     * @param listener result listener
     */
    @Keep
    public static void getVehicleDetails(@NonNull Context context, @NonNull ApiRequestListener listener) {
        FormBody formBody = new FormBody.Builder()
                .build();
        NetworkRequest networkRequest = new NetworkRequest((Activity) context, new NetWorkCall() {
            @Override
            public void onError() {
                listener.result(false, "");
            }

            @Override
            public void onComplete() {

            }

            @Override
            public void onSuccess(Object result) {
                try {
                    JSONObject jsonObject = new JSONObject((String) result);
                    // Success is judged by code == 200. The result array is parsed with Gson into
                    // a List<VehicleResult>, and a failure gives the server's message or "".
                    if (jsonObject.getInt("code") == 200) {
                        Gson gson = new Gson();
                        Type templatesType = new TypeToken<List<VehicleResult>>() {
                        }.getType();
                        List<VehicleResult> templates = gson.fromJson(jsonObject.getJSONArray("result").toString(), templatesType);
                        listener.result(true, templates);
                    } else {
                        listener.result(false, jsonObject.getString("message"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    listener.result(false, "");
                }
            }

        });
        UserInfo userInfo = UserInfo.getInstance(context);
        int id, studentId;
        // For role 5, ssid is the selected student's getId() and student_id its student id. Other
        // roles send their user id for both.
        if (userInfo.getRoleId() == 5) {
            id = StudentInfo.getInstance(userInfo).getSelectedStudent().getId();
            studentId = StudentInfo.getInstance(userInfo).getSelectedStudent().getStudent_id();
        } else {
            id = userInfo.getUserId();
            studentId = userInfo.getUserId();
        }
        String schoolCode = userInfo.getRoleId() == 100 ? MultiSchoolInfo.getInstance(userInfo).getCurrentSchool().school_code :
                userInfo.getSchoolCode();
        networkRequest.execute("Transports/getRouteDetailsV2"
                        + "?ssid=" + id + "&student_id=" + studentId
                        + "&session_id=" + userInfo.getSessionId(), schoolCode,
                formBody, true, NetworkRequest.ServerUrl.APP1);
    }

    /**
     * Saves class section feedback.
     *
     * @param context        calling activity
     * @param feedBackData   feedback data
     * @param classSectionId class section of the feedback
     * @param listener       result listener
     */
    public static void saveFeedback(Context context, FeedbackData feedBackData, int classSectionId, UserInfo userInfo, @NonNull final ApiRequestListener listener) {
        // session_id falls back to the user's session when feedBackData carries 0.
        FormBody.Builder formBody = new FormBody.Builder()
                .add("user_id", "" + userInfo.getUserId())
                .add("comments", "" + feedBackData.msg)
                .add("session_id", "" + (feedBackData.session_id == 0 ? userInfo.getSessionId() : feedBackData.session_id))
                .add("role_id", "" + userInfo.getRoleId());
        // Optional fields are sent only when set: activity_id when non-zero, and feedback_id,
        // sent_to_user_id and paper_id when positive.
        if (feedBackData.activity_id != 0) {
            formBody.add("activity_id", "" + feedBackData.activity_id);
        }
        formBody.add("class_section_id", "" + classSectionId);
        if (feedBackData.feedback_id > 0) {
            formBody.add("feedback_id", "" + feedBackData.feedback_id);
        }
        if (feedBackData.sentToUserId > 0) {
            formBody.add("sent_to_user_id", "" + feedBackData.sentToUserId);
        }
        if (feedBackData.paper_id > 0) {
            formBody.add("paper_id", "" + feedBackData.paper_id);
        }
        // An attached media item sends its S3 url, name, mime type, media type and extension as
        // flat fields. Only one attachment fits per feedback.
        if (feedBackData.logMedia != null) {
            formBody.add("file_path", feedBackData.logMedia.s3_bucket_url)
                    .add("name", feedBackData.logMedia.name)
                    .add("media_type", feedBackData.logMedia.mimeType)
                    .add("m_type", "" + feedBackData.logMedia.mediaType)
                    .add("ext", feedBackData.logMedia.extension);
        }
        if (userInfo.getRoleId() == 5) {
            formBody.add("student_id", "" + StudentInfo.getInstance(userInfo).getSelectedStudent().getStudent_id());
        }
        NetworkRequest.addCommonParams(EduApplication.getContext(), formBody, userInfo);
        FormBody requestBody = formBody.build();
        new NetworkRequest((Activity) context, new NetWorkCall() {
            @Override
            public void onError() {
                listener.result(false, null);
            }

            @Override
            public void onComplete() {
            }

            @Override
            public void onSuccess(Object result) {
                try {
                    JSONObject jsonObject = new JSONObject((String) result);
                    if (jsonObject.getBoolean("success")) {
                        // The feedback_id returned by the server is stored on feedBackData, so the
                        // next save with the same object sends feedback_id.
                        feedBackData.feedback_id = jsonObject.getJSONObject("result").getInt("feedback_id");
                        listener.result(true, null);
                    } else {
                        listener.result(false, null);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    listener.result(false, null);
                }
            }

        }).execute("Feedback/saveFeedbackV2",
                userInfo.getRoleId() == 100 ? MultiSchoolInfo.getInstance(userInfo).getCurrentSchool().school_code :
                        userInfo.getSchoolCode(), requestBody, false, NetworkRequest.ServerUrl.APP1);
    }

    /**
     * Like saveFeedback, but activity_id and session_id are always sent as given, even when they
     * are 0, and the request goes to Feedback/saveActivityFeedback.
     */
    public static void saveActivityFeedback(Context context, FeedbackData feedBackData, int classSectionId, UserInfo userInfo, @NonNull final ApiRequestListener listener) {
        FormBody.Builder formBody = new FormBody.Builder()
                .add("user_id", "" + userInfo.getUserId())
                .add("comments", "" + feedBackData.msg)
                .add("session_id", "" + feedBackData.session_id)
                .add("role_id", "" + userInfo.getRoleId())
                .add("activity_id", "" + feedBackData.activity_id)
                .add("class_section_id", "" + classSectionId);
        if (feedBackData.feedback_id > 0) {
            formBody.add("feedback_id", "" + feedBackData.feedback_id);
        }
        if (feedBackData.sentToUserId > 0) {
            formBody.add("sent_to_user_id", "" + feedBackData.sentToUserId);
        }
        if (feedBackData.paper_id > 0) {
            formBody.add("paper_id", "" + feedBackData.paper_id);
        }
        if (feedBackData.logMedia != null) {
            formBody.add("file_path", feedBackData.logMedia.s3_bucket_url)
                    .add("name", feedBackData.logMedia.name)
                    .add("media_type", feedBackData.logMedia.mimeType)
                    .add("m_type", "" + feedBackData.logMedia.mediaType)
                    .add("ext", feedBackData.logMedia.extension);
        }
        if (userInfo.getRoleId() == 5) {
            formBody.add("student_id", "" + StudentInfo.getInstance(userInfo).getSelectedStudent().getStudent_id());
        }
        NetworkRequest.addCommonParams(EduApplication.getContext(), formBody, userInfo);
        FormBody requestBody = formBody.build();
        new NetworkRequest((Activity) context, new NetWorkCall() {
            @Override
            public void onError() {
                listener.result(false, null);
            }

            @Override
            public void onComplete() {
            }

            @Override
            public void onSuccess(Object result) {
                try {
                    JSONObject jsonObject = new JSONObject((String) result);
                    if (jsonObject.getBoolean("success")) {
                        // As in saveFeedback, writing the returned id back makes the next save
                        // with this object include feedback_id.
                        feedBackData.feedback_id = jsonObject.getJSONObject("result").getInt("feedback_id");
                        listener.result(true, null);
                    } else {
                        listener.result(false, null);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    listener.result(false, null);
                }
            }

        }).execute("Feedback/saveActivityFeedback",
                userInfo.getRoleId() == 100 ? MultiSchoolInfo.getInstance(userInfo).getCurrentSchool().school_code :
                        userInfo.getSchoolCode(), requestBody, false, NetworkRequest.ServerUrl.APP1);
    }

    /**
     * The single callback for every request in this file. The type of body depends on the method:
     * a raw response string, a parsed list, a JSONObject or JSONArray, message text, an id, an
     * empty string, or null.
     */
    @Keep
    public interface ApiRequestListener {
        void result(boolean isSuccess, Object body);
    }

    /**
     * The callback for uploadMediaToS3. result is -1 for failure, 0 for progress with percent from
     * 0 to 100, and 1 for completion.
     */
    @Keep
    public interface UploadingListener {
        void result(int result, int percent);
    }
}
