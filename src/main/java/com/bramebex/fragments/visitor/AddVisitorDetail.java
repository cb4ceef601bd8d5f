/*
 * Runs the screen for adding a new visitor record or editing an existing one. The user fills in
 * the visitor's details, picks who is being visited (a student, a staff member or an official),
 * chooses a class section and a person from lists the presenter loads, and takes a visitor photo
 * and an optional document photo with the camera. onCreate builds the views, restores the capture
 * file paths, loads class sections and, when a "VISITOR" extra is present, fills the form for
 * editing. On save the form is validated, the photo and then the document are uploaded to S3, and
 * the returned values go to presenter.saveVisitor. The selections are held in view tags and
 * selectedUserId, and the captured images in photoFile and documentFile.
 */
package com.bramebex.fragments.visitor;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;

import androidx.appcompat.widget.PopupMenu;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;

import com.bramebex.R;
import com.bramebex.activities.BaseActivity;
import com.bramebex.constants.StorageLoaction;
import com.bramebex.customViews.EduEditText;
import com.bramebex.customViews.EduTextView;
import com.bramebex.imageresizer.ImageResizer;
import com.bramebex.models.Specification;
import com.bramebex.models.User;
import com.bramebex.models.Visitor;
import com.bramebex.networkOperations.ApiRequest;
import com.bramebex.networkOperations.Connectivity;
import com.bramebex.utils.AppToast;
import com.bramebex.utils.ImageUtils;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.io.File;
import java.util.ArrayList;

/**
 * Implements AddVisitorDetailView, so the presenter's results arrive through
 * setProgressVisibility, setClassSections, setUserList and onSaveSuccess. One click handler serves
 * all six tappable text views.
 */
