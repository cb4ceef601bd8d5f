/*
 * Robolectric tests for the front desk's visitor register (menu 25) and reception enquiries (menu
 * 29), run as the frontdesk, principal and parent users of the demo school. Each test opens a menu
 * through the home screen and works its lists, forms, dialogs, bottom sheets, popups and calendar
 * pickers through the helpers below. It then checks the Store records the app's requests changed,
 * and what the lists show afterwards. The camera and calendar are faked: installCamera registers a
 * camera app and takePicture answers its intent, while the follow-up test grants calendar
 * permissions and reads the content resolver's insert statements. FixedEnquiryForm shadows
 * Resources so that one test runs with the fixed enquiry form.
 */
package com.bramebex;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.Manifest;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.res.Resources;
import android.provider.CalendarContract;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.bramebex.activities.addenquiry.AddEnquiry;
import com.bramebex.activities.addenquiry.AddHoEnquiry;
import com.bramebex.activities.addenquiry.ViewUpdateEnquiry;
import com.bramebex.activities.homescreen.HomeScreen;
import com.bramebex.constants.StorageLoaction;
import com.bramebex.fragments.receptionist.FragmentEnquiry;
import com.bramebex.fragments.visitor.AddVisitorDetail;
import com.bramebex.stubserver.Store;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;

import java.io.OutputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowResources;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;
import org.robolectric.shadows.ShadowToast;

/**
 * The app changes Store records in place, so visitorNamed and enquiryNamed read the result of a
 * save straight from school().
 */
@RunWith(RobolectricTestRunner.class)
public class FrontDeskTest extends AppTestBase {

    private Store.School school() {
        return server.store().school("demo");
    }

    /**
     * A linear, exact and case-sensitive name search that returns the first match or null; the
     * tests poll it in waitFor to see when a save has reached the server.
     */
    private Store.Visitor visitorNamed(String name) {
        for (Store.Visitor v : school().visitors) {
            if (v.name.equals(name)) {
                return v;
            }
        }
        return null;
    }

    /** Signs in and opens the menu from the drawer. */
    private static HomeScreen open(String user, String password, int menuId) throws InterruptedException {
        // Signs in first, then goes through openMenu so the same settle follows the menu tap.
        HomeScreen home = signIn(user, password);
        openMenu(home, menuId);
        return home;
    }

    /** Taps the menu in the home screen's grid, going back to the grid first when a menu is open. */
    private static void openMenu(HomeScreen home, int menuId) throws InterruptedException {
        // settle follows the tap, so callers look at the menu's views after its pending work has
        // run.
        tapMenu(home, menuId);
        settle();
    }

