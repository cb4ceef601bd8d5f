/*
 * Exercises the students screen for principal, teacher and parent sign-ins against the stub
 * server. Tests open the list, switch classes through the filter's bottom sheet, and drive the
 * update and create dialogs by finding fields through their hints. Pickers are answered by
 * registering content for a URI on the shadow content resolver and returning a result to the
 * request the screen started. Uploads are then checked in the stub store's object map. The helpers
 * idle the main looper after each step that posts work.
 */
package com.bramebex;

import static android.os.Looper.getMainLooper;
import static com.bramebex.RecordsTest.itemCount;
import static com.bramebex.RecordsTest.openList;
import static com.bramebex.RecordsTest.texts;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.bramebex.activities.homescreen.HomeScreen;
import com.bramebex.activities.show_images.ShowAttachments;
import com.bramebex.dialog.SelectDropdownOptionsDialog;
import com.bramebex.filepicker.FilePickerActivity;
import com.bramebex.fragments.students.CreateStudentAccountDialog;
import com.bramebex.fragments.students.UpdateDetailDialog;
import com.bramebex.stubserver.S3Objects;
import com.bramebex.stubserver.Store;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.awt.image.BufferedImage;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Students (menu 27): a class's records, a parent's own child, updating a record, a new student's account. */
@RunWith(RobolectricTestRunner.class)
public class StudentsTest extends AppTestBase {

    /**
     * The bytes returned for every picked document; uploads are compared against them byte for
     * byte.
     */
    private static final byte[] CERTIFICATE = "%PDF-1.4 certificate".getBytes(StandardCharsets.US_ASCII);

    private Store.School school() {
        return server.store().school("demo");
    }

    private static RecyclerView openStudents(HomeScreen home, int rows) throws InterruptedException {
        // Students is menu 27, listed in the updates recycler.
        return openList(home, 27, R.id.updates, rows);
    }

    /** Picks a class in the filter's sheet and waits for its students. */
    private static void pickClass(HomeScreen home, RecyclerView list, int position, int rows) throws InterruptedException {
        // The filter sits on the home screen rather than inside the fragment, so it is found
        // through the activity.
        home.findViewById(R.id.tvFilter).performClick();
        BottomSheetDialog sheet = (BottomSheetDialog) ShadowDialog.getLatestDialog();
        shadowOf((ListView) sheet.findViewById(R.id.mBottomList)).performItemClick(position);
        // rows is the count expected once the newly picked class has loaded.
        waitFor(() -> itemCount(list) == rows);
    }

    private static <T extends View> T find(View root, Class<T> type, String hint) {
        // Depth-first pre-order search: root matches when it has the type and either no hint is
        // asked or it is a TextView whose hint equals it; String.valueOf turns a missing hint into
        // "null".
        if (type.isInstance(root) && (hint == null || (root instanceof TextView && hint.equals(String.valueOf(((TextView) root).getHint()))))) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type, hint);
                // The first match in child order wins; null means nothing under root matched.
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The value of the row named so in a details layout. */
    private static String fieldValue(View fields, String name) {
        // Each direct child is a row with a tvName label and a tvValue text.
        ViewGroup rows = (ViewGroup) fields;
        for (int i = 0; i < rows.getChildCount(); i++) {
            View row = rows.getChildAt(i);
            if (name.equals(((TextView) row.findViewById(R.id.tvName)).getText().toString())) {
                return ((TextView) row.findViewById(R.id.tvValue)).getText().toString();
            }
        }
        // null when no row has that label, so the caller's assertEquals fails showing the expected
        // value.
        return null;
    }

