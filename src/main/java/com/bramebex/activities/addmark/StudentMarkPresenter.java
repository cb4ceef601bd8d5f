/*
 * Drives the add-marks screen's network work. It loads mark templates as soon as it is built,
 * fetches exam categories and the student list for a chosen section, paper and category, and posts
 * the entered marks back. JSON responses are parsed and pushed into the StudentMarkView, which
 * owns the student list that both loading and submitting read and write. The caller sets
 * mSelectedTemplateIndex to pick a template from mTemplates for the category and student requests.
 * Every callback first checks the view reference, which onDestory clears, so responses that arrive
 * after teardown are ignored.
 */
package com.bramebex.activities.addmark;

import android.view.View;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import com.bramebex.R;
import com.bramebex.activities.BaseActivity;
import com.bramebex.common.MultiSchoolInfo;
import com.bramebex.models.ClassStudent;
import com.bramebex.models.ExamCategory;
import com.bramebex.models.KeyValue;
import com.bramebex.models.Paper;
import com.bramebex.models.Specification;
import com.bramebex.networkOperations.ApiRequest;
import com.bramebex.networkOperations.NetWorkCall;
import com.bramebex.networkOperations.NetworkRequest;
import com.bramebex.preferences.UserInfo;
import com.bramebex.utils.AppLog;
import com.bramebex.utils.AppToast;

import java.util.ArrayList;

import okhttp3.FormBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@Keep
public class StudentMarkPresenter {

    /**
     * Cleared by onDestory; each callback returns early when this is null.
     */
    StudentMarkView mStudentMarkView;
    /**
     * Filled asynchronously by getTemplates, with the template id as a string key and the name as
     * the value; empty until that response arrives.
     */
    public ArrayList<KeyValue> mTemplates = new ArrayList<>();
    /**
     * Index into mTemplates chosen by the caller; -1 means no template is selected, and the
     * template id is then left out of requests.
     */
    public int mSelectedTemplateIndex = -1;
    /**
     * Holds the latest student-list request so a new call can cancel it before starting another.
     */
    private NetworkRequest netorkRequest;

    /**
     * The template fetch starts here, so mTemplates can still be empty when the first category or
     * student request is made.
     */
    StudentMarkPresenter(StudentMarkView studentMarkView) {
        mStudentMarkView = studentMarkView;
        getTemplates();
    }

