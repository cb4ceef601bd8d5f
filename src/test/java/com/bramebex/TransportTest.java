/*
 * Robolectric tests drive the transport screens end to end against the stub server, signing in as
 * principal, driver or parent and checking both the views and the records the server's store keeps
 * for the school. Private helpers find pages, rows, users and popup items and throw AssertionError
 * when one is missing, so a failed lookup fails the test at that point. Ride tests grant location
 * and notification permissions before sign-in, start the location service from the intent the
 * screen queued, and feed it GPS fixes through the shadow LocationManager, idling the main looper
 * so callbacks run. Several tests change the store before signing in so the app loads the altered
 * data, and @Before resets the statics a ride leaves behind.
 */
package com.bramebex;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bramebex.activities.homescreen.HomeScreen;
import com.bramebex.activities.locate_vehicle.ActivityVehicleTracking;
import com.bramebex.activities.webview.EduInnoWebviewActivity;
import com.bramebex.common.EduApplication;
import com.bramebex.fragments.transport.FragmentTracking;
import com.bramebex.fragments.transport.FragmentTransport;
import com.bramebex.fragments.transport.FragmentTransportUsersList;
import com.bramebex.fragments.transport.OtherInfoDialog;
import com.bramebex.fragments.transport.service.LocationService;
import com.bramebex.models.AttendanceStatus;
import com.bramebex.models.TransportUser;
import com.bramebex.models.VehicleResult;
import com.bramebex.stubserver.Store;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.material.tabs.TabLayout;

