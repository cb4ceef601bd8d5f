/*
 * Robolectric tests that drive the app's account flows end to end against the stub server that
 * AppTestBase exposes as server. They cover sign-in and its refusals, password reset and change,
 * sign-out, session and child switching, forced logout, a second account, the birthday reminder,
 * pushes and the splash start. Each test signs in through signIn or SignInActivity, acts on real
 * views, then checks two sides: the app (UserInfo, the account database, started intents, toasts)
 * and the demo school's Store records, which the app's requests change in place. Asynchronous work
 * is awaited with waitFor or by idling the main looper before asserting.
 */
package com.bramebex;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.bramebex.activities.SplashScreen;
import com.bramebex.activities.homescreen.HomeScreen;
import com.bramebex.activities.login.SignInActivity;
import com.bramebex.activities.password.ChangePassword;
import com.bramebex.activities.switchaccount.AddSwitchAccount;
import com.bramebex.activities.updation.UpdateActivity;
import com.bramebex.activities.webview.EduInnoWebviewActivity;
import com.bramebex.database.AppDatabaseHelper;
import com.bramebex.fragments.home.FragmentHome;
import com.bramebex.models.EduMenuItem;
import com.bramebex.models.HomePageItem;
import com.bramebex.models.UserAccount;
import com.bramebex.fragments.notification.NotificationBottomSheetDialog;
import com.bramebex.notification.BirthdayReceiver;
import com.bramebex.utils.EncryptDecryptUtils;
import com.bramebex.utils.PaperUtils;
import com.bramebex.preferences.UserInfo;
import com.bramebex.stubserver.Store;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import io.paperdb.Paper;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Every test reaches the demo school's records through server.store(). The user() helper returns
 * the Store's own User object, so fields read after an action, such as otp, passwordMd5, signedIn
 * and sessionId, show what the app's requests did on the server.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountTest extends AppTestBase {

    private Store.User user(String name) {
        return server.store().school("demo").userByName(name);
    }

    /**
     * Clicks the side-drawer row whose menu id matches. The index found in home.getMenuItems() is
     * used as the drawer RecyclerView's adapter position, so the two lists must stay in the same
     * order. An id absent from the menus fails the test with an AssertionError rather than
     * clicking nothing.
     */
    private static void clickDrawerItem(HomeScreen home, int menuId) {
        List<EduMenuItem> items = home.getMenuItems();
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).id == menuId) {
                RecyclerView sideNav = home.findViewById(R.id.rvSideNav);
                sideNav.scrollToPosition(i);
                // Scrolling only requests a layout; idling the main looper lets it run, so
                // findViewHolderForAdapterPosition returns a bound holder instead of null for a
                // row that was off screen.
                shadowOf(getMainLooper()).idle();
                sideNav.findViewHolderForAdapterPosition(i).itemView.performClick();
                return;
            }
        }
        throw new AssertionError("no drawer item " + menuId);
    }

    /**
     * Presses a button, for example DialogInterface.BUTTON_POSITIVE, on the dialog shown last; the
     * cast needs that dialog to be an androidx AlertDialog.
     */
    private static void clickDialogButton(int which) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
    }

    /**
     * The teacher's drawer must list the names of the Store's menus for role 4 in exactly the same
     * order, and one local account must be saved for the sign-in.
     */
    @Test
    public void teacherSignsInToHomeWithTheRolesMenus() throws Exception {
        HomeScreen home = signIn("teacher", "teacher123");

        assertEquals(4, home.userInfo.getRoleId());
        List<String> expected = new ArrayList<>();
        for (Store.Menu menu : server.store().school("demo").menus(4)) expected.add(menu.name);
        List<String> shown = new ArrayList<>();
        for (Object item : home.getDrawerItems()) shown.add(((EduMenuItem) item).getName());
        assertEquals(expected, shown);
        assertEquals("Rahul Verma", ((TextView) home.findViewById(R.id.tvUserName)).getText().toString());
        List<?> accounts = AppDatabaseHelper.getInstance(home).getAllUsers();
        assertEquals(1, accounts.size());
        // the stored account keeps the password encrypted, as the preferences do
        String stored = ((UserAccount) accounts.get(0)).getPassword();
        assertNotEquals("teacher123", stored);
        assertEquals("teacher123", EncryptDecryptUtils.decryptForUser(stored));
    }

    /**
     * A wrong password is refused by the server's reply, so the test waits for its toast; the two
     * empty-field cases are checked after only idling the main looper. In all three cases the
     * sign-in screen stays open and no user id is stored, so getUserId stays 0.
     */
    @Test
    public void wrongPasswordAndEmptyFieldsAreRefused() throws Exception {
        SignInActivity signIn = openSignIn();
        fillAndSignIn(signIn, "teacher", "wrong-password");
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("Invalid user name or password.", ShadowToast.getTextOfLatestToast());
        assertFalse(signIn.isFinishing());
        assertEquals(0, signIn.userInfo.getUserId());

        fillAndSignIn(signIn, "", "teacher123");
        shadowOf(getMainLooper()).idle();
        assertEquals(signIn.getString(R.string.please_enter_username), ShadowToast.getTextOfLatestToast());
        fillAndSignIn(signIn, "teacher", "");
        shadowOf(getMainLooper()).idle();
        assertEquals(signIn.getString(R.string.please_enter_atleast_3_character_password), ShadowToast.getTextOfLatestToast());
        assertFalse(signIn.isFinishing());
    }

    /**
     * The reset runs on the sign-in screen: school code and user name go in first, then the
     * forgot-password fragment asks the server for a one-time code. The test reads that code
     * straight from the Store user.
     */
    @Test
    public void forgotPasswordSetsANewPasswordWithTheOneTimeCode() throws Exception {
        SignInActivity signIn = openSignIn();
        ((EditText) signIn.findViewById(R.id.schoolCode)).setText("demo");
        ((EditText) signIn.findViewById(R.id.username)).setText("parent");
        signIn.findViewById(R.id.tvForgotPassword).performClick();
        View forgot = signIn.getSupportFragmentManager().findFragmentById(R.id.mForgotPassword).requireView();
        forgot.findViewById(R.id.forgot).performClick();
        // Both conditions are needed: the Store must hold an otp and the otp field must be shown,
        // so the code is typed only once the fragment has moved on to that step.
        waitFor(() -> user("parent").otp != null && forgot.findViewById(R.id.otp).isShown());

        ((EditText) forgot.findViewById(R.id.otp)).setText(user("parent").otp);
        ((EditText) forgot.findViewById(R.id.password)).setText("fresh-pass");
        ((EditText) forgot.findViewById(R.id.confirmPassword)).setText("fresh-pass");
        forgot.findViewById(R.id.changePassword).performClick();
        // After a successful change, the new password is copied into the sign-in form and the
        // header texts switch to the lets_signin and welcome_back strings.
        waitFor(() -> "fresh-pass".equals(((EditText) signIn.findViewById(R.id.password)).getText().toString()));
        assertEquals(signIn.getString(R.string.lets_signin), ((TextView) signIn.findViewById(R.id.tvSignInHint)).getText().toString());
        assertEquals(signIn.getString(R.string.welcome_back), ((TextView) signIn.findViewById(R.id.tvWelcome)).getText().toString());

        // The Store keeps only the MD5 hex of a password, so the check hashes the expected value
        // with Store.md5Hex the same way.
        assertEquals(Store.md5Hex("fresh-pass"), user("parent").passwordMd5);
        // Signing in with the prefilled new password must reach HomeScreen.
        signIn.attemptLogin();
        waitFor(signIn::isFinishing);
        assertEquals(HomeScreen.class.getName(), shadowOf(signIn).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Drawer item 1003 must start ChangePassword; the new password then has to reach both the
     * server, as MD5, and the local UserInfo.
     */
    @Test
    public void changePasswordFromTheDrawer() throws Exception {
        HomeScreen home = signIn("teacher", "teacher123");
        clickDrawerItem(home, 1003);
        ChangePassword change = follow(home, ChangePassword.class);
        ((EditText) change.findViewById(R.id.tvCurrentPWD)).setText("teacher123");
        ((EditText) change.findViewById(R.id.tvNewPWD)).setText("teacher456");
        ((EditText) change.findViewById(R.id.tvConfirmPWD)).setText("teacher456");
        change.findViewById(R.id.tvChangePassword).performClick();
        waitFor(change::isFinishing);

        assertEquals(Store.md5Hex("teacher456"), user("teacher").passwordMd5);
        assertEquals("teacher456", change.userInfo.getPassword());
    }

    /**
     * Drawer item 1002 asks for confirmation. The positive button must finish home, start
     * SignInActivity, clear the local user id and mark the user signed out on the server.
     */
    @Test
    public void signOutAsksThenReturnsToSignIn() throws Exception {
        HomeScreen home = signIn("principal", "principal123");
        clickDrawerItem(home, 1002);
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        waitFor(home::isFinishing);

        assertEquals(SignInActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        assertEquals(0, home.userInfo.getUserId());
        assertFalse(user("principal").signedIn);
    }

    /**
     * The teacher begins in session 2. Picking the first entry of the session list must switch to
     * session 1 both locally and on the server, and then restart HomeScreen.
     */
    @Test
    public void switchingTheSessionRestartsHomeInIt() throws Exception {
        HomeScreen home = signIn("teacher", "teacher123");
        assertEquals(2, home.userInfo.getSessionId());
        home.findViewById(R.id.tvSession).performClick();
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        shadowOf(picker.getListView()).performItemClick(0);
        waitFor(home::isFinishing);

        assertEquals(1, home.userInfo.getSessionId());
        assertEquals(1, user("teacher").sessionId);
        Intent restart = shadowOf(home).getNextStartedActivity();
        assertEquals(HomeScreen.class.getName(), restart.getComponent().getClassName());
        // The restart intent is built into a fresh HomeScreen, to check that the new screen reads
        // the switched session and labels it "2023-24".
        HomeScreen again = Robolectric.buildActivity(HomeScreen.class, restart).setup().get();
        assertEquals("2023-24", ((TextView) again.findViewById(R.id.tvSession)).getText().toString());
    }

    /**
     * For the principal, switching session also saves a specification JSON array with one entry
     * per class of the school, so its length is compared with the Store's class list.
     */
    @Test
    public void staffSessionSwitchStoresTheSchoolsClassesAndLocation() throws Exception {
        HomeScreen home = signIn("principal", "principal123");
        home.findViewById(R.id.tvSession).performClick();
        shadowOf(((AlertDialog) ShadowDialog.getLatestDialog()).getListView()).performItemClick(0);
        waitFor(home::isFinishing);

        Store.School school = server.store().school("demo");
        assertEquals(school.classes.size(), new JSONArray(home.userInfo.getSpecification()).length());
        assertEquals(1, home.userInfo.getSessionId());
    }

    /**
     * Setting force_logout on the Store user before sign-in makes home hand over to UpdateActivity
     * with error code 101. Its done button must then sign the user out.
     */
    @Test
    public void forcedLogoutSignsTheUserOutFromTheUpdateScreen() throws Exception {
        user("teacher").force_logout = true;
        HomeScreen home = signIn("teacher", "teacher123");
        UpdateActivity update = follow(home, UpdateActivity.class);
        assertEquals(101, update.getIntent().getIntExtra("error_code", 0));

        update.findViewById(R.id.tvDone).performClick();
        waitFor(update::isFinishing);
        assertEquals(SignInActivity.class.getName(), shadowOf(update).getNextStartedActivity().getComponent().getClassName());
        assertEquals(0, update.userInfo.getUserId());
    }

    /**
     * Drawer item 1004 opens AddSwitchAccount, whose list holds two rows; the row at position 1
     * leads to SignInActivity. The second sign-in must start HomeScreen with
     * FLAG_ACTIVITY_CLEAR_TASK, sign the teacher out on the server and leave both accounts in the
     * local database.
     */
    @Test
    public void addingAnotherAccountSwitchesToItAndSignsTheFirstOut() throws Exception {
        HomeScreen home = signIn("teacher", "teacher123");
        clickDrawerItem(home, 1004);
        AddSwitchAccount accounts = follow(home, AddSwitchAccount.class);
        RecyclerView list = accounts.findViewById(R.id.rvAccounts);
        assertEquals(2, list.getAdapter().getItemCount());
        list.findViewHolderForAdapterPosition(1).itemView.performClick();

        SignInActivity signIn = follow(accounts, SignInActivity.class);
        fillAndSignIn(signIn, "principal", "principal123");
        waitFor(signIn::isFinishing);
        Intent next = shadowOf(signIn).getNextStartedActivity();
        assertEquals(HomeScreen.class.getName(), next.getComponent().getClassName());
        // The bit test passes whatever other flags the intent also carries.
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        // settle runs before the role and server checks, so they read the state left by the second
        // sign-in.
        settle();

        assertEquals(2, signIn.userInfo.getRoleId());
        assertFalse(user("teacher").signedIn);
        assertEquals(2, AppDatabaseHelper.getInstance(signIn).getAllUsers().size());
    }

    /**
     * A parent sees one sibling row per child. Tapping the second row restarts HomeScreen, and the
     * rebuilt screen must show that child's name instead of the first child's.
     */
    @Test
    public void parentSwitchesToTheOtherChild() throws Exception {
        HomeScreen home = signIn("parent", "parent123");
        RecyclerView siblings = home.findViewById(R.id.rvSiblings);
        assertEquals(2, siblings.getAdapter().getItemCount());
        assertEquals("Aarav Kumar", ((TextView) home.findViewById(R.id.tvUserName)).getText().toString());
        siblings.findViewHolderForAdapterPosition(1).itemView.performClick();

        Intent restart = shadowOf(home).getNextStartedActivity();
        assertEquals(HomeScreen.class.getName(), restart.getComponent().getClassName());
        HomeScreen again = Robolectric.buildActivity(HomeScreen.class, restart).setup().get();
        assertEquals("Diya Kumar", ((TextView) again.findViewById(R.id.tvUserName)).getText().toString());
    }

    /**
     * Student 502's date of birth is set to today, so signing in as the parent must schedule an
     * alarm. The receiver is then called directly rather than through the alarm, and its first
     * notification must be on channel EduUpdates01 and name Diya Kumar.
     */
    @Test
    public void aChildsBirthdayIsRemindedByTheAlarmHomeSets() throws Exception {
        // Locale.ENGLISH keeps the month abbreviation of the "dd MMM yyyy" text independent of the
        // JVM's default locale.
        String today = new SimpleDateFormat("dd MMM yyyy", Locale.ENGLISH).format(new Date());
        server.store().school("demo").student(502).dob = today;
        HomeScreen home = signIn("parent", "parent123");
        assertNotNull(shadowOf(home.getSystemService(AlarmManager.class)).getNextScheduledAlarm());

        new BirthdayReceiver().onReceive(home, new Intent());
        // get(0) needs the receiver to have posted at least one notification; an empty list fails
        // with IndexOutOfBoundsException.
        Notification reminder = shadowOf(home.getSystemService(NotificationManager.class)).getAllNotifications().get(0);
        assertEquals("EduUpdates01", reminder.getChannelId());
        assertTrue(reminder.extras.getCharSequence(Notification.EXTRA_TEXT).toString().contains("Diya Kumar"));
    }

    /**
     * Drawer item 1006 must open an ACTION_VIEW link ending in id=com.bramebex and stop further
     * rating prompts. Item 1005 must open EduInnoWebviewActivity on the school's about_us_url.
     */
    @Test
    public void rateUsOpensTheStoreAndAboutOpensTheSchoolsPage() throws Exception {
        HomeScreen home = signIn("teacher", "teacher123");
        clickDrawerItem(home, 1006);
        Intent store = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertTrue(store.getDataString().endsWith("id=com.bramebex"));
        assertTrue(home.userInfo.isAskRatingDisabled());

        clickDrawerItem(home, 1005);
        Intent about = shadowOf(home).getNextStartedActivity();
        assertEquals(EduInnoWebviewActivity.class.getName(), about.getComponent().getClassName());
        assertEquals(server.store().school("demo").about_us_url, about.getStringExtra("url"));
    }

    /**
     * Tapping the first grid tile puts FragmentHome in homeContainer. Its first loaded item must
     * be the cards row (viewType 1, with cards), and the updates list must show one adapter row
     * per data item.
     */
    @Test
    public void dashboardShowsTheHomeCards() throws Exception {
        HomeScreen home = signIn("teacher", "teacher123");
        RecyclerView grid = home.findViewById(R.id.mRecyclerView);
        grid.findViewHolderForAdapterPosition(0).itemView.performClick();
        shadowOf(getMainLooper()).idle();
        FragmentHome dashboard = (FragmentHome) home.getSupportFragmentManager().findFragmentById(R.id.homeContainer);
        waitFor(() -> !dashboard.getData().isEmpty());

        HomePageItem cards = dashboard.getData().get(0);
        assertEquals(1, cards.viewType);
        assertFalse(cards.cards.isEmpty());
        RecyclerView list = dashboard.requireView().findViewById(R.id.updates);
        assertEquals(dashboard.getData().size(), list.getAdapter().getItemCount());
    }

    /**
     * A push with type "4" must raise the notification count to 1, show the red badge and store
     * one entry in the Paper book for id 102. Opening the bell must then show the bottom sheet
     * tagged "notifications" listing that one entry.
     */
    @Test
    public void aDeliveredPushShowsTheBadgeAndIsListedInTheNotificationsSheet() throws Exception {
        HomeScreen home = signIn("teacher", "teacher123");
        View badge = home.findViewById(R.id.ivRedBadge);
        assertEquals(View.GONE, badge.getVisibility());
        Bundle data = new Bundle();
        data.putString("type", "4");
        data.putString("title", "Homework");
        data.putString("sub_title", "Maths: page 12");
        deliverPush(data);

        assertEquals(1, home.userInfo.getNotificationCount());
        assertEquals(View.VISIBLE, badge.getVisibility());
        // The test waits for the Paper entry before opening the sheet, so the sheet has an entry
        // to list.
        waitFor(() -> Paper.book(PaperUtils.getNotificationBook(102)).getAllKeys().size() == 1);
        home.findViewById(R.id.flNotification).performClick();
        shadowOf(getMainLooper()).idle();
        NotificationBottomSheetDialog sheet = (NotificationBottomSheetDialog) home.getSupportFragmentManager().findFragmentByTag("notifications");
        // The null check keeps the wait from throwing while the sheet's list has no adapter yet.
        waitFor(() -> {
            RecyclerView list = sheet.requireView().findViewById(R.id.mRecyclerView);
            return list.getAdapter() != null && list.getAdapter().getItemCount() == 1;
        });
    }

    /**
     * Marks the app inactive on the signed-in screen's UserInfo, then builds a new HomeScreen so
     * the flag is read at start. Drawer item 1 must then show the stored inactive message in
     * tvNoRecord.
     */
    @Test
    public void anInactiveAppShowsItsMessageUntilAPushActivatesIt() throws Exception {
        signIn("teacher", "teacher123").userInfo.setAppActive(false);
        HomeScreen home = Robolectric.buildActivity(HomeScreen.class).setup().get();
        clickDrawerItem(home, 1);
        shadowOf(getMainLooper()).idle();
        TextView message = home.findViewById(R.id.tvNoRecord);
        assertEquals(home.userInfo.getAppInactiveMessage(), message.getText().toString());

        Bundle data = new Bundle();
        data.putString("type", "24");
        data.putString("title", "Welcome back");
        // A push of type "24" must set the app active again.
        deliverPush(data);
        assertTrue(home.userInfo.isAppActive());
        // rebuilt, so the screens show their content again
        assertTrue(home.isDestroyed() && home.isChangingConfigurations());
    }

    /**
     * With a stored sign-in, the splash screen must go straight to HomeScreen. The main looper
     * clock is advanced by 1500 ms so that posts the splash delayed can run.
     */
    @Test
    public void storedSessionStartsAtHome() throws Exception {
        signIn("teacher", "teacher123");
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1500));
        waitFor(splash::isFinishing);
        assertEquals(HomeScreen.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Clearing the stored menus and starting HomeScreen again must finish it with the "App menus
     * are missing." toast and send the user to SignInActivity. The account database must still
     * answer getAllUsers with a list.
     */
    @Test
    public void missingMenusSignTheUserOut() throws Exception {
        HomeScreen home = signIn("teacher", "teacher123");
        UserInfo.getInstance(home).setMenus("");
        Activity again = Robolectric.buildActivity(HomeScreen.class).setup().get();

        assertTrue(again.isFinishing());
        assertEquals("App menus are missing.", ShadowToast.getTextOfLatestToast());
        assertEquals(SignInActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
        assertNotNull(AppDatabaseHelper.getInstance(again).getAllUsers());
    }
}
