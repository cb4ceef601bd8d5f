/*
 * Exercises the approval, income and expense screens end to end. Each test signs in as the seeded
 * principal or teacher, opens a menu with tapMenu and waits for the screen's first load. It then
 * compares the screen's list with the records in SchoolServer's store for the demo school, or
 * changes them. Store edits made before signIn are what the app first loads; later edits show only
 * after a refresh, a further page or a decision. Decisions go through a row's approve or reject
 * button and the reason dialog. Assertions on the store check what the server recorded, and
 * assertions on the list check what the screen shows.
 */
package com.bramebex;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;
import android.view.View;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.afollestad.materialdialogs.MaterialDialog;
import com.bramebex.activities.activity_details.ActivityDetailsScreen;
import com.bramebex.activities.homescreen.FragmentLanding;
import com.bramebex.activities.homescreen.HomeScreen;
import com.bramebex.activities.show_images.ShowAttachments;
import com.bramebex.ceologin.approvals.FragmentApprovals;
import com.bramebex.ceologin.approvals.HomeworkApproval;
import com.bramebex.ceologin.approvals.StudentLeavesForApprovals;
import com.bramebex.ceologin.approvals.impli.ApprovalView;
import com.bramebex.ceologin.expense.FragmentExpense;
import com.bramebex.ceologin.income.FragmentIncome;
import com.bramebex.ceologin.income.SchoolIncomeFragment;
import com.bramebex.fragments.homework.FragmentHomework;
import com.bramebex.models.ActivityLog;
import com.bramebex.models.Approval;
import com.bramebex.models.LogMedia;
import com.bramebex.stubserver.Store;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * Approvals (menu 3: leaves, expense and event requests, homework, attachments), school income
 * (menu 5) and expense (menu 6) against the server's replacement and its seeded items.
 */
@RunWith(RobolectricTestRunner.class)
public class ApprovalsTest extends AppTestBase {

    /**
     * Row names as the app shows them, a name followed by class and section; they are compared in
     * list order.
     */
    private static final String KABIR = "Kabir Singh (Class 1 - A)";
    private static final String AARAV = "Aarav Kumar (Class 2 - A)";
    private static final String ROHAN = "Rohan Das (Class 5 - B)";

    /**
     * Looked up on every call, so it reflects changes the server made while handling the app's
     * requests.
     */
    private Store.School school() {
        return server.store().school("demo");
    }

    /**
     * Linear search of the demo school's leaves by id; it returns null for an unknown id, and a
     * waitFor lambda reading that null's status throws out of waitFor.
     */
    private Store.Leave leave(int id) {
        for (Store.Leave leave : school().leaves) {
            if (leave.id == id) return leave;
        }
        return null;
    }

    /** The approvals tab at the position, once its first load is done. */
    @SuppressWarnings("unchecked")
    private static <T extends Fragment> T tab(FragmentApprovals approvals, int position) throws InterruptedException {
        ViewPager pager = approvals.requireView().findViewById(R.id.mViewPager);
        // The adapter is null until the tab list arrives from the server, as the empty-tabs test
        // shows, so the pager cannot be used before this.
        waitFor(() -> pager.getAdapter() != null);
        // Switching without smooth scrolling makes the page current at once; settle then lets the
        // page's first request go out and come back.
        pager.setCurrentItem(position, false);
        settle();
        // The tab fragment is obtained through the adapter for the position, since the pager has
        // no accessor for it.
        T tab = (T) pager.getAdapter().instantiateItem(pager, position);
        waitLoaded(tab);
        return tab;
    }

    private static void waitLoaded(Fragment screen) throws InterruptedException {
        // The refresh spinner serves as the loading flag: the load is taken as finished once it
        // stops spinning.
        SwipeRefreshLayout refresh = screen.requireView().findViewById(R.id.swiperefersh);
        waitFor(() -> !refresh.isRefreshing());
        settle();
    }

