/*
 * Robolectric tests of the exercise screens. Tests either open ENKMainActivity and navigate
 * through the drawer, or start an activity straight from an intent. Taps are checked by reading
 * the next started intent from the shadow, which records it without running it; that intent is
 * then started by hand. Progress is written to SharedPrefs before the activity is built, so the
 * screens start with it. Tablet cases run with the sw600dp qualifier.
 */
package com.velvalio;

import static com.velvalio.AppTestSupport.findByText;
import static com.velvalio.AppTestSupport.frames;
import static com.velvalio.AppTestSupport.idle;
import static com.velvalio.AppTestSupport.latestDialog;
import static com.velvalio.AppTestSupport.message;
import static com.velvalio.AppTestSupport.openFromDrawer;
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
import android.os.Parcel;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.ListFragment;
import androidx.viewpager.widget.ViewPager;

import com.velvalio.adapters.ExercisesAdapter;
import com.velvalio.adapters.WeekSetAdapter;
import com.velvalio.cache.SharedPrefs;
import com.velvalio.data.DataManager;
import com.velvalio.model.ENKExercise;
import com.velvalio.model.ENKExerciseSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import nl.fenterex.versterkjeenkel.R;

/**
 * Jobs 11 to 14: exercises, the schedule, week sets and how to use the schedule.
 */
@RunWith(RobolectricTestRunner.class)
public class ExercisesTest {

    /**
     * Set by openSchedule or by the test itself; each test builds a new one.
     */
    private ENKMainActivity main;

    private void openSchedule() {
        // Granted before the activity is built, so it already holds POST_NOTIFICATIONS when
        // created.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        main = Robolectric.buildActivity(ENKMainActivity.class).setup().get();
        openFromDrawer(main, R.string.menu_exercises_schema);
    }

    private static List<ENKExercise> exercises() {
        // The same data the screens use, so expected names come from it rather than from literals.
        return DataManager.getInstance(RuntimeEnvironment.getApplication()).getExercises();
    }

