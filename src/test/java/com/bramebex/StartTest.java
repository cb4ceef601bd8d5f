/*
 * Starts the splash screen with no stored session and checks that it hands over to a sign-in form
 * whose fields are all on screen.
 */
package com.bramebex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.bramebex.activities.SplashScreen;
import com.bramebex.activities.login.SignInActivity;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class StartTest extends AppTestBase {

    @Test
    public void splashWithoutSessionOpensTheSignInForm() {
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        // Runs 1.5 s of main-looper time so the splash's delayed step can run and finish the
        // activity.
        ShadowLooper.idleMainLooper(1500, java.util.concurrent.TimeUnit.MILLISECONDS);
        assertTrue(splash.isFinishing());

        SignInActivity signIn = follow(splash, SignInActivity.class);
        // isShown also requires every ancestor to be visible, so it catches a visible field inside
        // a hidden container.
        for (int id : new int[]{R.id.schoolCode, R.id.username, R.id.password, R.id.sign_in}) {
            assertEquals(View.VISIBLE, signIn.findViewById(id).getVisibility());
            assertTrue(signIn.findViewById(id).isShown());
        }
        // The security check stays in force: this build's signature is not the app's.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }
}
