/*
 * Robolectric tests that drive the exam, timetable, marks, results and online-exam screens through
 * their views, against a stub server whose `Store` they read and change directly. Each test signs
 * in as parent, teacher or principal and opens a menu by id; the same id gives each role a
 * different screen. The helpers wait for lists to load and bind, scroll rows into view, and use
 * OkHttp to fetch the pages a web view would show. The web view shadow only records URLs and never
 * loads them. Changes written into the `Store` reach a screen only after its next request, such as
 * a pull-to-refresh, a result delivered to the home screen, or a tab click.
 */
package com.bramebex;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.platform.app.InstrumentationRegistry;
import androidx.viewpager.widget.ViewPager;

import com.bramebex.activities.addmark.AddStudentMark;
import com.bramebex.activities.addmark.MarkPreviewDialog;
import com.bramebex.activities.addmark.ShowResultBottomSheetDialog;
import com.bramebex.activities.addmark.UpdateExamSkillsDialog;
import com.bramebex.activities.homescreen.HomeScreen;
import com.bramebex.activities.webview.OnlineExamWebview;
import com.bramebex.alerts.AddViewMarkRemarkAlert;
import com.bramebex.fragments.examination.AdminExamQuestionList;
import com.bramebex.fragments.examination.ExamAttemptedUsers;
import com.bramebex.fragments.examination.FragmentExamination;
import com.bramebex.fragments.examination.OnlineExamQuestionList;
import com.bramebex.fragments.result.FragmentResult;
import com.bramebex.fragments.result.FragmentSelectClass;
import com.bramebex.fragments.students.UpdateDetailDialog;
import com.bramebex.models.ClassStudent;
import com.bramebex.models.Examination;
import com.bramebex.models.OnlineExam;
import com.bramebex.stubserver.Store;
import com.github.mikephil.charting.charts.CombinedChart;
import com.google.android.material.tabs.TabLayout;