    @Keep
    private void getTemplates() {

        if (mStudentMarkView == null) {
            return;
        }
        // Input stays disabled until onComplete re-enables it, whether the request succeeds or
        // fails.
        mStudentMarkView.getActivity().disableEvents();
        UserInfo userInfo = mStudentMarkView.getActivity().userInfo;
        NetworkRequest netWorkRequest = new NetworkRequest(mStudentMarkView.getActivity(), new NetWorkCall() {
            @Override
            public void onError() {
                if (mStudentMarkView == null) {
                    return;
                }
            }

            @Override
            public void onComplete() {
                if (mStudentMarkView == null) {
                    return;
                }
                mStudentMarkView.getActivity().enableEvents();
            }

            @Override
            public void onSuccess(Object object) {
                if (mStudentMarkView == null) {
                    return;
                }
                String response = (String) object;
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.getBoolean("success")) {
                        JSONArray resultAr = jsonObject.getJSONArray("result");
                        for (int i = 0; i < resultAr.length(); i++) {
                            JSONObject temp = resultAr.getJSONObject(i);
                            // The numeric id is turned into a string key; entries are appended, so
                            // calling this again would add duplicates rather than replace them.
                            mTemplates.add(new KeyValue("" + temp.getInt("id"), temp.getString("name")));
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        String url = "ExamMarks/getTemplates?role_id=" + userInfo.getRoleId() + "&user_id=" + userInfo.getUserId();
        FormBody.Builder builder = new FormBody.Builder();
        // For role id 100 the school code comes from the current school in the multi-school info;
        // for any other role it is the user's own school code. The same choice is made for every
        // request in this class.
        netWorkRequest.execute(url, userInfo.getRoleId() == 100 ? MultiSchoolInfo.getInstance(userInfo).getCurrentSchool().school_code : userInfo.getSchoolCode(), builder.build(), true, NetworkRequest.ServerUrl.APP1);
    }

    /**
     * Fetches categories for a class section, filtered by the selected template, and hands them to
     * the view or shows the returned error text.
     */
    public void getExamCategory(final int classSectionId) {
        mStudentMarkView.showProgress();
        BaseActivity activity = mStudentMarkView.getActivity();
        // An empty template id is sent when nothing is selected, e.g. index -1 gives "" and index
        // 2 gives the key of the third template.
        String templateId = mSelectedTemplateIndex > -1 ? mTemplates.get(mSelectedTemplateIndex).key : "";
        ApiRequest.getCategoryList(activity, classSectionId, templateId, new ApiRequest.ApiRequestListener() {
            @Override
            public void result(boolean success, Object objects) {
                if (mStudentMarkView == null) {
                    return;
                }
                mStudentMarkView.hideProgress();
                if (success) {
                    // On success the listener's object is treated as the category list; on failure
                    // it is treated as the error message string.
                    ArrayList<ExamCategory> categories = (ArrayList<ExamCategory>) objects;
                    mStudentMarkView.showExamCategories(categories);
                } else {
                    AppToast.showToastMessageOnUiThread(mStudentMarkView.getActivity(), (String) objects);
                }
            }
        });
    }

    /**
     * Loads the students of a section for one paper and exam category, replaces the view's student
     * list with them and shows the entry layout only when at least one student is editable.
     */
    @Keep
    void getStudentsList(@NonNull int sectionId, @NonNull int paperId, @NonNull int categoryId) {
        if (mStudentMarkView == null) {
            return;
        }
        // Cancels any earlier student-list request so that only the newest one stays in flight
        // when the selection changes quickly.
        if (netorkRequest != null) {
            netorkRequest.cancel();
        }

        mStudentMarkView.showProgress();
        UserInfo userInfo = mStudentMarkView.getActivity().userInfo;
        final FormBody.Builder builder = new FormBody.Builder();
        builder.add("user_id", userInfo.getUserId() + "");
        builder.add("role_id", userInfo.getRoleId() + "");
        builder.add("class_section_id", "" + sectionId);
        builder.add("session_id", "" + userInfo.getSessionId());
        builder.add("paper_id", "" + paperId);
        builder.add("exam_category_id", "" + categoryId);
        // template_id is only added when a template is selected; otherwise the field is absent,
        // not empty.
        if (mSelectedTemplateIndex != -1) {
            builder.add("template_id", mTemplates.get(mSelectedTemplateIndex).key);
        }
        FormBody body = builder.build();
        netorkRequest = new NetworkRequest(mStudentMarkView.getActivity(), new NetWorkCall() {
            @Override
            public void onError() {
                if (mStudentMarkView == null) {
                    return;
                }
                AppToast.showToastStringResOnUiThread(mStudentMarkView.getActivity(), R.string.internet_error);
            }

            @Override
            public void onComplete() {
                if (mStudentMarkView == null) {
                    return;
                }
                mStudentMarkView.hideProgress();
            }

            @Override
            public void onSuccess(Object object) {
                if (mStudentMarkView == null) {
                    return;
                }
                String response = (String) object;
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.getBoolean("success")) {

                        JSONObject params = jsonObject.getJSONObject("params");
                        // Both flags default to 0 when the params object lacks them.
                        mStudentMarkView.setMarksDisabled(params.optInt("isDisabledMarks", 0));
                        mStudentMarkView.setGradeDisabled(params.optInt("isDisabledGrade", 0));

                        // The list is cleared before parsing, so a failure partway through leaves
                        // only the students parsed so far.
                        mStudentMarkView.getStudents().clear();
                        JSONArray resultAr = jsonObject.getJSONArray("result");
                        // Becomes true once any student has a non-zero editable value; it decides
                        // whether the entry layout is shown.
                        boolean flag = false;
                        for (int i = 0; i < resultAr.length(); i++) {
                            JSONObject temp = resultAr.getJSONObject(i);
                            ClassStudent student = new ClassStudent();
                            student.setId(temp.getInt("id"));
                            student.setAvatar(temp.optString("avatar"));
                            // A null present_status keeps the student's default remark instead of
                            // storing the text "null".
                            if (!temp.isNull("present_status")) {
                                student.attendanceRemark = temp.optString("present_status");
                            }
                            student.marksheet_remarks = temp.optString("marksheet_remarks", "");
                            student.promoted_remarks = temp.optString("promoted_remarks", "");
                            student.total_attendance = temp.optString("total_attendance", "");
                            student.total_working_days = temp.optString("total_working_days", "");
                            // Both update flags default to 1 when the response leaves them out.
                            student.isUpdateRemarks = temp.optInt("isUpdateRemarks", 1);
                            student.isUpdateSkills = temp.optInt("isUpdateSkills", 1);

                            student.setName(temp.getString("name"));
                            student.setFatherName(temp.optString("f_name", ""));
                            student.setRoll_no(temp.getString("roll_no"));
                            student.reg_no = temp.optString("reg_no", "");
                            student.gender = temp.optString("gender", "");
                            student.setExam_mark_id(temp.optInt("exam_mark_id"));
                            student.setClass_section_id(temp.getInt("class_section_id"));
                            student.setEditable(temp.getInt("editable"));
                            student.setMax_mark(temp.optInt("max_mark"));
                            student.setMin_mark(temp.optInt("min_mark"));
                            if (!temp.isNull("obtained_grade")) {
                                student.obtain_grade = temp.getString("obtained_grade");
                            }

                            student.setStudent_session_id(temp.getInt("student_session_id"));
                            // A student without a mark has a null obtained_mark_info, which
                            // optDouble reads as NaN.
                            if (!Double.isNaN(temp.optDouble("obtained_mark_info"))) {
                                student.setObtained_mark_info((float) temp.getDouble("obtained_mark_info"));
                            }
                            // The editable mark starts from the stored mark, so a student who
                            // already has a mark shows it for editing.
                            student.setMark(student.getObtained_mark_info());
                            mStudentMarkView.getStudents().add(student);
                            if (student.getEditable() != 0) {
                                flag = true;
                            }
                        }
                        mStudentMarkView.refreshList();
                        // An empty result shows the not-assigned message and hides the layout;
                        // otherwise the layout shows only if some student is editable.
                        if (mStudentMarkView.getStudents().size() < 1) {
                            AppToast.showToastStringResOnUiThread(mStudentMarkView.getActivity(), R.string.you_have_not_assigned_for_this_exam);
                            mStudentMarkView.setLayoutVisibility(View.GONE);
                        } else {
                            mStudentMarkView.setLayoutVisibility(flag ? View.VISIBLE : View.GONE);
                        }
                    } else {
                        AppToast.showToastMessageOnUiThread(mStudentMarkView.getActivity(), jsonObject.getString("message"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    AppToast.showToastMessageOnUiThread(mStudentMarkView.getActivity(), e.getMessage());
                }
            }
        });
        netorkRequest.execute("Exam/studentList", userInfo.getRoleId() == 100 ? MultiSchoolInfo.getInstance(userInfo).getCurrentSchool().school_code : userInfo.getSchoolCode(), body, false, NetworkRequest.ServerUrl.APP1);
    }


    @Keep
    void onDestory() {
        mStudentMarkView = null;
    }


    /**
     * Posts every student's mark, attendance, grade, remarks and attendance totals for one exam
     * category, section and paper, using indexed form keys. On success the list is cleared and the
     * view is told the marks were submitted.
     */
    @Keep
    void submitMarks(@NonNull final ExamCategory examCategory, @NonNull final Specification specification, @NonNull final Paper paper) {
        //create request parameters
        if (mStudentMarkView == null) {
            return;
        }
        mStudentMarkView.showProgress();
        mStudentMarkView.getActivity().disableEvents();
        UserInfo userInfo = mStudentMarkView.getActivity().userInfo;
        final FormBody.Builder builder = new FormBody.Builder();

        builder.add("ExamInfo[class_section_id]", "" + specification.getClass_section_id());
        builder.add("ExamInfo[session_id]", "" + userInfo.getSessionId());
        builder.add("ExamInfo[exam_category_id]", "" + examCategory.getId());
        builder.add("ExamInfo[paper_id]", "" + paper.getId());
        builder.add("ExamInfo[teacher_id]", "" + userInfo.getUserId());
        // Mirrors the form fields as a query-style string used only for logging; it leaves out the
        // remarks and attendance totals.
        final StringBuilder sb = new StringBuilder();
        sb.append("ExamInfo[class_section_id]=").append(specification.getClass_section_id());
        sb.append("&ExamInfo[session_id]=").append(userInfo.getSessionId());
        sb.append("&ExamInfo[exam_category_id]=").append(examCategory.getId());
        sb.append("&ExamInfo[paper_id]=").append(paper.getId());
        sb.append("&ExamInfo[teacher_id]=").append(userInfo.getUserId());
        int index = 0;
        for (int i = 0; i < mStudentMarkView.getStudents().size(); i++) {
            ClassStudent student = (ClassStudent) mStudentMarkView.getStudents().get(i);
            builder.add("Users[" + index + "][student_session_id]", "" + student.getStudent_session_id());
            // A mark of -1 is sent as an empty value, e.g. -1 gives "" while 45.5 gives "45.5".
            builder.add("Users[" + index + "][obtained_mark]", student.getMark() == -1 ? "" : "" + student.getMark());
            builder.add("Users[" + index + "][present_status]", student.attendanceRemark);
            builder.add("Users[" + index + "][obtained_grade]", student.obtain_grade);
            builder.add("Users[" + index + "][marksheet_remarks]", "" + student.marksheet_remarks);
            builder.add("Users[" + index + "][promoted_remarks]", "" + student.promoted_remarks);
            builder.add("Users[" + index + "][total_attendance]", "" + student.total_attendance);
            builder.add("Users[" + index + "][total_working_days]", "" + student.total_working_days);
            sb.append("&" + "Users[" + (index) + "][student_session_id]=" + student.getStudent_session_id());
            sb.append("&" + "Users[" + (index) + "][obtained_mark]=" + (student.getMark() == -1 ? "" : student.getMark()));
            sb.append("&" + "Users[" + (index) + "][present_status]=" + student.attendanceRemark);
            sb.append("&" + "Users[" + (index) + "][obtained_grade]=" + student.obtain_grade);

            // The max and min mark are sent once for the whole exam, taken from the first student.
            if (index == 0) {
                builder.add("ExamInfo[" + "max_mark" + "]", "" + student.getMax_mark());
                builder.add("ExamInfo[" + "min_mark" + "]", "" + student.getMin_mark());
                sb.append("&ExamInfo[" + "max_mark" + "]=" + student.getMax_mark());
                sb.append("&ExamInfo[" + "min_mark" + "]=" + student.getMin_mark());
            }
            index++;
            // The log buffer is flushed in chunks to keep each log line bounded. With 25 students
            // it logs after i = 0, 10 and 20, and the remaining entries are logged after the loop.
            if (i % 10 == 0) {
                AppLog.log(sb.toString());
                sb.setLength(0);
                sb.trimToSize();
            }
        }
        AppLog.log(sb.toString());
        FormBody body = builder.build();
        NetworkRequest networkRequest = new NetworkRequest(mStudentMarkView.getActivity(), new NetWorkCall() {
            @Override
            public void onError() {
                if (mStudentMarkView == null) {
                    return;
                }
                // Progress is hidden here and in onSuccess, because onComplete only re-enables
                // input.
                mStudentMarkView.hideProgress();
                AppToast.showToastStringResOnUiThread(mStudentMarkView.getActivity(), R.string.internet_error);
            }

            @Override
            public void onComplete() {
                if (mStudentMarkView == null) {
                    return;
                }
                mStudentMarkView.getActivity().enableEvents();
            }

            @Override
            public void onSuccess(Object object) {
                if (mStudentMarkView == null) {
                    return;
                }
                mStudentMarkView.hideProgress();
                String response = (String) object;
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.getBoolean("success")) {
                        AppToast.showToastMessageOnUiThread(mStudentMarkView.getActivity(), jsonObject.getString("message"));
                        // Clearing the list after a successful save means the next entry needs a
                        // fresh student-list load.
                        mStudentMarkView.getStudents().clear();
                        mStudentMarkView.refreshList();
                        mStudentMarkView.onMarksSubmitted();
                    } else {
                        AppToast.showToastMessageOnUiThread(mStudentMarkView.getActivity(), jsonObject.getString("message"));
                    }

                } catch (JSONException e) {
                    e.printStackTrace();

                }
            }
        });
        networkRequest.execute("ExamMarks/addUserMarks", userInfo.getRoleId() == 100 ? MultiSchoolInfo.getInstance(userInfo).getCurrentSchool().school_code : userInfo.getSchoolCode(), body, false, NetworkRequest.ServerUrl.APP1);
    }

}