    private static View row(RecyclerView list, int position) {
        // Scrolls the row into place and idles the main looper so it is laid out and bound.
        // Without this, findViewHolderForAdapterPosition returns null for a row off screen and the
        // itemView access throws.
        list.scrollToPosition(position);
        shadowOf(getMainLooper()).idle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static void scrollToEnd(RecyclerView list) {
        // The paging tests reach the last row this way to make the list load its next page, then
        // wait for the larger count.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        shadowOf(getMainLooper()).idle();
    }


    /** Picks the entry from the bottom sheet of options shown last. */
    private static void pickInSheet(String entry) {
        // The options are found by R.id.mBottomList in the dialog shown last, so the sheet must be
        // the newest dialog. Entries compare by toString(), exactly and case-sensitively, and only
        // the first match is clicked.
        ListView options = ShadowDialog.getLatestDialog().findViewById(R.id.mBottomList);
        for (int i = 0; i < options.getAdapter().getCount(); i++) {
            if (options.getAdapter().getItem(i).toString().equals(entry)) {
                shadowOf(options).performItemClick(i);
                shadowOf(getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no option " + entry);
    }

    /** Picks the entry from the popup menu shown last. */
    private static void pickInPopup(String entry) {
        // Unlike the sheet, the popup is a PopupWindow tracked by the application's shadow. Its
        // ListView is found by searching the content view, and the click passes the position as
        // the item id as well.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView options = findList(popup.getContentView());
        for (int i = 0; i < options.getAdapter().getCount(); i++) {
            if (options.getAdapter().getItem(i).toString().equals(entry)) {
                options.performItemClick(options, i, i);
                shadowOf(getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no menu entry " + entry);
    }

    /**
     * A depth-first search that returns the first ListView found, the view itself included. A null
     * result means none was found, and pickInPopup would then throw NullPointerException on
     * getAdapter.
     */
    private static ListView findList(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        // The instanceof test sits in the loop condition, so a plain View ends the loop before any
        // cast.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ListView list = findList(((ViewGroup) view).getChildAt(i));
            if (list != null) {
                return list;
            }
        }
        return null;
    }

    /** In the calendar dialog shown last, taps today twice (a range of one day) and confirms. */
    private static void pickTodayInCalendar() {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        MaterialCalendarView calendar = dialog.findViewById(R.id.calendarView);
        // The day cells are the GridLayout taken as the calendar view's second child, and each
        // cell is a TextView whose text is its day number.
        GridLayout days = (GridLayout) calendar.getChildAt(1);
        // Today is matched by its day number without padding, for example "7" and not "07",
        // because valueOf adds no leading zero.
        String today = String.valueOf(LocalDate.now().getDayOfMonth());
        for (int i = 0; i < days.getChildCount(); i++) {
            TextView day = (TextView) days.getChildAt(i);
            if (day.getText().toString().equals(today)) {
                day.performClick();
                // The cell is read again from the grid by index for the second tap, instead of
                // reusing the first reference, so the tap reaches the view the grid holds after
                // the first one.
                day = (TextView) ((GridLayout) calendar.getChildAt(1)).getChildAt(i);
                day.performClick();
                break;
            }
        }
        // Confirms even when no cell matched, in which case no day was tapped.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
    }

    /**
     * Answers the camera intent the screen started last as the system's camera app does: writes a
     * picture where the screen asked, and reports success.
     */
    private static void takePicture(Activity screen) throws Exception {
        // Takes the next intent started for a result and requires it to be the image capture
        // action; the picture must go to the EXTRA_OUTPUT Uri the screen put into it.
        Intent capture = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT, Uri.class);
        try (OutputStream out = screen.getContentResolver().openOutputStream(output)) {
            // A 64 by 48 bitmap compressed as JPEG at quality 90 leaves real image bytes in the
            // file, not an empty file.
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // Reports RESULT_OK with null data, since with EXTRA_OUTPUT the picture is in the file and
        // not in a result intent.
        shadowOf(screen).receiveResult(capture, Activity.RESULT_OK, null);
    }

    /** A device with a camera app that the screens may start. */
    private static void installCamera() {
        // StorageLoaction's folders are fixed when it first loads, in the first test of the JVM:
        // the device's storage is where they lie, as it is for an app's one process.
        String folder = StorageLoaction.captureImagesDirectory;
        // The external storage root is the part of the folder before "/Android/data/"; for
        // example, a folder of /storage/Android/data/app/Pictures gives /storage. The folder must
        // contain that text, or indexOf returns -1 and substring throws.
        ShadowEnvironment.setExternalStorageDirectory(Paths.get(folder.substring(0, folder.indexOf("/Android/data/"))));
        // A ResolveInfo for ACTION_IMAGE_CAPTURE makes the package manager report a camera app, so
        // the screens find an activity to start.
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.android.camera";
        camera.activityInfo.name = "com.android.camera.Camera";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        // Granting CAMERA up front lets the screens see the permission as already held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
    }

    /** The enquiry tab of the lead type, once the reception screen built it. */
    private static FragmentEnquiry tab(HomeScreen home, String leadsType) throws InterruptedException {
        // The reception fragment in homeContainer holds a child FragmentEnquiry per lead type. The
        // wanted child is matched by its leads_type argument and is taken only once its view
        // exists, so rows() can call requireView on it.
        Fragment reception = home.getSupportFragmentManager().findFragmentById(R.id.homeContainer);
        // A one-element array is used because the lambda can only write through an effectively
        // final reference. If several children match, the last one listed wins. Every child needs
        // arguments, since getArguments() is dereferenced without a null check.
        FragmentEnquiry[] tab = new FragmentEnquiry[1];
        waitFor(() -> {
            for (Fragment f : reception.getChildFragmentManager().getFragments()) {
                if (leadsType.equals(f.getArguments().getString("leads_type")) && f.getView() != null) {
                    tab[0] = (FragmentEnquiry) f;
                }
            }
            return tab[0] != null;
        });
        return tab[0];
    }

    /** The visitor list once it holds the rows. */
    private static RecyclerView visitorList(HomeScreen home, int rows) throws InterruptedException {
        // Waits for an exact count, so a list holding more rows than expected keeps waiting until
        // the timeout instead of passing.
        RecyclerView list = home.findViewById(R.id.updates);
        waitFor(() -> list.getAdapter().getItemCount() == rows);
        return list;
    }

    /** The front desk opens the menu and taps the add button its answer shows. */
    private static HomeScreen tapAdd(int menuId) throws InterruptedException {
        HomeScreen home = open("frontdesk", "frontdesk123", menuId);
        View add = home.findViewById(R.id.fabAdd);
        // The wait keeps the click from landing on the add button while it is still hidden.
        waitFor(() -> add.getVisibility() == View.VISIBLE);
        add.performClick();
        return home;
    }

    private static RecyclerView rows(FragmentEnquiry tab) {
        return tab.requireView().findViewById(R.id.updates);
    }

    /** The value an enquiry row shows under the label (the server's displayFields). */
    private static TextView field(View row, String label) {
        // Scans llFields for the child whose tvLabel text equals the label exactly and returns
        // that child's tvValue; a missing label fails with an AssertionError.
        ViewGroup fields = row.findViewById(R.id.llFields);
        for (int i = 0; i < fields.getChildCount(); i++) {
            if (text(fields.getChildAt(i), R.id.tvLabel).equals(label)) {
                return fields.getChildAt(i).findViewById(R.id.tvValue);
            }
        }
        throw new AssertionError("no field " + label);
    }

    /** The input of a form field (AddHoEnquiry, ViewUpdateEnquiry). */
    private static EditText input(RecyclerView form, int position) {
        // Positions follow the server's form fields; the tests' messages show position 0 as the
        // parent name, 1 as the child name and 2 as the mobile number.
        return row(form, position).findViewById(R.id.edtField);
    }

    private Store.Enquiry enquiryNamed(String name) {
        // Returns the first enquiry whose "name" value matches, or null while none has it yet.
        for (Store.Enquiry e : school().enquiries) {
            if (e.get("name").equals(name)) {
                return e;
            }
        }
        return null;
    }

    // ---- visitors (menu 25)

    @Test
    public void principalSeesTheSessionsVisitorsWithoutTheFrontDesksTools() throws Exception {
        // The principal sees the session's three visitors, but row 0 has no print view, and the
        // filter bar and add button stay hidden.
        HomeScreen home = open("principal", "principal123", 25);
        RecyclerView list = visitorList(home, 3);

        View newest = row(list, 0);
        assertEquals("Suresh Yadav", text(newest, R.id.tvName));
        assertEquals("Delivery", text(newest, R.id.tvPurpose));
        assertNull(newest.findViewById(R.id.tvPrint));
        assertEquals(View.GONE, home.findViewById(R.id.llFilter).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.fabAdd).getVisibility());
    }

    @Test
    public void aParentSeesTheVisitorsWhoCameToTheSelectedChild() throws Exception {
        // A parent gets only the one visitor who came for the selected child.
        HomeScreen home = open("parent", "parent123", 25);
        RecyclerView list = visitorList(home, 1);
        assertEquals("Kavita Nair", text(row(list, 0), R.id.tvName));
    }

    @Test
    public void frontDeskSearchesTheVisitorsAndPrintsAPass() throws Exception {
        // The search ignores case: "ramesh" must leave only Ramesh Gupta. The print button opens
        // an ACTION_VIEW page, which the test fetches itself and parses as JSON whose result
        // object holds the visitor's name and code.
        HomeScreen home = open("frontdesk", "frontdesk123", 25);
        RecyclerView list = visitorList(home, 3);
        assertEquals(View.VISIBLE, home.findViewById(R.id.llFilter).getVisibility());
        assertEquals(View.VISIBLE, home.findViewById(R.id.fabAdd).getVisibility());

        ((EditText) home.findViewById(R.id.edtSearch)).setText("ramesh");
        home.findViewById(R.id.tvSearch).performClick();
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        View ramesh = row(list, 0);
        assertEquals("Ramesh Gupta", text(ramesh, R.id.tvName));
        assertEquals("v-101", text(ramesh, R.id.tvCardId));

        ramesh.findViewById(R.id.tvPrint).performClick();
        Intent print = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, print.getAction());
        String page = new String(new URL(print.getDataString()).openStream().readAllBytes(), StandardCharsets.UTF_8);
        JsonObject pass = JsonParser.parseString(page).getAsJsonObject().getAsJsonObject("result");
        assertEquals("Ramesh Gupta", pass.get("name").getAsString());
        assertEquals("482913", pass.get("otp").getAsString());
    }

    @Test
    public void frontDeskListPagesAndFiltersByDateRangeAndPurpose() throws Exception {
        // Adds 17 visitors dated today to the 3 in the demo data. The first page shows 15, and
        // reaching the end loads the other 5, 20 in all. Filtering to today leaves the 17 added
        // ones, again 15 and then 17, with Guest 0, the earliest at 08:00, expected at row 16. The
        // purpose "interview" then keeps even i from 0 to 16, which is 9 rows.
        String today = LocalDate.now().toString();
        for (int i = 0; i < 17; i++) {
            Store.Visitor v = new Store.Visitor();
            v.visitor_id = 100 + i;
            v.session_id = 2;
            v.name = "Guest " + i;
            // For i = 3 this gives mobile 9700000013, time 08:03:00 and code 100013, so each value
            // differs across the loop.
            v.mobile_no = "97000000" + (10 + i);
            v.purpose = i % 2 == 0 ? "Interview" : "Delivery";
            v.in_at = today + String.format(" 08:%02d:00", i);
            v.otp = "1000" + (10 + i);
            school().visitors.add(v);
        }
        HomeScreen home = open("frontdesk", "frontdesk123", 25);
        RecyclerView list = visitorList(home, 15);
        scrollToEnd(list);
        waitFor(() -> list.getAdapter().getItemCount() == 20);

        list.scrollToPosition(0);
        home.findViewById(R.id.ivCalendar).performClick();
        pickTodayInCalendar();
        // A one-day range shows as the ISO date twice, joined by "--".
        assertEquals(today + "--" + today, text(home, R.id.tvDate));
        waitFor(() -> list.getAdapter().getItemCount() == 15);
        scrollToEnd(list);
        waitFor(() -> list.getAdapter().getItemCount() == 17);
        assertEquals("Guest 0", text(row(list, 16), R.id.tvName));

        ((EditText) home.findViewById(R.id.edtPurpose)).setText("interview");
        home.findViewById(R.id.tvSearch).performClick();
        waitFor(() -> list.getAdapter().getItemCount() == 9);
    }

    @Test
    public void frontDeskAddsAVisitorWithPhotoAndDocument() throws Exception {
        // Fills the form for a student contact: the role from a popup, the class from a sheet,
        // then the student from a popup for that class. Saving without a photo must put an error
        // on tvTakePhoto. After the photo and document are taken, the save must reach the Store
        // with role 6, user 501 and class section 12, with both files uploaded. The form must
        // clear, and the reopened list must show the new visitor at the top of 4 rows.
        installCamera();
        HomeScreen home = tapAdd(25);
        AddVisitorDetail form = follow(home, AddVisitorDetail.class);
        settle();

        ((EditText) form.findViewById(R.id.name)).setText("Farah Khan");
        ((EditText) form.findViewById(R.id.mobile)).setText("9900990099");
        ((EditText) form.findViewById(R.id.address)).setText("7 Hill Road");
        ((EditText) form.findViewById(R.id.purpose)).setText("Parent meeting");
        ((EditText) form.findViewById(R.id.cardId)).setText("V-200");
        form.findViewById(R.id.tvContactTo).performClick();
        pickInPopup(form.getString(R.string.student));
        form.findViewById(R.id.tvClassSection).performClick();
        pickInSheet("Class 2 - A");
        form.findViewById(R.id.tvStudentStaff).performClick();
        // The student popup is searched only after settle, since its entries depend on the class
        // just picked.
        settle();
        pickInPopup("Aarav Kumar");

        form.findViewById(R.id.tvSave).performClick();
        assertEquals("Visitor's Photo required", ((TextView) form.findViewById(R.id.tvTakePhoto)).getError().toString());
        form.findViewById(R.id.tvTakePhoto).performClick();
        takePicture(form);
        form.findViewById(R.id.tvDocument).performClick();
        takePicture(form);
        assertTrue(text(form, R.id.tvTakePhoto).startsWith("frontdesk_"));

        form.findViewById(R.id.tvSave).performClick();
        waitFor(() -> visitorNamed("Farah Khan") != null);
        Store.Visitor farah = visitorNamed("Farah Khan");
        assertEquals(6, farah.to_role_id);
        assertEquals(501, farah.to_user_id);
        assertEquals("Aarav Kumar", farah.contact_person);
        assertEquals(12, farah.class_section_id);
        assertEquals("V-200", farah.card_id);
        for (String url : new String[]{farah.photo, farah.documents}) {
            // The key is the part of each URL from "edustorage/" on, and the stub server must hold
            // an object under it; a URL without that text makes substring throw.
            assertNotNull(url, server.store().objects.get(url.substring(url.indexOf("edustorage/"))));
        }
        settle();
        assertEquals("", text(form, R.id.name));

        openMenu(home, 25);
        RecyclerView list = visitorList(home, 4);
        assertEquals("Farah Khan", text(row(list, 0), R.id.tvName));
    }

    @Test
    public void frontDeskEditsAVisitorAndTheListShowsIt() throws Exception {
        // Editing row 1 opens the form with Kavita Nair and the Student contact type. After
        // saving, the Store keeps her student contact (user 501, role 6) with the new purpose.
        HomeScreen home = open("frontdesk", "frontdesk123", 25);
        RecyclerView list = visitorList(home, 3);
        row(list, 1).findViewById(R.id.tvEdit).performClick();
        AddVisitorDetail form = follow(home, AddVisitorDetail.class);
        assertEquals("Kavita Nair", text(form, R.id.name));
        assertEquals(form.getString(R.string.student), text(form, R.id.tvContactTo));

        ((EditText) form.findViewById(R.id.purpose)).setText("Admission forms");
        form.findViewById(R.id.tvSave).performClick();
        waitFor(form::isFinishing);
        Store.Visitor kavita = visitorNamed("Kavita Nair");
        assertEquals("Admission forms", kavita.purpose);
        assertEquals(501, kavita.to_user_id);
        assertEquals(6, kavita.to_role_id);

        // Robolectric does not pass a finished activity's result back by itself, so the form's
        // result code and intent are delivered to home by hand; the list must then show the new
        // purpose in row 1 of 3.
        shadowOf(home).receiveResult(form.getIntent(), shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());
        waitFor(() -> list.getAdapter().getItemCount() == 3 && "Admission forms".equals(text(row(list, 1), R.id.tvPurpose)));
    }

    @Test
    public void aStudentsVisitorChangedToAnOfficialVisitNamesNoStudent() throws Exception {
        // Switching the contact type to Official with a typed contact person must drop the student
        // link: to_user_id becomes 0 and contact_person holds the typed name.
        HomeScreen home = open("frontdesk", "frontdesk123", 25);
        RecyclerView list = visitorList(home, 3);
        row(list, 1).findViewById(R.id.tvEdit).performClick();
        AddVisitorDetail form = follow(home, AddVisitorDetail.class);
        form.findViewById(R.id.tvContactTo).performClick();
        pickInPopup("Official");
        ((EditText) form.findViewById(R.id.contactPerson)).setText("Mr. Rao");
        form.findViewById(R.id.tvSave).performClick();
        waitFor(form::isFinishing);
        assertEquals(0, visitorNamed("Kavita Nair").to_user_id);
        assertEquals("Mr. Rao", visitorNamed("Kavita Nair").contact_person);
    }

    @Test
    public void frontDeskVerifiesAVisitorByTheSixDigitCode() throws Exception {
        // The code search wants six digits. The five-digit "73520" brings neither a toast nor
        // rows, an unknown six-digit code brings "No visitor has this code.", and "735201" finds
        // one visitor. Verifying that visitor must close the dialog, set is_verified to 1 and show
        // the out time next to the 09:40 am in time in row 1.
        HomeScreen home = open("frontdesk", "frontdesk123", 25);
        RecyclerView list = visitorList(home, 3);
        home.findViewById(R.id.tvVerify).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        RecyclerView found = dialog.findViewById(R.id.mRecyclerView);
        EditText code = dialog.findViewById(R.id.edtOTP);

        // The toast count proves the short code shows no toast at all, not merely a different one.
        int toasts = ShadowToast.shownToastCount();
        code.setText("73520");
        dialog.findViewById(R.id.btnSearch).performClick();
        settle();
        assertEquals(toasts, ShadowToast.shownToastCount());
        assertEquals(0, found.getAdapter().getItemCount());
        code.setText("735209");
        dialog.findViewById(R.id.btnSearch).performClick();
        waitFor(() -> "No visitor has this code.".equals(ShadowToast.getTextOfLatestToast()));

        code.setText("735201");
        dialog.findViewById(R.id.btnSearch).performClick();
        waitFor(() -> found.getAdapter().getItemCount() == 1);
        row(found, 0).findViewById(R.id.tvVerify).performClick();
        waitFor(() -> !dialog.isShowing());
        assertEquals(1, visitorNamed("Kavita Nair").is_verified);
        // The row shows times in lower case, so the Store's out_time is lowered before comparing.
        String out = visitorNamed("Kavita Nair").out_time.toLowerCase();
        waitFor(() -> text(row(list, 1), R.id.tvInOutTime).equals("09:40 am / " + out));
    }

    // ---- reception (menu 29)

    @Test
    public void frontDeskSeesTheEnquiriesOfEachLeadTypeInItsTab() throws Exception {
        // The reception menu builds three tabs. The leads_type "1" tab holds two enquiries, with a
        // Warm one for Amit Bansal first, and the leads_type "2" tab, titled Closed, holds one.
        // Row values are found by their server labels, such as Parent and Type.
        HomeScreen home = open("frontdesk", "frontdesk123", 29);
        FragmentEnquiry open = tab(home, "1");
        waitFor(() -> open.getItems().size() == 2);
        TabLayout tabs = home.findViewById(R.id.tabLayout);
        assertEquals(3, tabs.getTabCount());
        assertEquals("Closed", tabs.getTabAt(1).getText().toString());
        View newest = row(rows(open), 0);
        assertEquals("Amit Bansal", field(newest, "Parent").getText().toString());
        assertEquals("Warm", field(newest, "Type").getText().toString());
        assertEquals(View.VISIBLE, home.findViewById(R.id.fabAdd).getVisibility());

        tabs.getTabAt(1).select();
        FragmentEnquiry closed = tab(home, "2");
        waitFor(() -> closed.getItems().size() == 1);
        assertEquals("Neha Kapoor", field(row(rows(closed), 0), "Parent").getText().toString());
    }

    @Test
    public void enquiriesPageAndFilterByNameAndType() throws Exception {
        // Adds 55 enquiries of type "3" dated today to the two already in the leads_type "1" tab:
        // 50 come first, and reaching the end brings the other 7, 57 in all. The name filter
        // "priya" leaves one row. After ivClose clears it the first 50 return, and a Warm type
        // filter leaves one row, since the added enquiries are type "3", which the follow-up test
        // shows as Cold.
        for (int i = 0; i < 55; i++) {
            Store.Enquiry e = new Store.Enquiry();
            e.id = 100 + i;
            e.session_id = 2;
            e.created = LocalDate.now() + String.format(" 09:%02d:00", i);
            e.details.put("name", "Walk-in parent " + i);
            // For i = 4 this gives mobile 9600000014 and time 09:04:00; i stops at 54, so the
            // minutes stay between 00 and 54.
            e.details.put("mobile_no", "96000000" + (10 + i));
            e.details.put("type", "3");
            school().enquiries.add(e);
        }
        HomeScreen home = open("frontdesk", "frontdesk123", 29);
        FragmentEnquiry open = tab(home, "1");
        RecyclerView list = rows(open);
        waitFor(() -> open.getItems().size() == 50);
        scrollToEnd(list);
        waitFor(() -> open.getItems().size() == 57);

        list.scrollToPosition(0);
        open.requireView().findViewById(R.id.ivFilter).performClick();
        AlertDialog filters = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) filters.findViewById(R.id.name)).setText("priya");
        filters.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> open.getItems().size() == 1);
        assertEquals("Priya Singh", field(row(list, 0), "Parent").getText().toString());

        open.requireView().findViewById(R.id.ivClose).performClick();
        waitFor(() -> open.getItems().size() == 50);
        open.requireView().findViewById(R.id.ivFilter).performClick();
        // Idling first makes getLatestDialog return the newly opened filter dialog rather than the
        // one used before.
        shadowOf(getMainLooper()).idle();
        filters = (AlertDialog) ShadowDialog.getLatestDialog();
        filters.findViewById(R.id.enquiryType).performClick();
        pickInSheet("Warm");
        filters.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> open.getItems().size() == 1);
        assertEquals("Amit Bansal", field(row(list, 0), "Parent").getText().toString());
    }