    /** The page the pager shows. */
    private static View currentPage(ViewPager pager) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            // A ViewPager keeps neighbouring pages as children too; the shown one is the child
            // whose left edge equals the pager's scroll offset. Example: with no page margin, page
            // 3 of a 320 px wide pager sits at left 960 when scrollX is 960.
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) return pager.getChildAt(i);
        }
        throw new AssertionError("no page shown");
    }

    private static <T extends android.app.Activity> T start(Class<T> type, Intent intent) {
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        // Runs work posted during setup before the test reads any views.
        idle(0);
        return activity;
    }

    private static TextView cell(TableLayout table, int week, int slot) {
        // The + 1 skips the week label that starts each row. Example: week 1, slot 1 is child 2 of
        // row 1, the cell for set index 4, since each row holds three sets.
        return (TextView) ((TableRow) table.getChildAt(week)).getChildAt(slot + 1);
    }

    /** A done set shows its check mark. */
    private static boolean done(TextView cell) {
        // Index 2 is the right-hand compound drawable, where SchemaCell puts its check mark.
        return cell.getCompoundDrawables()[2] != null;
    }

    @Test
    public void exercisesOverviewOpensDetailsThatPlayTheVideo() throws InterruptedException {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        main = Robolectric.buildActivity(ENKMainActivity.class).setup().get();
        openFromDrawer(main, R.string.menu_exercises_overview);
        ListFragment overview = (ListFragment) main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        ListView list = overview.getListView();
        // Five exercises are listed; row 2 is the third.
        assertEquals(5, list.getAdapter().getCount());
        View row = list.getChildAt(2);
        assertEquals(exercises().get(2).getName(), ((TextView) row.findViewById(R.id.itemTitle)).getText().toString());
        ImageView thumb = row.findViewById(R.id.itemIcon);
        // The thumbnail arrives asynchronously, so waitFor lets the loader and the main looper run
        // until the drawable is set.
        waitFor(() -> thumb.getDrawable() != null);
        assertNotNull(thumb.getDrawable());

        list.performItemClick(row, 2, 2);
        // The tap only records the intent; the details activity is then started by hand with it.
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(ENKExerciseDetailsActivity.class.getName(), open.getComponent().getClassName());
        ENKExerciseDetailsActivity details = start(ENKExerciseDetailsActivity.class, open);
        assertEquals(exercises().get(2).getName(), title(details));
        View page = currentPage(details.findViewById(R.id.pager));
        assertEquals("01:00", ((TextView) page.findViewById(R.id.duration_textview)).getText().toString());
        ViewGroup sections = page.findViewById(R.id.contentHolder);
        assertEquals(3, sections.getChildCount());
        assertEquals(details.getString(R.string.exercise_startposition_subtitle),
                ((TextView) sections.getChildAt(0).findViewById(R.id.title)).getText().toString());

        ViewPager pager = details.findViewById(R.id.pager);
        // Switching the page changes the activity title to the exercise on that page.
        pager.setCurrentItem(3);
        idle(0);
        assertEquals(exercises().get(3).getName(), title(details));
        currentPage(pager).findViewById(R.id.play).performClick();
        Intent play = shadowOf(details).getNextStartedActivity();
        // Page 3 is the fourth exercise, so its video name carries the number 4.
        assertEquals("oefening_4_video", play.getStringExtra("video_name"));

        ENKVideoView video = start(ENKVideoView.class, play);
        assertFalse(video.isFinishing());
        // getIdentifier returns 0 when no raw resource has that name, so this checks that the
        // video ships with the app.
        int raw = video.getResources().getIdentifier("oefening_4_video", "raw", video.getPackageName());
        assertTrue(raw != 0);
        assertEquals("android.resource://nl.fenterex.versterkjeenkel/" + raw,
                shadowOf((VideoView) video.findViewById(R.id.surface_view)).getVideoURIString());
    }

    @Test
    public void videoWithoutNameShowsAToastAndCloses() {
        // An intent without the video_name extra.
        ENKVideoView video = start(ENKVideoView.class, new Intent(RuntimeEnvironment.getApplication(), ENKVideoView.class));
        // The screen finishes itself during setup and tells the user with a toast.
        assertTrue(video.isFinishing());
        assertEquals(video.getString(R.string.error_cannot_play_video), ShadowToast.getTextOfLatestToast());
    }

    @Test
    @Config(qualifiers = "sw600dp")
    public void tabletDetailsKeepTheSideListInStepWithThePager() {
        // The index extra picks the exercise the pager starts on.
        Intent open = new Intent(RuntimeEnvironment.getApplication(), ENKExerciseDetailsActivity.class).putExtra("index", 1);
        ENKExerciseDetailsActivity details = start(ENKExerciseDetailsActivity.class, open);
        ListView list = details.findViewById(R.id.list);
        ViewPager pager = details.findViewById(R.id.pager);
        // On tablets a side list is shown, and its adapter marks the selected exercise; pager and
        // list must follow each other both ways.
        assertEquals(1, ((ExercisesAdapter) list.getAdapter()).selectedItem);

        pager.setCurrentItem(3);
        idle(0);
        assertEquals(3, ((ExercisesAdapter) list.getAdapter()).selectedItem);
        // Tapping row 4 in the list moves the pager and the title to exercise 4.
        list.performItemClick(list.getChildAt(4), 4, 4);
        idle(0);
        assertEquals(4, pager.getCurrentItem());
        assertEquals(exercises().get(4).getName(), title(details));
    }

    @Test
    public void scheduleShowsProgressAndOpensSets() {
        // Sets 0 and 1 are marked done before the activity is built, so the table shows them with
        // check marks.
        SharedPrefs.setExerciseCompleted(RuntimeEnvironment.getApplication(), 0);
        SharedPrefs.setExerciseCompleted(RuntimeEnvironment.getApplication(), 1);
        openSchedule();
        TableLayout table = main.findViewById(R.id.table);
        // Eight rows of a label and three cells make 24 sets; the last cell of week 8 is set 24.
        assertEquals(8, table.getChildCount());
        TableRow week8 = (TableRow) table.getChildAt(7);
        assertEquals(4, week8.getChildCount());
        assertEquals("Week 8", ((TextView) week8.getChildAt(0)).getText().toString());
        assertEquals("24", ((TextView) week8.getChildAt(3)).getText().toString());
        assertTrue(done(cell(table, 0, 0)));
        assertTrue(done(cell(table, 0, 1)));
        assertFalse(done(cell(table, 0, 2)));

        cell(table, 1, 1).performClick();
        Intent set5 = shadowOf(main).getNextStartedActivity();
        assertEquals(ENKWeekSetActivity.class.getName(), set5.getComponent().getClassName());
        // The intent carries the zero-based index 4 for the cell that shows set 5.
        assertEquals(4, set5.getIntExtra("set", -1));

        main.findViewById(R.id.startNextSetButton).performClick();
        // With sets 0 and 1 done, the next set is index 2, the first one not done.
        assertEquals(2, shadowOf(main).getNextStartedActivity().getIntExtra("set", -1));
    }

    @Test
    public void resetAsksFirstThenClearsTheProgress() {
        // Set 5 is done before opening, so the reset has progress to clear.
        SharedPrefs.setExerciseCompleted(RuntimeEnvironment.getApplication(), 5);
        openSchedule();
        shadowOf(main).clickMenuItem(R.id.action_reset);
        AlertDialog ask = latestDialog();
        assertEquals(main.getString(R.string.alert_reset_message), message(ask));
        // Cancel leaves the stored value for set 5 at 1.
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle(0);
        assertEquals(1, (int) SharedPrefs.getExercisesSet(main).get(5));

        shadowOf(main).clickMenuItem(R.id.action_reset);
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(0);
        // Reset keeps all 24 entries but none of them is 1, and the table is redrawn with the cell
        // for set 5 (week 2, slot 2) unchecked.
        assertEquals(24, SharedPrefs.getExercisesSet(main).size());
        assertFalse(SharedPrefs.getExercisesSet(main).contains(1));
        assertFalse(done(cell(main.findViewById(R.id.table), 1, 2)));
    }

    @Test
    public void allSetsDoneDisablesNextSetAndShowsCompletionUntilAnswered() {
        for (int i = 0; i < 24; i++) SharedPrefs.setExerciseCompleted(RuntimeEnvironment.getApplication(), i);
        openSchedule();
        // With every set done there is no next set, so the button gets no click listener and the
        // completion dialog shows on opening.
        assertFalse(main.findViewById(R.id.startNextSetButton).hasOnClickListeners());
        AlertDialog done = latestDialog();
        assertEquals(main.getString(R.string.schedule_alert_description_all_exercises_done), message(done));
        // Answering the completion dialog records that it was shown and opens a share dialog with
        // three choices.
        done.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(0);
        assertTrue(SharedPrefs.isCompleteDialogDisplayed(main));
        AlertDialog share = latestDialog();
        assertEquals(3, share.getListView().getAdapter().getCount());
        share.dismiss();

        // Leaving and returning rebuilds the schedule; since the answer is stored, the completion
        // dialog is not shown again.
        openFromDrawer(main, R.string.menu_exercises_overview);
        openFromDrawer(main, R.string.menu_exercises_schema);
        assertNotNull(main.findViewById(R.id.table));
        assertNull(latestDialog());
    }

    @Test
    public void weekSetShowsVariationsAndItsFooterMovesBetweenSets() {
        // Set index 4 opens on page 4 of the 24-page pager, titled as week 2, set 5.
        Intent open = new Intent(RuntimeEnvironment.getApplication(), ENKWeekSetActivity.class).putExtra("set", 4);
        ENKWeekSetActivity weekSet = start(ENKWeekSetActivity.class, open);
        ViewPager pager = weekSet.findViewById(R.id.pager);
        assertEquals(24, pager.getAdapter().getCount());
        assertEquals("Week 2 - Set 5", title(weekSet));
        // On phones the side list of sets is absent.
        assertNull(weekSet.findViewById(R.id.list));
        ListView exercisesList = currentPage(pager).findViewById(android.R.id.list);
        // The first row's subtitle joins the duration and this set's variation.
        assertEquals("01:00 | Met de ogen open",
                ((TextView) exercisesList.getChildAt(0).findViewById(R.id.itemSubtitle)).getText().toString());

        // setNext scrolls the pager, and frames runs that scroll over a second of frames before
        // the page index is read.
        currentPage(pager).findViewById(R.id.setNext).performClick();
        frames(weekSet, 1000);
        assertEquals(5, pager.getCurrentItem());
        assertEquals("Week 2 - Set 6", title(weekSet));
        currentPage(pager).findViewById(R.id.setPrevious).performClick();
        frames(weekSet, 1000);
        // Two steps back from page 5 reach page 3.
        currentPage(pager).findViewById(R.id.setPrevious).performClick();
        frames(weekSet, 1000);
        assertEquals(3, pager.getCurrentItem());
        // A set in saved state keeps its index and variations.
        Parcel parcel = Parcel.obtain();
        weekSet.getCurrentExerciseSet().writeToParcel(parcel, 0);
        // Rewinds the parcel so that createFromParcel reads from the start.
        parcel.setDataPosition(0);
        ENKExerciseSet restored = ENKExerciseSet.CREATOR.createFromParcel(parcel);
        assertEquals(3, restored.getIndex());
        assertEquals(weekSet.getCurrentExerciseSet().getVariants(), restored.getVariants());

        ListView rows = currentPage(pager).findViewById(android.R.id.list);
        // Tapping an exercise of set 3 opens the details with exercise_set 3, and the first
        // section then shows the variation instead of the start position.
        rows.performItemClick(rows.getChildAt(1), 1, 1);
        Intent details = shadowOf(weekSet).getNextStartedActivity();
        assertEquals(3, details.getIntExtra("exercise_set", -1));
        ENKExerciseDetailsActivity detailsActivity = start(ENKExerciseDetailsActivity.class, details);
        ViewGroup sections = currentPage(detailsActivity.findViewById(R.id.pager)).findViewById(R.id.contentHolder);
        assertEquals(detailsActivity.getString(R.string.exercise_variation_subtitle),
                ((TextView) sections.getChildAt(0).findViewById(R.id.title)).getText().toString());

        // Marking set 3 done stores 1 for it and closes the week set screen.
        currentPage(pager).findViewById(R.id.setCompleted).performClick();
        assertEquals(1, (int) SharedPrefs.getExercisesSet(weekSet).get(3));
        assertTrue(weekSet.isFinishing());
    }

    @Test
    public void footerOfTheFirstAndLastSetAndOfADoneSetIsDisabled() {
        // The last set, 23, is done beforehand, so its completed button is disabled as well as its
        // next button.
        SharedPrefs.setExerciseCompleted(RuntimeEnvironment.getApplication(), 23);
        ENKWeekSetActivity first = start(ENKWeekSetActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ENKWeekSetActivity.class).putExtra("set", 0));
        View page = currentPage(first.findViewById(R.id.pager));
        // A disabled button is recognised by having no click listener.
        assertFalse(page.findViewById(R.id.setPrevious).hasOnClickListeners());
        assertTrue(page.findViewById(R.id.setNext).hasOnClickListeners());
        assertTrue(page.findViewById(R.id.setCompleted).hasOnClickListeners());

        ENKWeekSetActivity last = start(ENKWeekSetActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ENKWeekSetActivity.class).putExtra("set", 23));
        page = currentPage(last.findViewById(R.id.pager));
        assertTrue(page.findViewById(R.id.setPrevious).hasOnClickListeners());
        assertFalse(page.findViewById(R.id.setNext).hasOnClickListeners());
        TextView completed = page.findViewById(R.id.setCompleted);
        assertFalse(completed.hasOnClickListeners());
        // The button of a done set shows the disabled text instead.
        assertEquals(last.getString(R.string.set_done_disabled_btn), completed.getText().toString());
    }

    @Test
    @Config(qualifiers = "sw600dp")
    public void tabletWeekSetListShowsCheckMarksAndFollowsThePager() {
        // Set 0 is done, so row 0 of the side list has its check mark and row 1 has none.
        SharedPrefs.setExerciseCompleted(RuntimeEnvironment.getApplication(), 0);
        ENKWeekSetActivity weekSet = start(ENKWeekSetActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ENKWeekSetActivity.class).putExtra("set", 1));
        ListView list = weekSet.findViewById(R.id.list);
        TextView done = list.getChildAt(0).findViewById(R.id.item);
        TextView open = list.getChildAt(1).findViewById(R.id.item);
        assertEquals("Week 1 - Set 1", done.getText().toString());
        assertNotNull(done.getCompoundDrawables()[2]);
        assertNull(open.getCompoundDrawables()[2]);
        assertEquals(1, ((WeekSetAdapter) list.getAdapter()).selectedItem);

        ViewPager pager = weekSet.findViewById(R.id.pager);
        currentPage(pager).findViewById(R.id.setNext).performClick();
        frames(weekSet, 1000);
        // Moving the pager with setNext moves the list selection to 2.
        assertEquals(2, ((WeekSetAdapter) list.getAdapter()).selectedItem);
        // Tapping row 6 moves the pager there; index 6 is set 7 in week 3.
        list.performItemClick(list.getChildAt(6), 6, 6);
        frames(weekSet, 1000);
        assertEquals(6, pager.getCurrentItem());
        assertEquals("Week 3 - Set 7", title(weekSet));
    }

    @Test
    public void howToUseOpensItsScreenOnPhones() {
        openSchedule();
        // On phones the button starts ENKUseExerciseSchedule rather than showing a dialog.
        main.findViewById(R.id.howToUseButton).performClick();
        Intent help = shadowOf(main).getNextStartedActivity();
        assertEquals(ENKUseExerciseSchedule.class.getName(), help.getComponent().getClassName());
        ENKUseExerciseSchedule screen = start(ENKUseExerciseSchedule.class, help);
        assertEquals(screen.getString(R.string.schema_help_title), title(screen));
        // The help text is searched for anywhere in the screen's content view.
        assertNotNull(findByText(screen.findViewById(android.R.id.content), screen.getString(R.string.schema_help_text)));
    }

    @Test
    @Config(qualifiers = "sw600dp")
    public void howToUseShowsADialogOnTablets() {
        openSchedule();
        // On tablets the same button shows the dialog's message and starts no activity.
        main.findViewById(R.id.howToUseButton).performClick();
        assertEquals(main.getString(R.string.schema_help_text), message(latestDialog()));
        assertNull(shadowOf(main).getNextStartedActivity());
    }
}
