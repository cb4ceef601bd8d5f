/*
 * Drives leave (menu 18), parent-teacher meetings (menu 21) and feedback threads (menu 22) under
 * Robolectric for each role, then checks both the screens and the "demo" school's records in the
 * server's store. Helpers open menus, tap rows, pick dates and read snackbars, idling the main
 * looper so posted UI work runs before assertions. To show other devices acting, post() sends
 * forms straight to the server with OkHttp, and the push it stores is handed to the app through
 * deliverPush() with bundle(). Static caches of the feedback presenter are cleared before each
 * test, since they would otherwise carry one test's lists into the next.
 */
package com.bramebex;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.bramebex.activities.feedback.ChatUsersList;
import com.bramebex.activities.feedback.FragEduChat;
import com.bramebex.activities.feedback.ReplyFeedback;
import com.bramebex.activities.feedback.SchoolFeedbackPresenter;
import com.bramebex.activities.feedback.SelectParent;
import com.bramebex.activities.homescreen.HomeScreen;
import com.bramebex.activities.ptm.ActivityAddPtm;
import com.bramebex.activities.ptm.ActivityPtmStudentList;
import com.bramebex.activities.show_images.ShowAttachments;
import com.bramebex.activities.signature.SignatureActivity;
import com.bramebex.adapters.PTMAdapter;
import com.bramebex.constants.StorageLoaction;
import com.bramebex.datalayer.model.PtmData;
import com.bramebex.fragments.leave.FragmentLeave;
import com.bramebex.fragments.ptm.FragmentPTM;
import com.bramebex.image_editing.EditPhotoActivity;
import com.bramebex.models.ChatUser;
import com.bramebex.models.FeedbackData;
import com.bramebex.models.LogMedia;
import com.bramebex.stubserver.Store;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/**
 * Leave (menu 18), parent-teacher meetings (21) and feedback threads (22) against the server's
 * replacement: applying for leave with an attachment and its history, the meetings' lists,
 * scheduling, deleting and attendance with a signature, and the threads between parents and
 * staff with their live messages.
 */
@RunWith(RobolectricTestRunner.class)
public class PtmTest extends AppTestBase {

    @Before
    public void clearPickerCache() {
        // the feedback screen's teachers and subjects are kept for the process, as the app keeps them
        SchoolFeedbackPresenter.teacherList.clear();
        // Both lists are cleared, so each test's feedback screen loads its own teachers and
        // subjects.
        SchoolFeedbackPresenter.paperList.clear();
    }

    private Store.School school() {
        return server.store().school("demo");
    }

    /** Taps the menu's tile and lets its first answers arrive. */
    private static <T extends Fragment> T openMenu(HomeScreen home, int menuId) throws InterruptedException {
        T screen = tapMenu(home, menuId);
        // settle() lets the menu's first requests answer before the caller reads its lists.
        settle();
        return screen;
    }

    private static RecyclerView.ViewHolder row(RecyclerView list, int position) {
        // Scrolling and idling lay the row out; an unbound position gives a null holder.
        list.scrollToPosition(position);
        shadowOf(getMainLooper()).idle();
        return list.findViewHolderForAdapterPosition(position);
    }

    /** The text of the last snackbar shown under the view, "" for none. */
    private static String snackbar(View root) {
        // Idling first lets a snackbar that was posted, but not yet shown, join the view tree.
        shadowOf(getMainLooper()).idle();
        List<View> found = new ArrayList<>();
        collect(root, R.id.snackbar_text, found);
        // Found views are in tree order, so the last one is taken as the latest. The empty string
        // lets a waitFor compare before any snackbar appears.
        return found.isEmpty() ? "" : ((TextView) found.get(found.size() - 1)).getText().toString();
    }