    @Test
    public void frontDeskAddsAnEnquiryOnTheServersFormAndARequiredFieldIsRefused() throws Exception {
        // The server's form has ten fields plus a second list, mOtherFiledsView. Saving with only
        // the mobile filled is refused for the parent name. Once the name, the child, the type
        // (position 7) and the purpose (position 5) are set and the previous school is typed, the
        // save must create an Open enquiry with type "2" for Warm and the other detail under
        // previous_school.
        HomeScreen home = tapAdd(29);
        AddHoEnquiry form = follow(home, AddHoEnquiry.class);
        RecyclerView fields = form.findViewById(R.id.mFiledsView);
        // The null check keeps the wait from throwing before the form's adapter is set.
        waitFor(() -> fields.getAdapter() != null && fields.getAdapter().getItemCount() == 10);

        input(fields, 2).setText("9876501234");
        form.findViewById(R.id.tvUpdate).performClick();
        assertEquals("Parent Name is required", ShadowToast.getTextOfLatestToast());
        input(fields, 0).setText("Sanjay Mehta");
        input(fields, 1).setText("Kabir Mehta");
        row(fields, 7).findViewById(R.id.selView).performClick();
        settle();
        pickInSheet("Warm");
        row(fields, 5).findViewById(R.id.selView).performClick();
        settle();
        pickInSheet("New Admission");
        input(form.findViewById(R.id.mOtherFiledsView), 0).setText("Sunrise School");
        form.findViewById(R.id.tvUpdate).performClick();
        // Waits for the Store record first, then for the form to close, so both the request and
        // the screen's reaction are seen.
        waitFor(() -> enquiryNamed("Sanjay Mehta") != null);
        waitFor(form::isFinishing);

        Store.Enquiry sanjay = enquiryNamed("Sanjay Mehta");
        assertEquals("Kabir Mehta", sanjay.get("child_name"));
        assertEquals("2", sanjay.get("type"));
        assertEquals("New Admission", sanjay.get("purpose"));
        assertEquals("Sunrise School", sanjay.other_details.get("previous_school"));
        assertEquals("Open", sanjay.status);
    }