    private static List<String> names(ApprovalView tab) {
        List<String> names = new ArrayList<>();
        for (Object item : tab.getApprovalList()) names.add(((Approval) item).name);
        // Checks that the adapter shows exactly as many rows as the backing list holds, so the
        // names reflect what is on screen.
        assertEquals(names.size(), list(tab).getAdapter().getItemCount());
        return names;
    }

    private static RecyclerView list(Object tab) {
        return ((Fragment) tab).requireView().findViewById(R.id.updates);
    }

    private static View row(Object tab, int position) {
        RecyclerView list = list(tab);
        // Scrolling and idling make the list bind a holder for the position; a position outside
        // the bound range would give a null holder.
        list.scrollToPosition(position);
        shadowOf(getMainLooper()).idle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Taps approve or reject on the row and confirms the reason dialog with the reason given. */
    private static void decide(View row, int button, String reason) {
        row.findViewById(button).performClick();
        // Approve and reject both open a dialog with a text input; the approve tests pass an empty
        // reason and it is accepted.
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        dialog.getInputEditText().setText(reason);
        // The positive button sends the decision; the answer arrives later, so callers wait on the
        // store or the list afterwards.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void principalGetsTheServersTabsEachListingItsPendingItems() throws Exception {
        HomeScreen home = signIn("principal", "principal123");
        FragmentApprovals approvals = tapMenu(home, 3);
        StudentLeavesForApprovals students = tab(approvals, 0);
        ViewPager pager = approvals.requireView().findViewById(R.id.mViewPager);
        List<String> titles = new ArrayList<>();
        // Titles come from the server's approval tabs for the principal, in the order the pager
        // holds them.
        for (int i = 0; i < pager.getAdapter().getCount(); i++) titles.add(pager.getAdapter().getPageTitle(i).toString());
        assertEquals(Arrays.asList("STUDENT LEAVES", "TEACHER LEAVES", "EXPENSE REQUESTS", "EVENT REQUESTS", "HOMEWORK"), titles);

        // newest first, pending only (Meera's leave was approved before)
        assertEquals(Arrays.asList(KABIR, AARAV, ROHAN), names(students));
        // The detail text puts the reason on one line and the from and to dates on the next.
        assertEquals("Reason: Fever\nLeave date: 2025-03-17 to 2025-03-18",
                ((TextView) row(students, 0).findViewById(R.id.tvRequestFor)).getText().toString());

        // a refresh brings a leave applied since
        Store.Leave applied = new Store.Leave();
        // Added after the first load, for user 512 as a student, with an applied time later than
        // any seeded leave, so once refreshed it sorts first.
        applied.id = 50;
        applied.session_id = 2;
        applied.user_id = 512;
        applied.role_id = Store.Roles.STUDENT;
        applied.from_date = applied.to_date = "2025-03-31";
        applied.applied_date = "2025-03-20 07:00:00";
        school().leaves.add(applied);
        // The added leave shows only after this reload; the list does not pick up store changes on
        // its own.
        students.onSwipeRefresh();
        waitLoaded(students);
        // The new leave belongs to the student whose earlier leave was already approved, so the
        // pending status, not the user, decides what is listed.
        assertEquals(Arrays.asList("Meera Nair (Class 1 - A)", KABIR, AARAV, ROHAN), names(students));

        assertEquals(Arrays.asList("Rahul Verma", "Kavita Rao"), names(tab(approvals, 1)));
        ApprovalView expenses = tab(approvals, 2);
        assertEquals(Arrays.asList("Rahul Verma", "Kavita Rao", "Meena Joshi"), names(expenses));
        // An expense request's text is its purpose, then the amount in rupees on a second line.
        assertEquals("Chart papers and markers for Class 1 - A\nAmount: ₹850", ((Approval) expenses.getApprovalList().get(0)).request_for);
        assertEquals(Arrays.asList("Rahul Verma", "Kavita Rao"), names(tab(approvals, 3)));
        HomeworkApproval homework = tab(approvals, 4);
        // The homework tab lists posts awaiting approval, compared here by post id.
        assertEquals(Arrays.asList(1024, 1026), ids(homework.getAlmanacList()));
    }

    @Test
    public void principalApprovesAStudentLeaveWithoutAReasonAndRejectsATeacherLeaveWithOne() throws Exception {
        HomeScreen home = signIn("principal", "principal123");
        FragmentApprovals approvals = tapMenu(home, 3);
        StudentLeavesForApprovals students = tab(approvals, 0);
        // Approving with an empty reason stores an empty admin_reason and records the signed-in
        // principal's user id, 101, as approver.
        decide(row(students, 0), R.id.ivApprove, "");
        waitFor(() -> leave(11).status.equals("Approved"));
        // The screen's own list first shows the row as Approved, and only then drops it, hence the
        // separate waits.
        waitFor(() -> "Approved".equals(((Approval) students.getApprovalList().get(0)).status));
        assertEquals("", leave(11).admin_reason);
        assertEquals(101, leave(11).approved_by);
        // the decided row leaves the list
        waitFor(() -> names(students).equals(Arrays.asList(AARAV, ROHAN)));

        ApprovalView teachers = tab(approvals, 1);
        // Rejecting with a reason makes the store keep it as admin_reason.
        decide(row(teachers, 0), R.id.ivReject, "Exams are on those days");
        waitFor(() -> leave(15).status.equals("Rejected"));
        assertEquals("Exams are on those days", leave(15).admin_reason);
        waitFor(() -> names(teachers).equals(Arrays.asList("Kavita Rao")));
        // The teacher leave that was not decided keeps its pending status.
        assertEquals("Pending", leave(16).status);
    }

    @Test
    public void twoLeavesApprovedBeforeEitherRowLeavesBothLeaveTheList() throws Exception {
        HomeScreen home = signIn("principal", "principal123");
        FragmentApprovals approvals = tapMenu(home, 3);
        StudentLeavesForApprovals students = tab(approvals, 0);
        decide(row(students, 0), R.id.ivApprove, "");
        // Both approvals go out before either answer is handled; the list must end with only the
        // untouched third row, so removing one decided row must not take the other's place.
        decide(row(students, 1), R.id.ivApprove, "");
        waitFor(() -> names(students).equals(Arrays.asList(ROHAN)));
    }

    @Test
    public void teacherGoesStraightToTheLeavesOfTheirClassesStudents() throws Exception {
        HomeScreen home = signIn("teacher", "teacher123");
        // For a teacher the approvals menu opens the student leaves list directly, without the tab
        // pager, so tapMenu returns that fragment.
        StudentLeavesForApprovals students = tapMenu(home, 3);
        waitLoaded(students);
        // Aarav is in Class 2 - A, not one of the teacher's classes
        assertEquals(Arrays.asList(KABIR, ROHAN), names(students));
        // decided by the principal meanwhile: the teacher's decision is refused and the row stays
        leave(11).status = "Rejected";
        leave(11).approved_by = 101;
        decide(row(students, 0), R.id.ivApprove, "");
        // A refused decision changes nothing to wait for, so a fixed settle replaces waitFor
        // before checking that the store and the list are unchanged.
        settle();
        assertEquals("Rejected", leave(11).status);
        assertEquals(101, leave(11).approved_by);
        assertEquals(Arrays.asList(KABIR, ROHAN), names(students));

        decide(row(students, 1), R.id.ivApprove, "Get well soon");
        waitFor(() -> leave(13).status.equals("Approved"));
        // The teacher's user id, 102, is recorded as approver, together with the reason given.
        assertEquals(102, leave(13).approved_by);
        assertEquals("Get well soon", leave(13).admin_reason);
        assertEquals("Pending", leave(12).status);
    }

    @Test
    public void withoutApprovalTabsForTheRoleTheSpinnerStops() throws Exception {
        // Emptying the store's approval tabs before sign-in leaves the screen nothing to show; the
        // spinner must still hide, and the pager stays without an adapter.
        school().approval_tabs.clear();
        HomeScreen home = signIn("principal", "principal123");
        FragmentApprovals approvals = tapMenu(home, 3);
        View spinner = approvals.requireView().findViewById(R.id.mProgressBar);
        waitFor(() -> spinner.getVisibility() == View.GONE);
        assertNull(((ViewPager) approvals.requireView().findViewById(R.id.mViewPager)).getAdapter());
    }

    @Test
    public void leavesAndHomeworkArePagedFifteenAtATime() throws Exception {
        // Fifteen extra student leaves and fifteen homework posts, all later than the seeded
        // items, fill the first page of 15 in each tab, so the seeded items come only on the
        // second page.
        for (int i = 0; i < 15; i++) {
            Store.Leave leave = new Store.Leave();
            leave.id = 100 + i;
            leave.session_id = 2;
            leave.user_id = 504;
            leave.role_id = Store.Roles.STUDENT;
            // The offsets 10 to 24 keep day and minute two digits wide, so the strings also sort
            // correctly as text.
            leave.from_date = leave.to_date = "2025-04-" + (10 + i);
            leave.applied_date = "2025-04-01 10:" + (10 + i) + ":00";
            school().leaves.add(leave);
            Store.Post homework = new Store.Post();
            homework.id = 3000 + i;
            // The type, sender, session, class section and status give values that put these posts
            // in the pending homework tab, as the counts below confirm.
            homework.type = 3;
            homework.sender_id = 102;
            homework.session_id = 2;
            homework.class_section_id = 11;
            homework.status = 3;
            homework.created_date = leave.applied_date;
            school().posts.add(homework);
        }
        HomeScreen home = signIn("principal", "principal123");
        FragmentApprovals approvals = tapMenu(home, 3);
        StudentLeavesForApprovals students = tab(approvals, 0);
        assertEquals(15, names(students).size());
        assertFalse(names(students).contains(KABIR));
        // Scrolling to the last loaded row makes the list ask for the next page, which brings the
        // three seeded pending leaves: 15 plus 3 gives 18.
        list(students).scrollToPosition(14);
        waitFor(() -> names(students).size() == 18);
        assertEquals(Arrays.asList(KABIR, AARAV, ROHAN), names(students).subList(15, 18));

        HomeworkApproval pending = tab(approvals, 4);
        assertEquals(15, pending.getAlmanacList().size());
        list(pending).scrollToPosition(14);
        // The second homework page holds the two seeded pending posts: 15 plus 2 gives 17.
        waitFor(() -> pending.getAlmanacList().size() == 17);
        assertEquals(Arrays.asList(1024, 1026), ids(pending.getAlmanacList()).subList(15, 17));
    }

    @Test
    public void principalDecidesExpenseAndEventRequests() throws Exception {
        HomeScreen home = signIn("principal", "principal123");
        FragmentApprovals approvals = tapMenu(home, 3);
        ApprovalView expenses = tab(approvals, 2);
        decide(row(expenses, 0), R.id.ivApprove, "");
        // Expense requests are decided like leaves; the first row is the store's first expense
        // request.
        waitFor(() -> school().expense_requests.get(0).status.equals("Approved"));
        assertEquals(101, school().expense_requests.get(0).approved_by);
        waitFor(() -> names(expenses).equals(Arrays.asList("Kavita Rao", "Meena Joshi")));

        ApprovalView events = tab(approvals, 3);
        // Row 1 of the events tab is the store's second event request, so the tab lists requests
        // in store order.
        decide(row(events, 1), R.id.ivReject, "The library is being painted");
        waitFor(() -> school().event_requests.get(1).status.equals("Rejected"));
        assertEquals("The library is being painted", school().event_requests.get(1).admin_reason);
        waitFor(() -> names(events).equals(Arrays.asList("Rahul Verma")));
        assertEquals("Pending", school().event_requests.get(0).status);
    }

    private static List<Integer> ids(List<ActivityLog> logs) {
        List<Integer> ids = new ArrayList<>();
        for (ActivityLog log : logs) ids.add(log.id);
        return ids;
    }

    @Test
    public void homeworkAwaitingApprovalOpensAndOnceApprovedIsInTheHomeworkFeed() throws Exception {
        HomeScreen home = signIn("principal", "principal123");
        HomeworkApproval pending = tab(tapMenu(home, 3), 4);
        // The tab lives in the home activity, so the details screen it starts is followed from
        // home.
        row(pending, 0).performClick();
        shadowOf(getMainLooper()).idle();
        ActivityDetailsScreen details = follow(home, ActivityDetailsScreen.class);
        settle();
        assertTrue(((TextView) details.findViewById(R.id.description)).getText().toString().contains("rivers of India"));
        details.finish();

        // Homework rows use the tvApprove and tvReject views rather than the image buttons of the
        // leave rows; the store then sets the post's status to 1 on approval and 2 on rejection.
        decide(row(pending, 0), R.id.tvApprove, "");
        waitFor(() -> school().post(1024).status == 1);
        // The decided post leaves the list, so the remaining post is now at row 0 for the
        // rejection below.
        waitFor(() -> ids(pending.getAlmanacList()).equals(Arrays.asList(1026)));
        decide(row(pending, 0), R.id.tvReject, "Not in the syllabus");
        waitFor(() -> school().post(1026).status == 2);
        waitFor(() -> pending.getAlmanacList().isEmpty());

        // Only the approved post reaches the homework feed; the rejected one stays out of it.
        FragmentHomework feed = tapMenu(home, 4);
        waitLoaded(feed);
        List<Integer> ids = ids(feed.getAlmanacList());
        assertTrue(ids.contains(1024));
        assertFalse(ids.contains(1026));
    }

    @Test
    public void aLeavesAttachmentOpensInTheViewer() throws Exception {
        HomeScreen home = signIn("principal", "principal123");
        StudentLeavesForApprovals students = tab(tapMenu(home, 3), 0);
        // Only a leave with media shows the attachment link; the second row has none.
        assertEquals(View.GONE, row(students, 1).findViewById(R.id.tvAttachment).getVisibility());
        row(students, 0).findViewById(R.id.tvAttachment).performClick();
        // peek leaves the intent in place, so follow below can still take it.
        Intent viewer = shadowOf(home).peekNextStartedActivity();
        LogMedia note = (LogMedia) ((List<?>) viewer.getSerializableExtra("images")).get(0);
        // The media path is made absolute against this test's server, port included.
        assertEquals("http://127.0.0.1:" + server.port() + "/media/medical-note.png", note.path);
        ShowAttachments shown = follow(home, ShowAttachments.class);
        // The viewer passes the attachment on as a gallery list of maps, keyed by image_name.
        HashMap<?, ?> page = (HashMap<?, ?>) ((List<?>) shown.getIntent().getSerializableExtra("gallery")).get(0);
        assertEquals(note.path, page.get("image_name"));
    }

    /** The saved list goes through a Parcel, as the system keeps it, and comes back with its attachments. */
    @Test
    public void aLeaveListSavedWithTheScreensStateComesBackWithItsAttachment() throws Exception {
        HomeScreen home = signIn("principal", "principal123");
        StudentLeavesForApprovals students = tab(tapMenu(home, 3), 0);
        Bundle state = new Bundle();
        // The fragment saves its list under leave_list; writing the bundle to a parcel and reading
        // it back forces full serialization, as when the system keeps the state.
        students.onSaveInstanceState(state);
        Parcel parcel = Parcel.obtain();
        state.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Bundle restored = Bundle.CREATOR.createFromParcel(parcel);
        // The class loader must be set before reading, so that the serialized Approval objects can
        // be resolved.
        restored.setClassLoader(Approval.class.getClassLoader());
        List<?> leaves = (List<?>) restored.getSerializable("leave_list");
        assertEquals(3, leaves.size());
        Approval kabir = (Approval) leaves.get(0);
        assertEquals(KABIR, kabir.name);
        assertTrue(kabir.logMedia.path.endsWith("/media/medical-note.png"));
    }

    /** A decision whose answer comes after the screen is gone is kept, and the home screen takes touches again. */
    @Test
    public void aDecisionAnsweredAfterTheScreenIsGoneLeavesTheHomeScreenUsable() throws Exception {
        HomeScreen home = signIn("principal", "principal123");
        StudentLeavesForApprovals students = tab(tapMenu(home, 3), 0);
        // the server answers only once the store is let go
        synchronized (server.store()) {
            // Inside this block the server cannot answer, so the back press removes the screen
            // while the decision is still unanswered.
            decide(row(students, 0), R.id.ivApprove, "");
            home.onBackPressed();
            shadowOf(getMainLooper()).idle();
        }
        waitFor(() -> leave(11).status.equals("Approved"));
        settle();
        assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.homeContainer) instanceof FragmentLanding);
        // A zero result means FLAG_NOT_TOUCHABLE is not set: the window takes touches again after
        // the late answer.
        assertEquals(0, home.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
    }

