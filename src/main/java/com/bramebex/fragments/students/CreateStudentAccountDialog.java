/*
 * Dialog that builds a student sign-up form from fields fetched from the server, collects document
 * attachments, and creates the account. When the sheet expands it requests the registration
 * fields. The reply is split into input fields, rendered as EditTexts, and attachment slots, shown
 * in a list whose tapped slot is filled from the document picker's result. On submit, required
 * attachments and fields are checked, pending uploads run one at a time, and the account is
 * created only when none remain. Network and upload callbacks do nothing once viewDestroyed is set
 * or the fragment is being removed.
 */
package com.bramebex.fragments.students;

import android.app.DatePickerDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bramebex.R;
import com.bramebex.constants.SourceType;
import com.bramebex.dialog.SelectDropdownOptionsDialog;
import com.bramebex.font.CustomTypeFace;
import com.bramebex.models.KeyValue;
import com.bramebex.models.LogMedia;
import com.bramebex.models.StudentKeyValue;
import com.bramebex.models.StudentLogMedia;
import com.bramebex.networkOperations.ApiRequest;
import com.bramebex.utils.AppCompactUtils;
import com.bramebex.utils.AppToast;
import com.bramebex.utils.ImageUtils;
import com.bramebex.utils.ScopedStorageUtilsKt;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class CreateStudentAccountDialog extends BaseAddUpdateStudentDetailsDialog {

    private ImageView photoImage;
    private ApiRequest.ApiRequestListener requestListener;
    private LinearLayout fieldsLayout;
    private TextView updateText;
    private ProgressBar progressBar;
    private ImageView editImageView;
    private DatePickerDialog datePickerDialog;
    /**
     * Starts true and changes only when the first_name field's text is edited; an emptied first
     * name blocks submit before the other required fields are checked.
     */
    private boolean firstNameValid = true;
    private ProgressBar loader;
    private final ArrayList<StudentKeyValue> fields = new ArrayList<>();
    /**
     * Package-visible so StudentAttachmentClickListener can pass it as the picker's allowed MIME
     * types.
     */
    String[] mimeTypes = {"application/pdf",
            "text/plain",
            "application/rtf",
            "application/vnd.ms-powerpoint",
            "application/vnd.openxmlformats-officedocument.presentationml.presentation",
            "application/vnd.openxmlformats-officedocument.wordprocessingml.document",
            "application/msword",
            "application/vnd.ms-excel",
            "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet",
            "image/*"};
    private StudentView studentView;
    private ProgressBar uploadingBar;
    /**
     * Attachment slots taken from the registration fields. This same list object is handed to
     * StudentDocAttachAdapter, so picking or deleting a file on either side is seen by both.
     */
    private final ArrayList<StudentLogMedia> attachments = new ArrayList<>();
    private StudentDocAttachAdapter docAttachAdapter;
    private RecyclerView attachmentsRecyclerView;
    /**
     * Set in onDestroyView; network and upload callbacks check it so they don't touch views after
     * the view is gone.
     */
    private boolean viewDestroyed = false;
    /**
     * Slot the user last tapped, set by StudentAttachmentClickListener and filled in
     * onActivityResult.
     */
    StudentLogMedia selectedMedia;


    /**
     * True if any attached file still has status -1, the state startAttachmentUploads picks up for
     * upload or retry; slots with no file don't count.
     */
    private boolean hasFailedUpload() {

        for (StudentLogMedia studentLogMedia :
                attachments) {

            if (studentLogMedia.logMedia != null && studentLogMedia.logMedia.status == -1) {

                return true;
            }
        }

        return false;
    }

    /**
     * Returns true when a problem was found, the opposite sense to validateRequiredFields. The
     * first required slot with no file gets a toast and is scrolled into view, and the caller
     * stops there.
     */
    private boolean validateRequiredAttachments() {

        for (StudentLogMedia attachment :
                attachments) {

            if (attachment.is_required == 1 && attachment.logMedia == null) {

                AppToast.showToastTextOnUiThread(requireContext(), FragmentStudents.getFieldLabel(attachment.key) + " attachment is required");
                attachmentsRecyclerView.smoothScrollToPosition(attachments.indexOf(attachment));
                return true;
            }
        }

        return false;
    }

    /**
     * Callback for the create-account request; b tells whether a response arrived and o is its raw
     * body. The button and spinner are restored first, so a failed attempt can be retried.
     */
    private void handleCreateResponse(boolean b, Object o) {

        if (viewDestroyed || isRemoving())
            return;

        progressBar.setVisibility(View.GONE);
        updateText.setAlpha(1.0f);
        updateText.setClickable(true);

        if (b) {

            try {
                JSONObject jsonObject = new JSONObject(o.toString());

                // The server's own message is shown both on success and when the request is
                // rejected.
                if (jsonObject.getBoolean("success")) {

                    AppToast.showToastTextOnUiThread(requireContext(), jsonObject.getString("message"));
                    // The dialog is dismissed before the caller is notified, and the caller hears
                    // only of success, with a null payload.
                    dismiss();

                    requestListener.result(true, null);

                } else
                    AppToast.showToastTextOnUiThread(requireContext(), jsonObject.getString("message"));

            } catch (JSONException e) {
                // A body that isn't valid JSON or lacks success or message leaves the dialog open
                // with no toast.
                e.printStackTrace();
            }
        } else
            AppToast.showToastStringResOnUiThread(requireContext(), R.string.internet_error);
    }

    private void onBackClicked(View v) {
        // Blocks a second tap while the dismissal is pending.
        v.setClickable(false);
        dismissAllowingStateLoss();
    }

    private static void enableView(View v) {

        v.setAlpha(1f);
        v.setClickable(true);
    }

    private void onPhotoClicked(View v) {

        // Dims and disables the edit icon for 150 ms to swallow repeated taps, then hands the edit
        // to studentView.
        v.setAlpha(0.5f);
        v.setClickable(false);
        v.postDelayed(() -> enableView(v), 150);
        studentView.onEditRequested();
    }

    private void onCreateAccountClicked(View v) {

        // Attachments are checked first, then the first name, then the other required fields; the
        // first failure shows its toast and aborts.
        if (validateRequiredAttachments())
            return;

        if (firstNameValid) {

            if (validateRequiredFields()) {

                v.setAlpha(0.5f);
                v.setClickable(false);
                progressBar.setVisibility(View.VISIBLE);

                // Any file still at status -1 must reach storage before submitting;
                // startAttachmentUploads calls submitAccount itself once the last upload succeeds.
                if (hasFailedUpload())
                    startAttachmentUploads();
                else
                    submitAccount();
            }
        } else
            AppToast.showToastStringResOnUiThread(getContext(), R.string.first_name_is_required);
    }

    /**
     * Result of the registration-fields request, with o as the field list. Both lists are cleared
     * first so a repeated load after the sheet expands again doesn't duplicate entries.
     */
    private void onRegistrationFieldsLoaded(boolean b, Object o) {

        if (viewDestroyed || isRemoving())
            return;

        if (b) {
            fields.clear();
            attachments.clear();
            // Fields of type 6 are the documents to attach, listed below the other fields.
            for (StudentKeyValue field : (ArrayList<StudentKeyValue>) o) {
                if (field.type == 6) {
                    // Each slot starts with an empty value and no file; only its required flag is
                    // copied from the field.
                    attachments.add(new StudentLogMedia(field.key, "", field.isRequired));
                } else {
                    fields.add(field);
                }
            }
            buildFields();
            if (!attachments.isEmpty()) {
                StudentAttachmentClickListener clickListener = new StudentAttachmentClickListener();
                clickListener.dialog = this;
                docAttachAdapter = new StudentDocAttachAdapter(attachments, clickListener);
                // Added to fieldsLayout after buildFields has filled it, so the attachment list
                // sits below the inputs.
                attachmentsRecyclerView = addAttachmentList(fieldsLayout, docAttachAdapter);
            }
            loader.setVisibility(View.GONE);
        }
    }

    private void onImageFieldClicked(StudentKeyValue keyValue, View v) {

        studentView.loadImage(keyValue.value, photoImage);
    }

    private void onFieldClicked(StudentKeyValue keyValue, EditText text, View v) {

        // Only type 2 opens the dropdown and type 3 the date picker; other types do nothing on
        // click.
        switch (keyValue.type) {
            case 2:
                showDropdownDialog(text, keyValue);
                break;

            case 3:
                showDatePicker(text, keyValue);
                break;
        }

    }

    private static void applySelectedValue(StudentKeyValue key, EditText text, KeyValue keyValue) {

        key.value = keyValue.value;
        key.selectedKeyValue = keyValue;
        text.setText(key.value);
    }

    private void buildFields() {
        // Rebuilds from scratch, dropping any inputs from an earlier load.
        fieldsLayout.removeAllViews();
        int margin = getResources().getDimensionPixelSize(R.dimen.size_10);


        for (final StudentKeyValue key : fields) {

            // These keys get no input, but they stay in fields, so validateRequiredFields still
            // checks them and submitAccount still sends them.
            if (key.key.equals("id") || key.key.equalsIgnoreCase("class_section") || key.key.equalsIgnoreCase("application_downloaded"))
                continue;

            // type 5 is the profile image field
            if (key.key.equals("image") || key.type == 5) {

                // The image field gets no input; it drives the header photo, and the edit icon
                // shows only when the field is editable.
                ImageUtils.loadProfileImage(photoImage, key.value);
                photoImage.setOnClickListener(v -> onImageFieldClicked(key, v));
                editImageView.setVisibility(key.isEdit == 1 ? View.VISIBLE : View.GONE);
            } else {
                final EditText editText = new EditText(requireContext());
                editText.setBackgroundResource(R.drawable.login_edittext_bg);
                editText.setTextColor(Color.BLACK);
                editText.setSingleLine(true);
                editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(key.length)});
                editText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.size_13_dot_33));
                editText.setHintTextColor(Color.LTGRAY);
                // A labelled field gets " (Optional)" appended unless it is required; an
                // unlabelled one falls back to the key's display label with no such suffix.
                editText.setHint(TextUtils.isEmpty(key.label) ? FragmentStudents.getFieldLabel(key.key) : (key.label + (key.isRequired == 1 ? "" : " (Optional)")));
                editText.setInputType(key.key.equals("mobile_no") ? InputType.TYPE_CLASS_NUMBER : InputType.TYPE_CLASS_TEXT);
                editText.setPadding(margin, margin, margin, margin);
                // types 2, 3 and 4 are picked from a selector instead of typed
                editText.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                        key.type == 2 || key.type == 3 || key.type == 4 ? R.drawable.drop_down_icon : 0, 0);

                // "--" is treated as no value, leaving the box empty so the hint shows.
                if (!key.value.equalsIgnoreCase("--"))
                    editText.setText(key.value);

                // Non-editable fields show their value but can't take focus or typed input.
                if (key.isEdit == 0) {
                    editText.setFocusableInTouchMode(false);
                    editText.setKeyListener(null);

                } else {

                    if (key.type == 2 || key.type == 3 || key.type == 4) {
                        editText.setFocusableInTouchMode(false);
                        editText.setKeyListener(null);
                        editText.setOnClickListener(v -> onFieldClicked(key, editText, v));
                    } else {

                        // Typed fields write back to their StudentKeyValue on every change, so
                        // fields always holds what will be submitted.
                        editText.addTextChangedListener(new AppCompactUtils.TextChangeListener() {

                            @Override
                            public void afterTextChanged(Editable s) {

                                key.value = editText.getText().toString();

                                if (key.key.equalsIgnoreCase("first_name"))
                                    firstNameValid = !TextUtils.isEmpty(key.value);
                            }
                        });
                    }
                }

                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                params.setMargins(0, 0, 0, margin);
                fieldsLayout.addView(editText, params);

            }
        }
    }

    /**
     * The chosen option comes back through applySelectedValue, which sets both the field's value
     * and the box's text.
     */
    private void showDropdownDialog(EditText editText, StudentKeyValue key) {

        SelectDropdownOptionsDialog selectDropdownOptionsDialog = new SelectDropdownOptionsDialog();
        selectDropdownOptionsDialog.setSelectedKeyValue(key);
        selectDropdownOptionsDialog.setOnItemSelectionListener(keyValue -> applySelectedValue(key, editText, keyValue));
        selectDropdownOptionsDialog.show(requireActivity().getSupportFragmentManager(), SelectDropdownOptionsDialog.class.getSimpleName());
    }

    /**
     * Starts at most one upload per call: it marks the first status -1 entry as 0 so it isn't
     * picked again, starts it, and breaks. On success the callback calls this again for the next
     * one, or submits when none remain. With two pending files, the first succeeds, the second
     * starts, and submitAccount runs after it succeeds.
     */
    private void startAttachmentUploads() {

        for (final StudentLogMedia attachment :
                attachments) {

            if (attachment.logMedia != null && attachment.logMedia.status == -1) {

                attachment.logMedia.status = 0;
                ApiRequest.uploadMediaToS3(requireContext(), attachment.logMedia, "UserDocuments", new ApiRequest.UploadingListener() {

                    @Override
                    public void result(int status, int progress) {
                        if (viewDestroyed || isRemoving())
                            return;

                        attachment.logMedia.status = status;
                        // A failed upload stops the chain and re-enables the button; the entry is
                        // back at -1, so the next tap on create retries it.
                        if (status == -1) {
                            progressBar.setVisibility(View.GONE);
                            updateText.setAlpha(1.0f);
                            updateText.setClickable(true);
                        } else if (status == 1) {

                            // After upload the slot's value becomes the storage URL, and the media
                            // counts as server-side from then on, which the adapter checks when
                            // binding.
                            attachment.logMedia.path = attachment.logMedia.s3_bucket_url;
                            attachment.value = attachment.logMedia.path;
                            attachment.logMedia.sourceType = SourceType.SERVER;

                            if (hasFailedUpload())
                                startAttachmentUploads();
                            else
                                submitAccount();
                        }

                    }
                });

                break;
            }
        }
    }

    private void submitAccount() {

        ApiRequest.createStudentAccount(getActivity(), fields, attachments,
                this::handleCreateResponse);
    }

    private void bindViews(View v) {

        uploadingBar = v.findViewById(R.id.uploadingBar);
        loader = v.findViewById(R.id.mLoader);
        editImageView = v.findViewById(R.id.ivEditImage);
        photoImage = v.findViewById(R.id.ivImage);
        // The photo stays hidden and the edit icon gone until the fields load.
        photoImage.setVisibility(View.INVISIBLE);
        editImageView.setVisibility(View.GONE);
        fieldsLayout = v.findViewById(R.id.llFields);
        progressBar = v.findViewById(R.id.progressBar);
        TextView title = v.findViewById(R.id.tvHeader);
        title.setVisibility(View.VISIBLE);
        title.setText(R.string.create_student_account);
        title.setTypeface(CustomTypeFace.getInstance(requireContext()).boldTypeface);
        title.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.size_18));
        updateText = v.findViewById(R.id.tvUpdate);
        updateText.setText(R.string.create_account);

        ImageView back = v.findViewById(R.id.ivBack);
        back.setImageResource(R.drawable.ic_arrow_back);
        back.setOnClickListener(this::onBackClicked);
        editImageView.setOnClickListener(this::onPhotoClicked);
        updateText.setOnClickListener(this::onCreateAccountClicked);
    }

    /**
     * Opens a fresh date picker for a date-type field, closing any one already showing, and writes
     * the choice as day-month-year into both the field and the box.
     */
    public void showDatePicker(EditText salaryDateEditText, StudentKeyValue key) {
        if (datePickerDialog != null && datePickerDialog.isShowing())
            datePickerDialog.dismiss();

        // starts on January 1st two years back, which is also the latest selectable date
        Calendar mcurrentDate = Calendar.getInstance(Locale.ENGLISH);
        mcurrentDate.setTimeInMillis(System.currentTimeMillis());
        // Month index 0 is January, so the picker opens on 1 January two years before the current
        // year, and setMaxDate below makes that the latest date allowed.
        mcurrentDate.set(mcurrentDate.get(Calendar.YEAR) - 2, 0, 1);
        int mYear = mcurrentDate.get(Calendar.YEAR);

        datePickerDialog = new DatePickerDialog(getContext(), new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker datePicker, int year, int monthOfYear, int dayOfMonth) {

                String month;
                // DatePicker months are 0-based, and both parts are zero-padded, so dayOfMonth 5
                // with monthOfYear 2 gives "05-03-" followed by the year.
                monthOfYear += 1;
                if (monthOfYear > 9) {
                    month = monthOfYear + "";
                } else {
                    month = "0" + monthOfYear;
                }

                String day;
                if (dayOfMonth > 9) {
                    day = dayOfMonth + "";
                } else {
                    day = "0" + dayOfMonth;
                }

                key.value = day + "-" + month + "-" + year;
                salaryDateEditText.setText(key.value);
            }
        }, mYear, mcurrentDate.get(Calendar.MONTH), mcurrentDate.get(Calendar.DATE));

        datePickerDialog.show();
        // The limit is set after show(), on the picker the dialog created, and uses the same
        // start-date millis.
        datePickerDialog.getDatePicker().setMaxDate(mcurrentDate.getTimeInMillis());

    }

    /**
     * Each expansion refetches the fields and shows the loader until they arrive.
     */
    @Override
    public void onSheetExpanded() {

        loader.setVisibility(View.VISIBLE);
        ApiRequest.getUserRegistrationFields(requireActivity(), this::onRegistrationFieldsLoaded);
    }

    @Override
    public void setRequestListener(ApiRequest.ApiRequestListener listener) {

        requestListener = listener;
    }

    /**
     * Shows a locally picked photo centre-cropped into a circle.
     */
    @Override
    public void onFilePicked(File file) {

        Glide.with(photoImage).load(file).apply(new RequestOptions().centerCrop().circleCrop()).into(photoImage);
    }

    @Override
    public void onTextEntered(String value) {

        ImageUtils.loadProfileImage(photoImage, value);
    }

    @Override
    public void setStudentView(StudentView studentView) {

        this.studentView = studentView;
    }

    @Override
    public void onOptionSelected(int visibility) {

        uploadingBar.setVisibility(visibility);
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        Context context = getActivity().getApplication();
        // The result is used only if it carries a URI that the storage helper turns into a
        // LogMedia and a slot was selected; that slot's row is then rebound to show the file.
        if (data != null && data.getData() != null) {
            ContentResolver contentResolver = context.getContentResolver();
            final LogMedia logMedia = ScopedStorageUtilsKt.getLogMedia(data.getData(), contentResolver);
            context.grantUriPermission(context.getPackageName(), data.getData(), Intent.FLAG_GRANT_READ_URI_PERMISSION);
            if (logMedia != null) {

                if (selectedMedia != null) {

                    selectedMedia.logMedia = logMedia;
                    docAttachAdapter.notifyItemChanged(attachments.indexOf(selectedMedia));
                }

            }
        }

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.dialog_update_student_details, container, false);
        bindViews(v);
        return v;
    }

    @Override
    public void onDestroyView() {

        // Set before super so any callback arriving during teardown already sees it.
        viewDestroyed = true;
        super.onDestroyView();
    }

    /**
     * Returns false at the first editable, required field left empty, naming its label in a toast;
     * fields that aren't editable are never checked.
     */
    boolean validateRequiredFields() {

        for (StudentKeyValue key :
                fields) {

            if (key.isEdit == 1 && key.isRequired == 1 && TextUtils.isEmpty(key.value)) {

                AppToast.showToastTextOnUiThread(getContext(), key.label + " is required");
                return false;
            }
        }

        return true;
    }
}