    /** A build whose is_new_enquiry is false: the add button opens the fixed enquiry form. */
    @Implements(Resources.class)
    public static class FixedEnquiryForm extends ShadowResources {
        /**
         * The real Resources object behind this shadow, filled in by Robolectric and used to reach
         * the normal lookup.
         */
        @RealObject
        private Resources resources;

        @Implementation
        protected boolean getBoolean(int id) {
            return id != R.bool.is_new_enquiry && reflector(ResourcesReflector.class, resources).getBoolean(id);
        }

        @ForType(Resources.class)
        interface ResourcesReflector {
            @Direct
            boolean getBoolean(int id);
        }
    }

    @Test
    @Config(shadows = FixedEnquiryForm.class)
    public void aBuildWithTheFixedFormAddsAnEnquiryThroughIt() throws Exception {
        // With the fixed form, submitting without a purpose is refused, and choosing New Admission
        // shows the student section. The saved enquiry must hold the choices as codes: class
        // section 11 for Class 1 - A, type 1 for Hot and source 2 for Phone. A second opening of
        // the form must leave every picker clickable.
        HomeScreen home = tapAdd(29);
        AddEnquiry form = follow(home, AddEnquiry.class);
        settle();

        form.findViewById(R.id.submit).performClick();
        assertEquals("Please select purpose", ShadowToast.getTextOfLatestToast());
        form.findViewById(R.id.enquiryPurpose).performClick();
        pickInSheet("New Admission");
        assertEquals(View.VISIBLE, form.findViewById(R.id.studentLay).getVisibility());
        form.findViewById(R.id.gender).performClick();
        pickInPopup("Female");
        ((EditText) form.findViewById(R.id.fName)).setText("Kiran Rao");
        ((EditText) form.findViewById(R.id.sName)).setText("Tara Rao");
        ((EditText) form.findViewById(R.id.mobile)).setText("9123456780");
        ((EditText) form.findViewById(R.id.address)).setText("4 Ring Road");
        form.findViewById(R.id.classSection).performClick();
        pickInSheet("Class 1 - A");
        form.findViewById(R.id.enquiryType).performClick();
        pickInSheet("Hot");
        form.findViewById(R.id.sourceType).performClick();
        settle();
        pickInSheet("Phone");
        form.findViewById(R.id.submit).performClick();
        waitFor(() -> enquiryNamed("Kiran Rao") != null);

        Store.Enquiry kiran = enquiryNamed("Kiran Rao");
        assertEquals("Tara Rao", kiran.get("child_name"));
        assertEquals("Female", kiran.get("gender"));
        assertEquals("11", kiran.get("class_section_id"));
        assertEquals("1", kiran.get("type"));
        assertEquals("2", kiran.get("source_type"));
        assertEquals("New Admission", kiran.get("purpose"));

        // opened again, the form has its lists at hand and each picker takes a tap again
        home.findViewById(R.id.fabAdd).performClick();
        AddEnquiry again = follow(home, AddEnquiry.class);
        settle();
        for (int picker : new int[]{R.id.classSection, R.id.enquiryPurpose, R.id.enquiryType, R.id.sourceType}) {
            assertTrue(again.findViewById(picker).isClickable());
        }
    }

