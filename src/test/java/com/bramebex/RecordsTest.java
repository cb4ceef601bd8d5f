/*
 * Drives the app under Robolectric against the stub server to check the school-records screens for
 * parent, teacher and principal sign-ins. Each test signs in, taps a landing-grid tile through
 * openMenu, and waits for the list or pager to fill. It then compares what the views show with
 * values read from the demo school in the stub store. The static helpers openList, texts and
 * itemCount are also used by other test classes, so their handling of unbound rows and missing
 * adapters matters beyond this file. Store edits made before signIn shape what the app first
 * loads; edits made later need an explicit refresh.
 */
package com.bramebex;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.bramebex.activities.homescreen.HomeScreen;
import com.bramebex.activities.show_images.ShowImages;
import com.bramebex.fragments.home.FragmentHome;
import com.bramebex.fragments.students.FragmentClassMates;
import com.bramebex.pdf.PDFViewer;
import com.bramebex.stubserver.Store;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;

/**
 * The school's records: gallery (9), school information (10), class-mates (12), timetable (17),
 * syllabus (20) and birthdays (26), each opened from the home screen's landing grid.
 */
@RunWith(RobolectricTestRunner.class)
public class RecordsTest extends AppTestBase {

    /**
     * Looked up through the server's store on every call rather than kept in a field, so helpers
     * see store edits made earlier in the same test.
     */
    private Store.School school() {
        return server.store().school("demo");
    }

    /** Taps the menu's tile in the landing grid and returns the screen it opened. */
    static Fragment openMenu(HomeScreen home, int menuId) {
        return tapMenu(home, menuId);
    }

    /** Opens the menu and waits for its list (by view id) to hold the rows. */
    static RecyclerView openList(HomeScreen home, int menuId, int listId, int rows) throws InterruptedException {
        // The list is read from the opened fragment's root view, so the fragment must already have
        // a view when tapMenu returns; requireView throws otherwise.
        RecyclerView list = openMenu(home, menuId).requireView().findViewById(listId);
        // itemCount gives -1 until an adapter is attached, so this wait covers both the adapter
        // arriving and its rows loading; with rows 0 it passes as soon as an empty adapter is set.
        waitFor(() -> itemCount(list) == rows);
        return list;
    }