    private static void collect(View view, int id, List<View> into) {
        // Depth-first and pre-order: a view is checked before its children.
        if (view.getId() == id) into.add(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), id, into);
        }
    }

    /** Taps the row of the dialog's list (the teacher picker highlights the row it is handed). */
    private static void pickInList(Dialog dialog, int position) {
        shadowOf(getMainLooper()).idle();
        ListView list = dialog.findViewById(R.id.mBottomList);
        // The row is built from the adapter with no convertView, so a real row view is handed over
        // even when the list has laid out none.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        shadowOf(getMainLooper()).idle();
    }

    /** A file in the app's shared folder, as a document picker hands it over: a content URI. */
    private static Uri document(String name, byte[] content) throws IOException {
        // Written into captureImagesDirectory; FileProvider only maps files under the paths its
        // authority is configured with.
        File file = new File(StorageLoaction.captureImagesDirectory, name);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(content);
        }
        // The authority must be the one the app's manifest declares, or getUriForFile throws.
        return FileProvider.getUriForFile(RuntimeEnvironment.getApplication(), "com.bramebex.eduapp", file);
    }

    private static String day(int fromToday) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, fromToday);
        // Formatted as yyyy-MM-dd in an English locale, so the digits match the dates the store
        // holds. For example, 1 gives tomorrow's date.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(c.getTime());
    }

    /** Picks the date in the picker the field opens. */
    private static void pickDate(View field, int fromToday) {
        field.performClick();
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, fromToday);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Calendar.MONTH is 0-based, as updateDate takes it, and add() has already rolled over
        // month ends.
        picker.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
    }

    private static Dialog openApplyForm(FragmentLeave leave, int fromDay, int toDay, String reason) {
        leave.requireView().findViewById(R.id.ivApplyLeave).performClick();
        shadowOf(getMainLooper()).idle();
        // Taken before pickDate, which opens a date picker that then becomes the latest dialog.
        Dialog form = ShadowDialog.getLatestDialog();
        pickDate(form.findViewById(R.id.startDate), fromDay);
        pickDate(form.findViewById(R.id.endDate), toDay);
        ((TextView) form.findViewById(R.id.mReasonView)).setText(reason);
        return form;
    }

    private static void apply(Dialog form) {
        // Idling lets the form's checks run, including any snackbar or confirmation dialog they
        // show.
        form.findViewById(R.id.apply).performClick();
        shadowOf(getMainLooper()).idle();
    }

    private static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
    }

    private Store.Leave lastLeave() {
        // The store appends, so the last entry is the newest; an empty list has none.
        return school().leaves.get(school().leaves.size() - 1);
    }

    @Test
    public void teacherAppliesForLeaveWithAnAttachmentWhichHeadsTheHistory() throws Exception {
        HomeScreen home = signIn("teacher", "teacher123");
        FragmentLeave leave = openMenu(home, 18);
        RecyclerView list = leave.requireView().findViewById(R.id.mRecyclerView);
        // The teacher's history starts with three leaves.
        waitFor(() -> list.getAdapter().getItemCount() == 3);
        // decided leaves show the admin's reason
        assertEquals("", text(row(list, 0).itemView, R.id.adminReason));
        assertEquals("Board exam duty that day.", text(row(list, 1).itemView, R.id.adminReason));
        assertEquals("Rejected", text(row(list, 1).itemView, R.id.status));
        assertEquals("Approved, enjoy the wedding.", text(row(list, 2).itemView, R.id.adminReason));
        int before = school().leaves.size();

        Dialog form = openApplyForm(leave, 1, 2, "Moving house");
        form.findViewById(R.id.tvAttachment).performClick();
        // The attachment picker is started by the home activity, so its result is handed back
        // through home.
        ShadowActivity.IntentForResult picker = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, picker.intent.getAction());
        Uri pdf = document("invitation.pdf", "%PDF-1.4 invitation".getBytes());
        shadowOf(home).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(pdf));
        // The form shows the picked file's name once the result arrives.
        assertEquals("invitation.pdf", ((TextView) form.findViewById(R.id.tvAttachment)).getText().toString());
        apply(form);
        confirm();
        // The save is asynchronous, so the test waits for the stored count to grow by one.
        waitFor(() -> school().leaves.size() == before + 1);
        settle();

        Store.Leave applied = lastLeave();
        assertEquals(102, applied.user_id);
        assertEquals(day(1), applied.from_date);
        assertEquals(day(2), applied.to_date);
        // half_day 0 means a full-day leave; session 2 is the current session.
        assertEquals(0, applied.half_day);
        assertEquals(2, applied.session_id);
        assertEquals("Pending", applied.status);
        // the principal's approvals list it
        assertTrue(post("Leaves/leaveApprovalList", "user_id", "101", "session_id", "2").contains("Moving house"));
        // The attachment's key starts at "edustorage/" in its path and must be stored.
        assertNotNull(server.store().objects.get(applied.file_path.substring(applied.file_path.indexOf("edustorage/"))));
        assertFalse(form.isShowing());
        // the new leave heads the history, on the screen and from the server
        assertEquals("Moving house", text(row(list, 0).itemView, R.id.reason));
        assertEquals("Attending a workshop", text(row(list, 1).itemView, R.id.reason));
        assertEquals("Doctor's appointment", text(row(list, 2).itemView, R.id.reason));
        FragmentLeave again = openMenu(home, 18);
        RecyclerView reloaded = again.requireView().findViewById(R.id.mRecyclerView);
        // A fresh fragment loads the history again from the server: four leaves, the new one
        // first.
        waitFor(() -> reloaded.getAdapter().getItemCount() == 4);
        View first = row(reloaded, 0).itemView;
        assertEquals("Moving house", text(first, R.id.reason));
        assertEquals("Pending", text(first, R.id.status));
        // A leave with a file shows its attachment row.
        assertEquals(View.VISIBLE, first.findViewById(R.id.llAttachment).getVisibility());
    }

    @Test
    public void parentSeesTheChildsLeavesAndOpensAnAttachment() throws Exception {
        HomeScreen home = signIn("parent", "parent123");
        FragmentLeave leave = openMenu(home, 18);
        RecyclerView list = leave.requireView().findViewById(R.id.mRecyclerView);
        // The parent sees the child's two leaves.
        waitFor(() -> list.getAdapter().getItemCount() == 2);
        assertEquals("Family function", text(row(list, 0).itemView, R.id.reason));
        View fever = row(list, 1).itemView;
        assertEquals("Fever", text(fever, R.id.reason));
        assertEquals("Approved", text(fever, R.id.status));

        fever.findViewById(R.id.tvAttachment).performClick();
        ShowAttachments attachment = follow(home, ShowAttachments.class);
        LogMedia media = (LogMedia) ((ArrayList<?>) attachment.getIntent().getSerializableExtra("images")).get(0);
        // The attachment's path is served by the local server on its port.
        assertEquals("http://127.0.0.1:" + server.port() + "/media/medical-note.png", media.path);
    }

    @Test
    public void leaveFormRefusesAnEmptyReasonWrongDatesAndAHalfDayOverTwoDates() throws Exception {
        HomeScreen home = signIn("parent", "parent123");
        FragmentLeave leave = openMenu(home, 18);
        int before = school().leaves.size();
        // Two spaces count as no reason, so the blank text is refused.
        Dialog noReason = openApplyForm(leave, 0, 0, "  ");
        apply(noReason);
        assertEquals(home.getString(R.string.enter_your_reason), snackbar(noReason.findViewById(R.id.coordinatorLay)));

        Dialog reversed = openApplyForm(leave, 3, 2, "Wedding");
        apply(reversed);
        // End before start is refused before any confirmation.
        assertEquals(home.getString(R.string.enddate_should_be_always_greater_than_start_date), snackbar(reversed.findViewById(R.id.coordinatorLay)));

        Dialog twoDays = openApplyForm(leave, 2, 3, "Wedding");
        twoDays.findViewById(R.id.rbHalfDay).performClick();
        apply(twoDays);
        // This case passes the form's checks and is confirmed. The refusal arrives later, so it is
        // waited for.
        confirm();
        waitFor(() -> snackbar(twoDays.findViewById(R.id.coordinatorLay)).equals("A half day leave is for one date only."));
        // Nothing was stored by the three refused forms.
        assertEquals(before, school().leaves.size());

        // a half day of one date is the child's, kept as a half day
        Dialog halfDay = openApplyForm(leave, 2, 2, "Dentist");
        halfDay.findViewById(R.id.rbHalfDay).performClick();
        apply(halfDay);
        confirm();
        waitFor(() -> school().leaves.size() == before + 1);
        // The leave is stored for the child (501, role 6), not the parent who applied.
        assertEquals(501, lastLeave().user_id);
        assertEquals(6, lastLeave().role_id);
        assertEquals(1, lastLeave().half_day);
        // With no attachment the stored file path is empty.
        assertEquals("", lastLeave().file_path);
    }

    private static List<String> titles(RecyclerView list) {
        List<String> titles = new ArrayList<>();
        for (PtmData ptm : ((PTMAdapter) list.getAdapter()).getPtmList()) titles.add(ptm.getTitle());
        // The adapter's count must match its list, so the titles read are what the list shows.
        assertEquals(titles.size(), list.getAdapter().getItemCount());
        return titles;
    }

    private static RecyclerView ptmList(FragmentPTM ptm, String... titles) throws InterruptedException {
        RecyclerView list = ptm.requireView().findViewById(R.id.mRecyclerView);
        // Waits until exactly these titles are shown in this order; extra or missing meetings keep
        // it waiting.
        waitFor(() -> titles(list).equals(Arrays.asList(titles)));
        return list;
    }

    private static void showPrevious(FragmentPTM ptm) {
        // Switches to meetings that have already taken place.
        ptm.requireView().findViewById(R.id.tvPrevious).performClick();
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void principalSchedulesAMeetingForTwoClassesNotifiesTheParentsAndDeletesIt() throws Exception {
        HomeScreen home = signIn("principal", "principal123");
        FragmentPTM ptm = openMenu(home, 21);
        RecyclerView list = ptmList(ptm, "Term 2 review");
        assertEquals("Class 1 - A", text(ptm.requireView(), R.id.tvFilter));
        // The count shows parents marked out of parents invited, here 0 of 2.
        assertEquals("0/2", text(row(list, 0).itemView, R.id.tvCount));
        assertEquals(View.VISIBLE, row(list, 0).itemView.findViewById(R.id.ivDelete).getVisibility());

        ptm.requireView().findViewById(R.id.ivCreate).performClick();
        ActivityAddPtm add = follow(home, ActivityAddPtm.class);
        ViewGroup classes = add.findViewById(R.id.classSectionLayout);
        for (int i = 0; i < classes.getChildCount(); i++) {
            TextView chip = (TextView) classes.getChildAt(i);
            // Picks two classes by their chip text; other chips are left as they are.
            if (chip.getText().toString().equals("Class 2 - A") || chip.getText().toString().equals("Class 6 - B")) chip.performClick();
        }
        ((TextView) add.findViewById(R.id.edtTitle)).setText("Annual day meeting");
        ((TextView) add.findViewById(R.id.edtDes)).setText("Roles and rehearsals.");
        add.findViewById(R.id.tvDone).performClick();
        waitFor(add::isFinishing);
        Store.Ptm added = school().ptms.get(school().ptms.size() - 1);
        // The two picked classes are stored as sections 12 and 14.
        assertEquals(Arrays.asList(12, 14), added.class_section_ids);
        // The meeting is stored for tomorrow at 09:00.
        assertEquals(day(1) + " 09:00", added.schedule_date);
        // both children's parent is told once
        waitFor(() -> school().pushes.stream().anyMatch(p -> "21".equals(p.data.get("type"))));
        // Settling after the first push gives any further pushes time to arrive before they are
        // counted.
        settle();
        assertEquals(1, school().pushes.size());
        assertEquals(103, school().pushes.get(0).user_id);
        assertTrue(school().pushes.get(0).data.get("sub_title").startsWith("Annual day meeting, "));

        // RESULT_OK tells the home screen a meeting was added, so the list can reload.
        shadowOf(home).receiveResult(add.getIntent(), Activity.RESULT_OK, null);
        ptm.requireView().findViewById(R.id.tvFilter).performClick();
        // Row 1 of the filter is a wider choice that includes the new meeting's classes.
        pickInList(ShadowDialog.getLatestDialog(), 1);
        ptmList(ptm, "Annual day meeting", "Term 2 review", "Science fair briefing");

        // Row 0 is the new meeting; deleting needs the confirmation.
        row(list, 0).itemView.findViewById(R.id.ivDelete).performClick();
        confirm();
        ptmList(ptm, "Term 2 review", "Science fair briefing");
        // The meeting is removed from the store, not only from the screen.
        assertFalse(school().ptms.contains(added));

        // a meeting that has taken place is not offered for deleting
        showPrevious(ptm);
        ptmList(ptm, "Term 1 review", "Sports day volunteers");
        assertEquals(View.GONE, row(list, 0).itemView.findViewById(R.id.ivDelete).getVisibility());
    }

    @Test
    public void teacherMarksAParentWhoCameWithARemarkAndASignature() throws Exception {
        HomeScreen home = signIn("teacher", "teacher123");
        FragmentPTM ptm = openMenu(home, 21);
        RecyclerView list = ptmList(ptm, "Term 2 review");
        // a teacher schedules for their classes but deletes none
        assertEquals(View.VISIBLE, ptm.requireView().findViewById(R.id.ivCreate).getVisibility());
        assertEquals(View.GONE, row(list, 0).itemView.findViewById(R.id.ivDelete).getVisibility());

        // an upcoming meeting's parents can't be marked yet
        row(list, 0).itemView.performClick();
        ActivityPtmStudentList upcoming = follow(home, ActivityPtmStudentList.class);
        RecyclerView waiting = upcoming.findViewById(R.id.mRecyclerView);
        waitFor(() -> waiting.getAdapter().getItemCount() == 2);
        // Before the meeting no sign button is shown.
        assertEquals(View.GONE, row(waiting, 0).itemView.findViewById(R.id.ivAddSign).getVisibility());
        row(waiting, 0).itemView.performClick();
        // Tapping a parent of an upcoming meeting starts no screen.
        assertNull(shadowOf(upcoming).getNextStartedActivity());

        showPrevious(ptm);
        ptmList(ptm, "Annual day practice", "Term 1 review");
        // The earlier meeting already has one of its two parents marked.
        assertEquals("1/2", text(row(list, 1).itemView, R.id.tvCount));
        row(list, 0).itemView.performClick();
        ActivityPtmStudentList meeting = follow(home, ActivityPtmStudentList.class);
        RecyclerView students = meeting.findViewById(R.id.mRecyclerView);
        waitFor(() -> students.getAdapter().getItemCount() == 2);
        View meera = row(students, 1).itemView;
        assertTrue(text(meera, R.id.tvName).startsWith("Meera Nair"));
        // Past meetings offer a sign button for a parent not yet marked.
        assertEquals(View.VISIBLE, meera.findViewById(R.id.ivAddSign).getVisibility());

        meera.performClick();
        SignatureActivity signature = follow(meeting, SignatureActivity.class);
        View pad = signature.findViewById(R.id.sigPadView);
        // Each touch uses the same down time with later event times, so the pad receives one
        // continuous stroke.
        long now = SystemClock.uptimeMillis();
        pad.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 20, 20, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, 120, 60, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(now, now + 90, MotionEvent.ACTION_UP, 160, 40, 0));
        ((TextView) signature.findViewById(R.id.edtRemark)).setText("Father came; discussed handwriting.");
        signature.findViewById(R.id.tvDone).performClick();
        assertTrue(signature.isFinishing());
        // The signature screen's result goes to the student list, which saves the record.
        shadowOf(meeting).receiveResult(signature.getIntent(), shadowOf(signature).getResultCode(), shadowOf(signature).getResultIntent());

        // Meeting 302 is the one opened from row 0 of the past list.
        Store.Ptm practice = school().ptms.stream().filter(p -> p.id == 302).findFirst().get();
        waitFor(() -> !practice.records.isEmpty());
        Store.PtmRecord record = practice.records.get(0);
        // The record is kept by the child's session entry, 9012, and marked by the teacher, 102.
        assertEquals(9012, record.student_session_id);
        assertEquals("Father came; discussed handwriting.", record.remarks);
        assertEquals(102, record.marked_by);
        // The signature image must be uploaded under its "edustorage/" key.
        assertNotNull(server.store().objects.get(record.sig_url.substring(record.sig_url.indexOf("edustorage/"))));
        waitFor(() -> row(students, 1).itemView.findViewById(R.id.flSign).getVisibility() == View.VISIBLE);
        // The row shows the remark with a "Remark: " prefix once the record is saved.
        assertEquals("Remark: Father came; discussed handwriting.", text(row(students, 1).itemView, R.id.tvRemark));

        row(students, 1).itemView.findViewById(R.id.flSign).performClick();
        Dialog shown = ShadowDialog.getLatestDialog();
        assertTrue(shown.isShowing());
        // The signature dialog shows the parent's name, the same one the row starts with.
        assertEquals("Meera Nair", ((TextView) shown.findViewById(R.id.tvUserName)).getText().toString());
    }

    @Test
    public void parentSeesTheChildsMeetingsAndTheSignedRecords() throws Exception {
        HomeScreen home = signIn("parent", "parent123");
        FragmentPTM ptm = openMenu(home, 21);
        RecyclerView list = ptmList(ptm, "Term 2 review", "Science fair briefing");
        // Parents neither schedule meetings nor filter by class.
        assertEquals(View.GONE, ptm.requireView().findViewById(R.id.ivCreate).getVisibility());
        assertEquals(View.GONE, ptm.requireView().findViewById(R.id.rlFilter).getVisibility());
        // Upcoming meetings show no signature to a parent.
        assertEquals(View.GONE, row(list, 0).itemView.findViewById(R.id.flSign).getVisibility());

        showPrevious(ptm);
        ptmList(ptm, "Term 1 review", "Sports day volunteers");
        View review = row(list, 0).itemView;
        assertEquals("Remark: Reads well; practise tables.", text(review, R.id.tvRemark));
        assertEquals(View.VISIBLE, review.findViewById(R.id.flSign).getVisibility());
        // a record without a remark still shows the signature, which opens
        View volunteers = row(list, 1).itemView;
        // With no remark, the remark line is hidden.
        assertEquals(View.GONE, volunteers.findViewById(R.id.tvRemark).getVisibility());
        volunteers.findViewById(R.id.flSign).performClick();
        Dialog shown = ShadowDialog.getLatestDialog();
        assertTrue(shown.isShowing());
        // The dialog shows the profile picture with the signature.
        assertNotNull(shown.findViewById(R.id.profilePic));
    }

    private static List<String> messages(List<?> thread) {
        List<String> texts = new ArrayList<>();
        // Each item is read as FeedbackData; other item types would fail the cast.
        for (Object message : thread) texts.add(((FeedbackData) message).msg);
        return texts;
    }

    private Store.Feedback lastFeedback() {
        return school().feedbacks.get(school().feedbacks.size() - 1);
    }

    private Store.Push lastPushTo(int userId) {
        Store.Push last = null;
        // Walks the whole list, so the push returned is the last one sent to that user; with none
        // it returns null.
        for (Store.Push push : school().pushes) if (push.user_id == userId) last = push;
        return last;
    }

    private static Bundle bundle(Store.Push push) {
        Bundle data = new Bundle();
        // Every push field is copied as a string, the form deliverPush is handed.
        push.data.forEach(data::putString);
        return data;
    }

    /** Posts a form to the server as another device of the school would. */
    private String post(String path, String... fields) throws IOException {
        FormBody.Builder form = new FormBody.Builder();
        // Fields alternate name and value, so "user_id", "101" posts user_id=101.
        for (int i = 0; i < fields.length; i += 2) form.add(fields[i], fields[i + 1]);
        okhttp3.Request request = new okhttp3.Request.Builder()
                .url("http://127.0.0.1:" + server.port() + "/demo/webservices/" + path).post(form.build()).build();
        // try-with-resources closes the response after its body is read.
        try (okhttp3.Response response = new OkHttpClient().newCall(request).execute()) {
            return response.body().string();
        }
    }

    private static FragEduChat openChat(HomeScreen home, int messages) throws InterruptedException {
        FragEduChat chat = openMenu(home, 22);
        // Waits until the thread shows the given number of messages.
        waitFor(() -> chat.getFeedbackList().size() == messages);
        return chat;
    }

    @Test
    public void parentWritesToATeacherAboutASubjectAndRepliesWithAPhoto() throws Exception {
        HomeScreen home = signIn("parent", "parent123");
        FragEduChat chat = openChat(home, 2);
        View root = chat.requireView();
        // The thread starts with the parent's question and the teacher's answer, oldest first.
        assertEquals(Arrays.asList("Aarav finds long division hard. Could you suggest some practice?", "Sure, I will send worksheets on Monday."),
                messages(chat.getFeedbackList()));

        root.findViewById(R.id.ivUser).performClick();
        // Tapping the user icon, then the name, opens the teacher picker.
        root.findViewById(R.id.tvUser).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        // Row 1 is the teacher who answered; pickInList hands the dialog a real row view.
        pickInList(ShadowDialog.getLatestDialog(), 1);
        assertEquals("Rahul Verma", text(root, R.id.tvUser));
        root.findViewById(R.id.tvSubject).performClick();
        shadowOf(getMainLooper()).idle();
        pickInList(ShadowDialog.getLatestDialog(), 1);
        assertEquals("Mathematics", text(root, R.id.tvSubject));
        ((TextView) root.findViewById(R.id.edtMsg)).setText("Thank you for the worksheets.");
        root.findViewById(R.id.ivSend).performClick();
        waitFor(() -> chat.getFeedbackList().size() == 3);
        Store.Feedback sent = lastFeedback();
        assertEquals("Thank you for the worksheets.", sent.msg);
        // The message is addressed to the picked teacher (102), about subject 202, for child 501.
        assertEquals(102, sent.sent_to_user_id);
        assertEquals(202, sent.paper_id);
        assertEquals(501, sent.student_id);
        assertEquals("22", lastPushTo(102).data.get("type"));
        // The push carries the whole message, so the teacher's open thread can show it.
        assertTrue(lastPushTo(102).data.get("feedbackData").contains("Thank you for the worksheets."));

        // a photo from the camera, sent untouched as a reply to the teacher's message
        root.findViewById(R.id.ivAttach).performClick();
        shadowOf(getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        shadowOf(getMainLooper()).idle();
        ShadowActivity.IntentForResult camera = shadowOf(home).getNextStartedActivityForResult();
        // The photo is written where the app expects camera pictures, and named like one.
        File photo = new File(StorageLoaction.captureImagesDirectory, "IMG_sums.jpg");
        photo.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(home).receiveResult(camera.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        // After the camera's result the app starts the photo editor for a result.
        ShadowActivity.IntentForResult edit = shadowOf(home).getNextStartedActivityForResult();
        EditPhotoActivity editor = Robolectric.buildActivity(EditPhotoActivity.class, edit.intent).setup().get();
        ArrayList<View> done = new ArrayList<>();
        // The editor's Done button is found by its text.
        editor.getWindow().getDecorView().findViewsWithText(done, "Done", View.FIND_VIEWS_WITH_TEXT);
        done.get(0).performClick();
        shadowOf(home).receiveResult(edit.intent, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
        // Done without drawing keeps the original file, so its name is shown unchanged.
        assertEquals("IMG_sums.jpg", text(root, R.id.tvFile));
        RecyclerView thread = root.findViewById(R.id.mRecyclerView);
        // Replying to row 1, the teacher's message, shows who wrote it above the input.
        row(thread, 1).itemView.findViewById(R.id.ivReply).performClick();
        assertEquals("Rahul Verma", text(root.findViewById(R.id.rlReply), R.id.tvCreatedBy));
        root.findViewById(R.id.ivSend).performClick();
        waitFor(() -> chat.getFeedbackList().size() == 4);
        Store.Feedback withPhoto = lastFeedback();
        assertEquals(102, withPhoto.sent_to_user_id);
        // m_type 1 marks the message as carrying a photo.
        assertEquals(1, withPhoto.m_type);
        assertNotNull(server.store().objects.get(withPhoto.file_path.substring(withPhoto.file_path.indexOf("edustorage/"))));
        // The new fourth message links to the uploaded file.
        assertEquals(withPhoto.file_path, ((FeedbackData) chat.getFeedbackList().get(3)).logMedia.path);
    }

    @Test
    public void teacherOpensAParentsThreadAndReplies() throws Exception {
        HomeScreen home = signIn("teacher", "teacher123");
        ChatUsersList users = openMenu(home, 22);
        RecyclerView list = users.requireView().findViewById(R.id.updates);
        // The teacher has one parent thread.
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        assertEquals("Sunil Kumar", text(row(list, 0).itemView, R.id.tvName));
        assertEquals("Aarav Kumar - Class 2 - A", text(row(list, 0).itemView, R.id.tvStudent));

        // the parents who wrote about a child of another class are filtered out
        users.requireView().findViewById(R.id.tvFilter).performClick();
        // Row 2 of the filter is a class with no parent threads, so the list empties.
        pickInList(ShadowDialog.getLatestDialog(), 2);
        assertEquals("Class 5 - B", text(users.requireView(), R.id.tvFilter));
        waitFor(() -> users.requireView().findViewById(R.id.llEmptyView).getVisibility() == View.VISIBLE);
        assertEquals(0, list.getAdapter().getItemCount());
        users.requireView().findViewById(R.id.tvFilter).performClick();
        // Row 0 returns to the class with the thread.
        pickInList(ShadowDialog.getLatestDialog(), 0);
        waitFor(() -> list.getAdapter().getItemCount() == 1);

        row(list, 0).itemView.performClick();
        ReplyFeedback reply = follow(home, ReplyFeedback.class);
        waitFor(() -> reply.getFeedbackList().size() == 2);
        ((TextView) reply.findViewById(R.id.edtMsg)).setText("Please practise ten sums a day.");
        reply.findViewById(R.id.ivSend).performClick();
        waitFor(() -> reply.getFeedbackList().size() == 3);
        Store.Feedback sent = lastFeedback();
        assertEquals(102, sent.user_id);
        // The reply goes from the teacher (102) to the parent (103) about child 501.
        assertEquals(103, sent.sent_to_user_id);
        assertEquals(501, sent.student_id);
        // The parent's push shows the reply itself as its subtitle.
        assertEquals("Please practise ten sums a day.", lastPushTo(103).data.get("sub_title"));

        shadowOf(home).receiveResult(reply.getIntent(), shadowOf(reply).getResultCode(), null);
        waitFor(() -> list.getAdapter().getItemCount() == 1 && !users.getUsers().isEmpty()
                && ((ChatUser) users.getUsers().get(0)).created_date.equals(sent.created_date.substring(0, 10)));
    }

    @Test
    public void principalFindsAParentBySearchAndStartsAChat() throws Exception {
        HomeScreen home = signIn("principal", "principal123");
        ChatUsersList users = openMenu(home, 22);
        RecyclerView list = users.requireView().findViewById(R.id.updates);
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        // Diya's parent's message to the principal is unread: the name carries the unread mark
        TextView name = row(list, 0).itemView.findViewById(R.id.tvName);
        // Exactly one ImageSpan in the name marks it as unread.
        assertEquals(1, ((Spanned) name.getText()).getSpans(0, name.length(), ImageSpan.class).length);

        users.requireView().findViewById(R.id.ivCreate).performClick();
        SelectParent select = follow(home, SelectParent.class);
        RecyclerView parents = select.findViewById(R.id.updates);
        settle();
        assertEquals("Class 1 - A", text(select.findViewById(R.id.root), R.id.tvFilter));
        // The default class has no parents to list.
        assertEquals(0, parents.getAdapter().getItemCount());
        select.findViewById(R.id.tvFilter).performClick();
        pickInList(ShadowDialog.getLatestDialog(), 1);
        // Row 1 of the filter is the class with one parent.
        waitFor(() -> parents.getAdapter().getItemCount() == 1);
        TextView search = select.findViewById(R.id.edtSearch);
        search.setText("xyz");
        // Filtering happens as the text is set, so counts are checked right away.
        assertEquals(0, parents.getAdapter().getItemCount());
        search.setText("sun");
        assertEquals(1, parents.getAdapter().getItemCount());

        row(parents, 0).itemView.performClick();
        ReplyFeedback reply = follow(select, ReplyFeedback.class);
        waitFor(() -> reply.getFeedbackList().size() == 1);
        // Opening the thread marks the parent's message, the store's third feedback, as read.
        assertTrue(school().feedbacks.get(2).read);
        ((TextView) reply.findViewById(R.id.edtMsg)).setText("Welcome to the science club!");
        reply.findViewById(R.id.ivSend).performClick();
        waitFor(() -> school().feedbacks.size() == 4);
        // The fourth feedback is the principal's (101) to the parent (103) about child 502.
        assertEquals(101, lastFeedback().user_id);
        assertEquals(103, lastFeedback().sent_to_user_id);
        assertEquals(502, lastFeedback().student_id);
    }

    @Test
    public void olderMessagesLoadOnScrollingUp() throws Exception {
        for (int i = 1; i <= 12; i++) {
            Store.Feedback f = new Store.Feedback();
            f.id = 5000 + i;
            f.session_id = 2;
            // Odd numbers are from the parent (103) to the teacher (102), even numbers the other
            // way, all about child 501.
            f.user_id = i % 2 == 0 ? 102 : 103;
            f.sent_to_user_id = i % 2 == 0 ? 103 : 102;
            f.student_id = 501;
            f.msg = "Message " + i;
            // Days are zero-padded, so i = 3 gives day 03, and all twelve sort before the thread's
            // two messages.
            f.created_date = String.format(Locale.ENGLISH, "2025-02-%02d 10:00:00", i);
            school().feedbacks.add(f);
        }
        HomeScreen home = signIn("parent", "parent123");
        FragEduChat chat = openChat(home, 10);
        // Fourteen messages exist, but the first page shows ten: Messages 5 to 12, then the two
        // existing ones.
        assertEquals("Message 5", messages(chat.getFeedbackList()).get(0));
        assertEquals("Sure, I will send worksheets on Monday.", messages(chat.getFeedbackList()).get(9));

        RecyclerView thread = chat.requireView().findViewById(R.id.mRecyclerView);
        thread.scrollToPosition(0);
        // Scrolling to the top loads the four older messages, giving 14 with Message 1 first.
        waitFor(() -> chat.getFeedbackList().size() == 14);
        assertEquals("Message 1", messages(chat.getFeedbackList()).get(0));
        assertEquals(14, thread.getAdapter().getItemCount());
        thread.scrollToPosition(0);
        settle();
        // A second scroll to the top loads nothing, since no older messages remain.
        assertEquals(14, chat.getFeedbackList().size());
    }

    @Test
    public void aTeachersAnswerReachesTheParentsOpenThreadAndIsNotifiedInTheBackground() throws Exception {
        HomeScreen home = signIn("parent", "parent123");
        FragEduChat chat = openChat(home, 2);
        NotificationManager notifications = home.getSystemService(NotificationManager.class);

        // Saved as the teacher (102) from another device, in reply to thread 4002.
        post("Feedback/saveFeedbackV2", "user_id", "102", "role_id", "4", "session_id", "2",
                "sent_to_user_id", "103", "feedback_id", "4002", "comments", "Aarav did well in today's test.");
        // The push the server stored for the parent is delivered as a message would be.
        deliverPush(bundle(lastPushTo(103)));
        assertEquals("Aarav did well in today's test.", messages(chat.getFeedbackList()).get(2));
        // The thread is open in the foreground, so no notification is shown.
        assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());

        // the parent's own message, relayed back, is not appended
        post("Feedback/saveFeedbackV2", "user_id", "103", "role_id", "5", "session_id", "2", "student_id", "501",
                "sent_to_user_id", "102", "comments", "Thank you!");
        // The parent's own message comes back through the teacher's push and is not added to the
        // thread.
        deliverPush(bundle(lastPushTo(102)));
        assertEquals(3, chat.getFeedbackList().size());

        // with the app in the background the message is also notified
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(home.getPackageName(), 1, null);
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        // With the app's only process marked cached, the app is treated as in the background.
        shadowOf(home.getSystemService(ActivityManager.class)).setProcesses(Arrays.asList(process));
        post("Feedback/saveFeedbackV2", "user_id", "102", "role_id", "4", "session_id", "2",
                "sent_to_user_id", "103", "feedback_id", "4002", "comments", "Please sign the diary.");
        deliverPush(bundle(lastPushTo(103)));
        assertEquals("Please sign the diary.", messages(chat.getFeedbackList()).get(3));
        Notification shown = shadowOf(notifications).getAllNotifications().get(0);
        // The notification is titled with the sender's name and shows the message as its text.
        assertEquals("Rahul Verma", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Please sign the diary.", shown.extras.getString(Notification.EXTRA_TEXT));
    }
}