    @Test
    public void followingUpChangesTheTypeChatsWithACalendarReminderAndNotifies() throws Exception {
        // Calendar permissions are granted so the follow-up can write an event. Changing the Type
        // of row 1 to Cold must store type "3". A follow-up dated today at 16:30 must add a second
        // chat line, store the schedule, and insert a calendar event naming the enquirer, then a
        // 1-minute reminder. The SMS button then sends the typed text as the enquiry's only
        // notification.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR);
        HomeScreen home = open("frontdesk", "frontdesk123", 29);
        FragmentEnquiry open = tab(home, "1");
        waitFor(() -> open.getItems().size() == 2);
        View priya = row(rows(open), 1);
        Store.Enquiry enquiry = enquiryNamed("Priya Singh");

        field(priya, "Type").performClick();
        settle();
        pickInSheet("Cold");
        waitFor(() -> "Cold".equals(field(priya, "Type").getText().toString()));
        assertEquals("3", enquiry.get("type"));

        priya.findViewById(R.id.ivFollowup).performClick();
        // The chat dialog is recognised by its message field, since another dialog may be the
        // latest one before it opens.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.edtMsg) != null);
        Dialog chat = ShadowDialog.getLatestDialog();
        ListView lines = chat.findViewById(R.id.mList);
        assertEquals(1, lines.getAdapter().getCount());
        ((EditText) chat.findViewById(R.id.edtMsg)).setText("Campus visit with the child");
        chat.findViewById(R.id.tvSchedule).performClick();
        pickTodayInCalendar();
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(16, 30);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // updateTime(16, 30) must show as 04:30 PM, the 12-hour form the schedule texts use.
        String schedule = LocalDate.now() + " 04:30 PM";
        assertEquals(schedule, ((TextView) chat.findViewById(R.id.tvSchedule)).getText() + " " + ((TextView) chat.findViewById(R.id.tvTime)).getText());
        chat.findViewById(R.id.tvSubmit).performClick();
        waitFor(() -> lines.getAdapter().getCount() == 2);

        assertEquals(2, enquiry.chats.size());
        assertEquals("Campus visit with the child", enquiry.chats.get(1).text);
        assertEquals(schedule, enquiry.schedule_date);
        // Inserts are checked in order: the event first, then its reminder.
        List<ShadowContentResolver.InsertStatement> inserts = shadowOf(home.getContentResolver()).getInsertStatements();
        assertEquals(CalendarContract.Events.CONTENT_URI, inserts.get(0).getUri());
        assertTrue(inserts.get(0).getContentValues().getAsString(CalendarContract.Events.TITLE).contains("Priya Singh"));
        assertEquals(CalendarContract.Reminders.CONTENT_URI, inserts.get(1).getUri());
        assertEquals(1, (int) inserts.get(1).getContentValues().getAsInteger(CalendarContract.Reminders.MINUTES));

        chat.findViewById(R.id.tvCancel).performClick();
        priya.findViewById(R.id.ivSms).performClick();
        MaterialDialog message = (MaterialDialog) ShadowDialog.getLatestDialog();
        message.getInputEditText().setText("Please bring the birth certificate");
        message.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> enquiry.notifications.size() == 1);
        assertEquals("Please bring the birth certificate", enquiry.notifications.get(0));
    }

    @Test
    public void anOpenFollowUpNeedsANextDateAndAClosedOneMovesTheEnquiryToItsTab() throws Exception {
        // Submitting an open follow-up without a date is refused with the schedule-date toast.
        // After close is tapped and confirmed, the same submit goes through without a date, sets
        // the status to Closed and adds a second chat line, so the leads_type "2" tab then lists
        // two.
        HomeScreen home = open("frontdesk", "frontdesk123", 29);
        FragmentEnquiry open = tab(home, "1");
        waitFor(() -> open.getItems().size() == 2);
        row(rows(open), 1).findViewById(R.id.ivFollowup).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.edtMsg) != null);
        Dialog chat = ShadowDialog.getLatestDialog();
        ((EditText) chat.findViewById(R.id.edtMsg)).setText("Joined another school");
        chat.findViewById(R.id.tvSubmit).performClick();
        assertEquals(home.getString(R.string.please_select_schedule_date), ShadowToast.getTextOfLatestToast());

        chat.findViewById(R.id.close).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        chat.findViewById(R.id.tvSubmit).performClick();
        waitFor(() -> "Closed".equals(enquiryNamed("Priya Singh").status));
        assertEquals(2, enquiryNamed("Priya Singh").chats.size());

        // Reopening the menu reloads the tabs before the leads_type "2" tab is checked.
        openMenu(home, 29);
        ((TabLayout) home.findViewById(R.id.tabLayout)).getTabAt(1).select();
        FragmentEnquiry closed = tab(home, "2");
        waitFor(() -> closed.getItems().size() == 2);
    }

    @Test
    public void theUpdatedDetailsOfAnEnquiryShowInItsRow() throws Exception {
        // The details screen shows the server's form for the first enquiry, with Transport at
        // position 5 and Class 5 - B at 6. A five-digit mobile is refused with the valid-mobile
        // toast. A ten-digit mobile and a new child name are saved, and once the result reaches
        // home the row's Child field shows the new name.
        HomeScreen home = open("frontdesk", "frontdesk123", 29);
        FragmentEnquiry open = tab(home, "1");
        waitFor(() -> open.getItems().size() == 2);
        row(rows(open), 0).findViewById(R.id.tvViewUpdate).performClick();
        ViewUpdateEnquiry details = follow(home, ViewUpdateEnquiry.class);
        RecyclerView fields = details.findViewById(R.id.mFiledsView);
        waitFor(() -> fields.getAdapter() != null && fields.getAdapter().getItemCount() == 10);
        assertEquals("Transport", input(fields, 5).getText().toString());
        assertEquals("Class 5 - B", input(fields, 6).getText().toString());

        input(fields, 2).setText("98555");
        details.findViewById(R.id.tvUpdate).performClick();
        assertEquals("Please enter valid Mobile No", ShadowToast.getTextOfLatestToast());
        input(fields, 2).setText("9855500000");
        input(fields, 1).setText("Rohan K. Bansal");
        details.findViewById(R.id.tvUpdate).performClick();
        waitFor(details::isFinishing);
        assertEquals("Rohan K. Bansal", enquiryNamed("Amit Bansal").get("child_name"));
        assertEquals("9855500000", enquiryNamed("Amit Bansal").get("mobile_no"));

        // The finished screen's result code and intent are handed to home by hand, as in the
        // visitor edit test, and the looper is idled so the row can refresh.
        shadowOf(home).receiveResult(details.getIntent(), shadowOf(details).getResultCode(), shadowOf(details).getResultIntent());
        shadowOf(getMainLooper()).idle();
        assertEquals("Rohan K. Bansal", field(row(rows(open), 0), "Child").getText().toString());
    }
}
