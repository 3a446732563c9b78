/*
 * Exercises the main screen end to end: the drawer and every screen it opens, the tablet layout
 * without a drawer, external links with and without an app to handle them, sharing, the brace
 * zoom, the review prompt and the notification permission request. startMain is the shared entry
 * point, and the controller and main fields it fills are what each test works on. Screen views are
 * checked through log lines tagged FirebaseAnalytics, and crash reports through lines tagged
 * FirebaseCrashlytics. Time-dependent behaviour, such as drawer animations and the thirty-second
 * prompt, is driven by advancing the looper clock.
 */
package com.velvalio;

import static com.velvalio.AppTestSupport.findByText;
import static com.velvalio.AppTestSupport.frames;
import static com.velvalio.AppTestSupport.idle;
import static com.velvalio.AppTestSupport.installApp;
import static com.velvalio.AppTestSupport.installBrowser;
import static com.velvalio.AppTestSupport.latestDialog;
import static com.velvalio.AppTestSupport.menuEntry;
import static com.velvalio.AppTestSupport.openFromDrawer;
import static com.velvalio.AppTestSupport.message;
import static com.velvalio.AppTestSupport.pickItem;
import static com.velvalio.AppTestSupport.title;
import static com.velvalio.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.LeadingMarginSpan;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.velvalio.cache.SharedPrefs;
import com.velvalio.fragment.ENKAboutNVFSFragment;
import com.velvalio.fragment.ENKBraceCompareFragment;
import com.velvalio.fragment.ENKBraceInfoFragment;
import com.velvalio.fragment.ENKExercisesOverviewFragment;
import com.velvalio.fragment.ENKExercisesSchema;
import com.velvalio.fragment.ENKFindFysiotherapeutFragment;
import com.velvalio.fragment.ENKGeneralInfoFragment;
import com.velvalio.fragment.ENKInfoAboutFragment;
import com.velvalio.fragment.ENKInfoHelpFragment;
import com.velvalio.fragment.ENKProfessionalsManualFragment;
import com.velvalio.fragment.ENKStartFragment;
import com.velvalio.fragment.ENKTapeInfoFragment;
import com.velvalio.fragment.ENKTapeUsageFragment;
import com.velvalio.fragment.ENKWhenVisitFysiotherapeutFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import nl.fenterex.versterkjeenkel.R;

