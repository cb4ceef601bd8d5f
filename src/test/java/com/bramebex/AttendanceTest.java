/*
 * Robolectric tests that drive the attendance screens the way a user would: the principal,
 * teacher, coordinator and parent roles sign in, open the attendance menu from the landing grid
 * and tap through tabs, rows, dialogs and pickers. Each test then checks both what the screen
 * shows and the day marks the stub server's demo school has stored. The private helpers share a
 * fixed pattern: idle the main looper so RecyclerView holders and dialogs exist, click the view,
 * then wait on the store or a count. The store's school is reached afresh on every lookup, so
 * marks that a test adds before signing in are served to the app.
 */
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
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.bramebex.activities.homescreen.HomeScreen;
import com.bramebex.activities.taking_attendace.MyAttendance;
import com.bramebex.activities.taking_attendace.TakeAttendanceByTeacher;
import com.bramebex.constants.StorageLoaction;
import com.bramebex.networkOperations.PostingService;
import com.bramebex.customViews.RobotoCalendarView;
import com.bramebex.fragments.attendance.FragmentMonthlyAttendance;
import com.bramebex.models.EduMenuItem;
import com.bramebex.principal.attendance.BaseAttendance;
import com.bramebex.principal.attendance.StaffAttendance;
import com.bramebex.principal.attendance.StudentAttendance;
import com.bramebex.principal.takeactions.TakeAttendanceByPrincipal;
import com.bramebex.common.EduApplication;
import com.bramebex.stubserver.Store;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.tabs.TabLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.time.LocalDate;
import java.util.Calendar;
import java.util.Locale;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowPopupMenu;

/**
 * Inherits server, signIn, follow, waitFor, settle and text from AppTestBase; every test starts by
 * signing in, and helpers such as tab and list assume openAttendance has already put a fragment in
 * place.
 */
@RunWith(RobolectricTestRunner.class)
public class AttendanceTest extends AppTestBase {

    /**
     * Fixed once when the class loads; LocalDate.toString gives the ISO yyyy-MM-dd form, so equals
     * against DayMark.date only matches if the store keeps dates in that form.
     */
    private static final String TODAY = LocalDate.now().toString();

    private Store.School school() {
        return server.store().school("demo");
    }

    private Store.DayMark staffMark(int userId) {
        return staffMark(userId, TODAY);
    }

    private Store.DayMark staffMark(int userId, String date) {
        // Returns the first staff mark for this user on this date, or null when there is none;
        // tests poll for the change from null to a mark, which shows that the save reached the
        // store.
        for (Store.DayMark m : school().staff_marks) {
            if (m.user_id == userId && m.date.equals(date)) return m;
        }
        return null;
    }

    private Store.DayMark studentMark(int enrolmentId, String date) {
        // Student marks are keyed by the enrolment id in student_session_id, not by a user id, so
        // 9011 and 9012 name enrolments in class 1 - A.
        for (Store.DayMark m : school().student_marks) {
            if (m.student_session_id == enrolmentId && m.date.equals(date)) return m;
        }
        return null;
    }

    private static RecyclerView rows(Activity screen) {
        return screen.findViewById(R.id.recyclerview);
    }

    private static int count(RecyclerView rows) {
        // A list that has no adapter yet counts as 0, so waitFor can poll a count before the
        // screen has loaded its rows without throwing.
        return rows.getAdapter() == null ? 0 : rows.getAdapter().getItemCount();
    }

    private static void tapRow(RecyclerView rows, int position) {
        // Idling first lets pending layout run; findViewHolderForAdapterPosition returns null for
        // a row that has not been laid out, and the click would then throw.
        shadowOf(getMainLooper()).idle();
        rows.findViewHolderForAdapterPosition(position).itemView.performClick();
        // The second idle runs whatever the click posted, so the caller sees the row's new status
        // straight away.
        shadowOf(getMainLooper()).idle();
    }

