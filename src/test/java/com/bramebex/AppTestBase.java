/*
 * Base for the Robolectric tests. Before each test it clears static state the app keeps across
 * tests, starts a SchoolServer on a free port and points the app at it through the bramebex.server
 * property; after the test it undoes both. Helpers drive the UI as a user and the system would.
 * openSignIn and signIn walk from the splash screen to the home screen, using follow to start each
 * activity the previous one asked for. tapMenu and pullToRefresh work the visible controls, and
 * waitFor and settle pump the main looper while answers come in from other threads.
 */
package com.bramebex;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.startup.InitializationProvider;

import com.bramebex.activities.SplashScreen;
import com.bramebex.activities.homescreen.FragmentLanding;
import com.bramebex.activities.homescreen.HomeScreen;
import com.bramebex.activities.login.SignInActivity;
import com.bramebex.constants.StorageLoaction;
import com.bramebex.models.EduMenuItem;
import com.bramebex.notification.AppMessagingService;
import com.bramebex.utils.AmazonUtils;
import com.google.firebase.messaging.RemoteMessage;

import com.bramebex.stubserver.SchoolServer;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Path;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import io.paperdb.Paper;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Starts the school server's replacement for each test and points the app at it; drops the app's
 * singletons, which outlive a test in Robolectric's class loader.
 */
public abstract class AppTestBase {

    /**
     * Replaced in startServer for each test; subclasses read and seed its store before driving the
     * app.
     */
    protected SchoolServer server;

    @Before
    public void startServer() throws Exception {
        // Each named class keeps its singleton in a static field called instance; nulling it makes
        // the next use build a fresh one for this test's application. A renamed class or field
        // makes forName or getDeclaredField throw, failing every test at setup.
        for (String singleton : new String[]{"com.bramebex.preferences.UserInfo", "com.bramebex.database.AppDatabaseHelper",
                "com.bramebex.font.CustomTypeFace", "com.bramebex.common.StudentInfo", "com.bramebex.common.SpecificationInfo"}) {
            Field field = Class.forName(singleton).getDeclaredField("instance");
            field.setAccessible(true);
            field.set(null, null);
        }
        // Paper keeps each book it opened, with the files folder of the test that opened it
        Field books = Paper.class.getDeclaredField("mBookMap");
        // Clearing the map makes the next book Paper opens use this test's files folder.
        books.setAccessible(true);
        ((Map<?, ?>) books.get(null)).clear();
        // the host runs the app's startup provider (WorkManager, process lifecycle) at process start
        Robolectric.setupContentProvider(InitializationProvider.class, "com.bramebex.androidx-startup");
        // the S3 clients keep the endpoint (an earlier test's server) they were made with
        AmazonUtils.clearClients();
        // the app's storage paths (StorageLoaction) and the file provider's roots are fixed at first
        // use and outlive a test in the class loader: the first test fixes both, so that they agree
        FileProvider.getUriForFile(RuntimeEnvironment.getApplication(), "com.bramebex.eduapp", new File(StorageLoaction.captureImagesDirectory));
        // Port 0 with the port read back through port() keeps tests off any fixed port; the store
        // is seeded from the JSON file, found relative to the working directory.
        server = SchoolServer.start(0, Path.of("stubs/server/school.json"));
        // The trailing slash makes the property a base URL that request paths are appended to.
        System.setProperty("bramebex.server", "http://127.0.0.1:" + server.port() + "/");
    }

    @After
    public void stopServer() {
        // Cleared before stopping, so the property is gone even if stop throws.
        System.clearProperty("bramebex.server");
        server.stop();
    }