import java.io.IOException;
import java.time.Duration;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ExamTest extends AppTestBase {

    /**
     * The seeded "demo" school in the stub server's store. Tests assert on its lists after the app
     * submits data, and add records to them to simulate changes made elsewhere.
     */
    private Store.School school() {
        return server.store().school("demo");
    }

    /**
     * Scans every mark and returns the first one that matches enrolment, exam category and paper.
     * It returns null when there is none, so a missing mark fails the caller with a
     * NullPointerException rather than an assertion message.
     */
    private Store.Mark mark(int enrolmentId, int categoryId, int paperId) {
        for (Store.Mark mark : school().marks) {
            if (mark.student_session_id == enrolmentId && mark.exam_category_id == categoryId && mark.paper_id == paperId) {
                return mark;
            }
        }
        return null;
    }

    /** Taps the menu on the landing grid and returns the screen it shows. */
    private static <T extends Fragment> T openMenu(HomeScreen home, int menuId, Class<T> expected) {
        // The cast throws ClassCastException when the menu opens another screen type. This is how
        // a role that opens the wrong screen fails at once.
        return expected.cast(tapMenu(home, menuId));
    }

    /** Menu 16 as staff: the class at the position, on its first exam and paper. */
    private static AddStudentMark openMarks(HomeScreen home, int classPosition) throws InterruptedException {
        // For staff, menu 16 is a class picker. For a parent, the same id opens `FragmentResult`
        // (see the results test).
        RecyclerView classes = openMenu(home, 16, FragmentSelectClass.class).requireView().findViewById(R.id.updates);
        // The class list binds after it loads, so the row's holder only exists once this wait
        // passes.
        waitFor(() -> classes.findViewHolderForAdapterPosition(classPosition) != null);
        row(classes, classPosition).performClick();
        // The row click starts `AddStudentMark` as a new activity. This waits until that intent is
        // queued so `follow` has something to take.
        waitFor(() -> shadowOf(home).peekNextStartedActivity() != null);
        AddStudentMark marks = follow(home, AddStudentMark.class);
        // Called only for its wait, so the screen is returned with both students bound.
        students(marks);
        return marks;
    }

    /** The marks screen's rows once its students have loaded and are bound. */
    private static RecyclerView students(AddStudentMark marks) throws InterruptedException {
        RecyclerView students = marks.findViewById(R.id.recyclerview);
        // Every reload must pass all four conditions, including after a submit, subject change or
        // exam change. With no pending adapter updates, the holder at position 0 belongs to the
        // new data and not the old. The screen must list exactly two students; a class of any
        // other size would time out here.
        waitFor(() -> marks.getStudents().size() == 2 && marks.findViewById(R.id.mLProgressBar).getVisibility() == View.GONE
                && !students.hasPendingAdapterUpdates() && students.findViewHolderForAdapterPosition(0) != null);
        return students;
    }

    /** The row at the position, scrolled into view. */
    private static View row(RecyclerView list, int position) {
        // Scrolling and then idling the main looper for 50 ms lets layout run, so a holder exists
        // even for an off-screen position. Without it `findViewHolderForAdapterPosition` returns
        // null and `itemView` throws.
        list.scrollToPosition(position);
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(50));
        return list.findViewHolderForAdapterPosition(position).itemView;
    }


    /**
     * Casts each entry to `OnlineExam` and keeps list order, so tab contents can be compared to an
     * ordered `List.of(...)`.
     */
    private static List<String> names(List<?> exams) {
        List<String> names = new ArrayList<>();
        for (Object exam : exams) {
            names.add(((OnlineExam) exam).name);
        }
        return names;
    }

    /**
     * The online exam screen's web view reuses the `paymentWebView` id. Its shadow reports the
     * last URL passed to it, which was never actually loaded.
     */
    private static String loadedUrl(OnlineExamWebview page) {
        return shadowOf((WebView) page.findViewById(R.id.paymentWebView)).getLastLoadedUrl();
    }

    /** What the web view would get at the address: a GET, or a form's POST. */
    private static String fetch(String url, String form) throws IOException {
        // A GET by default. A non-null form turns it into a url-encoded POST, matching how a form
        // in the page would submit.
        Request.Builder request = new Request.Builder().url(url);
        if (form != null) {
            request.post(RequestBody.create(form, MediaType.get("application/x-www-form-urlencoded")));
        }
        // try-with-resources closes the response and its connection once the body has been read.
        try (Response response = new OkHttpClient().newCall(request.build()).execute()) {
            return response.body().string();
        }
    }

    /**
     * Matches pages by their exam title, not by child index, because the pager's children need not
     * be in tab order. It throws if the page has not been created yet.
     */
    private static View page(ViewPager pager, String title) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (title.equals(text(pager.getChildAt(i), R.id.currentExam))) {
                return pager.getChildAt(i);
            }
        }
        throw new AssertionError("no page " + title);
    }

    @Test
    public void parentSeesTheExamTimetableAndOpensTheAdmitCard() throws Exception {
        HomeScreen home = signIn("parent", "parent123");
        FragmentExamination exams = openMenu(home, 15, FragmentExamination.class);
        // Two exams are seeded for the parent's child. The timetable loads asynchronously, so the
        // tabs are read only after both arrive.
        waitFor(() -> exams.getExamList().size() == 2);
        View root = exams.requireView();
        TabLayout tabs = root.findViewById(R.id.tabLayout);
        assertEquals("Unit Test 1", tabs.getTabAt(0).getText().toString());
        assertEquals("Annual", tabs.getTabAt(1).getText().toString());
        ViewPager pager = root.findViewById(R.id.viewpager);
        waitFor(() -> pager.getChildCount() == 2);
        // Only the Annual page offers an admit card; the Unit Test 1 page hides the link.
        assertEquals(View.GONE, page(pager, "Unit Test 1").findViewById(R.id.tvAdmitCard).getVisibility());

        View annual = page(pager, "Annual");
        RecyclerView subjects = annual.findViewById(R.id.examTableList);
        // The Annual timetable has three subjects, with Mathematics in the second row.
        assertEquals(3, subjects.getAdapter().getItemCount());
        assertEquals("Mathematics", text(row(subjects, 1), R.id.subject));
        assertEquals("05 Mar 2025", text(row(subjects, 1), R.id.date));
        annual.findViewById(R.id.tvAdmitCard).performClick();
        // `getNextStartedActivity` removes the intent from the queue. Fetching its URL proves that
        // the admit card links to a page naming the child and class.
        Intent admitCard = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, admitCard.getAction());
        assertTrue(fetch(admitCard.getDataString(), null).contains("Aarav Kumar, Class 2 - A"));
    }

    @Test
    public void staffPickAClassForTheTimetable() throws Exception {
        HomeScreen home = signIn("teacher", "teacher123");
        FragmentExamination exams = openMenu(home, 15, FragmentExamination.class);
        waitFor(() -> exams.getExamList().size() == 2);
        View root = exams.requireView();
        // Staff start on their first class.
        assertEquals("Class 1 - A", text(root, R.id.tvFilter));

        root.findViewById(R.id.tvFilter).performClick();
        // The filter opens a dialog whose `ListView` holds the staff member's two classes. Item 1
        // is Class 5 - B, which has no exams, so the empty view and the "not scheduled" message
        // appear.
        ListView classes = ShadowDialog.getLatestDialog().findViewById(R.id.mBottomList);
        assertEquals(2, classes.getAdapter().getCount());
        shadowOf(classes).performItemClick(1);
        waitFor(() -> root.findViewById(R.id.llEmptyView).getVisibility() == View.VISIBLE);
        assertEquals("Class 5 - B", text(root, R.id.tvFilter));
        assertTrue(exams.getExamList().isEmpty());
        assertEquals(exams.getString(R.string.examination_not_scheduled), text(root, R.id.tvNoRecord));
    }

    @Test
    @Config(qualifiers = "h760dp") // a phone's height: the chart above leaves the marks table no room at the default 470dp
    public void parentSeesResultsAndRefreshesThemAfterARestoredState() throws Exception {
        HomeScreen home = signIn("parent", "parent123");
        // Menu 16 opens the results screen for a parent, not the staff class picker.
        FragmentResult results = openMenu(home, 16, FragmentResult.class);
        waitFor(() -> results.getResultList().size() == 1);
        View root = results.requireView();
        assertEquals("Half Yearly", text(root, R.id.currentResult));
        CombinedChart chart = root.findViewById(R.id.chart);
        // Two bars, with the highest value 74.
        assertEquals(2, chart.getData().getBarData().getDataSets().get(0).getEntryCount());
        assertEquals(74f, chart.getData().getYMax(), 0f);
        waitFor(() -> root.findViewById(R.id.resultList) != null);
        RecyclerView rows = root.findViewById(R.id.resultList);
        waitFor(() -> rows.findViewHolderForAdapterPosition(0) != null);
        // Each row reads obtained/maximum. The row at position 2 shows "--" with a grade only.
        assertEquals("68/80", text(row(rows, 0), R.id.marks));
        assertEquals("A2", text(row(rows, 0), R.id.grade));
        assertEquals("--", text(row(rows, 2), R.id.marks));
        assertEquals("A", text(row(rows, 2), R.id.grade));
        // The total row: 142 of 160 is 88.75 percent, shown rounded as 89%.
        assertEquals("142/160", text(row(rows, 3), R.id.marks));
        assertEquals("89%", text(row(rows, 3), R.id.per));

        // The screen comes back from its saved state; a mark entered since arrives by pull-to-refresh.
        FragmentManager fragments = home.getSupportFragmentManager();
        // A new fragment given the old one's saved state replaces it synchronously through
        // `commitNow`. The size is then checked without any wait, so the one result must come from
        // the restored state.
        FragmentResult restored = new FragmentResult();
        restored.setInitialSavedState(fragments.saveFragmentInstanceState(results));
        fragments.beginTransaction().replace(R.id.homeContainer, restored).commitNow();
        assertEquals(1, restored.getResultList().size());
        // A mark for enrolment 9002 in category 301 and paper 202. Once refreshed it adds a second
        // exam to the results list.
        Store.Mark mark = new Store.Mark();
        mark.session_id = 2;
        mark.class_section_id = 12;
        mark.exam_category_id = 301;
        mark.paper_id = 202;
        mark.student_session_id = 9002;
        mark.obtained_mark = "17";
        school().marks.add(mark);
        // The restored screen must still request fresh data on pull-to-refresh, so the mark added
        // to the store shows up.
        pullToRefresh(restored.getSwipeRefreshLayout());
        waitFor(() -> restored.getResultList().size() == 2);
    }

    @Test
    public void staffEnterMarksWithRemarksPreviewThemAndSubmit() throws Exception {
        HomeScreen home = signIn("principal", "principal123");
        // Class position 1 is Class 2 - A. It opens on its first exam and paper, English.
        AddStudentMark marks = openMarks(home, 1);
        RecyclerView students = students(marks);
        // The header joins class, subject and the student count.
        assertEquals("Class 2 - A, English, Total: 2", text(marks, R.id.tvHeader));
        View aarav = row(students, 0);
        // Aarav has no stored mark for this paper yet, so the field starts empty.
        assertEquals("", text(aarav, R.id.mark));
        ((EditText) aarav.findViewById(R.id.mark)).setText("18");
        ((EditText) aarav.findViewById(R.id.grade)).setText("A1");
        ((EditText) row(students, 1).findViewById(R.id.mark)).setText("15");

        // remarks and attendance totals, the marksheet remark picked from the school's list
        aarav.findViewById(R.id.tvAddRemark).performClick();
        // The remark dialog is attached on a posted transaction. Idling first lets it be found by
        // its class-name tag.
        shadowOf(getMainLooper()).idle();
        View form = marks.getSupportFragmentManager().findFragmentByTag(AddViewMarkRemarkAlert.class.getName()).requireView();
        form.findViewById(R.id.ivSelect).performClick();
        // `ivSelect` opens a popup list of the school's marksheet remarks. Item 0 is the one the
        // preview and the store later show.
        ListView suggestions = shadowOf(marks.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.popupListView);
        shadowOf(suggestions).performItemClick(0);
        ((EditText) form.findViewById(R.id.total_attendance)).setText("95");
        ((EditText) form.findViewById(R.id.total_working_days)).setText("100");
        // The remark and attendance are held with the row's student. Nothing reaches the store
        // until submit.
        form.findViewById(R.id.tvAdd).performClick();

        shadowOf(marks).clickMenuItem(R.id.preview);
        shadowOf(getMainLooper()).idle();
        // The preview dialog is found by its class-name tag and lists the unsubmitted marks along
        // with the chosen remark.
        MarkPreviewDialog preview = (MarkPreviewDialog) marks.getSupportFragmentManager().findFragmentByTag(MarkPreviewDialog.class.getName());
        RecyclerView previewRows = preview.requireView().findViewById(R.id.mRecyclerView);
        waitFor(() -> previewRows.findViewHolderForAdapterPosition(0) != null);
        assertEquals("18", text(row(previewRows, 0), R.id.mark));
        assertEquals("Excellent performance", text(row(previewRows, 0), R.id.tvMarkSheetRemark));
        preview.dismiss();

        // Submit first asks for confirmation. Only its positive button sends the marks.
        marks.findViewById(R.id.submit).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> "Marks submitted successfully.".equals(ShadowToast.getTextOfLatestToast()));
        // Enrolments 9002 (Aarav) and 9005 (the second row) under category 301 and paper 201. Both
        // rows' marks are sent together, along with the grade, remark and attendance.
        Store.Mark saved = mark(9002, 301, 201);
        assertEquals("18", saved.obtained_mark);
        assertEquals("A1", saved.obtained_grade);
        assertEquals("Excellent performance", saved.marksheet_remarks);
        assertEquals("95", saved.total_attendance);
        assertEquals("15", mark(9005, 301, 201).obtained_mark);

        // the list comes back with the saved marks, and the student's results show the exam
        students(marks);
        assertEquals("18", text(row(students, 0), R.id.mark));
        row(students, 0).findViewById(R.id.ivResult).performClick();
        shadowOf(getMainLooper()).idle();
        ShowResultBottomSheetDialog sheet = (ShowResultBottomSheetDialog) marks.getSupportFragmentManager()
                .findFragmentByTag(ShowResultBottomSheetDialog.class.getName());
        // The result sheet hosts a `FragmentResult` in its own child container. After the submit,
        // it lists two exams, with Unit Test 1 first.
        FragmentResult result = (FragmentResult) sheet.getChildFragmentManager().findFragmentById(R.id.flContainer);
        waitFor(() -> result.getResultList().size() == 2);
        assertEquals("Unit Test 1", ((Examination) result.getResultList().get(0)).getName());
    }

    @Test
    public void staffGradeAStudentsExamSkills() throws Exception {
        HomeScreen home = signIn("principal", "principal123");
        AddStudentMark marks = openMarks(home, 1);
        row(students(marks), 0).findViewById(R.id.tvExamSkill).performClick();
        // The skills dialog is tagged with `UpdateDetailDialog`'s class name although its type is
        // `UpdateExamSkillsDialog`. That is why the lookup uses that tag and then casts.
        waitFor(() -> marks.getSupportFragmentManager().findFragmentByTag(UpdateDetailDialog.class.getName()) != null);
        UpdateExamSkillsDialog dialog = (UpdateExamSkillsDialog) marks.getSupportFragmentManager().findFragmentByTag(UpdateDetailDialog.class.getName());
        RecyclerView skills = dialog.requireView().findViewById(R.id.mRecyclerView);
        waitFor(() -> skills.findViewHolderForAdapterPosition(0) != null);
        // Skill 1 already holds grade A for this student.
        assertEquals("A", text(row(skills, 0), R.id.inputBox));
        ((EditText) row(skills, 1).findViewById(R.id.inputBox)).setText("B");
        dialog.requireView().findViewById(R.id.tvUpdate).performClick();
        // Once the update is saved the dialog is dismissed, and `getDialog` then returns null.
        waitFor(() -> dialog.getDialog() == null);

        List<String> grades = new ArrayList<>();
        for (Store.SkillGrade grade : school().skill_grades) {
            grades.add(grade.student_session_id + ":" + grade.skill_id + "=" + grade.obtained_grade);
        }
        // All three skills are written back in order. The untouched third skill is stored with an
        // empty grade.
        assertEquals(List.of("9002:1=A", "9002:2=B", "9002:3="), grades);
    }

    @Test
    public void marksAboveTheMaximumDisabledMarksAndLockedExamsAreRefused() throws Exception {
        HomeScreen home = signIn("principal", "principal123");
        AddStudentMark marks = openMarks(home, 1);
        RecyclerView students = students(marks);
        EditText mark = row(students, 0).findViewById(R.id.mark);
        // 25 is more than the paper's maximum of 20. The field is cleared, a toast names the
        // limit, and the student's mark goes back to -1, meaning no mark.
        mark.setText("25");
        shadowOf(getMainLooper()).idle();
        assertEquals(marks.getString(R.string.you_cant_give_more_than) + " 20 marks", ShadowToast.getTextOfLatestToast());
        assertEquals("", mark.getText().toString());
        assertEquals(-1f, ((ClassStudent) marks.getStudents().get(0)).getMark(), 0f);

        // Drawing takes grades only
        shadowOf(marks).clickMenuItem(R.id.filter);
        // The filter dialog lists the subjects. Item 2 is Drawing, where the mark field cannot be
        // focused by touch but the grade field can.
        shadowOf((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.mBottomList)).performItemClick(2);
        students(marks);
        assertTrue(text(marks, R.id.tvHeader).startsWith("Class 2 - A, Drawing"));
        assertFalse(row(students, 0).findViewById(R.id.mark).isFocusableInTouchMode());
        assertTrue(row(students, 0).findViewById(R.id.grade).isFocusableInTouchMode());

        // the Half Yearly results are declared: nothing can be changed
        marks.findViewById(R.id.examLay).performClick();
        // The exam picker's item 1 is Half Yearly, whose results are declared. Its stored grade
        // shows, nothing can be edited, and submit is hidden.
        shadowOf(((AlertDialog) ShadowDialog.getLatestDialog()).getListView()).performItemClick(1);
        waitFor(() -> text(marks, R.id.tvExam).equals("Half Yearly"));
        students(marks);
        assertEquals("A", text(row(students, 0), R.id.grade));
        assertFalse(row(students, 0).findViewById(R.id.grade).isFocusableInTouchMode());
        assertEquals(View.GONE, marks.findViewById(R.id.submit).getVisibility());
    }

    @Test
    public void theMarksScreenComesBackFromTheStateTheSystemKeeps() throws Exception {
        HomeScreen home = signIn("principal", "principal123");
        AddStudentMark marks = openMarks(home, 1);
        Bundle state = new Bundle();
        // Saves the screen's state as the system would, then writes it through a `Parcel` and
        // reads it back. That round trip fails for any saved value that cannot be parcelled.
        InstrumentationRegistry.getInstrumentation().callActivityOnSaveInstanceState(marks, state);
        Parcel parcel = Parcel.obtain();
        state.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Bundle kept = Bundle.CREATOR.createFromParcel(parcel);
        // The unparcelled bundle needs the app's class loader so the app's own model classes
        // inside it can be read.
        kept.setClassLoader(AddStudentMark.class.getClassLoader());

        // Starts a new instance with the same intent and the restored bundle. The students are
        // checked straight after `setup`, so they come from the state and not from a request.
        AddStudentMark again = Robolectric.buildActivity(AddStudentMark.class, marks.getIntent()).setup(kept).get();
        assertEquals(2, again.getStudents().size());
        assertEquals("Ishaan Gupta", ((ClassStudent) again.getStudents().get(1)).getName());
    }

    @Test
    public void studentTakesALiveOnlineExamAndTheListReloads() throws Exception {
        HomeScreen home = signIn("parent", "parent123");
        // For a parent, menu 35 lists online exams, opening on the Live tab.
        OnlineExamQuestionList online = openMenu(home, 35, OnlineExamQuestionList.class);
        RecyclerView papers = online.requireView().findViewById(R.id.updates);
        waitFor(() -> papers.findViewHolderForAdapterPosition(0) != null);
        View quiz = row(papers, 0);
        assertEquals("Tables quiz", text(quiz, R.id.tvName));
        assertEquals("Start exam", text(quiz, R.id.tvAction));
        quiz.findViewById(R.id.tvAction).performClick();

        OnlineExamWebview exam = follow(home, OnlineExamWebview.class);
        // The test fetches the exam page itself and pulls out its form's action URL. It then posts
        // the answers to that URL, as the page's form would.
        String page = fetch(loadedUrl(exam), null);
        assertTrue(page.contains("7 x 8 = ?"));
        Matcher action = Pattern.compile("action=\"([^\"]+)\"").matcher(page);
        assertTrue(action.find());
        assertTrue(fetch(action.group(1), "student_session_id=9002&q0=1&q1=0&q2=0").contains("Aarav Kumar: 2 of 4"));
        // The submission is added to the store's attempts.
        assertEquals(3, school().attempts.size());

        // Delivers RESULT_OK for the exam screen's intent to the home screen. The list then
        // reloads, marking the quiz attempted and changing its action to "View answers".
        shadowOf(home).receiveResult(exam.getIntent(), Activity.RESULT_OK, null);
        waitFor(() -> ((OnlineExam) online.getExamList().get(0)).is_attempt == 1 && !papers.hasPendingAdapterUpdates());
        assertEquals("View answers", text(row(papers, 0), R.id.tvAction));
    }

    @Test
    public void onlineExamsFallInTheLiveUpcomingAndCompletedTabsByTime() throws Exception {
        HomeScreen home = signIn("parent", "parent123");
        OnlineExamQuestionList online = openMenu(home, 35, OnlineExamQuestionList.class);
        View root = online.requireView();
        RecyclerView papers = root.findViewById(R.id.updates);
        // The Live tab is shown first.
        waitFor(() -> names(online.getExamList()).equals(List.of("Tables quiz")));

        root.findViewById(R.id.tvUpcoming).performClick();
        waitFor(() -> names(online.getExamList()).equals(List.of("Grammar test")) && papers.findViewHolderForAdapterPosition(0) != null);
        // An upcoming exam's action is INVISIBLE, so it keeps its space but cannot be tapped.
        assertEquals(View.INVISIBLE, row(papers, 0).findViewById(R.id.tvAction).getVisibility());
        root.findViewById(R.id.tvCompleted).performClick();
        waitFor(() -> names(online.getExamList()).equals(List.of("Numbers revision")));

        // once the grammar test opens, it is live
        school().question_papers.get(1).start = LocalDateTime.now().minusMinutes(1);
        root.findViewById(R.id.tvLive).performClick();
        waitFor(() -> names(online.getExamList()).equals(List.of("Tables quiz", "Grammar test")));
    }

    @Test
    public void staffSeeWhoAttemptedAPaperAndOpenAnAnswerSheet() throws Exception {
        HomeScreen home = signIn("principal", "principal123");
        AdminExamQuestionList list = openMenu(home, 35, AdminExamQuestionList.class);
        View root = list.requireView();
        RecyclerView papers = root.findViewById(R.id.updates);
        // Staff see all four papers. Menu 35 gives them `AdminExamQuestionList`, not the student
        // list.
        waitFor(() -> list.getExamList().size() == 4);
        settle();

        root.findViewById(R.id.tvFilter).performClick();
        // Filter item 3 narrows the list to Plants quiz. `ivClose` then clears the filter and
        // brings all four back.
        shadowOf((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.mBottomList)).performItemClick(3);
        waitFor(() -> names(list.getExamList()).equals(List.of("Plants quiz")));
        root.findViewById(R.id.ivClose).performClick();
        waitFor(() -> list.getExamList().size() == 4 && !papers.hasPendingAdapterUpdates() && papers.findViewHolderForAdapterPosition(0) != null);

        // The third row is Numbers revision. Tapping it opens the list of who attempted it.
        assertEquals("Numbers revision", text(row(papers, 2), R.id.tvName));
        row(papers, 2).performClick();
        ExamAttemptedUsers attempted = follow(home, ExamAttemptedUsers.class);
        RecyclerView users = attempted.findViewById(R.id.mRecyclerView);
        waitFor(() -> users.getAdapter().getItemCount() == 2 && users.findViewHolderForAdapterPosition(0) != null);
        View aarav = row(users, 0);
        assertEquals("Aarav Kumar", text(aarav, R.id.tvName));
        // Aarav's attempt is marked "Checked" and scored 1 of 2.
        assertEquals("Checked, 1/2", text(aarav, R.id.tvPaper));
        aarav.findViewById(R.id.tvAction).performClick();
        // The answer sheet is started from the attempted-users screen, so it is followed from
        // there and not from home.
        OnlineExamWebview sheet = follow(attempted, OnlineExamWebview.class);
        assertTrue(fetch(loadedUrl(sheet), null).contains("Aarav Kumar: 1 of 2"));
    }
}