    private static List<String> rows(FragmentIncome income) {
        List<String> rows = new ArrayList<>();
        for (Object item : income.getItems()) {
            Map<?, ?> row = (Map<?, ?>) item;
            // Each income item is a map; month, head and amount are joined with spaces for a
            // compact comparison.
            rows.add(row.get("month") + " " + row.get("income_head") + " " + row.get("amount"));
        }
        return rows;
    }

    private static FragmentIncome incomeTab(SchoolIncomeFragment income, int position) throws InterruptedException {
        ViewPager pager = income.requireView().findViewById(R.id.mViewPager);
        // The adapter is used at once, without the wait that the approvals pager needs.
        pager.setCurrentItem(position, false);
        FragmentIncome tab = (FragmentIncome) pager.getAdapter().instantiateItem(pager, position);
        waitLoaded(tab);
        return tab;
    }

    @Test
    public void incomeByMonthSumsEachHeadForEveryMonthOrTheOnePicked() throws Exception {
        HomeScreen home = signIn("principal", "principal123");
        FragmentIncome months = incomeTab(tapMenu(home, 5), 0);
        TextView filter = months.requireView().findViewById(R.id.tvFilter);
        assertEquals("All", filter.getText().toString());
        // With the filter on All, each head is summed per month; rows go by month in calendar
        // order, then by head name.
        assertEquals(Arrays.asList("April 2024 Admission Fee 45000", "April 2024 Transport Fee 30000", "April 2024 Tuition Fee 120000",
                "January 2025 Transport Fee 28000", "January 2025 Tuition Fee 115000", "March 2025 Donation 10000",
                "March 2025 Transport Fee 29000", "March 2025 Tuition Fee 112000"), rows(months));

        filter.performClick();
        ListView sheet = ShadowDialog.getLatestDialog().findViewById(R.id.mBottomList);
        // Picks position 3 of the bottom sheet; the filter text then reads March and only that
        // month's three head totals remain.
        sheet.performItemClick(null, 3, 3);
        waitLoaded(months);
        assertEquals("March", filter.getText().toString());
        assertEquals(Arrays.asList("March 2025 Donation 10000", "March 2025 Transport Fee 29000", "March 2025 Tuition Fee 112000"), rows(months));
        RecyclerView list = months.requireView().findViewById(R.id.attendanceList);
        // Holder 2 is the third row, the tuition total; the month and present views show the head
        // and the amount in this row.
        View tuition = list.findViewHolderForAdapterPosition(2).itemView;
        assertEquals("Tuition Fee", ((TextView) tuition.findViewById(R.id.month)).getText().toString());
        assertEquals("112000", ((TextView) tuition.findViewById(R.id.present)).getText().toString());
    }

