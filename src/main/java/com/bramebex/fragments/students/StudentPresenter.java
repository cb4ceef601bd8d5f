/*
 * Fetches the student list for the view's class section and academic year, parses the JSON reply
 * into StudentDetail objects and hands them to the view. loadStudents starts the refresh spinner,
 * calls ApiRequest.getStudentsList, and its callback builds each student's field list and
 * attachment list, then toggles the no-record message. Field editability, required flag, type and
 * isDField come from the reply's validationFields object, keyed by field name. The presenter holds
 * the view until detachView clears it, and every callback checks for null first so a reply
 * arriving after detach does nothing.
 */
package com.bramebex.fragments.students;

import android.view.View;

import com.bramebex.R;
import com.bramebex.constants.SourceType;
import com.bramebex.models.LogMedia;
import com.bramebex.models.StudentDetail;
import com.bramebex.models.StudentKeyValue;
import com.bramebex.models.StudentLogMedia;
import com.bramebex.networkOperations.ApiRequest;
import com.bramebex.networkOperations.Connectivity;
import com.bramebex.utils.AppToast;
import com.bramebex.utils.FileUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StudentPresenter {

    private StudentView view;

    /**
     * The view supplies the screen, ids, list and widgets for every request, so it must be
     * attached before loadStudents is called.
     */
    public StudentPresenter(StudentView view) {
        this.view = view;
    }

    /**
     * Without a connection it only shows a snackbar and starts no request or spinner; otherwise
     * parsed students are appended to the list returned by getStudentDetails.
     */
    public void loadStudents() {
        if (view == null)
            return;
        if (Connectivity.isConnected(view.getHomeScreen())) {
            view.getSwipeRefreshLayout().setRefreshing(true);
            // The class section id is an int and is turned into a string by concatenating it with
            // "".
            ApiRequest.getStudentsList(view.getHomeScreen(), view.getHomeScreen().userInfo, view.getClassSectionId() + "", view.getAcademicYear(), new ApiRequest.ApiRequestListener() {
                @Override
                public void result(boolean success, Object object) {
                    // detachView may have run while the request was in flight, so a late reply is
                    // dropped here.
                    if (view == null)
                        return;
                    view.getSwipeRefreshLayout().setRefreshing(false);
                    if (success) {
                        try {
                            JSONObject mainObject = new JSONObject((String) object);
                            // A reply with success false adds no students, but the empty-list
                            // check further down still runs.
                            if (mainObject.getBoolean("success")) {
                                JSONObject result = mainObject.getJSONObject("result");
                                JSONObject validationFields = result.getJSONObject("validationFields");
                                JSONArray studentsArray = result.getJSONArray("StudentDetails");
                                for (int i = 0; i < studentsArray.length(); i++) {
                                    JSONObject studentObject = studentsArray.getJSONObject(i);
                                    JSONArray keyValuesArray = studentObject.getJSONArray("Fields");
                                    StudentDetail studentDetail = new StudentDetail();
                                    ArrayList<StudentKeyValue> keyValues = new ArrayList<>();
                                    for (int j = 0; j < keyValuesArray.length(); j++) {
                                        JSONObject keyValueObject = keyValuesArray.getJSONObject(j);
                                        String key = keyValueObject.getString("name");
                                        String value = keyValueObject.getString("value");
                                        // A field with no entry in validationFields stays editable
                                        // and optional with type 0 and isDField 0; a field that
                                        // has an entry but lacks "is_edit" becomes read-only,
                                        // because the opt default there is 0.
                                        int is_edit = 1;// editable by default
                                        int is_required = 0;
                                        JSONObject fData = validationFields.optJSONObject(key);
                                        int type = 0;
                                        int isDField = 0;
                                        if (fData != null) {
                                            is_edit = fData.optInt("is_edit", 0);
                                            is_required = fData.optInt("is_required", 0);
                                            type = fData.optInt("type", 1);
                                            isDField = fData.optInt("isDField", 1);
                                        }
                                        StudentKeyValue keyValue = new StudentKeyValue(key, value, is_edit, is_required, isDField, type);
                                        // Fields whose name is blank or the text "null" in any
                                        // case are dropped, and empty, whitespace-only or "null"
                                        // values are stored as "", so the dialog shows them as
                                        // empty boxes.
                                        if (!keyValue.key.equalsIgnoreCase("null") && keyValue.key.trim().length() > 0) {
                                            if (keyValue.value.isEmpty() || keyValue.value.equalsIgnoreCase("null") || keyValue.value.trim().length() == 0) {
                                                keyValue.value = "";
                                            }
                                            keyValues.add(keyValue);
                                        }
                                    }
                                    ArrayList<StudentLogMedia> attachments = new ArrayList<>();
                                    JSONArray logArray = studentObject.optJSONArray("attachments");
                                    if (logArray != null) {
                                        for (int i1 = 0; i1 < logArray.length(); i1++) {
                                            JSONObject logObject = logArray.getJSONObject(i1);
                                            StudentLogMedia logMedia = new StudentLogMedia(logObject.getString("name"), logObject.getString("value"), logObject.optInt("is_required", 0));
                                            // A value longer than three characters is treated as a
                                            // path already on the server; for example "a.pdf" gets
                                            // a LogMedia with status 1, while "" leaves logMedia
                                            // null and a required attachment then fails the
                                            // dialog's attachment check.
                                            if (logMedia.value.length() > 3) {
                                                LogMedia logMedii = new LogMedia();
                                                logMedii.sourceType = SourceType.SERVER;
                                                logMedii.path = logMedia.value;
                                                logMedii.name = FileUtils.getFileName(logMedii.path);
                                                logMedii.extension = FileUtils.getFileExtension(logMedii.name);
                                                logMedii.mediaType = FileUtils.getMediaType(logMedii.extension);
                                                logMedii.mimeType = FileUtils.getMimeType(logMedii.extension);
                                                // Status 1 marks the media as already uploaded, so
                                                // the update dialog's pending-upload scan, which
                                                // looks for status -1, skips it.
                                                logMedii.status = 1;
                                                logMedia.logMedia = logMedii;
                                            }
                                            attachments.add(logMedia);
                                        }
                                    }
                                    studentDetail.attachments = attachments;
                                    studentDetail.isUpdateAttachment = studentObject.optInt("isUpdateAttachment", 0);
                                    studentDetail.approval_remark = studentObject.optString("approval_remark", "");
                                    studentDetail.approval_status = studentObject.optString("approval_status", "");
                                    studentDetail.keyValues = keyValues;
                                    view.getStudentDetails().add(studentDetail);
                                }
                                // The update permission is read only when the reply succeeded; a
                                // missing "isUpdate" throws and is caught below, after the
                                // students parsed so far have been added.
                                view.setUpdatable(result.getInt("isUpdate") == 1);

                            }
                        } catch (JSONException exception) {
                            // A parse error is only logged, and control still reaches the
                            // empty-list check so the no-record message reflects whatever was
                            // added.
                            exception.printStackTrace();
                        }
                    }
                    // The no-record message is shown whenever the list is empty, including after a
                    // failed request.
                    if (view.getStudentDetails().size() < 1) {
                        view.setNoRecordVisibility(View.VISIBLE);
                    } else {
                        view.setNoRecordVisibility(View.GONE);
                    }
                    view.getSwipeRefreshLayout().setRefreshing(false);
                }
            });
        } else {
            AppToast.showSnackbarResId(view.getRootView(), R.string.internet);
        }
    }

    /**
     * Clears the view so pending callbacks return early instead of touching a gone screen.
     */
    public void detachView() {
        this.view = null;
    }
}