    /** Answers the picker the screen started last with the content at the URI, as the system would. */
    private static void pick(Activity home, Class<?> picker, Intent result, Uri uri, byte[] content) {
        // The supplier is registered before the result is delivered, because the app reads the URI
        // while handling it; each open gets a fresh stream over the same bytes.
        shadowOf(home.getContentResolver()).registerInputStreamSupplier(uri, () -> new ByteArrayInputStream(content));
        // Consumes the next started-for-result request, so each pick answers exactly one picker
        // launch, in order.
        Intent request = shadowOf(home).getNextStartedActivityForResult().intent;
        // A null picker means the system document picker, checked by its action; otherwise the
        // explicit component must be the given class.
        assertTrue(request.toString(), picker == null ? Intent.ACTION_OPEN_DOCUMENT.equals(request.getAction())
                : request.getComponent().getClassName().equals(picker.getName()));
        shadowOf(home).receiveResult(request, Activity.RESULT_OK, result);
        // Idling runs whatever the app posts while handling the result.
        shadowOf(getMainLooper()).idle();
    }

    private static void attachDocument(HomeScreen home, View form, int slot, Uri uri) {
        // The document slots are the first RecyclerView under llFields, and slot is an adapter
        // position: slot 0 on the create form is stored as birth_certificate, slot 1 on the update
        // form as transfer_certificate.
        RecyclerView slots = find(form.findViewById(R.id.llFields), RecyclerView.class, null);
        slots.findViewHolderForAdapterPosition(slot).itemView.performClick();
        pick(home, null, new Intent().setData(uri), uri, CERTIFICATE);
    }

    /** The object the app uploaded to this URL of the bucket. */
    private S3Objects.StoredObject uploaded(String url) {
        assertTrue(url, url.contains("/edustorage/"));
        // The store keys objects from the bucket name on: a URL ending ".../edustorage/x.pdf"
        // gives the key "edustorage/x.pdf"; a URL without that segment fails the assertion first.
        return server.store().objects.get(url.substring(url.indexOf("/edustorage/") + 1));
    }

    @Test
    public void principalBrowsesAClassCallsAParentAndOpensADocument() throws Exception {
        HomeScreen home = signIn("principal", "principal123");
        // The principal's list opens on Class 1 - A with two students, and the filter label
        // carries the class and its total.
        RecyclerView list = openStudents(home, 2);
        assertEquals(Arrays.asList("Kabir Singh", "Meera Nair"), texts(list, R.id.tvName));
        assertEquals("Class 1 - A, Total: 2", ((TextView) home.findViewById(R.id.tvFilter)).getText().toString());
        // The call icon starts a dial intent with the student's number rather than placing a call.
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.ivCall).performClick();
        Intent dial = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:9000000021", dial.getDataString());

        // Sheet position 1 is Class 2 - A, also with two students.
        pickClass(home, list, 1, 2);
        View aarav = list.findViewHolderForAdapterPosition(0).itemView;
        aarav.performClick();
        BottomSheetDialog sheet = (BottomSheetDialog) ShadowDialog.getLatestDialog();
        // Tapping a row opens a details sheet whose labelled rows are read with fieldValue.
        assertEquals("12 Park Street", fieldValue(sheet.findViewById(R.id.llFields), "Contact Address"));
        assertEquals("Class 2 - A", fieldValue(sheet.findViewById(R.id.llFields), "class section"));
        sheet.cancel();

        // The row's document strip holds one attachment; tapping it opens an attachment pager with
        // one page.
        RecyclerView documents = aarav.findViewById(R.id.mRecyclerView);
        assertEquals(1, itemCount(documents));
        documents.findViewHolderForAdapterPosition(0).itemView.performClick();
        ShowAttachments attachment = follow(home, ShowAttachments.class);
        assertEquals(1, ((ViewPager) attachment.findViewById(R.id.viewpager)).getAdapter().getCount());