    /**
     * Runs the main looper until the condition holds: server answers arrive on other threads and
     * are posted to it.
     */
    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // A 15-second wall-clock limit turns a condition that never holds into a failed assertion
        // instead of a hung run.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Each pass advances the looper's clock 50 ms, running anything posted or delayed,
            // then sleeps 10 ms of real time so background threads can post their answers.
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
    }

    /**
     * Lets the server's answers to the requests in flight arrive and be handled.
     */
    protected static void settle() throws InterruptedException {
        // Unconditional pumping: 40 rounds of 50 ms looper time and 25 ms real sleep give about 2
        // seconds of looper time and 1 second of real time; waitFor suits any case with a
        // condition to check.
        for (int i = 0; i < 40; i++) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(25);
        }
    }

    /**
     * SplashScreen with no stored session, and the sign-in screen it opens.
     */
    protected static SignInActivity openSignIn() {
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        // 1.5 seconds of looper time lets the splash screen's delayed start of the sign-in screen
        // run before follow looks for it.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1500));
        return follow(splash, SignInActivity.class);
    }

    /**
     * Fills the form and signs in, starting behind the screen's security check.
     */
    protected static void fillAndSignIn(SignInActivity signIn, String user, String password) {
        ((EditText) signIn.findViewById(R.id.schoolCode)).setText("demo");
        ((EditText) signIn.findViewById(R.id.username)).setText(user);
        ((EditText) signIn.findViewById(R.id.password)).setText(password);
        // The school code is always demo, the same code the tests use to look up the seeded school
        // in the store.
        signIn.attemptLogin();
    }

    protected static HomeScreen signIn(String user, String password) throws InterruptedException {
        SignInActivity signIn = openSignIn();
        fillAndSignIn(signIn, user, password);
        // The sign-in screen finishing is taken as the sign that the server's answer was handled
        // and the home screen started.
        waitFor(signIn::isFinishing);
        HomeScreen home = follow(signIn, HomeScreen.class);
        // Lets the requests the home screen sends when it starts finish before the caller inspects
        // it.
        settle();
        return home;
    }

    /**
     * Taps the menu on the landing grid, going back to it first; answers the screen it opens.
     */
    @SuppressWarnings("unchecked")
    protected static <T extends Fragment> T tapMenu(HomeScreen home, int menuId) {
        // A menu opens its screen in homeContainer in place of the landing grid, so any other
        // fragment there is popped first; only one back press is made.
        if (!(home.getSupportFragmentManager().findFragmentById(R.id.homeContainer) instanceof FragmentLanding)) {
            home.onBackPressed();
            shadowOf(getMainLooper()).idle();
        }
        // Linear search for the drawer item with the id; an id that is not in the list runs past
        // its end and throws IndexOutOfBoundsException.
        List<?> items = home.getDrawerItems();
        int position = 0;
        while (((EduMenuItem) items.get(position)).id != menuId) position++;
        RecyclerView grid = home.findViewById(R.id.mRecyclerView);
        // The grid binds holders only near its visible range, so it is scrolled to the item and
        // idled before findViewHolderForAdapterPosition can return that holder.
        grid.scrollToPosition(position);
        shadowOf(getMainLooper()).idle();
        grid.findViewHolderForAdapterPosition(position).itemView.performClick();
        shadowOf(getMainLooper()).idle();
        // Returns whatever fragment the click put in homeContainer, cast without a check to the
        // caller's type; a mismatch surfaces as ClassCastException where the caller assigns it.
        return (T) home.getSupportFragmentManager().findFragmentById(R.id.homeContainer);
    }

    /** Pulls the list to refresh as a user does: the layout's own refresh listener runs. */
    protected static void pullToRefresh(SwipeRefreshLayout layout) throws ReflectiveOperationException {
        // setRefreshing(true) does not notify the listener, so the private listener field is read
        // and called directly.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
    }

    /** The text of the TextView with the id under the view. */
    protected static String text(View root, int id) {
        // Throws NullPointerException when no view with the id is under root, and
        // ClassCastException when that view is not a TextView.
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    protected static String text(Activity screen, int id) {
        return text(screen.getWindow().getDecorView(), id);
    }

    /**
     * Delivers a push with the given data as the host does (the messaging stand-in's deliver).
     */
    protected static void deliverPush(Bundle data) {
        // A fresh service is created for each push, and the data is wrapped in a RemoteMessage;
        // idling afterwards runs whatever its handling posted to the main thread.
        Robolectric.buildService(AppMessagingService.class).create().get().deliver(new RemoteMessage(data));
        shadowOf(getMainLooper()).idle();
    }

    /**
     * Starts the activity that the given one started last, as the system would.
     */
    protected static <T extends Activity> T follow(Activity from, Class<T> expected) {
        // getNextStartedActivity removes the intent it returns, so each started activity can be
        // followed once; the assertion fails when nothing was started or the class differs.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertTrue("started " + next, next != null && next.getComponent().getClassName().equals(expected.getName()));
        // setup runs create, start, post-create, resume and visible, so the returned activity is
        // laid out and on screen.
        ActivityController<T> controller = Robolectric.buildActivity(expected, next).setup();
        return controller.get();
    }
}
