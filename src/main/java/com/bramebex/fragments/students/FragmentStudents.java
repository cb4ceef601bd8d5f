/*
 * Shows a swipe-refreshable list of student records, filtered by a class-section specification
 * picked from a bottom sheet and by a search text. Loading is handed to StudentPresenter, which
 * works through the StudentView methods here and reaches the records through getStudentDetails.
 * Tapping a record opens a bottom sheet with its fields, approval status and attachments. Editing
 * or creating a record opens a dialog held in addUpdateDialog. A photo picked from the gallery
 * (request 92) or taken with the camera (request 91) is resized with 400x400 bounds, written as a
 * new JPEG and uploaded, and the returned string is passed to that dialog. onViewAdded must run
 * before any refresh, because it creates the presenter, the views and the adapter.
 */
package com.bramebex.fragments.students;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.util.Patterns;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.afollestad.materialdialogs.MaterialDialog;
import com.bramebex.R;
import com.bramebex.activities.homescreen.HomeScreen;
import com.bramebex.activities.show_images.ShowAttachments;
import com.bramebex.adapters.StudentAdapter;
import com.bramebex.camera.CameraActivity;
import com.bramebex.common.SpecificationInfo;
import com.bramebex.common.StudentInfo;
import com.bramebex.constants.StorageLoaction;
import com.bramebex.customViews.EduTextView;
import com.bramebex.filepicker.FilePickerBuilder;
import com.bramebex.filepicker.utils.ContentUriUtils;
import com.bramebex.font.CustomTypeFace;
import com.bramebex.fragments.BaseHomeFragment;
import com.bramebex.imageresizer.ImageResizer;
import com.bramebex.models.LogMedia;
import com.bramebex.models.Specification;
import com.bramebex.models.StudentDetail;
import com.bramebex.models.StudentKeyValue;
import com.bramebex.models.StudentLogMedia;
import com.bramebex.networkOperations.ApiRequest;
import com.bramebex.preferences.UserInfo;
import com.bramebex.utils.AppCompactUtils;
import com.bramebex.utils.AppToast;
import com.bramebex.utils.ImageUtils;
import com.bramebex.utils.ScopedStorageUtilsKt;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class FragmentStudents extends BaseHomeFragment implements StudentView, SwipeRefreshLayout.OnRefreshListener {

    /**
     * Maps server field keys to the labels shown in the detail sheet. It is public, static and
     * mutable, and keys missing from it are handled by getFieldLabel.
     */
    public static HashMap<String, String> fieldLabels;

    static {
        fieldLabels = new HashMap<>();
        fieldLabels.put("roll_no", "Roll No.");
        fieldLabels.put("first_name", "First Name");
        fieldLabels.put("last_name", "Last Name");
        fieldLabels.put("f_first_name", "Father First Name");
        fieldLabels.put("f_last_name", "Father Last Name");
        fieldLabels.put("m_first_name", "Mother First Name");
        fieldLabels.put("m_last_name", "Mother Last Name");
        fieldLabels.put("mobile_no", "Mobile No.");
        fieldLabels.put("DOB", "DOB");
        fieldLabels.put("contact_address", "Contact Address");
        fieldLabels.put("permanent_address", "Permanent Address");
        fieldLabels.put("registration_number", "Registration No.");
        fieldLabels.put("gender", "Gender");
        fieldLabels.put("application_downloaded", "Application Downloaded");
        fieldLabels.put("aadhar_no", "Aadhar No");
        fieldLabels.put("f_aadhar_no", "F Aadhar No");
        fieldLabels.put("m_aadhar_no", "M Aadhar No");
        fieldLabels.put("m_image", "M Image");
        fieldLabels.put("f_image", "F Image");
        fieldLabels.put("image", "Image");
    }

    /**
     * Leaves the recycler and its divider at their layout visibility unless at least one
     * attachment has a logMedia. The adapter starts empty and gets its items only after filtering,
     * and tapping an item calls openAttachment.
     */
    private void showAttachments(View view, StudentDetail studentDetail) {

        if (studentDetail.attachments != null && studentDetail.attachments.size() > 0) {
            RecyclerView mRecyclerView = view.findViewById(R.id.mRecyclerView);
            mRecyclerView.setLayoutManager(new LinearLayoutManager(view.getContext(), RecyclerView.HORIZONTAL, false));

            AttachedDocumentAdapter mAdapter = new AttachedDocumentAdapter(new ArrayList<StudentLogMedia>(), media -> {
                openAttachment(view, media);
            });
            mRecyclerView.setAdapter(mAdapter);

            // Keeps only attachments that carry a logMedia, because openAttachment needs one to
            // build the viewer list. For example, three attachments with one null logMedia give
            // two items.
            ArrayList<StudentLogMedia> tmp = new ArrayList<>();
            for (StudentLogMedia media : studentDetail.attachments) {
                if (media.logMedia != null) {
                    tmp.add(media);
                }
            }

            if (tmp.size() > 0) {
                mRecyclerView.setVisibility(View.VISIBLE);
                view.findViewById(R.id.aDiv).setVisibility(View.VISIBLE);

                mAdapter.setItems(tmp);
            }
        }

    }

    /**
     * Adds the row only when the remark is non-empty and is not the literal text "null" in any
     * case, so a server value of "null" is treated as absent. The label and the value are both
     * drawn in dark_blue.
     */
    private void addApprovalRemarkRow(LinearLayout llFields, String approvalRemark) {
        if (!TextUtils.isEmpty(approvalRemark) && !approvalRemark.equalsIgnoreCase("null")) {
            View inflate = LayoutInflater.from(llFields.getContext()).inflate(R.layout.student_fields_item_row, llFields, false);

            TextView tvName = inflate.findViewById(R.id.tvName);
            TextView tvValue = inflate.findViewById(R.id.tvValue);
            int color = ContextCompat.getColor(llFields.getContext(), R.color.dark_blue);
            tvName.setTextColor(color);
            tvValue.setTextColor(color);

            tvName.setText(R.string.approval_remark);
            tvValue.setText(approvalRemark);
            llFields.addView(inflate);
        }
    }

    /**
     * The status value is bold, orange for "Pending" in any case ("pending" is orange too) and the
     * present colour for any other text, such as "Approved".
     */
    private void addStatusRow(LinearLayout llFields, String approvalStatus) {
        if (!TextUtils.isEmpty(approvalStatus)) {
            View inflate = LayoutInflater.from(llFields.getContext()).inflate(R.layout.student_fields_item_row, llFields, false);

            TextView tvName = inflate.findViewById(R.id.tvName);
            TextView tvValue = inflate.findViewById(R.id.tvValue);
            tvName.setTextColor(ContextCompat.getColor(llFields.getContext(), R.color.dark_blue));

            tvName.setText(R.string.status);
            tvValue.setTypeface(CustomTypeFace.getInstance(llFields.getContext()).boldTypeface);
            tvValue.setText(approvalStatus);
            tvValue.setTextColor(ContextCompat.getColor(llFields.getContext(), "Pending".equalsIgnoreCase(approvalStatus) ? R.color.orange : R.color.present));
            llFields.addView(inflate);
        }
    }

    /**
     * Request code 91 is the one the camera branch of onActivityResult matches.
     */
    private void launchCamera() {
        startActivityForResult(new Intent(requireContext(), CameraActivity.class), 91);
    }

    /**
     * Falls back to the key with underscores turned into spaces. For example, "roll_no" gives
     * "Roll No." from the map, while an unmapped "blood_group" gives "blood group". A null key
     * misses the map, and key.replace then throws NullPointerException.
     */
    public static String getFieldLabel(String key) {
        String label = fieldLabels.get(key);
        return label == null ? key.replace("_", " ") : label;
    }

    /**
     * Wraps the single logMedia in a list and passes it to ShowAttachments under the "images"
     * extra. ImageUtils.disableTemporarily runs on the tapped view first. Any exception, including
     * a failed activity start, is only printed.
     */
    private static void openAttachment(View view, StudentLogMedia media) {
        try {

            if (media.logMedia == null) {
                return;
            }

            ImageUtils.disableTemporarily(view);

            ArrayList<LogMedia> arrayList = new ArrayList<>();
            arrayList.add(media.logMedia);
            view.getContext().startActivity(new Intent(view.getContext(), ShowAttachments.class).putExtra("images", arrayList));

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Does nothing for a stale or missing index. For example, -1 from indexOf or an index past the
     * end after a refresh is skipped. Otherwise only the changed row is rebound.
     */
    private void replaceStudent(int studentIndex, StudentDetail student) {

        if (students != null && studentIndex > -1 && students.size() > studentIndex) {

            students.set(studentIndex, student);

            adapter.notifyItemChanged(studentIndex);
        }
    }

    /**
     * Closes whichever sheet currently sits in the shared bottomSheet field. The ivBack handler of
     * the detail sheet calls it.
     */
    private void dismissBottomSheet(View view) {
        if (bottomSheet != null && bottomSheet.isShowing()) {
            bottomSheet.dismiss();
        }
    }

    /**
     * Runs 300 ms after dialPhone disables the view, so the view accepts taps again.
     */
    private static void enableClick(View v) {
        v.setClickable(true);
    }

    /**
     * Disables the view for 300 ms so that quick repeated taps do not open the dialer twice.
     * ACTION_DIAL with a "tel:" URI only fills in the dialer and places no call. If starting the
     * activity fails, for example because no app handles it, a toast is shown instead.
     */
    private void dialPhone(StringBuilder sbPhone, View view) {
        view.setClickable(false);

        view.postDelayed(() -> enableClick(view), 300);

        try {

            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + sbPhone.toString()));
            getHomeScreen().startActivity(intent);

        } catch (Exception e) {

            AppToast.showToastStringResOnUiThread(getHomeScreen(), R.string.no_application_found);
        }
    }

    /**
     * Opens the enlarged profile dialog for the image. The extra view argument plays no part.
     */
    private void showProfileImageFor(String imagePath, ImageView imageView, View view) {

        loadImage(imagePath, imageView);

    }

    /**
     * Runs 150 ms after editStudent disables the view, so the view accepts taps again.
     */
    private static void enableClickDelayed(View view) {
        view.setClickable(true);
    }

    /**
     * indexOf looks the student up in the live list. If a refresh has replaced that list, the
     * index is -1, and replaceStudent then ignores the saved update.
     */
    private void editStudent(StudentDetail student, View view) {
        view.setClickable(false); // avoid double click.

        view.postDelayed(() -> enableClickDelayed(view), 150);

        onStudentClicked(student, getStudentDetails().indexOf(student));
    }

    /**
     * Runs when the detail sheet is shown. It clears the background of the sheet's container so
     * that only the sheet layout's own background shows.
     */
    private static void clearDialogBackground(View view, DialogInterface dialogInterface) {
        ((View) view.getParent()).setBackgroundColor(Color.TRANSPARENT);
    }

    /**
     * Reveals or hides the dialog view as a circle. The radius is the diagonal, so a 300x400 view
     * gives 500, enough to cover the view. The centre sits at the horizontal middle of the tapped
     * image and 100 px below its bottom. For example, with x=40 and width=81, the centre x is 40 +
     * 40 = 80, because of integer division.
     */
    private void animateCircularReveal(View profileDialogView, boolean active, ImageView imageView) {
        int finalRadius = (int) Math.hypot(profileDialogView.getWidth(), profileDialogView.getHeight());

        int circularCx = (int) (imageView.getX() + imageView.getWidth() / 2);
        int circularCy = (int) (imageView.getY()) + imageView.getHeight() + 100;

        Animator anim;

        // The view is made visible before the animation starts, so the circle grows from radius 0
        // over 700 ms instead of the view appearing all at once.
        if (active) {
            anim = ViewAnimationUtils.createCircularReveal(profileDialogView, circularCx, circularCy, 0f, finalRadius);

            profileDialogView.setVisibility(View.VISIBLE);

            anim.setDuration(700);

            anim.start();
        } else {

            // Shrinks the circle to 0. Only when the animation ends is the view hidden and
            // profileDialog dismissed, so the dialog stays open while the animation plays.
            anim = ViewAnimationUtils.createCircularReveal(profileDialogView, circularCx, circularCy, finalRadius, 0);

            anim.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);

                    profileDialogView.setVisibility(View.INVISIBLE);

                    if (profileDialog != null && profileDialog.isShowing()) {
                        profileDialog.dismiss();
                    }
                }
            });

            anim.setDuration(700);

            anim.start();

        }
    }

    /**
     * Asks for one image only, with documents disabled. Multi-select is on, so the result comes
     * back as a list under "SELECTED_PHOTOS" and is read at index 0. Request code 92 is matched in
     * onActivityResult.
     */
    private void openFilePicker() {
        FilePickerBuilder.create()
                .setMaxCount(1)
                .setDocsEnabled(false)
                .setFolderMode(false)
                .setShowHidden(false)
                .setMultiSelect(true)
                .setImagesEnabled(true)
                .pickMediaForResult(getActivity(), 92);
    }

    /**
     * Fields
     **/

    private View rootView;
    /**
     * Created in onViewAdded. onRefresh and both destroy callbacks rely on it.
     */
    private StudentPresenter presenter;

    private StudentAdapter adapter;

    private RecyclerView studentList;

    /**
     * The one list shared with the adapter and the presenter. It is cleared before each reload and
     * when the filter changes, so the list object itself stays the same.
     */
    private ArrayList<StudentDetail> students = new ArrayList<>();

    private SwipeRefreshLayout swipeRefresh;
    private LinearLayout emptyView;

    /**
     * Holds the trimmed search text. getAcademicYear returns it, and the search listener compares
     * against it to decide whether to reload.
     */
    private String searchQuery = "";

    private Specification specification;
    /**
     * Raw list of Specification objects from SpecificationInfo. The filter sheet's ArrayAdapter
     * shows it through each item's toString.
     */
    private ArrayList specifications;
    /**
     * Holds the most recently opened edit or create dialog. Photo uploads and request 9992 results
     * are sent to it.
     */
    private BaseAddUpdateStudentDetailsDialog addUpdateDialog;
    private TextView filterText;
    /**
     * Shared by the detail sheet and the filter sheet. Each one refuses to open while the other is
     * showing, so only one sheet is up at a time.
     */
    private BottomSheetDialog bottomSheet;
    /**
     * Index of the last chosen filter row. Choosing the row at this index only closes the sheet
     * and does not reload.
     */
    private int selectedIndex = 0;
    private Dialog profileDialog;

    /**
     * Set in onDestroyView and cleared in onCreateView. The class-section request callback checks
     * it so that it does not touch views after they are gone.
     */
    private boolean destroyed = false;

    /**
     * Shows the current specification as the filter label and makes the label open the filter
     * sheet. It then reloads the list, so specification must already be set.
     */
    private void refreshFilter() {
        filterText.setVisibility(View.VISIBLE);
        filterText.setText(specification.toString());

        filterText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSpecificationFilter();
            }
        });

        onRefresh();
    }

    /**
     * Does nothing if the file is missing or no dialog is open. Home events are disabled until the
     * request returns. View.VISIBLE and then View.GONE are passed to onOptionSelected around the
     * upload. The local file is deleted whether or not the upload succeeded, and on success the
     * message is cast to String and given to the dialog.
     */
    private void uploadPhoto(File imageFile) {
        if (imageFile.exists() && addUpdateDialog != null) {

            getHomeActivity().disableEvents();

            addUpdateDialog.onFilePicked(imageFile);

            addUpdateDialog.onOptionSelected(View.VISIBLE);

            ApiRequest.uploadToS3(mContext, imageFile, new ApiRequest.ApiRequestListener() {
                @Override
                public void result(boolean success, Object message) {
                    getHomeActivity().enableEvents();

                    addUpdateDialog.onOptionSelected(View.GONE);

                    if (imageFile.exists()) {
                        imageFile.delete();
                    }

                    if (success) {
                        addUpdateDialog.onTextEntered((String) message);
                    }
                }
            });

        }
    }

    /**
     * StudentView Implementation
     **/

    @Override
    public HomeScreen getHomeScreen() {
        // Returns the host HomeScreen activity for the presenter and for the dialogs.
        return getHomeActivity();
    }

    @Override
    public View getRootView() {
        return rootView;
    }

    @Override
    public int getClassSectionId() {

        // For role id 5, the class section comes from the student selected in StudentInfo.
        // Otherwise it comes from the chosen specification, or is 0 when none has been chosen yet.
        if (getHomeActivity().userInfo.getRoleId() == 5)
            return StudentInfo.getInstance(getHomeActivity().userInfo).getSelectedStudent().getClass_section_id();

        return specification == null ? 0 : specification.getClass_section_id();
    }

    @Override
    public SwipeRefreshLayout getSwipeRefreshLayout() {
        return swipeRefresh;
    }

    /**
     * Turns the adapter's row actions on or off and rebinds every row. When rows exist and the
     * filter label is visible, the count is appended, giving for example "<specification>,
     * <total>: 25". onRefresh calls this on an empty list, so the label then keeps no count.
     */
    @Override
    public void setUpdatable(boolean setUpdatable) {
        adapter.setShowActions(setUpdatable);
        adapter.notifyDataSetChanged();

        if (specification != null && filterText.getVisibility() == View.VISIBLE && adapter.getItemCount() > 0) {
            filterText.setText(specification.toString() + ", " + getString(R.string.total) + ": " + adapter.getItemCount());
        }
    }

    /**
     * Returns the current search text, which the presenter reads through this method.
     */
    @Override
    public String getAcademicYear() {
        return searchQuery;
    }

    /**
     * Item 0 ("Capture") opens the camera and any other item opens the gallery picker. When a
     * permission check returns false, the matching callback starts the same action later, and only
     * if the permission is granted.
     */
    @Override
    public void onEditRequested() {
        new MaterialDialog.Builder(mContext).title(R.string.select_option)
                .items(new String[]{"Capture", "Gallery"})
                .itemsColor(Color.BLACK)
                .itemsCallback(new MaterialDialog.ListCallback() {
                    @Override
                    public void onSelection(MaterialDialog dialog, View itemView, int
                            which, CharSequence text) {

                        if (which == 0) {
                            if (getHomeScreen().checkCameraPermissions(result -> onCameraPermissionResult(result))) {
                                launchCamera();
                            }
                        } else {
                            if (getHomeScreen().checkReadWritePermissions(result -> onFilePermissionResult(result))) {
                                openFilePicker();
                            }
                        }

                    }

                    private void onCameraPermissionResult(boolean granted) {
                        if (granted) {
                            launchCamera();
                        }
                    }

                    private void onFilePermissionResult(boolean granted) {
                        if (granted) {
                            openFilePicker();
                        }
                    }
                })
                .show();

    }

    /**
     * Returns the live list itself, so anything the caller does to it changes what the adapter
     * shows.
     */
    @Override
    public ArrayList getStudentDetails() {
        return students;
    }

    /**
     * Opens a new UpdateDetailDialog for each tap and passes it a clone of the record. Edits in
     * the dialog therefore do not touch the list until the update listener replaces the row at
     * studentIndex.
     */
    @Override
    public void onStudentClicked(StudentDetail student, int studentIndex) {

        addUpdateDialog = new UpdateDetailDialog();
        addUpdateDialog.setStudentView(this);
        addUpdateDialog.setUpdateListener(updatedStudent -> replaceStudent(studentIndex, updatedStudent));

        Bundle arguments = new Bundle();

        arguments.putParcelable("StudentDetails", student.clone());

        addUpdateDialog.setArguments(arguments);

        addUpdateDialog.show(getActivity().getSupportFragmentManager(), UpdateDetailDialog.class.getName());

    }

    /**
     * Builds the detail sheet from the student's key/value pairs. It returns early while any sheet
     * is open, because both sheets share the bottomSheet field. The edit action is visible only
     * when the adapter's showActions is set.
     */
    @Override
    public void showUpdateDialog(StudentDetail student) {
        if (bottomSheet != null && bottomSheet.isShowing()) {
            return;
        }

        final View sheet = getLayoutInflater().inflate(R.layout.bottomsheet_show_student_info, null);
        final LinearLayout llFields = sheet.findViewById(R.id.llFields);

        sheet.findViewById(R.id.ivBack).setOnClickListener(v -> dismissBottomSheet(v));

        sheet.findViewById(R.id.tvViewMore).setVisibility(View.GONE);
        final TextView tvUpdate = sheet.findViewById(R.id.tvUpdate);
        final TextView tvAppication = sheet.findViewById(R.id.tvAppliation);
        final ImageView ivimage = sheet.findViewById(R.id.ivImage);

        tvUpdate.setVisibility(adapter.showActions ? View.VISIBLE : View.GONE);

        ArrayList<StudentKeyValue> fields = student.keyValues;

        llFields.removeAllViews();

        StringBuilder sbPhone = new StringBuilder();
        StringBuilder sbApplicationDownloaded = new StringBuilder();
        String imagePath = "";

        EduTextView tvFirstName = null;

        // The "id" field is skipped. "image" is kept for the profile picture, and
        // "application_downloaded" is kept for the summary line. Every other pair becomes a row,
        // in the order given.
        for (StudentKeyValue studentField : fields) {

            if (studentField.key.equals("id")) {
                continue;
            }

            if (studentField.key.equals("image")) {
                imagePath = studentField.value;
                continue;
            }

            if (studentField.key.equals("application_downloaded")) {
                sbApplicationDownloaded.append(studentField.value);
                continue;
            }

            View inflate = LayoutInflater.from(llFields.getContext()).inflate(R.layout.student_fields_item_row, llFields, false);

            TextView tvName = inflate.findViewById(R.id.tvName);
            EduTextView tvValue = inflate.findViewById(R.id.tvValue);

            // Appends rather than assigns, so two mobile_no fields would be joined into a single
            // dial string.
            if (studentField.key.equalsIgnoreCase("mobile_no")) {
                sbPhone.append(studentField.value);
            }

            if (studentField.key.equalsIgnoreCase("first_name")) {
                tvFirstName = tvValue;
            }

            tvName.setText(getFieldLabel(studentField.key));
            tvValue.setText(studentField.value);

            // A value longer than 9 characters made only of digits becomes a tappable phone link.
            // For example, "9876543210" (10 digits) is linked, while "12345" or "98-76543210" is
            // not.
            if (studentField.value.length() > 9 && TextUtils.isDigitsOnly(studentField.value)) {
                Linkify.addLinks(tvValue, Patterns.PHONE, "tel:", Linkify.sPhoneNumberMatchFilter, Linkify.sPhoneNumberTransformFilter);
                tvValue.setMovementMethod(LinkMovementMethod.getInstance());
            }

            llFields.addView(inflate);
        }

        // A record with no application_downloaded field shows "No".
        if (sbApplicationDownloaded.length() < 1) {
            sbApplicationDownloaded.append("No");
        }

        tvAppication.setText(TextUtils.concat("App Downloaded : ", sbApplicationDownloaded.toString()));

        // When a first-name row and a mobile number both exist, the first name gets a phone icon
        // and a bold face, and tapping it opens the dialer with that number.
        if (tvFirstName != null && sbPhone.length() > 0) {
            tvFirstName.setTypeface(CustomTypeFace.getInstance(getContext()).boldTypeface);
            tvFirstName.setGravity(Gravity.CENTER_VERTICAL);
            tvFirstName.setCompoundDrawablesWithIntrinsicBounds(null, null, ContextCompat.getDrawable(tvFirstName.getContext(), R.drawable.ic_telephone), null);

            tvFirstName.setOnClickListener(v -> dialPhone(sbPhone, v));
        }

        ImageUtils.loadProfileImage(ivimage, imagePath);

        // Copied into a final local so that the click lambda can capture it, because imagePath is
        // reassigned in the loop.
        final String finalImagePath = imagePath;

        ivimage.setOnClickListener(v -> showProfileImageFor(finalImagePath, ivimage, v));

        tvUpdate.setOnClickListener(v -> editStudent(student, v));

        addApprovalRemarkRow(llFields, student.approval_remark);

        addStatusRow(llFields, student.approval_status);

        showAttachments(sheet, student);

        // A new BottomSheetDialog is made for every call and replaces the shared field that the
        // guards and dismissBottomSheet check.
        bottomSheet = new BottomSheetDialog(mContext);
        bottomSheet.setContentView(sheet);

        bottomSheet.setOnShowListener(dialogInterface -> clearDialogBackground(sheet, dialogInterface));
        bottomSheet.show();
    }

    /**
     * Lists specifications in a bottom sheet. Choosing a different row updates specification and
     * the label, empties the list, rebinds the adapter and reloads. Choosing the same row only
     * closes the sheet.
     */
    public void showSpecificationFilter() {

        if (bottomSheet != null && bottomSheet.isShowing()) {
            return;
        }

        final View sheet = getLayoutInflater().inflate(R.layout.bottomsheet_listview_layout, null);
        ListView listView = sheet.findViewById(R.id.mBottomList);
        ArrayAdapter specificationAdapter = new ArrayAdapter(mContext, R.layout.bottomsheet_list_row, specifications);

        listView.setAdapter(specificationAdapter);

        EduTextView cancel = sheet.findViewById(R.id.cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (bottomSheet != null && bottomSheet.isShowing()) {
                    bottomSheet.dismiss();
                }
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                if (bottomSheet != null && bottomSheet.isShowing()) {
                    bottomSheet.dismiss();
                }

                if (selectedIndex != position) {
                    selectedIndex = position;
                    specification = (Specification) specifications.get(selectedIndex);

                    filterText.setText(specification.toString());

                    students.clear();

                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }

                    onRefresh();
                }
            }
        });

        bottomSheet = new BottomSheetDialog(mContext);
        bottomSheet.setContentView(sheet);
        bottomSheet.show();
    }

    /**
     * Request 92 comes from the gallery picker and request 91 from the camera. Both resize the
     * image, write it as a new timestamped JPEG at quality 100 and call uploadPhoto. Request 9992
     * is forwarded to the open dialog. A result that is not RESULT_OK does nothing.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 92 && resultCode == Activity.RESULT_OK && data != null) {
            try {

                File imageFile;

                // Under scoped storage, the picked image is read as bytes through the content
                // resolver. Otherwise the URI is turned into a file path and resized from that
                // file.
                if (ScopedStorageUtilsKt.isScopedStorage()) {

                    ArrayList<Uri> uriList = data.getParcelableArrayListExtra("SELECTED_PHOTOS");

                    Uri uri = uriList.get(0);

                    Bitmap myBitmap = ImageResizer.resizeBytes(ScopedStorageUtilsKt.readBytes(requireActivity().getContentResolver().openInputStream(uri)), 400, 400);

                    myBitmap = ImageUtils.correctOrientation(uri.toString(), myBitmap);

                    File folderToSaveFile = new File(StorageLoaction.sentDirectory);

                    folderToSaveFile.mkdirs();

                    imageFile = new File(folderToSaveFile, "IMG_" + System.currentTimeMillis() + ".jpg");

                    // If writing fails, the method returns without calling uploadPhoto, so nothing
                    // is uploaded.
                    if (!ImageResizer.writeImage(myBitmap, imageFile, 100)) {
                        return;
                    }

                } else {
                    File originalFile = new File(ContentUriUtils.INSTANCE.getFilePath(getActivity(), (Uri) data.getParcelableArrayListExtra("SELECTED_PHOTOS").get(0)));

                    Bitmap myBitmap = ImageResizer.resizeFile(originalFile, 400, 400);

                    myBitmap = ImageUtils.correctOrientation(originalFile.getAbsolutePath(), myBitmap);

                    File folderToSaveFile = new File(StorageLoaction.sentDirectory);

                    folderToSaveFile.mkdirs();

                    imageFile = new File(folderToSaveFile, "IMG_" + System.currentTimeMillis() + ".jpg");

                    if (!ImageResizer.writeImage(myBitmap, imageFile, 100)) {
                        return;
                    }
                }

                uploadPhoto(imageFile);

            } catch (Exception e) {
                e.printStackTrace();
            }

        } else if (requestCode == 91 && resultCode == Activity.RESULT_OK) {
            // The camera result carries the captured file's path in its data URI. This branch has
            // no try block around it.
            File originalFile = new File(data.getData().getPath());

            Bitmap bitmap = ImageResizer.resizeFile(originalFile, 400, 400);

            bitmap = ImageUtils.correctOrientation(originalFile.getAbsolutePath(), bitmap);

            File folderToSaveFile = new File(StorageLoaction.captureImagesDirectory);

            folderToSaveFile.mkdirs();

            File imageFile = new File(folderToSaveFile, "IMG_" + System.currentTimeMillis() + ".jpg");

            if (!ImageResizer.writeImage(bitmap, imageFile, 100)) {
                return;
            }

            // The upload starts before the original capture is deleted. Only the resized copy is
            // sent, and uploadPhoto deletes it later.
            uploadPhoto(imageFile);

            if (originalFile.exists()) {
                originalFile.delete();
            }

        } else if (requestCode == 9992 && resultCode == Activity.RESULT_OK) {
            addUpdateDialog.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Base Fragment Implementation
     **/

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Clears the flag for a newly created view. If the app is not active, empty_layout is
        // inflated instead of the list layout.
        destroyed = false;
        return inflater.inflate(!UserInfo.getInstance(mContext).isAppActive() ?
                R.layout.empty_layout
                : R.layout.fragment_updates, container, false);
    }

    /**
     * Detaches the presenter when the fragment is destroyed. onDestroyView detaches it earlier
     * too.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        if (presenter != null) {
            presenter.detachView();
        }
    }

    @Override
    public void onDestroyView() {
        // Marks the view as gone for pending callbacks and detaches the presenter.
        super.onDestroyView();

        destroyed = true;

        if (presenter != null) {
            presenter.detachView();
        }
    }

    /**
     * Clears the shared list and disables row actions before asking the presenter to load, so the
     * load starts from an empty list.
     */
    @Override
    public void onRefresh() {

        getStudentDetails().clear();

        setUpdatable(false); // disable update actions before refreshing the list

        presenter.loadStudents();
    }

    /**
     * Order matters: the presenter, setGUI and setAdapter must run before onRefresh or
     * refreshFilter, which use all three. For role id 5 the list loads at once with no filter.
     * Otherwise the cached specifications are used, and class sections are fetched first when none
     * are cached.
     */
    @Override
    public void onViewAdded(View view, Bundle savedInstanceState) {

        rootView = view;
        view.setBackgroundColor(ContextCompat.getColor(mContext, R.color.gray_more_light));

        presenter = new StudentPresenter(this);

        setGUI(view);

        setAdapter();

        UserInfo userInfo = getHomeActivity().userInfo;

        if (userInfo.getRoleId() == 5) {
            filterText.setVisibility(View.GONE);
            onRefresh();
        } else {
            final SpecificationInfo specificationInfo = SpecificationInfo.getInstance("[]");
            specifications = specificationInfo.getSpecifications();

            // With no cached specifications, swipe is enabled and class sections are requested. On
            // success the SpecificationInfo singleton is rebuilt from the response and the filter
            // is applied. On failure swipe is disabled and the message is shown in a snackbar.
            if (specifications.size() < 1) {
                swipeRefresh.setEnabled(true);

                ApiRequest.getClassSections(mContext, userInfo.getSchoolCode(), 1000, new ApiRequest.ApiRequestListener() {
                    @Override
                    public void result(boolean result, Object message) {

                        if (destroyed) {
                            return;
                        }

                        if (result) {
                            SpecificationInfo.clearInstance();
                            SpecificationInfo specificationInfo = SpecificationInfo.getInstance((String) message);
                            specifications = specificationInfo.getSpecifications();
                            specification = specificationInfo.getSelectedSpecification();
                            refreshFilter();
                        } else {
                            swipeRefresh.setEnabled(false);
                            AppToast.showSnackbarMessage(rootView, (String) message);
                        }
                    }
                });

            } else {
                specification = specificationInfo.getSelectedSpecification();
                refreshFilter();
            }

            // Role id 4 also shows the search card.
            if (userInfo.getRoleId() == 4) {
                view.findViewById(R.id.cvSearch).setVisibility(View.VISIBLE);
            }
        }

    }

    /**
     * Binds a new StudentAdapter to the list with a vertical layout manager. It needs setGUI to
     * have found studentList first.
     */
    public void setAdapter() {
        adapter = new StudentAdapter(this);

        studentList.setLayoutManager(new LinearLayoutManager(getHomeScreen()));

        studentList.setAdapter(adapter);
    }

    /**
     * Looks up the views, sets up pull-to-refresh and search, and shows the create button
     * according to the user's role and registration setting.
     */
    public void setGUI(View view) {
        studentList = view.findViewById(R.id.updates);
        swipeRefresh = view.findViewById(R.id.swiperefersh);
        emptyView = view.findViewById(R.id.llEmptyView);

        swipeRefresh.setOnRefreshListener(this);

        ((TextView) view.findViewById(R.id.tvNoRecord)).setText(R.string.student_record_not_found);

        filterText = view.findViewById(R.id.tvFilter);

        final EditText searchField = view.findViewById(R.id.edtSearch);

        searchField.setHint(R.string.search_by_student_name);
        searchField.setCompoundDrawablesWithIntrinsicBounds(null, null, ContextCompat.getDrawable(mContext, R.drawable.ic_search), null);
        filterText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.filter_icon, 0);

        searchField.addTextChangedListener(new AppCompactUtils.TextChangeListener() {
            @Override
            public void afterTextChanged(Editable s) {

                // Reloads only when the trimmed text changed and no refresh is running. For
                // example, "Ann " after "Ann" does not reload, and text typed during a refresh is
                // picked up only by a later edit.
                if (!searchQuery.equalsIgnoreCase(searchField.getText().toString().trim()) && !swipeRefresh.isRefreshing()) {

                    searchQuery = searchField.getText().toString().trim();

                    onRefresh();
                }
            }
        });

        ImageView createView = view.findViewById(R.id.ivCreate);

        final UserInfo instance = UserInfo.getInstance(requireContext());

        // Hidden for role id 5, and also when the student registration setting is anything other
        // than 1.
        createView.setVisibility(instance.getRoleId() == 5
                || instance.getStudentRegistration() != 1 ? View.GONE : View.VISIBLE);

        createView.setOnClickListener((views) -> {
            AppCompactUtils.disableWithFade(views);

            addUpdateDialog = new CreateStudentAccountDialog();

            addUpdateDialog.setStudentView(this);

            // A created account is listed once the list is loaded again.
            addUpdateDialog.setRequestListener((created, message) -> onRefresh());

            Bundle arguments = new Bundle();

            addUpdateDialog.setArguments(arguments);

            addUpdateDialog.show(getActivity().getSupportFragmentManager(), CreateStudentAccountDialog.class.getName());

        });


    }

    /**
     * Shows or hides the empty-list view, as the presenter requests.
     */
    @Override
    public void setNoRecordVisibility(int visibility) {
        emptyView.setVisibility(visibility);
    }

    /**
     * Dismisses any earlier profile dialog and builds a new one. Its minimum width is 75% of the
     * screen, so 1080 px gives 810. The picture frame is a size_240 square whose bottom margin
     * equals its top margin.
     */
    @Override
    public void loadImage(String imagePath, ImageView clickedImageView) {
        if (profileDialog != null && profileDialog.isShowing()) {
            profileDialog.dismiss();
        }

        final View dialogView = View.inflate(mContext, R.layout.dialog_change_profile_image, null);
        dialogView.setMinimumWidth((int) (getResources().getDisplayMetrics().widthPixels * 0.75));
        profileDialog = new Dialog(mContext);
        profileDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        profileDialog.setContentView(dialogView);
        profileDialog.setCanceledOnTouchOutside(false);

        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) profileDialog.findViewById(R.id.flProfile).getLayoutParams();

        lp.bottomMargin = lp.topMargin;
        lp.width = lp.height = getResources().getDimensionPixelSize(R.dimen.size_240);

        ImageUtils.loadCircleImage((ImageView) profileDialog.findViewById(R.id.profilePic), imagePath, lp.width);

        profileDialog.findViewById(R.id.tvUserName).setVisibility(View.GONE);
        profileDialog.findViewById(R.id.ivEditImage).setVisibility(View.GONE);

        // The dialog grows from the tapped image once it is shown.
        profileDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                animateCircularReveal(dialogView, true, clickedImageView);
            }
        });

        // Back is consumed and runs the closing animation, which dismisses the dialog when it
        // ends. Other keys are passed on.
        profileDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    animateCircularReveal(dialogView, false, clickedImageView);
                    return true;
                }
                return false;
            }
        });

        // Dims and disables the close button so a second tap cannot start another closing
        // animation. The dialog itself is dismissed when the animation ends.
        profileDialog.findViewById(R.id.ivClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.setAlpha(0.5f);
                v.setClickable(false);

                animateCircularReveal(dialogView, false, clickedImageView);
            }
        });

        // The window background is made transparent so that the revealed dialog view is the only
        // thing drawn.
        profileDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        profileDialog.show();
    }
}