/**
 * Jobs 3 to 10, 20 and 21: the main screen, its drawer and the screens it shows.
 */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    /** Drawer entry text, screen, action bar title and tracked screen name, for every entry. */
    private static final Object[][] ENTRIES = {
            {R.string.menu_exercises_overview, ENKExercisesOverviewFragment.class, R.string.menu_exercises_overview, "oefeningen"},
            {R.string.menu_exercises_schema, ENKExercisesSchema.class, R.string.menu_exercises_schema, "mijnschema"},
            {R.string.menu_brace_info, ENKBraceInfoFragment.class, R.string.menu_brace_info, "brace/info"},
            {R.string.menu_brace_purchase_and_usage_tips, ENKBraceInfoFragment.class, R.string.brace_purchase_and_usage_title, "brace/tips"},
            {R.string.menu_brace_comparison, ENKBraceCompareFragment.class, R.string.brace_compare_title, "brace/vergelijk"},
            {R.string.menu_tape_usage, ENKTapeUsageFragment.class, R.string.menu_tape_usage, "tape/gebruik"},
            {R.string.menu_tape_info, ENKTapeInfoFragment.class, R.string.menu_tape_info, "tape/info"},
            {R.string.menu_fysiotherapeut_when_to_go, ENKWhenVisitFysiotherapeutFragment.class, R.string.map_location_types_title, "fysiotherapeut/wanneer opzoeken"},
            {R.string.menu_fysiotherapeut_where_to_find, ENKFindFysiotherapeutFragment.class, R.string.map_location_types_title, "fysiotherapeut/vinden"},
            {R.string.menu_professionals_manual, ENKProfessionalsManualFragment.class, R.string.professionals_manual_title, "professionals"},
            {R.string.info_general_info_title, ENKGeneralInfoFragment.class, R.string.info_general_info_title, "algemene informatie"},
            {R.string.info_help_title, ENKInfoHelpFragment.class, R.string.info_help_title, "hoe werkt deze app"},
            {R.string.info_about_title, ENKInfoAboutFragment.class, R.string.info_about_title, "over FenterexNL"},
            {R.string.info_about_slh_title, ENKInfoAboutFragment.class, R.string.info_about_slh_title, "over EMGO"},
            {R.string.info_about_nvfs_title, ENKAboutNVFSFragment.class, R.string.info_about_nvfs_title, "over NVFS"},
            {R.string.info_disclaimer_title, ENKInfoAboutFragment.class, R.string.info_disclaimer_title, "disclaimer"},
            {R.string.menu_programma_overview, ENKStartFragment.class, R.string.menu_programma_overview, "welcome"},
    };

    /**
     * Kept beside main so a test can pause and resume the same activity, which the review prompt
     * test needs in order to move it out of and back into the foreground.
     */
    private ActivityController<ENKMainActivity> controller;
    private ENKMainActivity main;

    /**
     * The notification permission is granted before setup so main has no reason to request it; the
     * permission test relies on that by comparing a build without this grant to one made here.
     */
    private void startMain() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        controller = Robolectric.buildActivity(ENKMainActivity.class).setup();
        main = controller.get();
        idle(0);
    }

    /**
     * The fragment currently in the content frame, or null if none has been added.
     */
    private Fragment shown() {
        return main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    private boolean tracked(String screen) {
        // Matches the whole message exactly, so a screen name only counts when it is logged
        // verbatim after the "screen_view: " prefix, not as part of a longer name.
        return ShadowLog.getLogsForTag("FirebaseAnalytics").stream().anyMatch(l -> l.msg.equals("screen_view: " + screen));
    }

    /**
     * Each pass opens the drawer through the home button, waits for the animation, then picks the
     * entry and waits again. Titles are compared only after the drawer closes, because while it is
     * open the bar shows the drawer title instead. Entries that share a fragment class, such as
     * the three ENKInfoAboutFragment screens, are told apart only by their titles and tracked
     * names.
     */
    @Test
    public void everyDrawerEntryShowsItsScreenAndTitleOnceClosed() {
        startMain();
        assertTrue(shown() instanceof ENKStartFragment);
        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        for (Object[] entry : ENTRIES) {
            shadowOf(main).clickMenuItem(android.R.id.home);
            frames(main, 1000);
            assertTrue(drawer.isDrawerOpen(main.findViewById(R.id.menu_drawer)));
            assertEquals(main.getString(R.string.action_bar_menu_title), title(main));

            menuEntry(main, (Integer) entry[0]).performClick();
            frames(main, 1000);
            assertFalse(drawer.isDrawerOpen(main.findViewById(R.id.menu_drawer)));
            assertEquals(entry[1], shown().getClass());
            assertEquals(main.getString((Integer) entry[2]), title(main));
            // The entry just picked must remain marked selected in the drawer once it reopens
            // later.
            assertTrue(menuEntry(main, (Integer) entry[0]).isSelected());
            // The screen name is passed as the failure message, so a missing screen view reports
            // which entry caused it.
            assertTrue((String) entry[3], tracked((String) entry[3]));
        }
    }

    /**
     * On phones the info action belongs to the drawer: absent while the drawer is closed, present
     * once it opens, and gone again after the drawer closes. Tapping it shows the general
     * information text in a dialog.
     */
    @Test
    public void infoActionShowsWhileDrawerIsOpen() {
        startMain();
        assertNull(main.findViewById(R.id.action_info));
        shadowOf(main).clickMenuItem(android.R.id.home);
        frames(main, 1000);
        View info = main.findViewById(R.id.action_info);
        assertNotNull(info);
        info.performClick();
        assertEquals(main.getString(R.string.general_info_body), message(latestDialog()));
        latestDialog().dismiss();

        shadowOf(main).clickMenuItem(android.R.id.home);
        frames(main, 1000);
        assertNull(main.findViewById(R.id.action_info));
    }

    /**
     * The sw600dp layout has no DrawerLayout: the menu stays on screen beside the content, the
     * info action is there from the start, and a pick swaps the content after a single idle with
     * no drawer animation to wait for.
     */
    @Test
    @Config(qualifiers = "sw600dp")
    public void tabletMenuStaysVisibleAndSwapsContentAtOnce() {
        startMain();
        assertNull(main.findViewById(R.id.drawer_layout));
        assertTrue(shown() instanceof ENKStartFragment);
        assertNotNull(main.findViewById(R.id.action_info));

        menuEntry(main, R.string.menu_tape_info).performClick();
        idle(0);
        assertTrue(shown() instanceof ENKTapeInfoFragment);
        assertEquals(main.getString(R.string.menu_tape_info), title(main));
        assertTrue(main.findViewById(R.id.menu_drawer).isShown());
    }

    /**
     * First run with no app able to open the feedback link: the click must show the error toast,
     * log to Crashlytics and start nothing. After a browser is registered for that URL, the same
     * click must start a view intent carrying it.
     */
    @Test
    public void feedbackOpensItsUrlOrReportsThatNoAppCan() {
        startMain();
        main.findViewById(R.id.feedback_button).performClick();
        assertEquals(main.getString(R.string.no_activity_to_handle_error), ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowLog.getLogsForTag("FirebaseCrashlytics").isEmpty());
        assertNull(shadowOf(main).getNextStartedActivity());

        installBrowser(main, main.getString(R.string.feedback_url));
        main.findViewById(R.id.feedback_button).performClick();
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(main.getString(R.string.feedback_url), opened.getDataString());
    }

    @Test
    public void findPhysiotherapistOpensItsUrlOrReportsThatNoAppCan() {
        startMain();
        openFromDrawer(main, R.string.menu_fysiotherapeut_where_to_find);
        // The button is looked up once and clicked twice, so the same view must keep working after
        // the failed first attempt.
        View find = main.findViewById(R.id.findFysiotherapeutButton);
        find.performClick();
        assertEquals(main.getString(R.string.no_activity_to_handle_error), ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowLog.getLogsForTag("FirebaseCrashlytics").isEmpty());

        installBrowser(main, main.getString(R.string.find_physiotherapist_url));
        find.performClick();
        assertEquals(main.getString(R.string.find_physiotherapist_url), shadowOf(main).getNextStartedActivity().getDataString());
    }

    @Test
    public void braceAndPhysiotherapistTextsRenderTheirBullets() {
        startMain();
        openFromDrawer(main, R.string.menu_brace_info);
        // The counts are the number of bullet items in each string; a change to a string's bullet
        // list means changing its expected count here.
        assertBullets(main.findViewById(R.id.text_brace_advantages_text), 3);
        assertBullets(main.findViewById(R.id.text_brace_disadvantages_text), 2);
        openFromDrawer(main, R.string.menu_brace_purchase_and_usage_tips);
        assertBullets(main.findViewById(R.id.text_brace_purchase_general), 3);
        openFromDrawer(main, R.string.menu_fysiotherapeut_when_to_go);
        assertBullets(main.findViewById(R.id.visitFysiotherapeutTextview), 3);
    }

    /**
     * The raw bullet tag must be gone from the displayed text and replaced by exactly count
     * LeadingMarginSpan spans. The cast to Spanned fails if the text ends up plain, for example
     * when no markup was parsed.
     */
    private static void assertBullets(TextView view, int count) {
        CharSequence text = view.getText();
        assertFalse(text.toString().contains("<bullet>"));
        assertEquals(count, ((Spanned) text).getSpans(0, text.length(), LeadingMarginSpan.class).length);
    }

    /**
     * The zoom overlay starts hidden and may take time to appear, hence the polling wait. It
     * closes either by tapping the overlay or with back. The first back press is consumed by the
     * open zoom and must not finish main; only the next one does.
     */
    @Test
    public void braceCompareZoomsAndBackClosesTheZoomFirst() throws InterruptedException {
        startMain();
        openFromDrawer(main, R.string.menu_brace_comparison);
        View holder = main.findViewById(R.id.zoomHolder);
        assertEquals(View.GONE, holder.getVisibility());

        main.findViewById(R.id.veterBraceZoom).performClick();
        waitFor(() -> holder.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, holder.getVisibility());
        // The zoom title text is compared to fixed strings rather than resources, so it tracks
        // whatever text the tapped brace sets.
        assertEquals("Veterbrace", ((TextView) main.findViewById(R.id.zoomTitleView)).getText().toString());
        holder.performClick();
        idle(1000);
        assertEquals(View.GONE, holder.getVisibility());

        main.findViewById(R.id.compresieBraceZoom).performClick();
        waitFor(() -> holder.getVisibility() == View.VISIBLE);
        assertEquals("Compressiebrace", ((TextView) main.findViewById(R.id.zoomTitleView)).getText().toString());
        main.onBackPressed();
        idle(1000);
        assertEquals(View.GONE, holder.getVisibility());
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    /**
     * The about screens share one layout and its view ids, so the text view and link button are
     * looked up again after each switch. The disclaimer reuses that layout with the link and image
     * hidden.
     */
    @Test
    public void aboutScreensShowTheirTextsAndOpenTheirLinks() {
        startMain();
        openFromDrawer(main, R.string.info_about_slh_title);
        assertEquals(main.getString(R.string.about_slh_body_text), ((TextView) main.findViewById(R.id.aboutText)).getText().toString());
        main.findViewById(R.id.aboutLink).performClick();
        assertEquals("http://www.example.org/slh", shadowOf(main).getNextStartedActivity().getDataString());

        openFromDrawer(main, R.string.info_about_title);
        assertEquals(main.getString(R.string.about_body_text), ((TextView) main.findViewById(R.id.aboutText)).getText().toString());
        main.findViewById(R.id.aboutLink).performClick();
        assertEquals("http://www.example.org/fenterex", shadowOf(main).getNextStartedActivity().getDataString());

        openFromDrawer(main, R.string.info_about_nvfs_title);
        assertEquals(main.getString(R.string.about_nvfs_body_text), ((TextView) main.findViewById(R.id.aboutText)).getText().toString());
        main.findViewById(R.id.aboutLink).performClick();
        assertEquals("http://www.example.org/nvfs", shadowOf(main).getNextStartedActivity().getDataString());

        openFromDrawer(main, R.string.info_disclaimer_title);
        assertEquals(View.GONE, main.findViewById(R.id.aboutLink).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.aboutImage).getVisibility());
        assertTrue(((TextView) main.findViewById(R.id.aboutText)).getText().toString().contains("arts"));
    }

    /**
     * The share dialog lists Facebook, Twitter and e-mail as items 0, 1 and 2. Without the
     * Facebook app, picking it must only toast; with an app registered for plain-text sends under
     * that package, the intent must target it and carry only the store link. Twitter without its
     * app falls back to a web intent whose text is the download line, an encoded space and the
     * link. E-mail goes through a chooser, with the two parts joined by CRLF.
     */
    @Test
    public void generalInfoSharesTheStoreLink() {
        startMain();
        openFromDrawer(main, R.string.info_general_info_title);
        String storeUrl = "http://play.google.com/store/apps/details?id=nl.fenterex.versterkjeenkel";
        String download = main.getString(R.string.share_description_download);

        // Facebook: the toast without its app, the link to its app with it.
        main.findViewById(R.id.share).performClick();
        pickItem(latestDialog(), 0);
        assertEquals(main.getString(R.string.fb_not_installed), ShadowToast.getTextOfLatestToast());
        installApp(main, new Intent(Intent.ACTION_SEND).setType("text/plain"), "com.facebook.katana");
        main.findViewById(R.id.share).performClick();
        pickItem(latestDialog(), 0);
        Intent facebook = shadowOf(main).getNextStartedActivity();
        assertEquals("com.facebook.katana", facebook.getComponent().getPackageName());
        assertEquals(storeUrl, facebook.getStringExtra(Intent.EXTRA_TEXT));

        // Twitter: the web intent without its app.
        main.findViewById(R.id.share).performClick();
        pickItem(latestDialog(), 1);
        // The download text is placed into the expected URL as it stands, so the test only holds
        // while that string contains nothing that would need URL encoding.
        assertEquals("http://www.twitter.com/intent/tweet?text=" + download + "%20" + storeUrl,
                shadowOf(main).getNextStartedActivity().getData().toString());

        // E-mail through a chooser.
        main.findViewById(R.id.share).performClick();
        pickItem(latestDialog(), 2);
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(download + "\r\n" + storeUrl, mail.getStringExtra(Intent.EXTRA_TEXT));
    }

    /**
     * With the Twitter app registered for plain-text sends, the share targets that package, and
     * the text must end in a space followed by the store link.
     */
    @Test
    public void twitterShareGoesToTheTwitterAppWhenInstalled() {
        startMain();
        openFromDrawer(main, R.string.info_general_info_title);
        installApp(main, new Intent(Intent.ACTION_SEND).setType("text/plain"), "com.twitter.android");
        main.findViewById(R.id.share).performClick();
        pickItem(latestDialog(), 1);
        Intent twitter = shadowOf(main).getNextStartedActivity();
        assertEquals("com.twitter.android", twitter.getComponent().getPackageName());
        assertTrue(twitter.getStringExtra(Intent.EXTRA_TEXT).endsWith(" " + ENKMainActivity.appStoreUrl));
    }

    /**
     * Time spent paused does not count, and a resume restarts the full count: 20 s before the
     * pause plus 20 s while paused show nothing, and after resuming there is still nothing at 29 s
     * and the prompt appears at 30 s. The shown flag is set once the prompt appears; the positive
     * button opens the questionnaire link. Because the flag is already set, a later pause and
     * resume followed by 60 s must add no dialog.
     */
    @Test
    public void reviewPromptShowsOnceAfterThirtySecondsInFront() {
        startMain();
        idle(20_000);
        controller.pause();
        idle(20_000);
        assertNull(latestDialog());

        controller.resume();
        idle(29_000);
        assertNull(latestDialog());
        idle(1_000);
        AlertDialog prompt = latestDialog();
        assertEquals(main.getString(R.string.review_prompt_message), message(prompt));
        assertTrue(SharedPrefs.hasPromptedFeedback(main));
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(0);
        assertEquals(main.getString(R.string.review_prompt_questionnaire_url), shadowOf(main).getNextStartedActivity().getDataString());

        int shown = ShadowDialog.getShownDialogs().size();
        controller.pause().resume();
        idle(60_000);
        assertEquals(shown, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void notificationPermissionIsAskedOnStartWhenMissing() {
        // Built without the permission granted, main must request the notification permission
        // during setup.
        main = Robolectric.buildActivity(ENKMainActivity.class).setup().get();
        assertEquals(Manifest.permission.POST_NOTIFICATIONS,
                shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);

        startMain();
        // After startMain grants the permission, the fresh activity records no request at all.
        assertNull(shadowOf(main).getLastRequestedPermission());
    }
}
