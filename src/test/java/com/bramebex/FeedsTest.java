/*
 * Robolectric tests that sign in as principal, teacher or parent, open feed menus on the home
 * screen, and check the post ids or subjects each feed lists against posts seeded in the stub
 * server's "demo" school. The helpers chain: openMenu taps a menu and waits for the refresh
 * indicator to stop; ids reads the feed's backing list and checks that the adapter shows the same
 * count; row scrolls to one post's row; openPost clicks that row and follows to the details
 * activity. Tests change the store directly before signing in, so the first load sees those
 * changes. They then read the store back to check what reached the server (reads, comments,
 * deletes). Notification tests pass a data bundle to deliverPush and replay the resulting intent
 * into a fresh activity.
 */
package com.bramebex;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bramebex.activities.activity_details.ActivityDetailsScreen;
import com.bramebex.activities.feedback.FragEduChat;
import com.bramebex.activities.homescreen.HomeScreen;
import com.bramebex.fragments.diary.FragmentDiary;
import com.bramebex.fragments.event.FragmentEvents;
import com.bramebex.fragments.homework.FragmentHomework;
import com.bramebex.fragments.latestUpdates.FragmentUpdates;
import com.bramebex.fragments.latestUpdates.impli.UpdateView;
import com.bramebex.fragments.listening.FragOtherUpdates;
import com.bramebex.fragments.message.FragmentMessageList;
import com.bramebex.fragments.notice.FragmentNotice;
import com.bramebex.models.ActivityLog;
import com.bramebex.models.FeedbackData;
import com.bramebex.models.NewsLatter;
import com.bramebex.notification.FullScreenNotification;
import com.bramebex.stubserver.Store;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

/**
 * The feeds (menus 1, 4, 8, 19, 23, 24, 28, 30-33), a post's details and comments, read marks,
 * deleting, and opening a notification, against the server's replacement and its seeded posts.
 */
@RunWith(RobolectricTestRunner.class)
public class FeedsTest extends AppTestBase {

    /**
     * Looks the school up on every call, so helpers and assertions see the same live store that
     * the app's requests change.
     */
    private Store.School school() {
        return server.store().school("demo");
    }

    /** Taps the menu on the landing grid and waits for its screen's first load. */
    static <T extends Fragment> T openMenu(HomeScreen home, int menuId) throws InterruptedException {
        T screen = tapMenu(home, menuId);
        waitLoaded(screen);
        return screen;
    }

    /**
     * Treats the swipe-refresh spinner stopping as the end of a load, then settles. The fragment's
     * view must already exist, because requireView throws otherwise.
     */
    static void waitLoaded(Fragment screen) throws InterruptedException {
        SwipeRefreshLayout refresh = screen.requireView().findViewById(R.id.swiperefersh);
        // Polls rather than checking once, since the load finishes asynchronously after the tap or
        // refresh that started it.
        waitFor(() -> !refresh.isRefreshing());
        settle();
    }

    /** The ids of the posts the feed holds, and shows. */
    static List<Integer> ids(UpdateView feed) {
        List<Integer> ids = new ArrayList<>();
        // Every item is cast to ActivityLog, so this helper only suits feeds whose list holds
        // ActivityLog entries.
        for (Object log : feed.getAlmanacList()) ids.add(((ActivityLog) log).id);
        // Tying the backing list to the adapter count makes a test fail when the data and the rows
        // on screen drift apart, not only when the data is wrong.
        assertEquals(ids.size(), feed.getRecyclerView().getAdapter().getItemCount());
        return ids;
    }

    static RecyclerView.ViewHolder row(UpdateView feed, int postId) {
        // The position comes from the feed's own order, so the returned holder is the row for that
        // post whatever the sorting.
        int position = ids(feed).indexOf(postId);
        feed.getRecyclerView().scrollToPosition(position);
        // Scrolling only posts layout work; idling the main looper lays out and binds the row, so
        // the lookup below can find a holder for a row that started off screen.
        shadowOf(getMainLooper()).idle();
        return feed.getRecyclerView().findViewHolderForAdapterPosition(position);
    }

    /**
     * Idling after the click lets the click's handler run and record the started activity before
     * follow picks it up. settle then lets the details screen finish its own loads.
     */
    static ActivityDetailsScreen openPost(HomeScreen home, UpdateView feed, int postId) throws InterruptedException {
        row(feed, postId).itemView.performClick();
        shadowOf(getMainLooper()).idle();
        ActivityDetailsScreen details = follow(home, ActivityDetailsScreen.class);
        settle();
        return details;
    }

