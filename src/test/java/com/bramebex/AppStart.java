/*
 * Drives the app from its splash screen to the first screen a user would reach, against the
 * SchoolServer that AppTestBase starts. When credentials are given as system properties, it also
 * signs in. SplashScreen is built and its delay is run on the main looper. follow then turns each
 * intent the current screen started into a live activity. The reached screen's class and every
 * visible non-empty text are printed, and its decor view is drawn into a bitmap saved as a PNG
 * under target.
 */
package com.bramebex;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.bramebex.activities.SplashScreen;
import com.bramebex.activities.homescreen.HomeScreen;
import com.bramebex.activities.login.SignInActivity;

import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/**
 * The README's start command: SplashScreen under Robolectric against the server's replacement,
 * signing in when -Dapp.user and -Dapp.password are given; prints the screen reached and its
 * texts, and writes target/app-start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart extends AppTestBase {

    @Test
    public void start() throws Exception {
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        // Advances the main looper by 1.5 seconds of scheduled time so the splash screen's delayed
        // start of the sign-in screen runs; without it follow finds no started intent and fails
        // its assertion.
        ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
        Activity screen = follow(splash, SignInActivity.class);
        // An absent or empty app.user skips signing in, so the sign-in screen itself is what gets
        // printed and drawn.
        String user = System.getProperty("app.user", "");
        if (!user.isEmpty()) {
            ((EditText) screen.findViewById(R.id.schoolCode)).setText("demo");
            ((EditText) screen.findViewById(R.id.username)).setText(user);
            ((EditText) screen.findViewById(R.id.password)).setText(System.getProperty("app.password", ""));
            ((SignInActivity) screen).attemptLogin();
            Activity signIn = screen;
            // Server answers arrive on other threads; waiting until the sign-in screen finishes
            // gives the answer time to be handled before follow looks for the started home screen.
            waitFor(signIn::isFinishing);
            screen = follow(signIn, HomeScreen.class);
            settle();
        }
        System.out.println("Reached: " + screen.getClass().getName());
        View root = screen.getWindow().getDecorView();
        printTexts(root);
        // The bitmap takes the decor view's laid-out size, which the Config qualifiers set; the
        // NATIVE graphics mode is what makes draw paint real pixels into it.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory; FileOutputStream throws if the target
        // folder does not exist.
        try (FileOutputStream out = new FileOutputStream("target/app-start.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/app-start.png");
    }

    /**
     * Depth-first walk that prints each shown TextView's text, including edit fields and buttons,
     * indented by two spaces; a view that is not shown ends the walk of its whole subtree.
     */
    private static void printTexts(View view) {
        if (!view.isShown()) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