    /** Picks a leave type from the row's menu, once the screen has loaded the types. */
    private static void pickLeave(RecyclerView rows, int position, String type) throws InterruptedException {
        // The menu is built from pendingItems, so opening it before the list is filled would show
        // no leave types and nothing would be picked.
        waitFor(() -> !EduApplication.getInstance().pendingItems.isEmpty());
        rows.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.ivOption).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        for (int i = 0; i < menu.getMenu().size(); i++) {
            // Titles are compared exactly; if none matches, no item is clicked and the row keeps
            // its status.
            if (menu.getMenu().getItem(i).getTitle().toString().equals(type)) {
                shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().getItem(i));
            }
        }
        shadowOf(getMainLooper()).idle();
    }

    /** Opens the verify dialog and returns its counts; submits when asked. */
    private static String verify(Activity screen, boolean submit) {
        // The screen's submit only opens the verify dialog, while the dialog's own view with the
        // same id submits; with submit false the dialog stays open for tapLeaveRowIcons.
        screen.findViewById(R.id.submit).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The toolbar title carries the tallies in the form "P-1, A-1, L-0, NM-0". The assertions
        // show that an untouched row counts as P and each tap moves it on: one tap to A, a second
        // to NM.
        String counts = ((Toolbar) dialog.findViewById(R.id.toolbar)).getTitle().toString();
        if (submit) {
            dialog.findViewById(R.id.submit).performClick();
        }
        return counts;
    }

    /** In the open verify dialog, the leave row's icons show the leave's name and dial the number. */
    private static void tapLeaveRowIcons(Activity screen, String name, String leave) {
        RecyclerView list = ShadowDialog.getLatestDialog().findViewById(R.id.recyclerview);
        shadowOf(getMainLooper()).idle();
        // Rows are matched by a substring of the name; the first match is checked and the method
        // returns, so a later row with a similar name is never reached.
        for (int i = 0; i < count(list); i++) {
            View row = list.findViewHolderForAdapterPosition(i).itemView;
            if (text(row, R.id.name).contains(name)) {
                row.findViewById(R.id.check).performClick();
                assertEquals(leave, ShadowToast.getTextOfLatestToast());
                row.findViewById(R.id.ivCall).performClick();
                // getNextStartedActivity takes the dial intent off the shadow's queue, so a test
                // calling this twice sees each dial once.
                assertEquals(Intent.ACTION_DIAL, shadowOf(screen).getNextStartedActivity().getAction());
                return;
            }
        }
        throw new AssertionError(name + " is not in the verify dialog");
    }

    /** Goes back from a screen started for a result, handing its result to home. */
    private static void back(HomeScreen home, Activity screen) throws InterruptedException {
        // Robolectric does not pass a finished activity's result to its caller, so the result code
        // and intent set during onBackPressed are handed to home by hand before settling.
        screen.onBackPressed();
        shadowOf(home).receiveResult(screen.getIntent(), shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        settle();
    }

    /** MyAttendance from the FAB, with the device's location and camera permissions granted. */
    private MyAttendance openMyAttendance(HomeScreen home) throws InterruptedException {
        // Permissions are granted before the FAB is tapped, so the screen finds them already held
        // and starts location updates instead of asking.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.CAMERA);
        // With the fused provider off, requesting updates from it would deliver nothing and the
        // wait below would never end.
        shadowOf(home.getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.FUSED_PROVIDER, true);
        home.findViewById(R.id.fbFab3).performClick();
        MyAttendance mine = follow(home, MyAttendance.class);
        LocationManager locations = mine.getSystemService(LocationManager.class);
        // simulateLocation only reaches listeners that are already registered, so the test waits
        // for the screen's listener before moveDevice is called.
        waitFor(() -> !shadowOf(locations).getLocationUpdateListeners(LocationManager.FUSED_PROVIDER).isEmpty());
        // the app's security check runs before the position is read, and shows its alert here
        AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(mine.getString(R.string.app_security_failed), ((TextView) alert.findViewById(android.R.id.message)).getText().toString());
        return mine;
    }

    /** The device reports a fix this many metres north of the school. */
    private void moveDevice(MyAttendance mine, double metresNorth) {
        Location fix = new Location(LocationManager.FUSED_PROVIDER);
        // One degree of latitude spans about 111,320 metres, so for 40 metres north the offset is
        // 40 / 111320, about 0.000359 degrees, added to the school's latitude; longitude is left
        // unchanged.
        fix.setLatitude(Double.parseDouble(school().lat) + metresNorth / 111_320);
        fix.setLongitude(Double.parseDouble(school().lng));
        // An accuracy of 10 metres and the current time give the screen a fresh, precise fix to
        // compare against the school area.
        fix.setAccuracy(10);
        fix.setTime(System.currentTimeMillis());
        shadowOf(mine.getSystemService(LocationManager.class)).simulateLocation(LocationManager.FUSED_PROVIDER, fix);
    }

    private static void pickDate(LocalDate date) {
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from 0 while LocalDate months count from 1, so a March date is
        // passed as month 2.
        picker.updateDate(date.getYear(), date.getMonthValue() - 1, date.getDayOfMonth());
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
    }

    /** Opens menu 2 from the landing grid, as a user taps it. */
    private static Fragment openAttendance(HomeScreen home) throws InterruptedException {
        // Idles so the menu grid is bound before getDrawerItems is read and a holder is looked up.
        shadowOf(getMainLooper()).idle();
        List<?> items = home.getDrawerItems();
        RecyclerView grid = home.findViewById(R.id.mRecyclerView);
        for (int i = 0; i < items.size(); i++) {
            // Items are matched on EduMenuItem.id 2, not on position, because the grid's order
            // varies with the signed-in role.
            if (((EduMenuItem) items.get(i)).id == 2) {
                // Scrolling and idling makes the target cell get laid out; without it a cell below
                // the fold has no view holder.
                grid.scrollToPosition(i);
                shadowOf(getMainLooper()).idle();
                grid.findViewHolderForAdapterPosition(i).itemView.performClick();
                settle();
                // The menu tap replaces the fragment in homeContainer, and that fragment is
                // returned for the tests to cast to BaseAttendance or to search for child
                // fragments.
                return home.getSupportFragmentManager().findFragmentById(R.id.homeContainer);
            }
        }
        throw new AssertionError("no attendance menu");
    }

    private static Fragment tab(BaseAttendance base, String title) throws InterruptedException {
        TabLayout tabs = base.requireView().findViewById(R.id.tabLayout);
        ViewPager pager = base.requireView().findViewById(R.id.mViewPager);
        for (int i = 0; i < tabs.getTabCount(); i++) {
            // Tabs are found by their title, so a test keeps working when the roles' flags add,
            // drop or reorder tabs.
            if (title.contentEquals(tabs.getTabAt(i).getText())) {
                // Switching without smooth scroll sets the page at once, so settle only has to
                // wait for the page's loading.
                pager.setCurrentItem(i, false);
                settle();
                // instantiateItem hands back the fragment for page i, which lets the test reach
                // the tab's list and count map.
                return (Fragment) pager.getAdapter().instantiateItem(pager, i);
            }
        }
        throw new AssertionError("no tab " + title);
    }

    private static RecyclerView list(Fragment fragment) {
        // Both staff and student tabs show their rows in the attendanceList view, so one helper
        // serves them.
        return fragment.requireView().findViewById(R.id.attendanceList);
    }

    @Test
    public void principalMarksANotMarkedStaffMemberFromTheStaffTab() throws Exception {
        HomeScreen home = signIn("principal", "principal123");
        BaseAttendance base = (BaseAttendance) openAttendance(home);
        StaffAttendance staff = (StaffAttendance) tab(base, "STAFF");
        // The demo school has three staff and none marked today, so all three start as not marked.
        waitFor(() -> count(list(staff)) == 3);
        assertEquals("3", staff.getTotalCountMap().get("total_nm_count"));

        // Row 1 is staff user 102, as the store check below shows; tapping it opens a bottom sheet
        // with one button per status.
        list(staff).findViewHolderForAdapterPosition(1).itemView.performClick();
        BottomSheetDialog sheet = (BottomSheetDialog) ShadowDialog.getLatestDialog();
        sheet.findViewById(R.id.tvPresent).performClick();
        waitFor(() -> staffMark(102) != null);
        assertEquals("P", staffMark(102).status);
        // Only the tapped member gets a mark; user 101 in row 0 stays unmarked.
        assertNull(staffMark(101));

        // The count map changes only after a reload, so the test asks for a refresh and then waits
        // for total_p_count to become 1; 3 not marked minus 1 present leaves 2.
        staff.onSwipeRefresh();
        waitFor(() -> "1".equals(staff.getTotalCountMap().get("total_p_count")));
        assertEquals("2", staff.getTotalCountMap().get("total_nm_count"));
    }

    @Test
    public void principalOpensAClassFromTheStudentCountsAndSeesWhatWasMarked() throws Exception {
        HomeScreen home = signIn("principal", "principal123");
        BaseAttendance base = (BaseAttendance) openAttendance(home);
        StudentAttendance students = (StudentAttendance) tab(base, "STUDENTS");
        waitFor(() -> count(list(students)) == 4);
        // Four classes hold seven students between them, all unmarked at the start.
        assertEquals("7", students.getTotalCountMap().get("total_nm_count"));

        list(students).findViewHolderForAdapterPosition(0).itemView.performClick();
        TakeAttendanceByPrincipal take = follow(home, TakeAttendanceByPrincipal.class);
        // Class 1 - A holds the two enrolments 9011 and 9012; row 0 stays P and one tap on row 1
        // makes it A, giving P-1, A-1.
        waitFor(() -> count(rows(take)) == 2);
        assertEquals("Class 1 - A, Total: 2", ((Toolbar) take.findViewById(R.id.toolbar)).getTitle().toString());
        tapRow(rows(take), 1);
        assertEquals("P-1, A-1, L-0, NM-0", verify(take, true));
        waitFor(() -> studentMark(9012, TODAY) != null);
        assertEquals("P", studentMark(9011, TODAY).status);
        assertEquals("A", studentMark(9012, TODAY).status);

        // back must pass the screen's result to home before the STUDENTS tab is read again; its
        // counts then show one absent and 7 - 2 = 5 not marked.
        back(home, take);
        StudentAttendance again = (StudentAttendance) tab(base, "STUDENTS");
        waitFor(() -> "1".equals(again.getTotalCountMap().get("total_a_count")));
        assertEquals("5", again.getTotalCountMap().get("total_nm_count"));
    }

    @Test
    public void principalTakesStaffAttendanceWithALeaveType() throws Exception {
        HomeScreen home = signIn("principal", "principal123");
        openAttendance(home);
        // fbFab2 opens the staff register on TakeAttendanceByPrincipal, while fbFab1 opens the
        // student register.
        home.findViewById(R.id.fbFab2).performClick();
        TakeAttendanceByPrincipal take = follow(home, TakeAttendanceByPrincipal.class);
        waitFor(() -> count(rows(take)) == 3);
        pickLeave(rows(take), 1, "Medical Leave");
        // Two taps move row 2, user 106, from P through A to NM; row 0, user 101, keeps P, so the
        // tally is P-1, A-0, L-1, NM-1.
        tapRow(rows(take), 2);
        tapRow(rows(take), 2);
        assertEquals("P-1, A-0, L-1, NM-1", verify(take, false));
        tapLeaveRowIcons(take, "Rahul Verma", "Medical Leave");
        // The first verify left the dialog open so its leave row could be checked; this click on
        // the dialog's submit saves the marks.
        ShadowDialog.getLatestDialog().findViewById(R.id.submit).performClick();
        // The screen hides its submit once the save completes, so waiting on that orders the store
        // checks after the write.
        waitFor(() -> !take.findViewById(R.id.submit).isShown());

        assertEquals("P", staffMark(101).status);
        assertEquals("L", staffMark(102).status);
        // A Medical Leave pick is stored as L with is_full_day 3, and the row shows L after the
        // save.
        assertEquals(3, staffMark(102).is_full_day);
        assertEquals("NM", staffMark(106).status);
        assertEquals("L", ((TextView) rows(take).findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.status)).getText().toString());
    }

    @Test
    public void teacherTakesAClassesAttendanceAndEditsIt() throws Exception {
        HomeScreen home = signIn("teacher", "teacher123");
        openAttendance(home);
        home.findViewById(R.id.fbFab1).performClick();
        TakeAttendanceByTeacher take = follow(home, TakeAttendanceByTeacher.class);
        waitFor(() -> count(rows(take)) == 2);
        // the server allows the teacher no earlier date
        assertEquals(View.GONE, take.findViewById(R.id.tvDate).getVisibility());
        // The filter menu opens a bottom list of the teacher's two classes; choosing one reloads
        // the rows and sets the toolbar title to the class and its size.
        shadowOf(take).clickMenuItem(R.id.filter);
        ListView classes = ShadowDialog.getLatestDialog().findViewById(R.id.mBottomList);
        assertEquals(2, classes.getCount());
        shadowOf(classes).performItemClick(1);
        waitFor(() -> "Class 5 - B, Total: 1".equals(((Toolbar) take.findViewById(R.id.toolbar)).getTitle().toString()));
        shadowOf(take).clickMenuItem(R.id.filter);
        shadowOf((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.mBottomList)).performItemClick(0);
        waitFor(() -> "Class 1 - A, Total: 2".equals(((Toolbar) take.findViewById(R.id.toolbar)).getTitle().toString()));

        // Row 0 is enrolment 9011 (Kabir Singh), given half-day leave; row 1 gets one tap to A, so
        // P-0, A-1, L-1, NM-0.
        pickLeave(rows(take), 0, "Half Day Leave");
        tapRow(rows(take), 1);
        assertEquals("P-0, A-1, L-1, NM-0", verify(take, false));
        tapLeaveRowIcons(take, "Kabir Singh", "Half Day Leave");
        ShadowDialog.getLatestDialog().findViewById(R.id.submit).performClick();
        waitFor(() -> !take.findViewById(R.id.submit).isShown());
        assertEquals("HL", studentMark(9011, TODAY).status);
        // A Half Day Leave pick is stored as HL with is_full_day 2, unlike Medical Leave, which is
        // stored as L.
        assertEquals(2, studentMark(9011, TODAY).is_full_day);
        assertEquals("A", studentMark(9012, TODAY).status);

        // tvEdit makes the saved register editable again; one more tap moves row 1 from A to NM,
        // and the resubmit overwrites 9012's mark.
        take.findViewById(R.id.tvEdit).performClick();
        tapRow(rows(take), 1);
        assertEquals("P-0, A-0, L-1, NM-1", verify(take, true));
        waitFor(() -> "NM".equals(studentMark(9012, TODAY).status));
    }

    @Test
    public void parentSeesTheChildsMarksOnTheMonthlyCalendar() throws Exception {
        // The leave mark is added before signing in, so it is served when the parent's monthly
        // view first loads; 9002 is the enrolment the parent account sees.
        Store.DayMark leave = new Store.DayMark();
        leave.student_session_id = 9002;
        leave.date = TODAY;
        leave.status = "HL";
        leave.is_full_day = 2;
        school().student_marks.add(leave);
        HomeScreen home = signIn("parent", "parent123");
        Fragment attendance = openAttendance(home);
        // For a parent, the attendance fragment holds the monthly view as a child fragment in
        // cvMonthly, not as a tab.
        FragmentMonthlyAttendance monthly = (FragmentMonthlyAttendance) attendance.getChildFragmentManager().findFragmentById(R.id.cvMonthly);
        RecyclerView reasons = monthly.requireView().findViewById(R.id.mRecyclerView);
        // The reasons list holds one entry, one for each leave mark in the month.
        waitFor(() -> count(reasons) == 1);
        assertEquals(View.GONE, home.findViewById(R.id.menu).getVisibility());

        RobotoCalendarView calendar = monthly.requireView().findViewById(R.id.calendar);
        Calendar today = Calendar.getInstance(Locale.ENGLISH);
        // The calendar shows a circle for a marked day; the test uses the same Locale.ENGLISH
        // instance for today so that it finds today's cell.
        ImageView circle = calendar.getDayCircleImage(today);
        assertEquals(View.VISIBLE, circle.getVisibility());
        ((View) circle.getParent().getParent()).performClick();
        shadowOf(getMainLooper()).idle();
        PopupWindow tooltip = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertNotNull(tooltip);
        assertTrue(tooltip.isShowing());
        assertEquals("Half Day Leave", ((TextView) reasons.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tvReason)).getText().toString());
    }

    @Test
    public void principalPunchesInWithASelfieInsideTheSchoolArea() throws Exception {
        HomeScreen home = signIn("principal", "principal123");
        // the device has a camera app
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.android.camera";
        camera.activityInfo.name = "Camera";
        shadowOf(home.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        openAttendance(home);
        MyAttendance mine = openMyAttendance(home);
        // 40 metres north is taken to be inside the school's attendance area, so the submit button
        // appears once the fix is handled.
        moveDevice(mine, 40);
        TextView submit = mine.findViewById(R.id.submit);
        waitFor(submit::isShown);
        submit.performClick();

        ShadowActivity.IntentForResult capture = shadowOf(mine).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
        Uri output = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The test plays the camera: it writes a 640x480 JPEG at quality 90 to the file the screen
        // named in EXTRA_OUTPUT, under captureImagesDirectory.
        File photo = new File(StorageLoaction.captureImagesDirectory, output.getLastPathSegment());
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The result data is null because the photo already sits at the output location, the same
        // as with a real camera that was given EXTRA_OUTPUT.
        shadowOf(mine).receiveResult(capture.intent, Activity.RESULT_OK, null);
        Intent upload = shadowOf(mine).getNextStartedService();
        // Robolectric does not run started services, so the upload intent is taken from the queue
        // and handled here in the test's own thread, which posts the selfie and the mark.
        Robolectric.buildIntentService(PostingService.class, upload).create().handleIntent();
        waitFor(() -> submit.getText().toString().equals("ATTENDANCE MARKED SUCCESSFULLY"));

        Store.DayMark mark = staffMark(101);
        assertEquals("P", mark.status);
        // The stored image_url contains the object key from the bucket id onwards; cutting it
        // there gives the key under which the upload must be in the store's objects.
        String key = mark.image_url.substring(mark.image_url.indexOf(school().aws.bucket_id));
        assertNotNull(server.store().objects.get(key));
        back(home, mine);

        // A fresh MyAttendance reads the day's mark from the server, showing the saved punch-in
        // time and offering Punch Out in place of Punch In.
        MyAttendance again = Robolectric.buildActivity(MyAttendance.class).setup().get();
        TextView punchIn = again.findViewById(R.id.tvPunchIN);
        waitFor(() -> punchIn.getText().toString().equals("Punch In: " + mark.time));
        assertEquals("Punch Out", ((TextView) again.findViewById(R.id.submit)).getText().toString());

        // the day is marked on the principal's own calendar
        home.onBackPressed();
        BaseAttendance base = (BaseAttendance) openAttendance(home);
        Fragment monthly = tab(base, "MY ATTENDANCE");
        RobotoCalendarView calendar = monthly.requireView().findViewById(R.id.calendar);
        waitFor(() -> calendar.getDayCircleImage(Calendar.getInstance(Locale.ENGLISH)).isShown());
    }

    @Test
    public void selfAttendanceOutsideTheSchoolAreaIsRefused() throws Exception {
        HomeScreen home = signIn("teacher", "teacher123");
        openAttendance(home);
        MyAttendance mine = openMyAttendance(home);
        // 500 metres north lies outside the area; the fix is sent after the security alert, as in
        // the inside-area case.
        moveDevice(mine, 500);
        // Moves the main looper's clock 61 seconds on, so work the screen delayed within that span
        // runs before the refusal is checked.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(61));

        assertEquals("Your current location doesn't locate within attendance area.",
                ((TextView) mine.findViewById(R.id.tvLocDetection)).getText().toString());
        assertFalse(mine.findViewById(R.id.submit).isShown());
        // No mark is written for the teacher, user 102, when the location is refused.
        assertNull(staffMark(102));
    }

    @Test
    public void theRolesFlagsDecideTheTabsAndButtonsEachTabUnderItsOwnTitle() throws Exception {
        HomeScreen home = signIn("coordinator", "coordinator123");
        BaseAttendance base = (BaseAttendance) openAttendance(home);
        TabLayout tabs = base.requireView().findViewById(R.id.tabLayout);
        // The coordinator's role flags allow only MY ATTENDANCE and STUDENTS, and of the three
        // FABs only fbFab1 for student attendance.
        assertEquals(2, tabs.getTabCount());
        assertEquals("MY ATTENDANCE", tabs.getTabAt(0).getText().toString());
        assertEquals("STUDENTS", tabs.getTabAt(1).getText().toString());
        assertTrue(tab(base, "STUDENTS") instanceof StudentAttendance);
        assertEquals(View.VISIBLE, home.findViewById(R.id.fbFab1).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.fbFab2).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.fbFab3).getVisibility());
    }

    @Test
    public void aStaffMemberIsMarkedOnTheDatePickedForTheTabs() throws Exception {
        LocalDate yesterday = LocalDate.now().minusDays(1);
        HomeScreen home = signIn("principal", "principal123");
        BaseAttendance base = (BaseAttendance) openAttendance(home);
        // The toolbar date item sets the date for the tabs; the staff tab is opened after the pick
        // so it loads that date's list.
        shadowOf(home).clickMenuItem(R.id.date);
        pickDate(yesterday);
        StaffAttendance staff = (StaffAttendance) tab(base, "STAFF");
        waitFor(() -> count(list(staff)) == 3);
        // Row 2 is user 106; marking it absent on the picked date leaves today without a mark for
        // that user.
        list(staff).findViewHolderForAdapterPosition(2).itemView.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tvAbsent).performClick();
        waitFor(() -> staffMark(106, yesterday.toString()) != null);

        assertEquals("A", staffMark(106, yesterday.toString()).status);
        assertNull(staffMark(106));
    }

    @Test
    public void principalTakesAnEarlierDatesAttendanceWhereTheServerAllowsItAndEditsIt() throws Exception {
        String yesterday = LocalDate.now().minusDays(1).toString();
        // The existing P mark for 9011 yesterday makes that date a saved register, which the edit
        // button depends on after the pick.
        Store.DayMark earlier = new Store.DayMark();
        earlier.student_session_id = 9011;
        earlier.date = yesterday;
        earlier.status = "P";
        school().student_marks.add(earlier);
        HomeScreen home = signIn("principal", "principal123");
        openAttendance(home);
        home.findViewById(R.id.fbFab1).performClick();
        TakeAttendanceByPrincipal take = follow(home, TakeAttendanceByPrincipal.class);
        waitFor(() -> count(rows(take)) == 2);
        // Today has no saved marks for the class, so there is nothing to edit and tvEdit stays
        // hidden until the date changes.
        assertEquals(View.GONE, take.findViewById(R.id.tvEdit).getVisibility());
        take.findViewById(R.id.tvDate).performClick();
        pickDate(LocalDate.now().minusDays(1));
        waitFor(() -> take.findViewById(R.id.tvEdit).isShown());

        // Row 1 (9012) gets half-day leave while row 0 keeps its saved P, so the tally is P-1,
        // A-0, L-1, NM-0.
        pickLeave(rows(take), 1, "Half Day Leave");
        assertEquals("P-1, A-0, L-1, NM-0", verify(take, true));
        waitFor(() -> !take.findViewById(R.id.submit).isShown());
        assertEquals("HL", studentMark(9012, yesterday).status);
        take.findViewById(R.id.tvEdit).performClick();
        // After edit, one tap moves row 0 from P to A; the write goes to yesterday's mark, and
        // today stays without one.
        tapRow(rows(take), 0);
        assertEquals("P-0, A-1, L-1, NM-0", verify(take, true));
        waitFor(() -> "A".equals(studentMark(9011, yesterday).status));
        assertNull(studentMark(9011, TODAY));
    }

    @Test
    public void aSchoolTakingAttendanceByTimeSlotMarksTheChosenSlot() throws Exception {
        // Set before signing in so the register loads with a time-slot picker; attendance_type 2
        // is the value under which that picker is shown.
        school().attendance_type = 2;
        HomeScreen home = signIn("teacher", "teacher123");
        openAttendance(home);
        home.findViewById(R.id.fbFab1).performClick();
        TakeAttendanceByTeacher take = follow(home, TakeAttendanceByTeacher.class);
        waitFor(() -> count(rows(take)) == 2);
        TextView slot = take.findViewById(R.id.tvExam);
        assertEquals("Morning", slot.getText().toString());
        take.findViewById(R.id.examLay).performClick();
        // Item 1 of the slot list is Afternoon; picking it reloads the rows, so the wait on the
        // row count lets the reload finish.
        shadowOf(((AlertDialog) ShadowDialog.getLatestDialog()).getListView()).performItemClick(1);
        waitFor(() -> count(rows(take)) == 2);
        assertEquals("Afternoon", slot.getText().toString());

        // The counts are not checked here; every row keeps its default status and the submit saves
        // them under the chosen slot, which the store records as time_slot_id 2.
        verify(take, true);
        waitFor(() -> !take.findViewById(R.id.submit).isShown());
        assertEquals(2, studentMark(9011, TODAY).time_slot_id);
        assertEquals(2, studentMark(9012, TODAY).time_slot_id);
    }
}