public class AddVisitorDetail extends BaseActivity implements AddVisitorDetailView, View.OnClickListener {
    private ProgressBar progressLoading, progressUploading;
    private LinearLayout fieldsLayout;
    private EduEditText nameField, mobileField, addressField, purposeField, contactPersonField, cardIdField;
    private EduTextView contactToView, classSectionView, studentStaffView, takePhotoView, documentView, saveView;
    /**
     * Each field first holds the raw camera output path, and after a successful resize it holds
     * the resized copy. The paths are kept in the saved state, so they survive the activity being
     * recreated while the camera app is in front.
     */
    private File photoFile, documentFile;
    /**
     * One popup is shared by the contact-type menu and the person list, and any open popup is
     * dismissed before a new one is built.
     */
    private PopupMenu popupMenu;
    private BottomSheetDialog bottomSheet;
    private AddVisitorDetailPresenter presenter;
    /**
     * A non-null value means edit mode: the save button reads "update", a photo is not required,
     * and the stored photo and documents are reused when no new capture exists.
     */
    private Visitor visitor;
    /**
     * Holds the id of the chosen student or staff user, and 0 means no one is chosen. It is sent
     * to the presenter separately from the studentStaffView tag.
     */
    private int selectedUserId = 0;
    private Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_visitor);
        presenter = new AddVisitorDetailPresenter(this);
        setGUI();
        // The paths must be restored before any camera result is handled, because onActivityResult
        // reads photoFile and documentFile to find the captured image.
        if (savedInstanceState != null) {
            String path = savedInstanceState.getString("PHOTO_FILE");
            if (path != null) photoFile = new File(path);
            path = savedInstanceState.getString("DOCUMENT_FILE");
            if (path != null) documentFile = new File(path);
        }

        // Loads the class sections at startup with the flag false, while a tap on the
        // class-section view passes true.
        if (Connectivity.isConnected(mContext))
            presenter.loadClassSections(false);
        else AppToast.showToastStringResOnUiThread(mContext, R.string.internet);

        // Prefilling runs after setGUI, because populateFields writes into the views and tags that
        // setGUI sets up.
        if (getIntent().hasExtra("VISITOR")) {
            visitor = (Visitor) getIntent().getSerializableExtra("VISITOR");
            populateFields();
        }
    }

    @Override
    protected void onDestroy() {
        // Detaches the presenter before the activity is torn down.
        presenter.detach();
        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only non-null paths are stored, so onCreate gets null for a missing key and leaves that
        // file unset.
        if (photoFile != null) outState.putString("PHOTO_FILE", photoFile.getAbsolutePath());
        if (documentFile != null) outState.putString("DOCUMENT_FILE", documentFile.getAbsolutePath());
    }

    public void setGUI() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setElevation(sizes.scaleWidth(20));
        toolbar.setTitle(R.string.add_visitor);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        progressLoading = (ProgressBar) findViewById(R.id.loading);
        progressUploading = (ProgressBar) findViewById(R.id.pbUploading);

        fieldsLayout = (LinearLayout) findViewById(R.id.llFields);
        nameField = (EduEditText) findViewById(R.id.name);
        mobileField = (EduEditText) findViewById(R.id.mobile);
        addressField = (EduEditText) findViewById(R.id.address);
        purposeField = (EduEditText) findViewById(R.id.purpose);
        contactPersonField = (EduEditText) findViewById(R.id.contactPerson);
        cardIdField = (EduEditText) findViewById(R.id.cardId);
        contactToView = (EduTextView) findViewById(R.id.tvContactTo);
        classSectionView = (EduTextView) findViewById(R.id.tvClassSection);
        studentStaffView = (EduTextView) findViewById(R.id.tvStudentStaff);
        takePhotoView = (EduTextView) findViewById(R.id.tvTakePhoto);
        documentView = (EduTextView) findViewById(R.id.tvDocument);
        saveView = (EduTextView) findViewById(R.id.tvSave);

        // The tags start at 0 so that the Integer casts at submit never unbox null. contactToView
        // holds 6 for student, 16 for staff and -16 for official; classSectionView holds a class
        // id; studentStaffView holds a user id.
        contactToView.setTag(0);
        studentStaffView.setTag(0);
        classSectionView.setTag(0);

        contactToView.setOnClickListener(this);
        classSectionView.setOnClickListener(this);
        studentStaffView.setOnClickListener(this);
        takePhotoView.setOnClickListener(this);
        documentView.setOnClickListener(this);
        saveView.setOnClickListener(this);
    }

    /**
     * Fills the form from the visitor passed in the intent. The role and class ids go back into
     * the same tags the pickers would set.
     */
    private void populateFields() {
        selectedUserId = visitor.to_user_id;
        classSectionView.setTag(visitor.class_section_id);
        studentStaffView.setTag(visitor.to_user_id);

        nameField.setText(visitor.name);
        mobileField.setText(visitor.mobile_no);
        addressField.setText(visitor.address);
        contactPersonField.setText(visitor.contact_person);
        // Shows the stored contact person as the chosen person, so the "select a person" check on
        // save passes without picking again.
        studentStaffView.setText(visitor.contact_person);
        // A role id of 6 maps to Student and 16 to Staff. Any other id is treated as Official,
        // which hides the class and person pickers and shows the free-text contact person field.
        if (visitor.to_role_id == 6) {
            contactToView.setTag(6);
            contactToView.setText(R.string.student);
        } else if (visitor.to_role_id == 16) {
            contactToView.setTag(16);
            contactToView.setText(R.string.staff);
        } else {
            contactToView.setTag(-16);
            classSectionView.setVisibility(View.GONE);
            studentStaffView.setVisibility(View.GONE);
            contactToView.setText(R.string.official);
            contactPersonField.setVisibility(View.VISIBLE);
        }
        classSectionView.setText(visitor.class_section);
        cardIdField.setText(visitor.card_id);
        purposeField.setText(visitor.purpose);
        // Only the stored photo and document values are shown here, and photoFile stays null. That
        // null is what makes save reuse visitor.photo instead of uploading a new one.
        takePhotoView.setText(visitor.photo);
        documentView.setText(visitor.documents);
        saveView.setText(R.string.update);
        toolbar.setTitle("Update Visitor Details");
    }

    /**
     * After 5 seconds the error shown on the field is cleared and focus is moved back to it.
     */
    private void clearEditFieldErrorDelayed(final EduEditText editText) {
        editText.postDelayed(new Runnable() {
            @Override
            public void run() {
                editText.setError(null);
                editText.requestFocus();
            }
        }, 5000);
    }

    /**
     * Same 5 second delay as for edit fields, but it clears only the error, since these text views
     * act as pickers and do not take focus.
     */
    private void clearTextViewErrorDelayed(final EduTextView view) {
        view.postDelayed(new Runnable() {
            @Override
            public void run() {
                view.setError(null);
            }
        }, 5000);
    }

    @Override
    public BaseActivity getBaseActivity() {
        return this;
    }

    /**
     * Used while lists are loading. It dims the whole form to half opacity and shows the loading
     * spinner.
     */
    @Override
    public void setProgressVisibility(int visibility) {
        if (visibility == View.VISIBLE) {
            fieldsLayout.setAlpha(.5f);
            progressLoading.setVisibility(View.VISIBLE);
        } else {
            fieldsLayout.setAlpha(1);
            progressLoading.setVisibility(View.GONE);
        }
    }

    /**
     * Used during upload and save. It also dims the save button, and it shows a separate upload
     * spinner.
     */
    @Override
    public void setSubmitProgressVisibility(int visibility) {
        if (visibility == View.VISIBLE) {
            saveView.setAlpha(.8f);
            fieldsLayout.setAlpha(.5f);
            progressUploading.setVisibility(View.VISIBLE);
        } else {
            saveView.setAlpha(1);
            fieldsLayout.setAlpha(1);
            progressUploading.setVisibility(View.GONE);
        }
    }

    @Override
    public void takePictureIntent(boolean takePhoto, boolean isDocumentFile) {
        Intent pictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Nothing happens when no app can handle image capture, so neither file field changes.
        if (pictureIntent.resolveActivity(getPackageManager()) != null) {
            // Create the File where the photo should go
            File directory = new File(StorageLoaction.captureImagesDirectory);
            directory.mkdirs();

            File photoFile = new File(directory, "IMG_" + System.currentTimeMillis() + ".jpg");
            int requestCode;
            if (takePhoto) {
                this.photoFile = photoFile;
                requestCode = 2222;
            } else {
                this.documentFile = photoFile;
                requestCode = 1111;
            }

            Uri photoURI;
            if (Build.VERSION.SDK_INT >= 24) {
                pictureIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                photoURI = FileProvider.getUriForFile(mContext, "com.bramebex.eduapp", photoFile);
            } else photoURI = Uri.fromFile(photoFile);
            pictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
            startActivityForResult(pictureIntent, requestCode);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 2222 && resultCode == RESULT_OK) {
            Bitmap size = ImageResizer.resizeFile(photoFile, 600, 600);
            size = ImageUtils.correctOrientation(photoFile.getAbsolutePath(), size);
            File directory = new File(StorageLoaction.captureImagesDirectory);
            directory.mkdirs();
            File photoFile = new File(directory, userInfo.getUsername().replace(" ", "_") + "_" + System.currentTimeMillis() + ".jpg");
            boolean details = ImageResizer.writeImage(size, photoFile, 85);
            // If writing fails, the method returns and the field keeps pointing at the raw,
            // unresized capture.
            if (!details) return;
            // The raw capture is deleted only after the resized copy has been written, and then
            // the field switches to the copy.
            if (this.photoFile != null && this.photoFile.exists())
                this.photoFile.delete();
            this.photoFile = photoFile;
            takePhotoView.setText(photoFile.getName());
        } else if (requestCode == 1111 && resultCode == RESULT_OK) {
            // Same steps as for the photo, but the document capture is used and documentView is
            // updated.
            Bitmap size = ImageResizer.resizeFile(documentFile, 600, 600);
            size = ImageUtils.correctOrientation(documentFile.getAbsolutePath(), size);
            File directory = new File(StorageLoaction.captureImagesDirectory);
            directory.mkdirs();
            File photoFile = new File(directory, userInfo.getUsername().replace(" ", "_") + "_" + System.currentTimeMillis() + ".jpg");
            boolean details = ImageResizer.writeImage(size, photoFile, 85);
            if (!details) return;
            if (this.documentFile != null && this.documentFile.exists())
                this.documentFile.delete();
            this.documentFile = photoFile;
            documentView.setText(photoFile.getName());
        }
    }

    @Override
    public void onClick(final View view) {
        view.setClickable(false);
        view.postDelayed(new Runnable() {
            @Override
            public void run() {
                view.setClickable(true);
            }
        }, 150);
        switch (view.getId()) {
            case R.id.tvContactTo:
                if (popupMenu != null)
                    popupMenu.dismiss();
                // Offers Student (from a string resource) and the literal titles "Staff" and
                // "Official". The branches below and the save checks compare against these same
                // literals.
                popupMenu = new PopupMenu(mContext, view, Gravity.BOTTOM);
                popupMenu.getMenu().add(getString(R.string.student));
                popupMenu.getMenu().add("Staff");
                popupMenu.getMenu().add("Official");
                popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        // Any new choice clears the previously chosen person and the contact
                        // person text, because a person picked for one role does not apply to
                        // another.
                        studentStaffView.setTag(0);
                        selectedUserId = 0;
                        studentStaffView.setText("");
                        studentStaffView.setAlpha(1f);
                        contactPersonField.setText("");
                        contactPersonField.setVisibility(View.GONE);
                        studentStaffView.setVisibility(View.VISIBLE);
                        classSectionView.setVisibility(View.VISIBLE);
                        contactToView.setText(item.getTitle());
                        if (item.getTitle().equals(getString(R.string.student))) {
                            studentStaffView.setHint(getString(R.string.select_student));
                            contactToView.setTag(6);
                        } else if (item.getTitle().equals("Staff")) {
                            studentStaffView.setHint("Select Staff");
                            contactToView.setTag(16);
                        } else {
                            // For Official, the class and person pickers are hidden and the
                            // contact person name is typed in instead.
                            studentStaffView.setVisibility(View.GONE);
                            classSectionView.setVisibility(View.GONE);
                            contactPersonField.setVisibility(View.VISIBLE);
                            contactPersonField.requestFocus();
                            contactToView.setTag(-16);
                        }
                        return true;
                    }
                });
                popupMenu.show();
                break;
            case R.id.tvClassSection: {
                // A contact type must be chosen first. The text is empty before any choice and
                // after a successful save, so a length below 2 means nothing is chosen.
                if (contactToView.length() < 2) {
                    contactToView.setError(getString(R.string.contact_to_required));
                    clearTextViewErrorDelayed(contactToView);
                    return;
                }
                if (Connectivity.isConnected(mContext))
                    presenter.loadClassSections(true);
                else AppToast.showToastStringResOnUiThread(mContext, R.string.internet);
                break;
            }
            case R.id.tvStudentStaff: {

                if (contactToView.length() < 2) {
                    contactToView.setError(getString(R.string.contact_to_required));
                    clearTextViewErrorDelayed(contactToView);
                    return;
                }
                // Loading the person list needs both a role and a class. The role tag (6 or 16)
                // and the class id tag are passed to the presenter.
                if (classSectionView.length() < 2) {
                    classSectionView.setError(getString(R.string.class_section_required));
                    clearTextViewErrorDelayed(classSectionView);
                    return;
                }
                if (Connectivity.isConnected(mContext))
                    presenter.loadUserList((Integer) contactToView.getTag(), (Integer) classSectionView.getTag());
                else AppToast.showToastStringResOnUiThread(mContext, R.string.internet);
                break;
            }
            case R.id.tvTakePhoto:
                // checkCameraWithWritePermissions returns true when the permissions are already
                // held, and the camera opens at once. Otherwise the listener opens it later, once
                // the user grants them.
                if (checkCameraWithWritePermissions(new PermissionListener() {
                    @Override
                    public void onPermissionResult(boolean isGranted) {
                        if (isGranted) takePictureIntent(true, false);
                    }
                })) takePictureIntent(true, false);
                break;

            case R.id.tvDocument:
                if (checkCameraWithWritePermissions(new PermissionListener() {
                    @Override
                    public void onPermissionResult(boolean isGranted) {
                        if (isGranted) takePictureIntent(false, false);
                    }
                })) takePictureIntent(false, false);
                break;

            case R.id.tvSave:
                // The checks run in this order, and the first failure stops the submit: the name
                // must not be empty, the mobile number must be exactly 10 characters, and the
                // address must not be empty.
                if (nameField.length() < 1 && nameField.getText().toString().trim().length() < 1) {
                    nameField.setError("Visitor name required");
                    clearEditFieldErrorDelayed(nameField);
                    return;
                } else if (mobileField.length() != 10) {
                    mobileField.setError("Mobile No not valid");
                    clearEditFieldErrorDelayed(mobileField);
                    return;
                } else if (addressField.length() < 1 && addressField.getText().toString().trim().length() < 1) {
                    addressField.setError("Address required");
                    clearEditFieldErrorDelayed(addressField);
                    return;
                } else if (!contactToView.getText().toString().equals("Official") && (studentStaffView.length() < 1 && studentStaffView.getText().toString().trim().length() < 1)) {
                    studentStaffView.setError("Please Select Staff/Student person");
                    clearTextViewErrorDelayed(studentStaffView);
                    return;
                } else if ((studentStaffView.getText().toString().trim().equals("Other") || contactToView.getText().toString().equals("Official")) && ((contactPersonField.length() < 1 && contactPersonField.getText().toString().trim().length() < 1))) {
                    contactPersonField.setError("Please enter contact person name");
                    clearEditFieldErrorDelayed(contactPersonField);
                    return;
                }
                if (purposeField.length() < 1 && purposeField.getText().toString().trim().length() < 1) {
                    purposeField.setError("Visiting purpose required");
                    clearEditFieldErrorDelayed(purposeField);
                    return;
                } else if (visitor == null && (photoFile == null || !photoFile.exists())) {
                    takePhotoView.setError("Visitor's Photo required");
                    clearTextViewErrorDelayed(takePhotoView);
                } else if (Connectivity.isConnected(mContext)) {
                    // Input is disabled and the upload spinner shown before any network call. Each
                    // failure path turns them back on.
                    disableEvents();
                    setSubmitProgressVisibility(View.VISIBLE);

                    // In edit mode with no new photo, the stored photo value is reused. Otherwise
                    // the photo is uploaded first, and the value returned by the upload is what
                    // gets saved as the photo.
                    if (visitor != null && (photoFile == null || !photoFile.exists())) {
                        saveVisitor(visitor.photo);
                    } else
                        ApiRequest.uploadToS3(mContext, photoFile, new ApiRequest.ApiRequestListener() {
                            @Override
                            public void result(boolean isSuccess, Object result) {
                                if (isSuccess) {
                                    saveVisitor((String) result);
                                } else {
                                    enableEvents();
                                    setSubmitProgressVisibility(View.GONE);
                                    AppToast.showToastStringResOnUiThread(mContext, R.string.data_saving_failed);
                                }
                            }
                        });
                } else AppToast.showToastStringResOnUiThread(mContext, R.string.internet);
                break;

        }
    }

    /**
     * Second stage of saving. It runs after the photo value is known and uploads the document only
     * when a captured document file exists.
     */
    private void saveVisitor(final String photo) {
        if (documentFile == null || !documentFile.exists()) {
            // With no new document, an edit keeps visitor.documents and a new visitor sends "". A
            // visitor id of 0 marks a new record. Whichever of contactPersonField and
            // studentStaffView is visible is passed as the contact-person source.
            presenter.saveVisitor(visitor != null ? visitor.visitor_id : 0, nameField.getText().toString().trim(), mobileField.getText().toString(), addressField.getText().toString(),
                    purposeField.getText().toString(), (Integer) contactToView.getTag(), selectedUserId, contactPersonField.getVisibility() == View.VISIBLE ? contactPersonField : studentStaffView, photo, visitor != null ? visitor.documents : "", (Integer) classSectionView.getTag(), cardIdField.getText().toString());
            return;
        }
        // The document upload result becomes the documents value, while the photo value from the
        // first stage is carried through unchanged.
        ApiRequest.uploadToS3(mContext, documentFile, new ApiRequest.ApiRequestListener() {
            @Override
            public void result(boolean isSuccess, Object result) {
                if (isSuccess) {
                    presenter.saveVisitor(visitor != null ? visitor.visitor_id : 0, nameField.getText().toString().trim(), mobileField.getText().toString(), addressField.getText().toString(),
                            purposeField.getText().toString(), (Integer) contactToView.getTag(), selectedUserId, contactPersonField.getVisibility() == View.VISIBLE ? contactPersonField : studentStaffView, photo, (String) result, (Integer) classSectionView.getTag(), cardIdField.getText().toString());
                } else {
                    enableEvents();
                    setSubmitProgressVisibility(View.GONE);
                    AppToast.showToastStringResOnUiThread(mContext, R.string.data_saving_failed);
                }
            }
        });
    }

    @Override
    public void setClassSections(final ArrayList classes) {
        if (bottomSheet != null && bottomSheet.isShowing())
            return;
        View view = getLayoutInflater().inflate(R.layout.bottomsheet_listview_layout, null);
        ListView bottomList = (ListView) view.findViewById(R.id.mBottomList);
        ArrayList items;
        // Students must belong to a specific class, so their list is used as it is. For any other
        // type, an "All class" entry with class_id 0 is put first. For example, classes [A, B]
        // become [All, A, B], and tapping row 0 sets the class tag to 0.
        if (contactToView.getText().toString().equals(getString(R.string.student))) {
            items = classes;
        } else {
            items = new ArrayList();
            Specification visitorSpec = new Specification();
            visitorSpec.class_id = 0;
            visitorSpec.class_name = getString(R.string.all_class);
            items.add(visitorSpec);
            items.addAll(classes);
        }
        // ArrayAdapter fills each row with the item's toString text.
        bottomList.setAdapter(new ArrayAdapter(mContext, R.layout.bottomsheet_list_row, items));
        EduTextView cancel = (EduTextView) view.findViewById(R.id.cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (bottomSheet != null && bottomSheet.isShowing())
                    bottomSheet.dismiss();
            }
        });

        // The click handler indexes this same list, so row positions match the entries shown,
        // including the prepended one.
        final ArrayList itms = items;
        bottomList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int pos, long l) {
                if (bottomSheet != null && bottomSheet.isShowing())
                    bottomSheet.dismiss();
                // The cast assumes every entry is a Specification. A failure is only logged and
                // leaves the previous class selection in place.
                try {
                    Specification specification = (Specification) itms.get(pos);
                    classSectionView.setText(specification.class_name);
                    classSectionView.setTag(specification.class_id);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        bottomSheet = new BottomSheetDialog(mContext);
        bottomSheet.setContentView(view);
        bottomSheet.show();
    }

    @Override
    public void setUserList(final ArrayList users) {
        if (popupMenu != null)
            popupMenu.dismiss();
        popupMenu = new PopupMenu(mContext, studentStaffView);
        for (Object obj : users) {
            User user = (User) obj;
            popupMenu.getMenu().add(user.name);
        }
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                studentStaffView.setText(item.getTitle());
                for (Object o : users) {
                    User user = (User) o;
                    if (user.name.equals(item.getTitle())) {
                        selectedUserId = user.id;
                        break;
                    }
                }
                // Choosing the entry titled "Other" reveals the free-text contact person field,
                // which the save checks then require.
                if (studentStaffView.getText().toString().equals("Other")) {
                    contactPersonField.setVisibility(View.VISIBLE);
                    contactPersonField.requestFocus();
                } else {
                    contactPersonField.setVisibility(View.GONE);
                }
                return true;
            }
        });
        popupMenu.show();
    }

    @Override
    public void onSaveSuccess() {
        nameField.setText("");
        mobileField.setText("");
        addressField.setText("");
        purposeField.setText("");
        contactPersonField.setText("");
        contactToView.setText("");
        classSectionView.setText("");
        studentStaffView.setText("");
        takePhotoView.setText("");
        selectedUserId = 0;
        documentView.setText("");
        cardIdField.setText("");
        photoFile = null;
        documentFile = null;
        // In edit mode the caller gets RESULT_OK and the screen closes, while after adding a
        // visitor the cleared form stays open.
        if (visitor != null) {
            setResult(RESULT_OK);
            onBackPressed();
        }
    }

}