    /**
     * Builds an entry in session 2; created_date is the date followed by a space and the given
     * time, which may be empty.
     */
    private void addEntry(List<Store.Entry> entries, String head, int amount, LocalDate date, String createdAt) {
        Store.Entry e = new Store.Entry();
        e.session_id = 2;
        e.head = head;
        e.amount = amount;
        e.date = date.toString();
        e.created_date = date + " " + createdAt;
        entries.add(e);
    }

    @Test
    public void incomeByDateSumsTheHeadsOfTheDayPicked() throws Exception {
        LocalDate today = LocalDate.now();
        LocalDate yesterday = today.minusDays(1);
        // The date tab starts on today and sums by head, so yesterday's tuition entries of 5000
        // and 7000 become one row of 12000 beside the 2500 donation.
        addEntry(school().incomes, "Tuition Fee", 999, today, "");
        addEntry(school().incomes, "Tuition Fee", 5000, yesterday, "");
        addEntry(school().incomes, "Donation", 2500, yesterday, "");
        addEntry(school().incomes, "Tuition Fee", 7000, yesterday, "");
        HomeScreen home = signIn("principal", "principal123");
        FragmentIncome days = incomeTab(tapMenu(home, 5), 1);
        assertEquals(Arrays.asList(today + " Tuition Fee 999"), rows(days));

        days.requireView().findViewById(R.id.tvFilter).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePickerDialog counts months from zero, hence the minus one.
        picker.updateDate(yesterday.getYear(), yesterday.getMonthValue() - 1, yesterday.getDayOfMonth());
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitLoaded(days);
        assertEquals(Arrays.asList(yesterday + " Donation 2500", yesterday + " Tuition Fee 12000"), rows(days));
    }

