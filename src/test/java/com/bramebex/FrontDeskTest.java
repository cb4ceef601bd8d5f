package com.bramebex;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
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
import androidx.recyclerview.widget.RecyclerView;

import com.bramebex.activities.homescreen.FragmentLanding;
import com.bramebex.activities.homescreen.HomeScreen;
import com.bramebex.constants.StorageLoaction;
import com.bramebex.fragments.visitor.AddVisitorDetail;
import com.bramebex.models.EduMenuItem;
import com.bramebex.stubserver.Store;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FrontDeskTest extends AppTestBase {

    private Store.School school() {
        return server.store().school("demo");
    }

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
        HomeScreen home = signIn(user, password);
        openMenu(home, menuId);
        return home;
    }

    /** Taps the menu in the home screen's grid, going back to the grid first when a menu is open. */
    private static void openMenu(HomeScreen home, int menuId) throws InterruptedException {
        if (!(home.getSupportFragmentManager().findFragmentById(R.id.homeContainer) instanceof FragmentLanding)) {
            home.onBackPressed();
            shadowOf(getMainLooper()).idle();
        }
        List<EduMenuItem> items = home.getDrawerItems();
        int position = 0;
        while (items.get(position).id != menuId) {
            position++;
        }
        row(home.findViewById(R.id.mRecyclerView), position).performClick();
        settle();
    }

    private static View row(RecyclerView list, int position) {
        list.scrollToPosition(position);
        shadowOf(getMainLooper()).idle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static void scrollToEnd(RecyclerView list) {
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        shadowOf(getMainLooper()).idle();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static String text(Activity screen, int id) {
        return text(screen.getWindow().getDecorView(), id);
    }

    /** Picks the entry from the bottom sheet of options shown last. */
    private static void pickInSheet(String entry) {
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

    private static ListView findList(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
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
        GridLayout days = (GridLayout) calendar.getChildAt(1);
        String today = String.valueOf(LocalDate.now().getDayOfMonth());
        for (int i = 0; i < days.getChildCount(); i++) {
            TextView day = (TextView) days.getChildAt(i);
            if (day.getText().toString().equals(today)) {
                day.performClick();
                day = (TextView) ((GridLayout) calendar.getChildAt(1)).getChildAt(i);
                day.performClick();
                break;
            }
        }
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
    }

    /**
     * Answers the camera intent the screen started last as the system's camera app does: writes a
     * picture where the screen asked, and reports success.
     */
    private static void takePicture(Activity screen) throws Exception {
        Intent capture = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT, Uri.class);
        try (OutputStream out = screen.getContentResolver().openOutputStream(output)) {
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(screen).receiveResult(capture, Activity.RESULT_OK, null);
    }

    /** A device with a camera app that the screens may start. */
    private static void installCamera() {
        // StorageLoaction's folders are fixed when it first loads, in the first test of the JVM:
        // the device's storage is where they lie, as it is for an app's one process.
        String folder = StorageLoaction.captureImagesDirectory;
        ShadowEnvironment.setExternalStorageDirectory(Paths.get(folder.substring(0, folder.indexOf("/Android/data/"))));
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.android.camera";
        camera.activityInfo.name = "com.android.camera.Camera";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
    }

    // ---- visitors (menu 25)

    @Test
    public void principalSeesTheSessionsVisitorsWithoutTheFrontDesksTools() throws Exception {
        HomeScreen home = open("principal", "principal123", 25);
        RecyclerView list = home.findViewById(R.id.updates);
        waitFor(() -> list.getAdapter().getItemCount() == 3);

        View newest = row(list, 0);
        assertEquals("Suresh Yadav", text(newest, R.id.tvName));
        assertEquals("Delivery", text(newest, R.id.tvPurpose));
        assertNull(newest.findViewById(R.id.tvPrint));
        assertEquals(View.GONE, home.findViewById(R.id.llFilter).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.fabAdd).getVisibility());
    }

    @Test
    public void aParentSeesTheVisitorsWhoCameToTheSelectedChild() throws Exception {
        HomeScreen home = open("parent", "parent123", 25);
        RecyclerView list = home.findViewById(R.id.updates);
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        assertEquals("Kavita Nair", text(row(list, 0), R.id.tvName));
    }

    @Test
    public void frontDeskSearchesTheVisitorsAndPrintsAPass() throws Exception {
        HomeScreen home = open("frontdesk", "frontdesk123", 25);
        RecyclerView list = home.findViewById(R.id.updates);
        waitFor(() -> list.getAdapter().getItemCount() == 3);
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
        String today = LocalDate.now().toString();
        for (int i = 0; i < 17; i++) {
            Store.Visitor v = new Store.Visitor();
            v.visitor_id = 100 + i;
            v.session_id = 2;
            v.name = "Guest " + i;
            v.mobile_no = "97000000" + (10 + i);
            v.purpose = i % 2 == 0 ? "Interview" : "Delivery";
            v.in_at = today + String.format(" 08:%02d:00", i);
            v.otp = "1000" + (10 + i);
            school().visitors.add(v);
        }
        HomeScreen home = open("frontdesk", "frontdesk123", 25);
        RecyclerView list = home.findViewById(R.id.updates);
        waitFor(() -> list.getAdapter().getItemCount() == 15);
        scrollToEnd(list);
        waitFor(() -> list.getAdapter().getItemCount() == 20);

        list.scrollToPosition(0);
        home.findViewById(R.id.ivCalendar).performClick();
        pickTodayInCalendar();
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
        installCamera();
        HomeScreen home = open("frontdesk", "frontdesk123", 25);
        View add = home.findViewById(R.id.fabAdd);
        waitFor(() -> add.getVisibility() == View.VISIBLE);
        add.performClick();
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
            assertNotNull(url, server.store().objects.get(url.substring(url.indexOf("edustorage/"))));
        }
        settle();
        assertEquals("", text(form, R.id.name));

        openMenu(home, 25);
        RecyclerView list = home.findViewById(R.id.updates);
        waitFor(() -> list.getAdapter().getItemCount() == 4);
        assertEquals("Farah Khan", text(row(list, 0), R.id.tvName));
    }

    @Test
    public void frontDeskEditsAVisitorAndTheListShowsIt() throws Exception {
        HomeScreen home = open("frontdesk", "frontdesk123", 25);
        RecyclerView list = home.findViewById(R.id.updates);
        waitFor(() -> list.getAdapter().getItemCount() == 3);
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

        shadowOf(home).receiveResult(form.getIntent(), shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());
        waitFor(() -> list.getAdapter().getItemCount() == 3 && "Admission forms".equals(text(row(list, 1), R.id.tvPurpose)));
    }

    @Test
    public void frontDeskVerifiesAVisitorByTheSixDigitCode() throws Exception {
        HomeScreen home = open("frontdesk", "frontdesk123", 25);
        RecyclerView list = home.findViewById(R.id.updates);
        waitFor(() -> list.getAdapter().getItemCount() == 3);
        home.findViewById(R.id.tvVerify).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        RecyclerView found = dialog.findViewById(R.id.mRecyclerView);
        EditText code = dialog.findViewById(R.id.edtOTP);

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
        String out = visitorNamed("Kavita Nair").out_time.toLowerCase();
        waitFor(() -> text(row(list, 1), R.id.tvInOutTime).equals("09:40 am / " + out));
    }
}