    /**
     * Fills only the fields the feeds filter and sort on; the id comes from the store's counter,
     * so it never clashes with a seeded post.
     */
    private Store.Post addPost(int type, int senderId, int classSectionId, String text) {
        Store.Post post = new Store.Post();
        post.id = school().nextId();
        post.type = type;
        post.sender_id = senderId;
        post.session_id = 2;
        post.class_section_id = classSectionId;
        post.description = text;
        // Back-dates each new post by one second per post already in the store, so posts added in
        // a loop get distinct, falling times. For example, with 26 posts present the first added
        // post is dated 26 s ago and the next 27 s ago. Locale.ENGLISH keeps the digits ASCII
        // whatever the default locale.
        post.created_date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH).format(new Date(System.currentTimeMillis() - 1000L * school().posts.size()));
        school().posts.add(post);
        return post;
    }

    /** Picks the class at the position of the screen's class filter; answers its name. */
    static String pickClass(Fragment screen, int position) throws InterruptedException {
        TextView filter = screen.requireView().findViewById(R.id.tvFilter);
        // The filter is waited for because it becomes visible only once the screen knows the
        // user's classes.
        waitFor(() -> filter.getVisibility() == View.VISIBLE);
        filter.performClick();
        ListView classes = ShadowDialog.getLatestDialog().findViewById(R.id.mBottomList);
        // A null view is enough because the list's item-click listener is given the position and
        // id directly.
        classes.performItemClick(null, position, position);
        waitLoaded(screen);
        // The filter's label must equal the text of the picked list item, which ties the returned
        // name to the chosen position.
        assertEquals(classes.getItemAtPosition(position).toString(), filter.getText().toString());
        return filter.getText().toString();
    }

    /**
     * The latest dialog must be an AlertDialog; idling afterwards runs whatever work the button's
     * handler posted.
     */
    private static void clickDialogButton(int which) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void updatesFeedPagesRefreshesAndOpensAPostsDetails() throws Exception {
        // Ten extra homework posts from sender 102 to class section 11 bring the principal's total
        // to 36. That is more than two pages of 15, so the paging below has a short third page.
        for (int i = 0; i < 10; i++) addPost(4, 102, 11, "Reminder " + i);
        HomeScreen home = signIn("principal", "principal123");
        FragmentUpdates updates = openMenu(home, 1);
        assertEquals(15, ids(updates).size());

        // a refresh of a full first page lists the same posts, not one class's
        updates.onSwipeRefresh();
        waitLoaded(updates);
        assertEquals(15, ids(updates).size());

        // 36 posts the principal sees: the end of the list brings the next pages
        updates.getRecyclerView().scrollToPosition(14);
        waitFor(() -> ids(updates).size() == 30);
        updates.getRecyclerView().scrollToPosition(29);
        waitFor(() -> ids(updates).size() == 36);
        // A distinct count of 36 shows that no page was fetched or appended twice.
        assertEquals(36, ids(updates).stream().distinct().count());

        ActivityDetailsScreen details = openPost(home, updates, 1002);
        TextView description = details.findViewById(R.id.description);
        assertTrue(description.getText().toString().contains("learn the poem"));
        // The link in post 1002's text must come out as a clickable URLSpan, not plain text.
        URLSpan[] links = ((Spanned) description.getText()).getSpans(0, description.length(), URLSpan.class);
        assertEquals("https://www.youtube.com/watch?v=ZyXwVuTsRqP", links[0].getURL());
        RecyclerView media = details.findViewById(R.id.mRecyclerView);
        assertEquals(1, media.getAdapter().getItemCount());
    }

    @Test
    public void aParentCommentsOnAPostAndTheCommentIsListed() throws Exception {
        HomeScreen home = signIn("parent", "parent123");
        FragmentHomework homework = openMenu(home, 4);
        ActivityDetailsScreen details = openPost(home, homework, 1003);
        // The comments panel is looked up by its fragment tag, and the test waits for the one
        // seeded comment to load before sending.
        FragEduChat chat = (FragEduChat) details.getSupportFragmentManager().findFragmentByTag("FragEduChat");
        waitFor(() -> chat.getFeedbackList().size() == 1);

        ((TextView) chat.requireView().findViewById(R.id.edtMsg)).setText("Yes, on a chart paper.");
        chat.requireView().findViewById(R.id.ivSend).performClick();
        // Waiting for two entries shows the sent comment was added to the list. The store's second
        // comment then gives the stored text, recipient and id.
        waitFor(() -> chat.getFeedbackList().size() == 2);
        Store.Comment comment = school().post(1003).comments.get(1);
        assertEquals("Yes, on a chart paper.", comment.msg);
        assertEquals(101, comment.sent_to_user_id);
        // The listed comment's feedback_id equals the stored comment's id, so the list entry
        // stands for the saved comment and not a local copy.
        assertEquals(comment.id, ((FeedbackData) chat.getFeedbackList().get(1)).feedback_id);

        // A refresh reloads the comments, and the new one is still there with its text.
        chat.onRefresh();
        settle();
        assertEquals("Yes, on a chart paper.", ((FeedbackData) chat.getFeedbackList().get(1)).msg);
    }

    @Test
    public void anOpenedPostIsReadOnTheServerAndStaysReadOnReload() throws Exception {
        // A teacher-wide message from sender 101 to class section 0; teacher 102 sees it unread at
        // first.
        Store.Post post = addPost(4, 101, 0, "Bring your library cards tomorrow.");
        HomeScreen home = signIn("teacher", "teacher123");
        FragmentMessageList messages = openMenu(home, 19);
        int unread = ContextCompat.getColor(home, R.color.activity_unread_color);
        assertEquals(unread, ((CardView) row(messages, post.id).itemView).getCardBackgroundColor().getDefaultColor());

        openPost(home, messages, post.id);
        // read_by holding 102 shows that opening the post told the server it was read.
        waitFor(() -> post.read_by.contains(102));
        messages.onSwipeRefresh();
        waitLoaded(messages);
        // -1 is the int value of opaque white, the card colour of a read post; the colour comes
        // from the reloaded feed, not the earlier tap.
        assertEquals(-1, ((CardView) row(messages, post.id).itemView).getCardBackgroundColor().getDefaultColor());
    }

    @Test
    public void aTeacherDeletesTheirHomeworkFromTheFeedAndTheStore() throws Exception {
        HomeScreen home = signIn("teacher", "teacher123");
        FragmentHomework homework = openMenu(home, 4);
        assertEquals(Arrays.asList(1024, 1002, 1001), ids(homework));

        // Delete asks for confirmation, and only the positive button goes on to remove the post.
        row(homework, 1001).itemView.findViewById(R.id.ivDelete).performClick();
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> !ids(homework).contains(1001));
        settle();
        assertEquals(Arrays.asList(1024, 1002), ids(homework));
        // The store returns null for 1001, so the post left the server as well as the list.
        assertEquals(null, school().post(1001));
    }

    @Test
    public void diaryIsManagedByTheTeacherWhoMayDeleteOnlyTheirOwnEntries() throws Exception {
        HomeScreen home = signIn("teacher", "teacher123");
        FragmentDiary diary = openMenu(home, 24);
        assertEquals(Arrays.asList(1013, 1025), ids(diary));
        View entry = row(diary, 1025).itemView;
        // The edit icon is visible on entry 1025, yet deleting it is refused below; the refusal
        // comes back as a toast.
        assertEquals(View.VISIBLE, entry.findViewById(R.id.ivEdit).getVisibility());

        entry.findViewById(R.id.ivDelete).performClick();
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("You can delete only your own posts.", ShadowToast.getTextOfLatestToast());
        // After the refusal, entry 1025 stays in the store and in the list, in the same order.
        assertNotNull(school().post(1025));
        assertEquals(Arrays.asList(1013, 1025), ids(diary));
    }

    @Test
    public void aParentBrowsesTheChildsDiary() throws Exception {
        HomeScreen home = signIn("parent", "parent123");
        FragmentDiary diary = openMenu(home, 24);
        assertEquals(Arrays.asList(1014), ids(diary));
        View entry = row(diary, 1014).itemView;
        // For a parent, the diary rows hide both edit and delete.
        assertEquals(View.GONE, entry.findViewById(R.id.ivDelete).getVisibility());
        assertEquals(View.GONE, entry.findViewById(R.id.ivEdit).getVisibility());
    }

    @Test
    public void homeworkIsFilteredByClassForTheTeacher() throws Exception {
        HomeScreen home = signIn("teacher", "teacher123");
        FragmentHomework homework = openMenu(home, 4);
        // Position 2 of the teacher's class list is "Class 5 - B", and position 0 is "All", which
        // brings back every one of the teacher's posts.
        assertEquals("Class 5 - B", pickClass(homework, 2));
        assertEquals(Arrays.asList(1002), ids(homework));
        assertEquals("All", pickClass(homework, 0));
        assertEquals(Arrays.asList(1024, 1002, 1001), ids(homework));
    }

    @Test
    public void aParentSeesTheSelectedChildsHomework() throws Exception {
        HomeScreen home = signIn("parent", "parent123");
        FragmentHomework homework = openMenu(home, 4);
        assertEquals(Arrays.asList(1003), ids(homework));
        // A parent has no class filter and no create button on homework.
        assertEquals(View.GONE, homework.requireView().findViewById(R.id.tvFilter).getVisibility());
        assertEquals(View.GONE, homework.requireView().findViewById(R.id.ivCreate).getVisibility());

        RecyclerView siblings = home.findViewById(R.id.rvSiblings);
        // Tapping the second sibling starts a new HomeScreen; that started intent is built into a
        // fresh activity, which then lists the other child's homework.
        siblings.findViewHolderForAdapterPosition(1).itemView.performClick();
        HomeScreen again = Robolectric.buildActivity(HomeScreen.class, shadowOf(home).getNextStartedActivity()).setup().get();
        settle();
        assertEquals(Arrays.asList(1004), ids(openMenu(again, 4)));
    }

    @Test
    public void eventsAreFilteredByOneDate() throws Exception {
        Calendar today = Calendar.getInstance();
        String day = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(today.getTime());
        // Event 1005 is moved to today, so a filter on today's date keeps it and drops 1006.
        school().post(1005).start_date = day;
        school().post(1005).end_date = day;
        HomeScreen home = signIn("parent", "parent123");
        FragmentEvents events = openMenu(home, 8);
        assertEquals(Arrays.asList(1006, 1005), ids(events));

        TextView filter = events.requireView().findViewById(R.id.tvFilter);
        filter.performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Calendar.MONTH counts from zero, which is the same convention updateDate uses.
        picker.updateDate(today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitLoaded(events);
        // The filter label shows the picked date as yyyy-MM-dd, the same text the store fields
        // were given.
        assertEquals(day, filter.getText().toString());
        assertEquals(Arrays.asList(1005), ids(events));
        TextView title = row(events, 1005).itemView.findViewById(R.id.tvTitle);
        assertEquals("Annual sports day", title.getText().toString());
    }

    @Test
    public void messagesListTheTeachersClassesAndTheSchool() throws Exception {
        HomeScreen home = signIn("teacher", "teacher123");
        FragmentMessageList messages = openMenu(home, 19);
        assertEquals(Arrays.asList(1007, 1008), ids(messages));
        TextView text = row(messages, 1007).itemView.findViewById(R.id.title);
        assertEquals("The school will remain closed on Friday for Holi.", text.getText().toString());
    }

    @Test
    public void noticesAndNewslettersListTheirOwnTypeAndFilterByClass() throws Exception {
        HomeScreen home = signIn("principal", "principal123");
        FragmentNotice notices = openMenu(home, 28);
        // Notices and newsletters come from the same fragment class, opened through menus 28 and
        // 23; each lists only its own type.
        assertEquals(Arrays.asList("Fee reminder", "Staff meeting"), subjects(notices));

        FragmentNotice newsletters = openMenu(home, 23);
        assertEquals(Arrays.asList("March newsletter", "Class 2 newsletter"), subjects(newsletters));
        assertEquals("Class 2 - A", pickClass(newsletters, 2));
        assertEquals(Arrays.asList("Class 2 newsletter"), subjects(newsletters));
    }

    /**
     * Works like ids, but for feeds of NewsLatter items, whose list sits in the view with id
     * updates.
     */
    private static List<String> subjects(FragmentNotice feed) {
        List<String> subjects = new ArrayList<>();
        for (Object notice : feed.getAlmanacList()) subjects.add(((NewsLatter) notice).notice_subject);
        RecyclerView list = feed.requireView().findViewById(R.id.updates);
        assertEquals(subjects.size(), list.getAdapter().getItemCount());
        return subjects;
    }

    @Test
    public void eachOtherUpdatesMenuListsItsOwnType() throws Exception {
        HomeScreen home = signIn("principal", "principal123");
        // Each row gives a menu id, then the two post ids that menu should list, in order.
        int[][] expected = {{30, 1015, 1019}, {31, 1016, 1020}, {32, 1017, 1021}, {33, 1018, 1022}};
        for (int[] menu : expected) {
            FragOtherUpdates updates = openMenu(home, menu[0]);
            assertEquals(Arrays.asList(menu[1], menu[2]), ids(updates));
        }
    }

    @Test
    public void aTappedNotificationOpensItsMenuAndThePost() throws Exception {
        HomeScreen home = signIn("teacher", "teacher123");
        Bundle data = new Bundle();
        // Push values are strings. Type "4" opens homework, and activity_id names the post to
        // show.
        data.putString("type", "4");
        data.putString("title", "Homework");
        data.putString("sub_title", "Maths: page 12");
        data.putString("activity_id", "1001");
        deliverPush(data);
        Notification notification = shadowOf(home.getSystemService(NotificationManager.class)).getAllNotifications().get(0);
        // The notification's pending intent is replayed into a new HomeScreen, as though the user
        // had tapped it.
        Intent tapped = shadowOf(notification.contentIntent).getSavedIntent();

        HomeScreen opened = Robolectric.buildActivity(HomeScreen.class, tapped).setup().get();
        assertOpensPost(opened, FragmentHomework.class, 1001);
        // The teacher's id 102 joins read_by, so opening from a notification also marks the post
        // read.
        waitFor(() -> school().post(1001).read_by.contains(102));
    }

    @Test
    public void aFullScreenAlertShowsItsTextAndLeadsToThePost() throws Exception {
        // The overlay permission is granted, and below the keyguard is locked, to set up the
        // conditions for the alert screen.
        ShadowSettings.setCanDrawOverlays(true);
        HomeScreen home = signIn("parent", "parent123");
        // the alert shows over the lock screen
        shadowOf(home.getSystemService(KeyguardManager.class)).setKeyguardLocked(true);
        Bundle data = new Bundle();
        data.putString("type", "8");
        data.putString("alert", "2");
        data.putString("title", "Sports day");
        data.putString("sub_title", "Races start at 9 am.");
        // The image is served by the stub server on loopback at its own port.
        data.putString("imgUrl", "http://127.0.0.1:" + server.port() + "/media/sports-day.jpg");
        data.putString("activity_id", "1005");
        deliverPush(data);
        // The alert is started as an activity from the application, not from the home screen.
        Intent alert = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        FullScreenNotification screen = Robolectric.buildActivity(FullScreenNotification.class, alert).setup().get();
        assertEquals("Sports day", ((TextView) screen.findViewById(R.id.tvTitle)).getText().toString());
        assertEquals("Races start at 9 am.", ((TextView) screen.findViewById(R.id.tvSubTitle)).getText().toString());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.ivImage).getVisibility());

        // More info leads to a HomeScreen, which must open the events menu and then the details of
        // post 1005.
        screen.findViewById(R.id.tvMoreInfo).performClick();
        HomeScreen opened = follow(screen, HomeScreen.class);
        assertOpensPost(opened, FragmentEvents.class, 1005);
    }

    private static void assertOpensPost(HomeScreen home, Class<? extends Fragment> screen, int postId) throws InterruptedException {
        // The home container must hold a fragment of the expected class before the details screen
        // is checked.
        assertTrue(screen.isInstance(home.getSupportFragmentManager().findFragmentById(R.id.homeContainer)));
        waitFor(() -> shadowOf(home).peekNextStartedActivity() != null);
        ActivityDetailsScreen details = follow(home, ActivityDetailsScreen.class);
        // The details screen receives its post as the serializable "almanac" extra, and that
        // post's id must match.
        assertEquals(postId, ((ActivityLog) details.getIntent().getSerializableExtra("almanac")).id);
    }

    @Test
    public void aTeacherGetsNoNotificationOfHomeworkApprovals() throws Exception {
        HomeScreen home = signIn("teacher", "teacher123");
        Bundle data = new Bundle();
        // Type "3" gives no notification for the teacher. The same bundle with type "4" then does,
        // which shows pushes reach this user and only type 3 is left out.
        data.putString("type", "3");
        data.putString("title", "Homework to approve");
        deliverPush(data);
        NotificationManager notifications = home.getSystemService(NotificationManager.class);
        assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());

        data.putString("type", "4");
        deliverPush(data);
        assertFalse(shadowOf(notifications).getAllNotifications().isEmpty());
    }
}
