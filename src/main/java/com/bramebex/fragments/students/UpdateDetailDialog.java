/*
 * Dialog that shows one student's fields as editable boxes, a profile image and a list of document
 * attachments, then sends the edits back to the server. onCreateView binds the widgets and then
 * calls buildFields, which reads the StudentDetail from the arguments and builds one labelled
 * EditText per field plus the attachment list; edits are written straight into that
 * StudentDetail's keyValues. Pressing update first checks required attachments, the first name and
 * required fields, then uploads attachments whose media status is -1 one at a time and only after
 * the last one succeeds calls submitUpdate. Network callbacks check the destroyed flag and
 * isRemoving so a reply after the view is gone is ignored.
 */
package com.bramebex.fragments.students;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bramebex.R;
import com.bramebex.constants.SourceType;
import com.bramebex.models.LogMedia;
import com.bramebex.models.StudentDetail;
import com.bramebex.models.StudentKeyValue;
import com.bramebex.models.StudentLogMedia;
import com.bramebex.networkOperations.ApiRequest;
import com.bramebex.utils.AppCompactUtils;
import com.bramebex.utils.AppToast;
import com.bramebex.utils.ImageUtils;
import com.bramebex.utils.ScopedStorageUtilsKt;

import java.io.File;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateDetailDialog extends BaseAddUpdateStudentDetailsDialog {
    private OnUpdateListerner updateListener;
    private StudentView studentView;
    private StudentDetail studentDetail;
    private DatePickerDialog datePickerDialog;
    private LinearLayout fieldsLayout;
    private ImageView editImageView;
    private ImageView imageView;
    private ProgressBar progressBar;
    private TextView updateTextView;
    private RecyclerView attachmentsRecycler;
    private ProgressBar uploadingBar;
    private StudentDocAttachAdapter attachAdapter;
    /**
     * Set false by the first_name text watcher when that box is emptied; onUpdateClick refuses to
     * submit while it is false.
     */
    private boolean firstNameValid = true;
    /**
     * Document and image MIME types offered by the system file picker opened from an attachment
     * row.
     */
    private String[] mimeTypes = {
            "application/pdf",
            "text/plain",
            "application/rtf",
            "application/vnd.ms-powerpoint",
            "application/vnd.openxmlformats-officedocument.presentationml.presentation",
            "application/vnd.openxmlformats-officedocument.wordprocessingml.document",
            "application/msword",
            "application/vnd.ms-excel",
            "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet",
            "image/*"
    };
    /**
     * Attachment row whose picker result onActivityResult fills in; it is replaced each time a row
     * is tapped.
     */
    private StudentLogMedia pendingAttachment;
    /**
     * Set in onDestroyView before the view goes away so upload and submit callbacks can bail out.
     */
    private boolean destroyed = false;

    private static void enableView(View view) {
        if (view != null) {
            view.setAlpha(1.0f);
            view.setClickable(true);
        }
    }

    /**
     * The icon is dimmed and made unclickable for 150 ms so a quick double tap raises only one
     * edit request.
     */
    private void onEditImageClick(View view) {
        view.setAlpha(.5f);
        view.setClickable(false);
        view.postDelayed(() -> enableView(view), 150);
        if (this.studentView != null) {
            this.studentView.onEditRequested();
        }
    }

    /**
     * Checks run in order, attachments, first name, then required fields, and each failure shows
     * its own message and leaves the button enabled; only after all pass is the button disabled
     * and the spinner shown.
     */
    private void onUpdateClick(View view) {
        if (validateAttachments()) {
            return;
        }
        if (!firstNameValid) {
            AppToast.showToastStringResOnUiThread(getContext(), R.string.first_name_is_required);
            return;
        }
        if (!validateRequiredFields())
            return;
        view.setAlpha(.5f);
        view.setClickable(false);
        progressBar.setVisibility(View.VISIBLE);
        // Pending uploads must finish first because submitUpdate sends the attachment values,
        // which become server URLs only after each upload succeeds.
        if (hasPendingUploads()) {
            uploadPendingMedia();
        } else {
            submitUpdate();
        }
    }

    private void onImageClick(StudentKeyValue keyValue, View view) {
        studentView.loadImage(keyValue.value, imageView);
    }

    private void onDateFieldClick(EditText editText, StudentKeyValue keyValue, View view) {
        showDatePicker(editText, keyValue);
    }

    /**
     * Tints the box's underline with the accent colour while focused and dark grey otherwise.
     */
    private void onFieldFocusChanged(EditText editText, View view, boolean hasFocus) {
        editText.setBackgroundTintList(ContextCompat.getColorStateList(requireContext(), hasFocus ? R.color.colorAccent : R.color.dark_gray));
    }

    /**
     * Needs fieldsLayout, imageView and editImageView already bound, so it is called from
     * onCreateView after the findViewById calls; removeAllViews lets it be run again without
     * duplicating rows.
     */
    private void buildFields() {
        fieldsLayout.removeAllViews();
        int padding = getResources().getDimensionPixelSize(R.dimen.size_10);
        // The edited values live in this parcelled copy, which is what submitUpdate sends and what
        // onUpdated receives.
        studentDetail = getArguments().getParcelable("StudentDetails");
        for (StudentKeyValue keyValue : studentDetail.keyValues) {
            // "id" is matched case-sensitively, the other two hidden keys ignoring case.
            if (keyValue.key.equals("id") || keyValue.key.equalsIgnoreCase("class_section") || keyValue.key.equalsIgnoreCase("application_downloaded"))
                continue;
            // The "image" field gets no text box; it drives the profile picture and its edit icon
            // appears only when that field is editable.
            if (keyValue.key.equals("image")) {
                ImageUtils.loadProfileImage(imageView, keyValue.value);
                imageView.setOnClickListener(view -> onImageClick(keyValue, view));
                editImageView.setVisibility((keyValue.isEdit == 1 ? View.VISIBLE : View.GONE));
                continue;
            }
            EditText editText = new EditText(requireContext());
            editText.setBackgroundResource(R.drawable.login_edittext_bg);
            editText.setTextColor(Color.BLACK);

            editText.setSingleLine(true);
            editText.setCursorVisible(true);
            editText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.size_15));
            editText.setHint(FragmentStudents.getFieldLabel(keyValue.key));
            editText.setInputType(keyValue.key.equals("mobile_no") ? InputType.TYPE_CLASS_NUMBER : InputType.TYPE_CLASS_TEXT);
            editText.setPadding(padding, padding, padding, padding);
            // A value of "--" shows as an empty box with only the hint.
            if (!keyValue.value.equalsIgnoreCase("--"))
                editText.setText(keyValue.value);
            // Read-only fields keep their text but accept no typing; isDField fields also accept
            // no typing and open the date picker on tap instead.
            if (keyValue.isEdit == 0) {
                editText.setFocusableInTouchMode(false);
                editText.setKeyListener(null);
            } else if (keyValue.isDField == 1) {
                editText.setFocusableInTouchMode(false);
                editText.setKeyListener(null);
                editText.setOnClickListener(view -> onDateFieldClick(editText, keyValue, view));
            } else {
                editText.addTextChangedListener(new AppCompactUtils.TextChangeListener() {
                    @Override
                    public void afterTextChanged(Editable editable) {
                        // Each keystroke is copied into the model, so no separate read-back step
                        // is needed before submitting.
                        keyValue.value = editText.getText().toString();
                        if (keyValue.key.equalsIgnoreCase("first_name"))
                            firstNameValid = !TextUtils.isEmpty(keyValue.value);
                    }
                });
            }
            editText.setOnFocusChangeListener((view, hasFocus) -> onFieldFocusChanged(editText, view, hasFocus));
            ViewGroup viewGroup = new FrameLayout(requireContext());
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            // The box is pushed down by half the padding so the label, added after it at the
            // frame's top-left with a white background, sits over its upper edge; for a padding of
            // 20 px that offset is 10 px.
            layoutParams.topMargin = padding / 2;
            viewGroup.addView(editText, layoutParams);
            TextView textView = new TextView(requireContext());
            textView.setText(editText.getHint().toString());
            textView.setTextColor(ContextCompat.getColor(requireContext(), R.color.grey_666));
            textView.setBackgroundColor(Color.WHITE);
            textView.setIncludeFontPadding(false);
            textView.setPadding(padding / 2, 0, padding / 2, 0);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.size_10));
            LinearLayout.LayoutParams labelParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            labelParams.leftMargin = padding / 2;
            viewGroup.addView(textView, labelParams);
            LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

            layoutParams1.bottomMargin = padding;
            fieldsLayout.addView(viewGroup, layoutParams1);
        }
        // Attachments are appended below the field rows in the same fieldsLayout.
        buildAttachments();
    }

    /**
     * Sends the current key values and attachments; on a successful reply it shows the server
     * message, dismisses the dialog and then passes the edited StudentDetail to the update
     * listener, while a failed reply only shows a message and leaves the dialog open.
     */
    private void submitUpdate() {
        ApiRequest.updateStudentDetail(getActivity(), studentDetail.keyValues, studentDetail.attachments, new ApiRequest.ApiRequestListener() {
            @Override
            public void result(boolean success, Object object) {
                if (destroyed || isRemoving())
                    return;
                progressBar.setVisibility(View.GONE);
                updateTextView.setAlpha(1f);
                updateTextView.setClickable(true);
                if (success) {
                    try {
                        JSONObject jsonObject = new JSONObject(object.toString());
                        if (jsonObject.getBoolean("success")) {
                            AppToast.showToastTextOnUiThread(getContext(), jsonObject.getString("message"));
                            dismiss();
                            updateListener.onUpdated(studentDetail);
                        } else {
                            AppToast.showToastTextOnUiThread(getContext(), jsonObject.getString("message"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    AppToast.showToastStringResOnUiThread(getContext(), R.string.internet_error);
                }
            }
        });
    }

    /**
     * Starts the upload of the first attachment with status -1 and then stops the loop; its
     * callback calls this method again, so uploads run one after another, and with two pending
     * files A and B, A uploads, its success starts B, and B's success calls submitUpdate.
     */
    private void uploadPendingMedia() {
        for (StudentLogMedia logMedia : studentDetail.attachments) {
            if (logMedia.logMedia != null && logMedia.logMedia.status == -1) {
                // Status 0 marks the upload as running, so hasPendingUploads no longer counts it
                // while the request is in flight.
                logMedia.logMedia.status = 0;
                ApiRequest.uploadMediaToS3(requireContext(), logMedia.logMedia, "UserDocuments", new ApiRequest.UploadingListener() {
                    @Override
                    public void result(int status, int objectId) {
                        if (destroyed || isRemoving())
                            return;
                        logMedia.logMedia.status = status;
                        // A failed upload hides the spinner and re-enables the button; the status
                        // stays -1, so the next press of update retries that file.
                        if (status == -1) {
                            progressBar.setVisibility(View.GONE);
                            updateTextView.setAlpha(1f);
                            updateTextView.setClickable(true);
                        } else if (status == 1) {
                            // On success the attachment's value and path both take the bucket URL,
                            // which is what submitUpdate sends to the server.
                            logMedia.value = logMedia.logMedia.path = logMedia.logMedia.s3_bucket_url;
                            logMedia.logMedia.sourceType = SourceType.SERVER;
                            if (hasPendingUploads()) {
                                uploadPendingMedia();
                            } else {
                                submitUpdate();
                            }
                        }
                    }
                });
                break;
            }
        }
    }

    /**
     * With no attachments no list is added and attachmentsRecycler stays null.
     */
    private void buildAttachments() {
        if (studentDetail.attachments == null || studentDetail.attachments.size() == 0)
            return;
        attachAdapter = new StudentDocAttachAdapter(studentDetail.attachments, new StudentDocAttachAdapter.ItemClickListener() {
            @Override
            public void onItemClick(StudentLogMedia studentLogMedia) {
                // The tapped row is remembered so onActivityResult knows which attachment receives
                // the chosen file.
                pendingAttachment = studentLogMedia;
                Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
                intent.setType("*/*");
                intent.addFlags((Intent.FLAG_GRANT_READ_URI_PERMISSION));
                intent.putExtra(Intent.EXTRA_PACKAGE_NAME, requireContext().getPackageName());
                intent.putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes);
                requireActivity().startActivityForResult(intent, 9992);
            }
        });
        attachmentsRecycler = addAttachmentList(fieldsLayout, attachAdapter);
    }

    /**
     * True when any attachment holds media with status -1, meaning picked but not yet uploaded.
     */
    private boolean hasPendingUploads() {
        if (studentDetail.attachments != null) {
            for (StudentLogMedia logMedia : studentDetail.attachments) {
                if (logMedia.logMedia != null && logMedia.logMedia.status == -1) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Returns true, meaning stop, at the first required attachment with no media; it names the
     * field and scrolls the list to that row.
     */
    private boolean validateAttachments() {
        if (studentDetail.attachments != null) {
            for (StudentLogMedia logMedia : studentDetail.attachments) {
                if (logMedia.is_required == 1 && logMedia.logMedia == null) {
                    AppToast.showToastTextOnUiThread(requireContext(), FragmentStudents.getFieldLabel(logMedia.key) + " attachment is required");
                    attachmentsRecycler.smoothScrollToPosition(studentDetail.attachments.indexOf(logMedia));
                    return true;
                }
            }
        }
        return false;
    }

    public void showDatePicker(EditText editText, StudentKeyValue keyValue) {
        // Closing a picker that is still open keeps only one dialog on screen.
        if (datePickerDialog != null && datePickerDialog.isShowing()) {
            datePickerDialog.dismiss();
        }
        Calendar currentCal = Calendar.getInstance(Locale.ENGLISH);
        currentCal.setTimeInMillis(System.currentTimeMillis());
        currentCal.set(currentCal.get(Calendar.YEAR) - 2, Calendar.JANUARY, 1); // initial and latest selectable date: January 1st, two years back
        int years = currentCal.get(Calendar.YEAR);
        datePickerDialog = new DatePickerDialog(getContext(), new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                String monthStr = "";
                // The picker's month is zero-based, so one is added; day and month are padded to
                // two digits, so day 5 of month index 2 becomes "05-03-" followed by the year.
                month = month + 1;
                if (month > 9) {
                    monthStr += month;
                } else {
                    monthStr = "0" + month;
                }
                String dayStr = "";
                if (day > 9) {
                    dayStr += day;
                } else {
                    dayStr = "0" + day;
                }
                keyValue.value = (dayStr + "-" + monthStr + "-" + year);
                editText.setText(keyValue.value);
            }
        }, years, currentCal.get(Calendar.MONTH), currentCal.get(Calendar.DAY_OF_MONTH));
        datePickerDialog.show();
        // The latest selectable date is the same calendar value used to open the picker.
        datePickerDialog.getDatePicker().setMaxDate(currentCal.getTimeInMillis());
    }

    /**
     * Only the preview changes here; the "image" field value is set in onTextEntered.
     */
    @Override
    public void onFilePicked(File file) {
        Glide.with(imageView).load(file).apply(new RequestOptions().centerCrop().circleCrop()).into(imageView);
    }

    /**
     * Shows the image at the given text and stores it in the first "image" field, so it is sent
     * with the next update.
     */
    @Override
    public void onTextEntered(String text) {
        ImageUtils.loadProfileImage(imageView, text);
        for (StudentKeyValue keyValue : studentDetail.keyValues) {
            if (keyValue.key.equals("image")) {
                keyValue.value = text;
                break;
            }
        }
    }

    @Override
    public void setUpdateListener(OnUpdateListerner updateListener) {
        this.updateListener = updateListener;
    }

    @Override
    public void setStudentView(StudentView studentView) {
        this.studentView = studentView;
    }

    /**
     * The option is passed straight to setVisibility, so it must be a View visibility constant.
     */
    @Override
    public void onOptionSelected(int option) {
        uploadingBar.setVisibility(option);
    }

    /**
     * Turns the picked document into a LogMedia and attaches it to the row last tapped, then
     * redraws only that row; when either the media or the pending row is null nothing changes.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Context application = getActivity().getApplication();
        if (data != null && data.getData() != null) {
            LogMedia media = ScopedStorageUtilsKt.getLogMedia(data.getData(), application.getContentResolver());
            // Read permission on the returned URI is granted to the app's own package.
            application.grantUriPermission(application.getPackageName(), data.getData(), Intent.FLAG_GRANT_READ_URI_PERMISSION);
            if (media != null && pendingAttachment != null) {
                pendingAttachment.logMedia = media;
                attachAdapter.notifyItemChanged(studentDetail.attachments.indexOf(pendingAttachment));
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View dialogView = inflater.inflate(R.layout.dialog_update_student_details, container, false);
        uploadingBar = dialogView.findViewById(R.id.uploadingBar);
        editImageView = dialogView.findViewById(R.id.ivEditImage);
        imageView = dialogView.findViewById(R.id.ivImage);
        fieldsLayout = dialogView.findViewById(R.id.llFields);
        progressBar = dialogView.findViewById(R.id.progressBar);
        updateTextView = dialogView.findViewById(R.id.tvUpdate);
        dialogView.findViewById(R.id.ivBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Disabling the back button before dismissing stops repeated taps from dismissing
                // twice.
                view.setClickable(false);
                UpdateDetailDialog.this.dismissAllowingStateLoss();
            }
        });

        editImageView.setOnClickListener(view -> onEditImageClick(view));
        buildFields();
        updateTextView.setOnClickListener(v -> onUpdateClick(v));
        return dialogView;
    }

    /**
     * destroyed is set before super.onDestroyView so callbacks arriving during or after teardown
     * see it.
     */
    @Override
    public void onDestroyView() {
        destroyed = true;
        super.onDestroyView();
    }

    /**
     * Only fields that are both editable and required are checked, and an empty value or "--"
     * fails; the first failure shows a message naming that field and returns false.
     */
    boolean validateRequiredFields() {
        for (StudentKeyValue keyValue : studentDetail.keyValues) {
            if (keyValue.isEdit == 1 && keyValue.isRequired == 1 && (TextUtils.isEmpty(keyValue.value) || "--".equalsIgnoreCase(keyValue.value))) {
                AppToast.showToastTextOnUiThread(getContext(), FragmentStudents.getFieldLabel(keyValue.key) + " is required");
                return false;
            }
        }
        return true;
    }

    /**
     * Receives the edited StudentDetail after the server accepts the update.
     */
    interface OnUpdateListerner {
        void onUpdated(StudentDetail updatedStudentDetail);
    }
}
