/*
 * Drives the app from a cold start through the splash screen to the first real screen, checking
 * where a launch lands on phones and tablets and what the welcome screen's button does.
 * launchAndWait builds the splash activity, steps the main looper clock across the splash delay
 * and returns the intent the splash started. A test that calls it twice relies on shared
 * preferences surviving between the two launches, since both run in the same test.
 */
package com.velvalio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.Gravity;
import android.widget.TextView;

import com.velvalio.cache.SharedPrefs;
import com.velvalio.fragment.ENKInfoHelpFragment;
import com.velvalio.fragment.ENKStartFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;

import nl.fenterex.versterkjeenkel.R;

/**
 * Jobs 1 and 2: the splash screen and the welcome screen.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    /**
     * Splash activity of the latest launch, kept so a test can read shared preferences with it as
     * the context after the launch.
     */
    private ENKSplashScreen splash;

    private Intent launchAndWait() {
        splash = Robolectric.buildActivity(ENKSplashScreen.class).setup().get();
        assertTrue(splash.findViewById(android.R.id.content) != null);
        // Stepping to 1900 ms and then to 2000 ms pins the splash delay to exactly 2000 ms:
        // finishing earlier breaks the first check and finishing later breaks the second.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
        assertFalse(splash.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertTrue(splash.isFinishing());
        return shadowOf(splash).getNextStartedActivity();
    }

    @Test
    public void firstPhoneStartOpensWelcomeOnceThenMain() {
        Intent first = launchAndWait();
        assertEquals(ENKStartActivity.class.getName(), first.getComponent().getClassName());
        assertFalse(SharedPrefs.isFirstStart(splash));

        // The second launch sees the first-start flag that the first launch cleared, so it must
        // skip the welcome screen and go straight to main.
        Intent later = launchAndWait();
        assertEquals(ENKMainActivity.class.getName(), later.getComponent().getClassName());
    }

    @Test
    @Config(qualifiers = "sw600dp")
    public void tabletStartOpensMainOnProgrammeOverview() {
        Intent next = launchAndWait();
        assertEquals(ENKMainActivity.class.getName(), next.getComponent().getClassName());
        // Tablets never use up the first start.
        assertTrue(SharedPrefs.isFirstStart(splash));

        // The splash intent is handed to main so main starts as the launch would, and it must then
        // show the programme overview in the content frame.
        ENKMainActivity main = Robolectric.buildActivity(ENKMainActivity.class, next).setup().get();
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof ENKStartFragment);
    }

    @Test
    public void welcomeButtonOpensHelpAndClosesWelcome() {
        ENKStartActivity start = Robolectric.buildActivity(ENKStartActivity.class).setup().get();
        TextView title = (TextView) start.getSupportActionBar().getCustomView();
        assertEquals(start.getString(R.string.welcome_title_text), title.getText().toString());
        assertEquals(Gravity.CENTER, title.getGravity());
        TextView header = start.findViewById(R.id.welcomeHeaderText);
        // A TextView only reacts to touch on its text, such as following links, once a movement
        // method is set, so a null here would leave the header inert.
        assertTrue(header.getMovementMethod() != null);

        // One click must both finish the welcome screen and start main with start_point 17; main
        // is then expected to turn that value into the help screen.
        start.findViewById(R.id.howThisAppWorksButton).performClick();
        assertTrue(start.isFinishing());
        Intent next = shadowOf(start).getNextStartedActivity();
        assertEquals(ENKMainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(17, next.getIntExtra("start_point", 0));

        ENKMainActivity main = Robolectric.buildActivity(ENKMainActivity.class, next).setup().get();
        // The help fragment and its title are only checked after the looper has run its pending
        // work, because they may be set up in posted steps after setup returns.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof ENKInfoHelpFragment);
        assertEquals(main.getString(R.string.info_help_title),
                ((TextView) main.getSupportActionBar().getCustomView()).getText().toString());
    }
}