        // Kabir, shown in Aarav's row again, has no documents
        pickClass(home, list, 0, 2);
        assertEquals(View.GONE, list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.mRecyclerView).getVisibility());
    }

    @Test
    public void parentSeesOnlyTheirChildAndCreatesNoAccounts() throws Exception {
        HomeScreen home = signIn("parent", "parent123");
        // A parent gets a single row, their own child.
        RecyclerView list = openStudents(home, 1);
        View row = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Aarav", fieldValue(row.findViewById(R.id.llFileds), "First Name"));
        // Parents get neither the class filter nor the create button, but the row still offers
        // updating.
        assertEquals(View.GONE, home.findViewById(R.id.tvFilter).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.ivCreate).getVisibility());
        assertEquals(View.VISIBLE, row.findViewById(R.id.tvUpdate).getVisibility());
    }

    @Test
    public void teacherSearchesByNameWhereRegistrationIsOff() throws Exception {
        // Registration is switched off in the store before sign-in, so the teacher's create button
        // stays hidden and the search box shows instead.
        school().student_registration = 0;
        HomeScreen home = signIn("teacher", "teacher123");
        RecyclerView list = openStudents(home, 2);
        assertEquals(View.GONE, home.findViewById(R.id.ivCreate).getVisibility());
        assertEquals(View.VISIBLE, home.findViewById(R.id.cvSearch).getVisibility());
        ((EditText) home.findViewById(R.id.edtSearch)).setText("kab");
        // "kab" narrows the two rows to the one name containing it, regardless of letter case.
        waitFor(() -> itemCount(list) == 1);
        assertEquals(Arrays.asList("Kabir Singh"), texts(list, R.id.tvName));
    }

    @Test
    public void principalUpdatesAStudentsDetailsDocumentAndPhoto() throws Exception {
        HomeScreen home = signIn("principal", "principal123");
        RecyclerView list = openStudents(home, 2);
        pickClass(home, list, 1, 2);
        // Opens the update dialog for row 0 of Class 2 - A, store student 501; the dialog is found
        // by its full class name as tag.
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.ivEdit).performClick();
        shadowOf(getMainLooper()).idle();
        View form = ((UpdateDetailDialog) home.getSupportFragmentManager().findFragmentByTag(UpdateDetailDialog.class.getName())).requireView();
        // Fields are located by their hint, so the hint text is part of what this test depends on.
        find(form, EditText.class, "Contact Address").setText("5 New Road");

        // a new photo from the picker, resized before it is uploaded
        form.findViewById(R.id.ivEditImage).performClick();
        Dialog options = ShadowDialog.getLatestDialog();
        // Option 1 of the image source dialog launches FilePickerActivity, which returns the
        // chosen URIs in SELECTED_PHOTOS.
        shadowOf(find(options.getWindow().getDecorView(), ListView.class, null)).performItemClick(1);
        // An 800×600 JPEG goes in; the stored image must be 400×300, half in each dimension.
        Bitmap picture = Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        picture.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        Uri photo = Uri.parse("content://media/external/images/media/77");
        ArrayList<Uri> photos = new ArrayList<>(Arrays.asList(photo));
        pick(home, FilePickerActivity.class, new Intent().putParcelableArrayListExtra("SELECTED_PHOTOS", photos), photo, jpeg.toByteArray());
        View uploading = form.findViewById(R.id.uploadingBar);
        // The photo upload has finished once uploadingBar is gone; only then are the document
        // attached and the update sent.
        waitFor(() -> uploading.getVisibility() == View.GONE);

        attachDocument(home, form, 1, Uri.parse("content://com.android.providers.downloads.documents/document/transfer-certificate.pdf"));
        form.findViewById(R.id.tvUpdate).performClick();
        // the dialog closes once the server has stored the update
        waitFor(() -> home.getSupportFragmentManager().findFragmentByTag(UpdateDetailDialog.class.getName()) == null);
        Store.Student aarav = school().student(501);
        // The edited Contact Address is stored in details under contact_address.
        assertEquals("5 New Road", aarav.details.get("contact_address"));

        // The slot 1 document is stored under transfer_certificate with exactly the CERTIFICATE
        // bytes.
        assertArrayEquals(CERTIFICATE, uploaded(aarav.documents.get("transfer_certificate")).data);
        // ImageIO decodes the uploaded JPEG so its dimensions can be checked.
        BufferedImage stored = ImageIO.read(new ByteArrayInputStream(uploaded(aarav.image).data));
        assertEquals(400, stored.getWidth());
        assertEquals(300, stored.getHeight());
        // the list shows the updated record
        shadowOf(getMainLooper()).idle();
        // After idling, row 0 has been rebound and its details sheet shows the new address.
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        BottomSheetDialog sheet = (BottomSheetDialog) ShadowDialog.getLatestDialog();
        assertEquals("5 New Road", fieldValue(sheet.findViewById(R.id.llFields), "Contact Address"));
    }

    /** Opens a dropdown field and picks the option. */
    private static void choose(HomeScreen home, View form, String field, String option) throws InterruptedException {
        // Tapping the field opens SelectDropdownOptionsDialog, which is tagged by its simple name,
        // unlike the dialogs above that use the full class name.
        find(form, EditText.class, field).performClick();
        shadowOf(getMainLooper()).idle();
        View sheet = ((SelectDropdownOptionsDialog) home.getSupportFragmentManager()
                .findFragmentByTag(SelectDropdownOptionsDialog.class.getSimpleName())).requireView();
        RecyclerView options = sheet.findViewById(R.id.mRecyclerView);
        // Options load asynchronously, so the wait is for at least one row.
        waitFor(() -> itemCount(options) > 0);
        for (int i = 0; i < itemCount(options); i++) {
            // Each option row is itself a TextView, and every row whose text matches is clicked.
            TextView row = (TextView) options.findViewHolderForAdapterPosition(i).itemView;
            if (row.getText().toString().equals(option)) {
                row.performClick();
            }
        }
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void principalCreatesAStudentAccountOnceTheRequiredFieldsAreFilled() throws Exception {
        HomeScreen home = signIn("principal", "principal123");
        RecyclerView list = openStudents(home, 2);
        // The create dialog builds its fields after its view exists, hence the wait for the First
        // Name field below.
        home.findViewById(R.id.ivCreate).performClick();
        shadowOf(getMainLooper()).idle();
        View form = ((CreateStudentAccountDialog) home.getSupportFragmentManager().findFragmentByTag(CreateStudentAccountDialog.class.getName())).requireView();
        waitFor(() -> find(form, EditText.class, "First Name") != null);
        // The store's student count before submitting is the index the new student will take.
        int students = school().students.size();

        // Validation reports one problem per tap, as a toast: the missing birth certificate comes
        // before the missing first name.
        form.findViewById(R.id.tvUpdate).performClick();
        assertEquals("birth certificate attachment is required", ShadowToast.getTextOfLatestToast());
        attachDocument(home, form, 0, Uri.parse("content://com.android.providers.downloads.documents/document/birth-certificate.pdf"));
        form.findViewById(R.id.tvUpdate).performClick();
        assertEquals("First Name is required", ShadowToast.getTextOfLatestToast());

        find(form, EditText.class, "First Name").setText("Kiara");
        find(form, EditText.class, "Last Name (Optional)").setText("Shah");
        find(form, EditText.class, "Mobile No.").setText("9000000040");
        // Dropdown fields are filled through their option sheets rather than typed.
        choose(home, form, "Class", "Class 1 - A");
        choose(home, form, "Gender", "Female");
        form.findViewById(R.id.tvUpdate).performClick();
        // A successful create reloads the list: Class 1 - A goes from 2 to 3 rows.
        waitFor(() -> itemCount(list) == 3);
        assertTrue(texts(list, R.id.tvName).contains("Kiara Shah"));

        Store.Student kiara = school().students.get(students);
        assertEquals("Kiara Shah", kiara.name);
        assertEquals("Female", kiara.gender);
        // Class 1 - A becomes class section 11 in the enrolment keyed 2.
        assertEquals(11, kiara.enrolment(2).class_section_id);
        // The slot 0 document is stored under birth_certificate with the CERTIFICATE bytes.
        assertArrayEquals(CERTIFICATE, uploaded(kiara.documents.get("birth_certificate")).data);
    }
}