import java.time.Duration;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TransportTest extends AppTestBase {

    /**
     * The Robolectric application, whose shadow supplies granted permissions, the queues of
     * started and stopped services, and the list of sent broadcasts.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /** No ride is running: the ride's state is kept in statics, which outlive a test. */
    @Before
    public void noRide() {
        // The ride tests expect this flag to be false whenever no ride runs, so a ride left
        // running by an earlier test must not leak in.
        EduApplication.hasPendingUpdate = false;
        EduApplication.downloadRetryCount = 0;
        // rideStopsItselfAfterThreeHours moves this value back by three hours of milliseconds, so
        // each test starts from the same base of zero.
        EduApplication.cacheSizeMb = 0;
        // Drops any listener an earlier test left attached to the service.
        LocationService.setExternalListener(null);
    }

    /**
     * The stub server's store for the "demo" school; tests edit it before sign-in and read it
     * afterwards to see what the app saved.
     */
    private Store.School school() {
        return server.store().school("demo");
    }

    /**
     * Finds the saved attendance record for a user and direction, or null if none was saved yet,
     * which lets tests wait on its appearance.
     */
    private Store.RouteAttendance mark(int userId, int direction) {
        for (Store.RouteAttendance a : school().route_attendance) {
            // Direction 1 is the pickup record and 2 the drop record, as
            // pickupAndDropAreMarkedApart uses them; the first match in the list wins.
            if (a.user_id == userId && a.pickup_drop_status == direction) return a;
        }
        return null;
    }

    /** Taps the menu's tile on the landing grid, as a user opens it. */
    private static <T extends Fragment> T openMenu(HomeScreen home, int menuId) throws InterruptedException {
        T screen = tapMenu(home, menuId);
        // Lets the opened screen finish its start-up work before the caller inspects it.
        settle();
        return screen;
    }

    /**
     * Opens tile 11 and returns only once the student list has loaded, so callers can read rows at
     * once.
     */
    private static FragmentTransport openTransport(HomeScreen home) throws InterruptedException {
        FragmentTransport transport = openMenu(home, 11);
        // An empty list means the load has not finished; the tests waiting here all expect at
        // least one student.
        waitFor(() -> !transport.studentUsers.isEmpty());
        return transport;
    }

    /**
     * Finds a child page of the transport screen by type and by its "id" argument; a page with no
     * arguments matches any listId.
     */
    private static <T extends Fragment> T page(FragmentTransport transport, Class<T> type, int listId) {
        for (Fragment f : transport.getChildFragmentManager().getFragments()) {
            // Returns the first match in the child fragment manager's order; the cast is
            // unchecked, but isInstance has already checked the type.
            if (type.isInstance(f) && (f.getArguments() == null || f.getArguments().getInt("id") == listId)) return (T) f;
        }
        throw new AssertionError("no page " + type.getSimpleName());
    }

    /**
     * Finds the laid-out row whose name text equals the given name exactly.
     */
    private static View row(RecyclerView list, String name) {
        // Runs pending main-looper work so the adapter has bound its latest data before rows are
        // read.
        shadowOf(getMainLooper()).idle();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            // Every position must already have a view holder; for a position that has not been
            // laid out the call returns null.
            View item = list.findViewHolderForAdapterPosition(i).itemView;
            if (((TextView) item.findViewById(R.id.name)).getText().toString().equals(name)) return item;
        }
        throw new AssertionError("no row " + name);
    }

    /**
     * Matches on first name only, so the first user with that name is returned.
     */
    private static TransportUser user(List<TransportUser> users, String firstName) {
        for (TransportUser u : users) if (u.first_name.equals(firstName)) return u;
        throw new AssertionError("no user " + firstName);
    }

    /**
     * Picks an item from the most recently shown popup menu by its exact title.
     */
    private static void choose(String title) {
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        for (int i = 0; i < popup.getMenu().size(); i++) {
            if (popup.getMenu().getItem(i).getTitle().toString().equals(title)) {
                // Calls the popup's click listener directly through the shadow, as a tap on that
                // item would.
                shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().getItem(i));
                return;
            }
        }
        throw new AssertionError("no popup item " + title);
    }

    /**
     * Switches the transport screen between "Pickup" and "Drop" and waits for the two students of
     * the route to reload.
     */
    private static void pickDirection(FragmentTransport transport, String direction) throws InterruptedException {
        transport.requireView().findViewById(R.id.tvPickType).performClick();
        choose(direction);
        waitFor(() -> transport.studentUsers.size() == 2);
    }

    /**
     * Marking one student present updates the row, the counts and the saved record; tapping a
     * count lists those users, and changing route reloads the students.
     */
    @Test
    public void principalPicksARouteAndMarksItsStudentsWithCounts() throws Exception {
        HomeScreen home = signIn("principal", "principal123");
        FragmentTransport transport = openTransport(home);
        assertEquals("R1", text(transport.requireView(), R.id.tvRoute));
        assertEquals("Rahul", transport.staffUsers.get(0).first_name);
        // Page id 0 is the student list.
        FragmentTransportUsersList students = page(transport, FragmentTransportUsersList.class, 0);
        RecyclerView list = students.requireView().findViewById(R.id.mRecyclerView);
        assertEquals(2, list.getAdapter().getItemCount());

        row(list, "Aarav Kumar").findViewById(R.id.tvMarkPresent).performClick();
        // Waits on the model first, then settles, so the row checks below read the rebound views.
        waitFor(() -> user(transport.studentUsers, "Aarav").attendance_status == AttendanceStatus.PRESENT);
        settle();
        // After marking, the row shows "P" and its other button offers "Mark Absent"; with two
        // students the counts read one present and one not marked.
        assertEquals("P", text(row(list, "Aarav Kumar"), R.id.status));
        assertEquals("Mark Absent", text(row(list, "Aarav Kumar"), R.id.tvAbsent));
        assertEquals("Present:1", text(students.requireView(), R.id.tvPCount));
        assertEquals("Not Marked:1", text(students.requireView(), R.id.tvNmCount));
        // The record for user 501 in direction 1 is dated today and records id 101 as its updater.
        Store.RouteAttendance mark = mark(501, 1);
        assertEquals("P", mark.status);
        assertEquals(LocalDate.now().toString(), mark.date);
        assertEquals(101, mark.updated_by);

        // Tapping the present count opens a dialog listing only the present users, here one.
        students.requireView().findViewById(R.id.tvPCount).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertEquals("Present:1", text(sheet.findViewById(R.id.root), R.id.tvHeader));
        assertEquals(1, ((RecyclerView) sheet.findViewById(R.id.mRecyclerView)).getAdapter().getItemCount());
        sheet.dismiss();

        // The route popup lists route codes; choosing "R2" loads its two students, Diya then
        // Meera.
        transport.requireView().findViewById(R.id.tvRoute).performClick();
        choose("R2");
        waitFor(() -> transport.studentUsers.size() == 2);
        assertEquals("R2", transport.getRoute().route_code);
        assertEquals("Diya", transport.studentUsers.get(0).first_name);
        assertEquals("Meera", transport.studentUsers.get(1).first_name);
    }

    /**
     * A mark in one direction is saved apart from the other: Aarav's pickup mark does not show
     * under Drop, and Kabir's drop marks do not show under Pickup.
     */
    @Test
    public void pickupAndDropAreMarkedApart() throws Exception {
        HomeScreen home = signIn("principal", "principal123");
        FragmentTransport transport = openTransport(home);
        RecyclerView list = page(transport, FragmentTransportUsersList.class, 0).requireView().findViewById(R.id.mRecyclerView);
        row(list, "Aarav Kumar").findViewById(R.id.tvMarkPresent).performClick();
        waitFor(() -> mark(501, 1) != null);

        pickDirection(transport, "Drop");
        // Aarav was marked for pickup only, so under Drop he starts unmarked.
        assertEquals(AttendanceStatus.NONE, user(transport.studentUsers, "Aarav").attendance_status);
        row(list, "Kabir Singh").findViewById(R.id.tvMarkPresent).performClick();
        waitFor(() -> user(transport.studentUsers, "Kabir").attendance_status == AttendanceStatus.PRESENT);
        // a present user is turned absent from the row's "Mark Absent"
        row(list, "Kabir Singh").findViewById(R.id.tvAbsent).performClick();
        waitFor(() -> user(transport.studentUsers, "Kabir").attendance_status == AttendanceStatus.ABSENT);
        // Kabir's present drop mark was replaced by absent, so the one drop record for 511 ends
        // with status "A".
        assertEquals("A", mark(511, 2).status);

        pickDirection(transport, "Pickup");
        // Back under Pickup, Aarav keeps his earlier present mark and Kabir has no pickup mark.
        assertEquals(AttendanceStatus.PRESENT, user(transport.studentUsers, "Aarav").attendance_status);
        assertEquals(AttendanceStatus.NONE, user(transport.studentUsers, "Kabir").attendance_status);
        // No drop record was ever written for Aarav.
        assertNull(mark(501, 2));
    }

    /**
     * The search dialog matches names and admission numbers, and the info dialog makes only the
     * parent mobile tappable, starting a dial.
     */
    @Test
    public void searchByNameOrAdmissionNumberAndDialTheOtherInfo() throws Exception {
        HomeScreen home = signIn("principal", "principal123");
        FragmentTransport transport = openTransport(home);
        home.findViewById(R.id.ivSearch).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        EditText query = sheet.findViewById(R.id.edtSearch);
        RecyclerView found = sheet.findViewById(R.id.mRecyclerView);
        // "kab" finds Kabir Singh although the name is capitalised, so the match ignores case.
        query.setText("kab");
        assertEquals(1, found.getAdapter().getItemCount());
        // The admission number "A-501" alone finds one user, and the row shows it in brackets
        // after the role.
        query.setText("A-501");
        assertEquals(1, found.getAdapter().getItemCount());
        assertEquals("Student (A-501)", text(row(found, "Aarav Kumar"), R.id.roll));
        // An empty query shows the whole list of two again.
        query.setText("");
        assertEquals(2, found.getAdapter().getItemCount());
        sheet.dismiss();

        FragmentTransportUsersList students = page(transport, FragmentTransportUsersList.class, 0);
        RecyclerView list = students.requireView().findViewById(R.id.mRecyclerView);
        row(list, "Aarav Kumar").findViewById(R.id.ivInfo).performClick();
        // Runs the pending transaction so the dialog fragment can be looked up by its "otherInfo"
        // tag.
        shadowOf(getMainLooper()).idle();
        OtherInfoDialog info = (OtherInfoDialog) students.getChildFragmentManager().findFragmentByTag("otherInfo");
        LinearLayout fields = info.requireView().findViewById(R.id.llFields);
        // Three fields are shown; the third is the parent mobile and is blue, while the second has
        // no click listener.
        assertEquals(3, fields.getChildCount());
        View mobile = fields.getChildAt(2);
        assertEquals("Parent Mobile", text(mobile, R.id.tvName));
        TextView number = mobile.findViewById(R.id.tvValue);
        assertEquals(Color.BLUE, number.getCurrentTextColor());
        assertFalse(fields.getChildAt(1).findViewById(R.id.tvValue).hasOnClickListeners());
        number.performClick();
        // The dial intent is read from the started intent's EXTRA_INTENT extra, so it is sent
        // wrapped rather than started directly.
        Intent dial = shadowOf(home).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:9000000003", dial.getDataString());

        // the screen made again by the system: the dialog comes back without its user and closes
        home.recreate();
        shadowOf(getMainLooper()).idle();
    }

    /** is_leave_mark 1 offers a user on an approved leave a "P" to mark present; 0 offers nothing. */
    @Test
    public void usersOnLeaveCanBeMarkedPresentOnlyWithTheLeaveMarkFlag() throws Exception {
        // An approved leave from yesterday to today for user 511 covers today.
        Store.Leave leave = new Store.Leave();
        leave.user_id = 511;
        leave.role_id = Store.Roles.STUDENT;
        leave.from_date = LocalDate.now().minusDays(1).toString();
        leave.to_date = LocalDate.now().toString();
        leave.status = "Approved";
        school().leaves.add(leave);
        // a leave not yet approved does not count
        Store.Leave pending = new Store.Leave();
        pending.user_id = 501;
        pending.role_id = Store.Roles.STUDENT;
        // The pending leave has no status set, so Aarav is not shown as on leave.
        pending.from_date = pending.to_date = leave.to_date;
        school().leaves.add(pending);
        // With the flag at 0, Kabir shows "L" and no mark button at all.
        school().transport_leave_mark = 0;
        HomeScreen home = signIn("principal", "principal123");
        FragmentTransport transport = openTransport(home);
        RecyclerView list = page(transport, FragmentTransportUsersList.class, 0).requireView().findViewById(R.id.mRecyclerView);
        // Kabir is on approved leave and shows "L"; Aarav, with only the pending leave, shows no
        // status.
        assertEquals("L", text(row(list, "Kabir Singh"), R.id.status));
        assertEquals("", text(row(list, "Aarav Kumar"), R.id.status));
        assertEquals(View.GONE, row(list, "Kabir Singh").findViewById(R.id.tvAbsent).getVisibility());

        // Raising the flag in the store only takes effect after the screen reloads its data.
        school().transport_leave_mark = 1;
        transport.refreshData();
        waitFor(() -> transport.studentUsers.size() == 2);
        // The row is looked up again after the reload, as the earlier view may have been rebound.
        View kabir = row(list, "Kabir Singh");
        // With the flag at 1, the button Kabir's row lacked before now shows "P", and tapping it
        // saves a present pickup record.
        assertEquals(View.VISIBLE, kabir.findViewById(R.id.tvAbsent).getVisibility());
        assertEquals("P", text(kabir, R.id.tvAbsent));
        kabir.findViewById(R.id.tvAbsent).performClick();
        waitFor(() -> user(transport.studentUsers, "Kabir").attendance_status == AttendanceStatus.PRESENT);
        assertEquals("P", mark(511, 1).status);
    }

    /**
     * Granted before sign-in, so the screen finds the permissions already held and shows no system
     * request.
     */
    private void grantRidePermissions() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.POST_NOTIFICATIONS);
    }

    /** Taps Start (Stop while a ride runs) and, the first time, the dialog's grant button. */
    private static void tapStartStop(FragmentTracking tracking) {
        // Lets delayed main-looper tasks due within a second run before the tap.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        // A dialog counts as new only if it differs from the latest one before the tap, compared
        // by identity.
        Dialog before = ShadowDialog.getLatestDialog();
        tracking.requireView().findViewById(R.id.startAndStop).performClick();
        Dialog shown = ShadowDialog.getLatestDialog();
        // A dialog with a tvYes button is the app's grant dialog; any other new dialog is treated
        // as an AlertDialog and confirmed with its positive button.
        if (shown != before && shown.findViewById(R.id.tvYes) != null) {
            shown.findViewById(R.id.tvYes).performClick();
        } else if (shown != before) {
            ((AlertDialog) shown).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        }
        // Runs the work the tap and the dialog queued, such as the label change and the service
        // start.
        shadowOf(getMainLooper()).idle();
    }

    /** The service the screen started, run as the system runs it. */
    private ServiceController<LocationService> startedService() {
        // Takes the next started service from the shadow's queue, so each call consumes one start.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(LocationService.class.getName(), started.getComponent().getClassName());
        // Creates the service with the screen's own intent and delivers one start command with
        // flags 0 and start id 1.
        return Robolectric.buildService(LocationService.class, started).create().startCommand(0, 1);
    }

    /** A GPS fix of the device, 6 s after the last so that every request takes it. */
    private void fix(double lat, double lng, float speed) {
        // Six seconds of idle lets delayed work run first, and keeps each fix at least that far
        // apart on the looper clock.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(6));
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        location.setSpeed(speed);
        location.setBearing(90);
        location.setAccuracy(5);
        // The wall-clock time and elapsed-realtime stamps mark the fix as current.
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        // The shadow LocationManager hands the fix to every listener registered for GPS.
        shadowOf(app.getSystemService(LocationManager.class)).simulateLocation(location);
        shadowOf(getMainLooper()).idle();
    }

    /**
     * Waits for the map callback by idling the looper; the one-element array holds the map because
     * the lambda cannot assign a local.
     */
    private static GoogleMap map(FragmentManager fragments) {
        GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) fragments.findFragmentById(R.id.map)).getMapAsync(m -> map[0] = m);
        shadowOf(getMainLooper()).idle();
        // Null if the callback had not run by the time the looper went idle.
        return map[0];
    }

    /**
     * Signs in as the driver, whose transport screen has three tabs, and returns the tracking
     * page.
     */
    private FragmentTracking driversTrackingTab() throws InterruptedException {
        grantRidePermissions();
        HomeScreen home = signIn("driver", "driver123");
        FragmentTransport transport = openTransport(home);
        assertEquals(3, ((TabLayout) transport.requireView().findViewById(R.id.aTabLayout)).getTabCount());
        return page(transport, FragmentTracking.class, 0);
    }

    /**
     * The bar's background must be a plain ColorDrawable, otherwise the cast fails.
     */
    private static int background(View view) {
        return ((ColorDrawable) view.getBackground()).getColor();
    }

    /**
     * A driver's ride is saved as a running track and each fix is pushed to the vehicle's topic;
     * the ride ends when the driver taps Stop.
     */
    @Test
    public void driversRideIsSavedAndSentToTheVehiclesTopic() throws Exception {
        FragmentTracking tracking = driversTrackingTab();
        View view = tracking.requireView();
        tapStartStop(tracking);
        assertEquals("Stop", text(view, R.id.startAndStop));
        ServiceController<LocationService> service = startedService();

        fix(28.6301, 77.2201, 15);
        // 15 m/s times 3.6 gives the 54 km/hr shown, and the camera follows the fix.
        assertEquals("Vehicle is Running...\nSpeed: 54 km/hr", text(view, R.id.speed));
        LatLng camera = map(tracking.getChildFragmentManager()).getCameraPosition().target;
        assertEquals(28.6301, camera.latitude, 1e-9);
        assertEquals(77.2201, camera.longitude, 1e-9);
        // The ride is read from index 2, the last of the three tracks waited for, saved alongside
        // one push.
        waitFor(() -> school().tracks.size() == 3 && school().pushes.size() == 1);
        Store.Track ride = school().tracks.get(2);
        assertTrue(ride.running);
        assertEquals(12, ride.vehicle_id);
        assertEquals(28.6301, ride.points.get(0).latitude, 1e-9);
        // The saved speed is the km/h value as a string, 15 m/s giving "54.0".
        assertEquals("54.0", ride.points.get(0).speed);
        Store.Push push = school().pushes.get(0);
        assertEquals(103, push.user_id);
        // The push data's "user_id" is "104", the same sender id the parent test treats as the
        // bus.
        assertEquals("DEMO_TRANSPORT_12", push.topic);
        assertEquals("1000", push.data.get("type"));
        assertEquals("104", push.data.get("user_id"));
        assertEquals("28.6301", push.data.get("lat"));

        fix(28.6311, 77.2211, 10);
        // The second fix is pushed at once, but the saved ride keeps one point until Stop.
        waitFor(() -> school().pushes.size() == 2);
        assertEquals(1, ride.points.size());
        tapStartStop(tracking);
        assertEquals("Start", text(view, R.id.startAndStop));
        // Stop asks the system to stop the service; destroying the controller then runs its
        // shutdown as the system would.
        assertEquals(LocationService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        service.destroy();
        // Once the ride is no longer running, its second point holds the second fix.
        waitFor(() -> !ride.running);
        assertEquals(2, ride.points.size());
        assertEquals(28.6311, ride.points.get(1).latitude, 1e-9);
    }

    /** Above 50 km/h the ride bar turns orange; at 50 and below it keeps the primary colour. */
    @Test
    public void overSpeedTurnsTheRideBarOrange() throws Exception {
        FragmentTracking tracking = driversTrackingTab();
        View bar = tracking.requireView().findViewById(R.id.rideStatusLay);
        tapStartStop(tracking);
        startedService();
        // 14.2 m/s is 51.12 km/h, above 50, so the bar turns orange.
        fix(28.6301, 77.2201, 14.2f);
        assertEquals(ContextCompat.getColor(app, R.color.orange), background(bar));
        // 13.9 m/s is 50.04 km/h, shown as 50, and the test expects it to count as not above 50,
        // so the bar returns to the primary colour.
        fix(28.6311, 77.2211, 13.9f);
        assertEquals("Vehicle is Running...\nSpeed: 50 km/hr", text(tracking.requireView(), R.id.speed));
        assertEquals(ContextCompat.getColor(app, R.color.colorPrimary), background(bar));
    }

    /** A ride stops itself at its first fix after three hours; the next ride keeps its own clock. */
    @Test
    public void rideStopsItselfAfterThreeHours() throws Exception {
        FragmentTracking tracking = driversTrackingTab();
        tapStartStop(tracking);
        ServiceController<LocationService> service = startedService();
        fix(28.6301, 77.2201, 8);
        // the ride began three hours ago
        EduApplication.cacheSizeMb -= Duration.ofHours(3).toMillis();
        // The first fix after the shift finds the ride three hours old, so the ride stops: the
        // label returns to "Start", the flag clears and a stop is requested.
        fix(28.6311, 77.2211, 8);
        assertEquals("Start", text(tracking.requireView(), R.id.startAndStop));
        assertFalse(EduApplication.hasPendingUpdate);
        assertEquals(LocationService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        service.destroy();

        // A new ride taps Start again and needs a new service start from its own intent.
        tapStartStop(tracking);
        startedService();
        fix(28.6321, 77.2221, 8);
        assertEquals("Stop", text(tracking.requireView(), R.id.startAndStop));
        // The earlier stop was already consumed above, so null here means this ride requested no
        // stop.
        assertNull(shadowOf(app).getNextStoppedService());
    }

    @Test
    public void aDeviceWithoutARouteShowsNoRouteAndCannotStartARide() throws Exception {
        // Unlinking the driver from route 1 leaves the driver's device with no route.
        school().route(1).driver_user_id = 0;
        grantRidePermissions();
        HomeScreen home = signIn("driver", "driver123");
        FragmentTransport transport = openMenu(home, 11);
        // No route loads, so the screen toasts and keeps its "Select Route" prompt with no
        // students.
        waitFor(() -> "No route found.".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Select Route", text(transport.requireView(), R.id.tvRoute));
        assertTrue(transport.studentUsers.isEmpty());

        // Start is refused with a toast, no service is started and the ride flag stays false.
        tapStartStop(page(transport, FragmentTracking.class, 0));
        assertEquals(app.getString(R.string.you_are_not_linked_with_any_route), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedService());
        assertFalse(EduApplication.hasPendingUpdate);
    }

    /**
     * Collects the vehicle cards in layout order from the fragment's llVehicle container.
     */
    private static List<View> vehicleCards(Fragment details) {
        LinearLayout cards = details.requireView().findViewById(R.id.llVehicle);
        List<View> list = new ArrayList<>();
        for (int i = 0; i < cards.getChildCount(); i++) list.add(cards.getChildAt(i));
        return list;
    }

    /**
     * Staff see two vehicle cards; the first opens the live map for vehicle 12 and the second
     * opens a web page.
     */
    @Test
    public void staffSeeEveryVehicleAndOpenItsWebPageOrLivePosition() throws Exception {
        HomeScreen home = signIn("principal", "principal123");
        List<View> cards = vehicleCards(openMenu(home, 14));
        assertEquals(2, cards.size());
        assertEquals("Vehicle 01", text(cards.get(0), R.id.tvVehicleName));
        RecyclerView info = cards.get(0).findViewById(R.id.rvVehicleInfo);
        // The card's nested list is not laid out by the test, so it is measured with unspecified
        // size and laid out by hand before its rows are read.
        info.measure(0, 0);
        info.layout(0, 0, info.getMeasuredWidth(), info.getMeasuredHeight());
        // Four info rows are shown; the second holds the registration number.
        assertEquals(4, info.getAdapter().getItemCount());
        assertEquals("DL 01 AB 1234", text(info.findViewHolderForAdapterPosition(1).itemView, R.id.value));

        // The second card opens the web view with its tracking page passed as "service_url".
        cards.get(1).findViewById(R.id.btnViewDetails).performClick();
        Intent web = shadowOf(home).getNextStartedActivity();
        assertEquals(EduInnoWebviewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("https://tracking.example.com/vehicle/14", web.getStringExtra("service_url"));

        cards.get(0).findViewById(R.id.btnViewDetails).performClick();
        Intent live = shadowOf(home).getNextStartedActivity();
        assertEquals(ActivityVehicleTracking.class.getName(), live.getComponent().getClassName());
        // The first card passes its vehicle to the live tracking screen as the serializable
        // "SELECTED_ROUTE" extra.
        assertEquals(12, ((VehicleResult) live.getSerializableExtra("SELECTED_ROUTE")).vehicle_id);
        assertEquals("demo_TRANSPORT_12", home.userInfo.getVehicleTopic());
    }

    @Test
    public void aChildWithoutAVehicleShowsTheServersMessage() throws Exception {
        // With the child's route cleared, the one card shows the server's message and hides the
        // details button.
        school().student(501).route_id = 0;
        HomeScreen home = signIn("parent", "parent123");
        View card = vehicleCards(openMenu(home, 14)).get(0);
        assertEquals("No vehicle is assigned.", text(card, R.id.tvMessage));
        assertEquals(View.GONE, card.findViewById(R.id.btnViewDetails).getVisibility());
    }

    /**
     * Builds a position push like the ones the driver's service sends, with every value as a
     * string and type "1000".
     */
    private static Bundle positionPush(String senderId, double lat, double lng) {
        Bundle data = new Bundle();
        data.putString("type", "1000");
        data.putString("user_id", senderId);
        data.putString("lat", String.valueOf(lat));
        data.putString("lng", String.valueOf(lng));
        data.putString("bearing", "0.0");
        data.putString("speed", "30");
        data.putString("accuracy", "5.0");
        data.putString("time", String.valueOf(System.currentTimeMillis()));
        return data;
    }

    /**
     * Counts every tracking broadcast sent since the test began, as the shadow's list is not
     * cleared between calls.
     */
    private long trackingBroadcasts() {
        return shadowOf(app).getBroadcastIntents().stream()
                .filter(i -> ActivityVehicleTracking.ACTION_TRANSPORT_TRACKING.equals(i.getAction())).count();
    }

    /**
     * The parent's live map starts at the bus's last saved position and moves when a position push
     * from the bus arrives.
     */
    @Test
    public void parentFollowsTheBusFromItsLastPositionAsPushesMoveIt() throws Exception {
        HomeScreen home = signIn("parent", "parent123");
        assertEquals("demo_TRANSPORT_12", home.userInfo.getVehicleTopic());
        vehicleCards(openMenu(home, 14)).get(0).findViewById(R.id.btnViewDetails).performClick();
        ActivityVehicleTracking live = follow(home, ActivityVehicleTracking.class);
        GoogleMap map = map(live.getSupportFragmentManager());
        // Waits for the camera to reach the last position the server holds before any push
        // arrives.
        waitFor(() -> map.getCameraPosition().target.latitude == 28.6135);
        assertEquals(77.2290, map.getCameraPosition().target.longitude, 1e-9);
        Toolbar toolbar = live.findViewById(R.id.toolbar);
        assertEquals("Last update: 14-12-2026 14:25:00", toolbar.getSubtitle().toString());

        // the parent's own position pushes are not relayed
        deliverPush(positionPush("103", 28.7, 77.3));
        // A push whose sender id is 103 is dropped: no broadcast goes out and the camera stays at
        // the start after ten seconds.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals(0, trackingBroadcasts());
        assertEquals(28.6135, map.getCameraPosition().target.latitude, 1e-9);

        // A push from sender 104 is relayed as one broadcast at once.
        deliverPush(positionPush("104", 28.6170, 77.2330));
        assertEquals(1, trackingBroadcasts());
        // After ten seconds of idle the camera should be within 1e-4 degrees of the pushed point,
        // a looser check than elsewhere.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(10));
        LatLng now = map.getCameraPosition().target;
        assertEquals(28.6170, now.latitude, 1e-4);
        assertEquals(77.2330, now.longitude, 1e-4);
        // The subtitle is rewritten for the new push, so only its prefix is checked.
        assertTrue(toolbar.getSubtitle().toString().startsWith("Last update: "));
    }
}