    @Test
    public void expensesOfADayArePagedAndAnotherDayIsPicked() throws Exception {
        LocalDate today = LocalDate.now();
        // 35 of today's expenses with amounts 100 to 134 and minutes 0 to 34 after ten; the format
        // pads minutes to two digits so the times order correctly.
        for (int i = 0; i < 35; i++) addEntry(school().expenses, "Repairs", 100 + i, today, String.format("10:%02d:00", i));
        HomeScreen home = signIn("principal", "principal123");
        FragmentExpense expense = tapMenu(home, 6);
        waitLoaded(expense);
        // The first page holds 30 entries, newest first: the entry at minute 34, with amount 134,
        // leads.
        assertEquals(30, expense.getItems().size());
        assertEquals("134", ((Map<?, ?>) expense.getItems().get(0)).get("amount"));

        View scroll = expense.requireView().findViewById(R.id.mScrollView);
        // Scrolling far past the content end reaches the bottom and makes the screen fetch the
        // last 5 entries, the oldest ending with 100.
        scroll.scrollTo(0, 1_000_000);
        waitFor(() -> expense.getItems().size() == 35);
        assertEquals("100", ((Map<?, ?>) expense.getItems().get(34)).get("amount"));

        expense.requireView().findViewById(R.id.tvFilter).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // The picker counts months from zero; the row's date text asserted below shows the day
        // actually picked.
        picker.updateDate(2025, 2, 10);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitLoaded(expense);
        List<String> rows = new ArrayList<>();
        for (Object item : expense.getItems()) rows.add(((Map<?, ?>) item).get("income_head") + " " + ((Map<?, ?>) item).get("amount"));
        assertEquals(Arrays.asList("Stationery 3200", "Electricity 18500", "Salaries 250000"), rows);
        RecyclerView list = expense.requireView().findViewById(R.id.attendanceList);
        // The row's leave view shows the entry's date.
        assertEquals("2025-03-10", ((TextView) list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.leave)).getText().toString());
    }
}