    /**
     * Collects the text of the view with textId from every row, in adapter position order.
     */
    static List<String> texts(RecyclerView list, int textId) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            // Scrolling to the row and draining the main looper makes the RecyclerView bind a
            // holder for it; for an off-screen row findViewHolderForAdapterPosition would return
            // null and the line below would throw.
            list.scrollToPosition(i);
            shadowOf(getMainLooper()).idle();
            texts.add(((TextView) list.findViewHolderForAdapterPosition(i).itemView.findViewById(textId)).getText().toString());
        }
        return texts;
    }

    /**
     * Takes a plain View so any found view can be passed, but it must be a RecyclerView or the
     * cast throws; -1 for a missing adapter never equals a real count, so waits on it keep
     * waiting.
     */
    static int itemCount(View list) {
        RecyclerView.Adapter<?> adapter = ((RecyclerView) list).getAdapter();
        return adapter == null ? -1 : adapter.getItemCount();
    }

    private static String serverFile(String name) throws Exception {
        // ISO-8859-1 maps each byte to exactly one char, so comparing two strings decoded this way
        // compares the files byte for byte.
        return new String(Files.readAllBytes(Path.of("stubs/server/media", name)), "ISO-8859-1");
    }

    private static List<String> downloads(HomeScreen home) {
        // Lists the URIs of every request the shadow DownloadManager recorded, by request index;
        // an empty list means nothing was enqueued.
        ShadowDownloadManager manager = shadowOf(home.getSystemService(DownloadManager.class));
        List<String> urls = new ArrayList<>();
        for (int i = 0; i < manager.getRequestCount(); i++) {
            urls.add(shadowOf(manager.getRequest(i)).getUri().toString());
        }
        return urls;
    }

    @Test
    public void parentOpensAnAlbumAndDownloadsWhatItAllows() throws Exception {
        HomeScreen home = signIn("parent", "parent123");
        // Gallery is menu 9; the parent's album list must settle at two rows.
        RecyclerView albums = openList(home, 9, R.id.updates, 2);
        // the child's class's album and the whole school's; another class's stays out
        assertEquals(Arrays.asList("Annual Day 2024", "Science Fair"), texts(albums, R.id.title));
        // The photo count is zero-padded to two digits: the three pictures the pager shows below
        // read as "03".
        assertEquals("03", ((TextView) albums.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.count)).getText().toString());

        albums.findViewHolderForAdapterPosition(0).itemView.performClick();
        // Tapping an album starts the pager activity asynchronously, so the test waits for the
        // started-activity intent before handing it to follow.
        waitFor(() -> shadowOf(home).peekNextStartedActivity() != null);
        ShowImages pager = follow(home, ShowImages.class);
        shadowOf(getMainLooper()).idle();
        ViewPager viewPager = pager.findViewById(R.id.viewpager);
        assertEquals(3, viewPager.getAdapter().getCount());
        // The first picture allows downloading, so the download item is visible before any swipe.
        assertTrue(shadowOf(pager).getOptionsMenu().findItem(R.id.download).isVisible());

        // the menu answers taps from two seconds after the pager opens
        Thread.sleep(2100);
        // The real 2.1 s sleep above clears the two-second window with 100 ms to spare; one tap
        // then enqueues exactly one request, whose URI ends with the first item's file_path.
        shadowOf(pager).clickMenuItem(R.id.download);
        String first = school().albums.get(0).items.get(0).file_path;
        assertEquals(1, downloads(home).size());
        assertTrue(downloads(home).get(0).endsWith("/" + first));

        // the second picture may not be downloaded or shared
        viewPager.setCurrentItem(1);
        // Idling lets the page change reach the activity, so the menu items and title checked
        // below reflect page 1.
        shadowOf(getMainLooper()).idle();
        assertFalse(shadowOf(pager).getOptionsMenu().findItem(R.id.download).isVisible());
        assertFalse(shadowOf(pager).getOptionsMenu().findItem(R.id.share).isVisible());
        // The title counts from one: pager index 1 of 3 items reads "2 of 3".
        assertEquals("2 of 3", ((androidx.appcompat.widget.Toolbar) pager.findViewById(R.id.toolbar)).getTitle().toString());
    }

    @Test
    public void schoolInformationFromTheDashboardsLinksSlidesThroughItsPhotos() throws Exception {
        HomeScreen home = signIn("principal", "principal123");
        // Menu 1001 opens the dashboard; its getData list must hold more than one entry before
        // card 1, the card with the links, exists.
        FragmentHome dashboard = (FragmentHome) openMenu(home, 1001);
        waitFor(() -> dashboard.getData().size() > 1);
        RecyclerView cards = dashboard.requireView().findViewById(R.id.updates);
        // Card 1 may lie below the visible area, so it is scrolled into place and bound before its
        // nested links list is read.
        cards.scrollToPosition(1);
        shadowOf(getMainLooper()).idle();
        RecyclerView links = cards.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.mRecyclerView);
        // The School Information link is found by its title rather than a fixed index; if it is
        // missing, indexOf gives -1 and the lookup below fails.
        int schoolInfo = texts(links, R.id.tvTitle).indexOf("School Information");
        links.scrollToPosition(schoolInfo);
        shadowOf(getMainLooper()).idle();
        links.findViewHolderForAdapterPosition(schoolInfo).itemView.performClick();
        shadowOf(getMainLooper()).idle();

        // The tap replaces the fragment in homeContainer, so the new screen is fetched from there
        // rather than from the dashboard.
        View screen = home.getSupportFragmentManager().findFragmentById(R.id.homeContainer).requireView();
        TextView about = screen.findViewById(R.id.description);
        // The about text comes from the server, so the test waits until it equals the store's
        // about_us.
        waitFor(() -> about.getText().toString().equals(school().about_us));
        ViewPager photos = screen.findViewById(R.id.viewpager);
        assertEquals(3, photos.getAdapter().getCount());
        // One bullet per photo: three photos give three children in bulletsLay.
        assertEquals(3, ((ViewGroup) screen.findViewById(R.id.bulletsLay)).getChildCount());
        List<Integer> shown = new ArrayList<>();
        // Each 5 s of looper time moves the carousel one page: starting at 0 the samples read 1,
        // then 2, then 0.
        for (int i = 0; i < 3; i++) {
            shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(5));
            shown.add(photos.getCurrentItem());
        }
        // after the last photo the carousel starts again from the first
        assertEquals(Arrays.asList(1, 2, 0), shown);
    }

    @Test
    public void parentSeesTheChildsClassMatesAndPullsForChanges() throws Exception {
        HomeScreen home = signIn("parent", "parent123");
        // Class-mates is menu 12; the parent's list starts with one row.
        RecyclerView list = openList(home, 12, R.id.mRecyclerView, 1);
        FragmentClassMates classMates = (FragmentClassMates) home.getSupportFragmentManager().findFragmentById(R.id.homeContainer);
        assertEquals(Arrays.asList("Ishaan Gupta"), texts(list, R.id.name));
        // Birth dates show the day, the short English month name and the year.
        assertEquals("21 Jun 2016", ((TextView) list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tvDob)).getText().toString());

        // Moving student 511's enrolment keyed 2 into class section 12 changes only the server;
        // the explicit onRefresh makes the screen fetch again, taking the count from 1 to 2.
        school().student(511).enrolment(2).class_section_id = 12;
        classMates.onRefresh();
        waitFor(() -> itemCount(list) == 2);
    }

    /** The periods on the page the timetable's pager shows: "subject | teacher or class". */
    private static List<String> shownPeriods(ViewPager pager) {
        // The current page's title is a weekday name such as "Mon" and identifies which page to
        // read.
        String day = pager.getAdapter().getPageTitle(pager.getCurrentItem()).toString();
        // The ViewPager also keeps neighbouring pages as children, in the order they were added
        // rather than page order, so the shown page is found by matching its currentTimetable
        // header to the title.
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            if (((TextView) page.findViewById(R.id.currentTimetable)).getText().toString().equals(day)) {
                RecyclerView list = page.findViewById(R.id.timeTableList);
                List<String> rows = new ArrayList<>();
                // A hidden list stands for a day without periods and yields an empty row list.
                if (list.getVisibility() == View.VISIBLE) {
                    List<String> subjects = texts(list, R.id.date);
                    List<String> fourth = texts(list, R.id.time);
                    // Row j pairs the subject from R.id.date with the teacher or class from
                    // R.id.time, for example "Mathematics | Class 1 - A".
                    for (int j = 0; j < subjects.size(); j++) rows.add(subjects.get(j) + " | " + fourth.get(j));
                }
                return rows;
            }
        }
        // Reached only when no child carries the current day's header.
        throw new AssertionError("no page shown");
    }

    /** A class's periods on the day with their teachers, or a teacher's with their classes. */
    private List<String> periods(ViewPager pager, int classId, int teacherId) {
        // The expected rows are built from the store itself, for the same day the pager shows.
        String day = pager.getAdapter().getPageTitle(pager.getCurrentItem()).toString();
        List<Store.Period> periods = new ArrayList<>();
        for (Store.Period p : school().periods) {
            // A positive classId selects that class's periods; zero or less selects the periods
            // taught by teacherId instead.
            if (p.day.equals(day) && (classId > 0 ? p.class_section_id == classId : p.teacher_id == teacherId)) {
                periods.add(p);
            }
        }
        // Sorted by time_slot with String.compareTo, which is lexicographic, to match the order
        // the screen lists.
        periods.sort((a, b) -> a.time_slot.compareTo(b.time_slot));
        List<String> rows = new ArrayList<>();
        for (Store.Period p : periods) {
            // The second column is the teacher's name for a class timetable and the class
            // section's name for a teacher's.
            rows.add(p.subject_name + " | " + (classId > 0 ? school().user(p.teacher_id).name : school().classSection(p.class_section_id).name));
        }
        return rows;
    }

    private static ViewPager loadedTimetable(HomeScreen home) throws InterruptedException {
        // Timetable is menu 17; the pager is looked up before its adapter exists, so the wait
        // checks for null first.
        ViewPager pager = openMenu(home, 17).requireView().findViewById(R.id.viewpager);
        // Six pages, Mon to Sat; the idle after the wait lets those pages lay out their rows.
        waitFor(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == 6);
        shadowOf(getMainLooper()).idle();
        return pager;
    }

    @Test
    public void parentsTimetableOpensOnToday() throws Exception {
        ViewPager pager = loadedTimetable(signIn("parent", "parent123"));
        // Today's short English weekday name, for example "Wed".
        String today = new SimpleDateFormat("EEE", Locale.ENGLISH).format(new Date());
        // Sunday has no page, so indexOf gives -1 and Math.max turns it into page 0; "Wed" would
        // expect page 2.
        assertEquals(Math.max(0, Arrays.asList("Mon", "Tue", "Wed", "Thu", "Fri", "Sat").indexOf(today)), pager.getCurrentItem());
        // Class section 12 is the class the parent's child is in.
        assertEquals(periods(pager, 12, 0), shownPeriods(pager));
    }

    @Test
    public void teacherSeesOwnPeriodsWithTheirClasses() throws Exception {
        HomeScreen home = signIn("teacher", "teacher123");
        ViewPager pager = loadedTimetable(home);
        // Page 0 is Mon, where the teacher has two periods in two classes, each listed with the
        // class name.
        pager.setCurrentItem(0);
        shadowOf(getMainLooper()).idle();
        assertEquals(Arrays.asList("Mathematics | Class 2 - A", "Mathematics | Class 1 - A"), shownPeriods(pager));
        // Teachers get no class filter on the home screen.
        assertEquals(View.GONE, home.findViewById(R.id.tvFilter).getVisibility());
    }

    @Test
    public void principalPicksTheClassWhoseTimetableShows() throws Exception {
        HomeScreen home = signIn("principal", "principal123");
        ViewPager pager = loadedTimetable(home);
        TextView filter = home.findViewById(R.id.tvFilter);
        // The principal's timetable opens on Class 1 - A, which is class section 11 in the store.
        assertEquals("Class 1 - A", filter.getText().toString());
        assertEquals(periods(pager, 11, 0), shownPeriods(pager));

        // The filter opens a bottom-sheet list; item 1 is Class 2 - A, and picking it reloads all
        // six pages.
        filter.performClick();
        BottomSheetDialog sheet = (BottomSheetDialog) ShadowDialog.getLatestDialog();
        shadowOf((ListView) sheet.findViewById(R.id.mBottomList)).performItemClick(1);
        waitFor(() -> pager.getAdapter().getCount() == 6);
        shadowOf(getMainLooper()).idle();
        // Class 2 - A is section 12, so the shown day must now list that class's periods.
        assertEquals("Class 2 - A", filter.getText().toString());
        assertEquals(periods(pager, 12, 0), shownPeriods(pager));
    }

    @Test
    public void parentOpensOneSyllabusInTheAppAndDownloadsTheOther() throws Exception {
        HomeScreen home = signIn("parent", "parent123");
        // Syllabus is menu 20, one row per subject for the parent.
        RecyclerView list = openList(home, 20, R.id.updates, 2);
        assertEquals(Arrays.asList("Mathematics", "English"), texts(list, R.id.name));

        // The Mathematics row opens PDFViewer; its url extra is a local file path whose content
        // must equal the file the stub server serves.
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        waitFor(() -> shadowOf(home).peekNextStartedActivity() != null);
        Intent viewer = shadowOf(home).getNextStartedActivity();
        assertEquals(PDFViewer.class.getName(), viewer.getComponent().getClassName());
        assertEquals(serverFile("syllabus-maths.pdf"), new String(Files.readAllBytes(new File(viewer.getStringExtra("url")).toPath()), "ISO-8859-1"));

        // the one the school lets parents keep goes to the downloads
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        // The English row enqueues exactly one download, whose URI ends with the media path of its
        // file.
        assertEquals(1, downloads(home).size());
        assertTrue(downloads(home).get(0).endsWith("/media/syllabus-english.pdf"));
    }

    @Test
    public void staffSyllabusListsTheirClassesPapers() throws Exception {
        HomeScreen home = signIn("teacher", "teacher123");
        RecyclerView list = openList(home, 20, R.id.updates, 2);
        // Staff rows are titled class name, a dash and the subject, one per paper of the teacher's
        // classes.
        assertEquals(Arrays.asList("Class 1 - A-Mathematics", "Class 5 - B-English"), texts(list, R.id.name));
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertTrue(downloads(home).get(0).endsWith("/media/syllabus-english.pdf"));
    }

    /** Taps a day of the calendar's shown month. */
    private static void tapDay(MaterialCalendarView calendar, int day) {
        // Reads the calendar's second child as the grid of day cells; every cell is cast to
        // TextView.
        ViewGroup grid = (ViewGroup) calendar.getChildAt(1);
        // Scans from the last cell back and clicks the first whose text equals the day number, so
        // each call makes one click.
        for (int i = grid.getChildCount() - 1; i >= 0; i--) {
            TextView cell = (TextView) grid.getChildAt(i);
            if (cell.getText().toString().equals(String.valueOf(day))) {
                cell.performClick();
                return;
            }
        }
        // Thrown when no cell shows the number, for example a day past the month's end.
        throw new AssertionError("no day " + day);
    }

    @Test
    public void birthdaysFilteredByADateRangeAndCleared() throws Exception {
        LocalDate now = LocalDate.now();
        DateTimeFormatter dob = DateTimeFormatter.ofPattern("dd MMM yyyy", Locale.ENGLISH);
        // Sets two birthdays in the current month, on the 10th and the 20th, with 2018 as the
        // year; the filter below still matches one of them, so the year is not part of the range
        // check.
        school().student(511).dob = now.withDayOfMonth(10).withYear(2018).format(dob);
        school().student(512).dob = now.withDayOfMonth(20).withYear(2018).format(dob);
        HomeScreen home = signIn("principal", "principal123");
        int everyone = 0;
        // Counts the students that have an enrolment keyed 2, which is how many rows the
        // unfiltered list must show.
        for (Store.Student s : school().students) everyone += s.enrolment(2) == null ? 0 : 1;
        // Copied into a second variable because the lambdas below need an effectively final value
        // and everyone was changed in the loop.
        int all = everyone;
        // Birthdays is menu 26.
        RecyclerView list = openList(home, 26, R.id.updates, all);
        View screen = home.getSupportFragmentManager().findFragmentById(R.id.homeContainer).requireView();

        screen.findViewById(R.id.tvFilter).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        MaterialCalendarView calendar = dialog.findViewById(R.id.calendarView);
        // Two taps pick the 5th to the 15th of the shown month; the 10th falls inside and the 20th
        // outside, leaving one row.
        tapDay(calendar, 5);
        tapDay(calendar, 15);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> itemCount(list) == 1);
        assertEquals("Kabir Singh", texts(list, R.id.tvName).get(0));
        String month = String.format("%d-%02d", now.getYear(), now.getMonthValue());
        // The label joins ISO dates with a double dash, reading "Date range:
        // YYYY-MM-05--YYYY-MM-15" for the current year and month.
        assertEquals("Date range: " + month + "-05--" + month + "-15", ((TextView) screen.findViewById(R.id.tvFilter)).getText().toString());

        // The close icon is visible only while a range is applied; tapping it restores the full
        // count and hides the icon again.
        View clear = screen.findViewById(R.id.ivClose);
        assertEquals(View.VISIBLE, clear.getVisibility());
        clear.performClick();
        waitFor(() -> itemCount(list) == all);
        assertEquals(View.GONE, clear.getVisibility());
    }
}
