/*
 * Hosts the app's screens in one content frame and switches between them from a side drawer whose
 * items carry numeric ids, which executeDrawerItemClick maps to a fragment and a title. When
 * Device.isTablet is false, a pick is only recorded by selectItem. The fragment swap waits until
 * the drawer closes, where onDrawerClosed compares currentDrawerItem with shownDrawerItem. On
 * tablets, onItemClickInternal swaps at once. The activity is also the listener for the reminder
 * dialog chain: the reminder, time picker and days picker dialogs pass mode, days, hour and minute
 * back here, and each handoff dismisses the current dialog by tag and shows the next. Saving or
 * deleting a reminder writes a device calendar event or local alarms, with their ids kept in
 * SharedPrefs, and the class also handles share callbacks, permission requests and a delayed
 * one-time review prompt.
 */
package com.velvalio;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.util.Pair;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.velvalio.cache.SharedPrefs;
import com.velvalio.fragment.ENKAboutNVFSFragment;
import com.velvalio.fragment.ENKBraceCompareFragment;
import com.velvalio.fragment.ENKBraceInfoFragment;
import com.velvalio.fragment.ENKDaysPickerDialogFragment;
import com.velvalio.fragment.ENKExercisesOverviewFragment;
import com.velvalio.fragment.ENKExercisesSchema;
import com.velvalio.fragment.ENKFindFysiotherapeutFragment;
import com.velvalio.fragment.ENKGeneralInfoFragment;
import com.velvalio.fragment.ENKInfoAboutFragment;
import com.velvalio.fragment.ENKInfoHelpFragment;
import com.velvalio.fragment.ENKProfessionalsManualFragment;
import com.velvalio.fragment.ENKReminderDialogFragment;
import com.velvalio.fragment.ENKReminderTargetAlertDialogFragment;
import com.velvalio.fragment.ENKStartFragment;
import com.velvalio.fragment.ENKTapeInfoFragment;
import com.velvalio.fragment.ENKTapeUsageFragment;
import com.velvalio.fragment.ENKTimePickerDialogFragment;
import com.velvalio.fragment.ENKWhenVisitFysiotherapeutFragment;
import com.velvalio.interfaces.ENKDialogShareCallback;
import com.velvalio.interfaces.ENKReminderMode;
import com.velvalio.interfaces.NavigationDrawerCallback;
import com.velvalio.model.ENKNavigationDrawerItem;
import com.velvalio.ui.ENKActionBar;
import com.velvalio.ui.ENKDrawerMenu;
import com.velvalio.utils.Device;
import com.velvalio.utils.ENKAlarmUtil;
import com.velvalio.utils.ENKCalendarUtil;
import com.velvalio.utils.ENKPermissionUtil;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import java.util.List;

import nl.fenterex.versterkjeenkel.R;

/**
 * Acts as the single callback target for the drawer menu, the share dialog and the four reminder
 * dialog listener interfaces, so all of their results end up in the methods below.
 */
public class ENKMainActivity
	extends AppCompatActivity
	implements NavigationDrawerCallback,
	ENKDialogShareCallback,
	ENKReminderDialogFragment.FragmentListener,
	ENKTimePickerDialogFragment.FragmentListener,
	ENKDaysPickerDialogFragment.FragmentListener,
	ENKReminderTargetAlertDialogFragment.FragmentListener
{
	/**
	 * Both calendar permissions are requested together in onSetReminderWithAgenda, and the agenda
	 * path goes on only when hasPermissions reports both as granted.
	 */
	private static final String[] CALENDAR_PERMISSIONS = new String[] {
		Manifest.permission.READ_CALENDAR,
		Manifest.permission.WRITE_CALENDAR
	};

	/**
	 * Delay before showing a prompt to write a review.
	 */
	private static final int DELAY_REVIEW_PROMPT = 30_000;

	/**
	 * mDrawerMenu is the drawer panel that the open and close calls act on, and it also anchors
	 * the Snackbars. mDrawerMenuContent is the container that the drawer menu is built into.
	 */
	private LinearLayout mDrawerMenu, mDrawerMenuContent;
	private DrawerLayout mDrawerLayout;
	/**
	 * mDrawerTitle is shown while the drawer is open. mTitle holds the current screen's title:
	 * onDrawerClosed puts it back on the bar, and it is saved across recreation under "title".
	 */
	private CharSequence mDrawerTitle, mTitle;
	private ENKDrawerMenu dm;
	private ActionBarDrawerToggle mDrawerToggle;
	/**
	 * Static, so the last picked drawer id outlives this instance and is shared by every instance
	 * in the process. The default 2 is the programme overview screen in executeDrawerItemClick.
	 */
	private static int currentDrawerItem = 2;
	/**
	 * Set in onCreate and appended to every share text.
	 */
	public static String appStoreUrl;
	/**
	 * Lets onBackPressed find the fragment placed by drawer id 6.
	 */
	private final String TAG_BRACE_COMPARE_FRAGMENT = "brace_compare_fragment";
	/**
	 * Read by onPrepareOptionsMenu to show or hide the info action. It is true while the drawer is
	 * open, and it stays true when the layout has no DrawerLayout.
	 */
	private boolean showInfoAction = false;
	/**
	 * The share and reset flags follow the drawer pick: share for id 16, reset for id 4. They are
	 * recomputed when the drawer closes or, on tablets, on each pick.
	 */
	private boolean showShareAction = false;
	private boolean showResetAction = false;
	/**
	 * Defaults to the static last pick, so a new instance started without a "start_point" extra
	 * reopens the last selected screen.
	 */
	private int startPoint = currentDrawerItem;
	/**
	 * The drawer id whose content is shown, so that closing the drawer without a new pick keeps it.
	 */
	private int shownDrawerItem = -1;

	/**
	 * Title changes for the open and closed drawer states go through this wrapper, which is set up
	 * in onCreate with the support action bar.
	 */
	private ENKActionBar actionBar;

	/* Reminder (calendar event) stuff */
	private ActivityResultLauncher<String[]> requestPermissionsLauncher;
	private ActivityResultContracts.RequestMultiplePermissions requestPermissionsContract;

	/**
	 * Handler for posting delayed work on the UI thread.
	 */
	private final Handler handler = new Handler();

	/**
	 * Runnable for prompting to write a review after some time to the app.
	 */
	private Runnable reviewPromptRunnable;

	/**
	 * registerForActivityResult is only allowed before the activity reaches STARTED, which is why
	 * the calendar launcher is registered here. The drawer is built before the first content is
	 * chosen, so selectItem can mark the start item in it.
	 */
	@SuppressLint("SourceLockedOrientationActivity")
	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Device.setOrientation(this);
		setContentView(R.layout.activity_main);

		FrameLayout contentFrame = findViewById(R.id.content_frame);
		// Empties the frame of any children the layout placed in it, so the frame holds only what
		// the fragment transactions add.
		contentFrame.removeAllViews();

		initPermissionsContract();

		// Built from the package name, so the share callbacks always link to this app's own store
		// page.
		appStoreUrl = "http://play.google.com/store/apps/details?id=" + getApplicationContext().getPackageName();

		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			// Without this key the last selected drawer id stays the start point.
			startPoint = extras.getInt("start_point", startPoint);
		}

		// Both titles start as the menu title. mTitle is replaced further down before it is shown
		// as a screen title.
		mTitle = mDrawerTitle = getString(R.string.action_bar_menu_title);
		mDrawerLayout = findViewById(R.id.drawer_layout);
		mDrawerMenu = findViewById(R.id.menu_drawer);
		mDrawerMenuContent = findViewById(R.id.menu_drawer_content);

		// Builds the items with the ids that executeDrawerItemClick and onDrawerClosed switch on.
		initDrawerMenu();

		actionBar = new ENKActionBar();
		actionBar.init(this, getSupportActionBar(), mTitle);

		// A layout without a DrawerLayout gets no toggle. The else branch then handles the current
		// item right away and keeps the info action visible.
		if (mDrawerLayout != null) {
			getSupportActionBar().setHomeButtonEnabled(true);
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);

			mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout,
				R.string.drawer_open,
				R.string.drawer_close) {

				@Override
				public void onDrawerClosed(View view) {
					// Only one flag is set in the 16 and 4 branches, and the other keeps its
					// value. Because onDrawerOpened has just cleared both, only the matching flag
					// ends up true.
					showInfoAction = false;
					if (currentDrawerItem == 16) {
						showShareAction = true;
					}
					else if (currentDrawerItem == 4) {
						showResetAction = true;
					}
					else {
						showShareAction = false;
						showResetAction = false;
					}
					// Closing the drawer without a new pick keeps the fragment instead of
					// recreating it. For example, with 3 shown, opening and closing the drawer
					// compares 3 with 3 and makes no transaction. Picking 7 sets currentDrawerItem
					// to 7 through selectItem, and the close then swaps in the tape info screen.
					if (currentDrawerItem != shownDrawerItem) {
						executeDrawerItemClick(currentDrawerItem);
					}
					// executeDrawerItemClick sets the bar title only on tablets, so on other
					// devices the new mTitle reaches the bar here.
					actionBar.setTitle(mTitle);
					supportInvalidateOptionsMenu();
					super.onDrawerClosed(view);
				}

				@Override
				public void onDrawerOpened(View view) {
					// While the drawer is open, the bar shows the menu title and only the info
					// action is offered.
					actionBar.setTitle(mDrawerTitle);
					showInfoAction = true;
					showShareAction = false;
					showResetAction = false;
					supportInvalidateOptionsMenu();
					super.onDrawerOpened(view);
				}
			};

			// Without this registration, the toggle's open and close callbacks above would never
			// run.
			mDrawerLayout.addDrawerListener(mDrawerToggle);
		}
		else {
			showInfoAction = true;
			// On tablets, onItemClick also shows the fragment. Otherwise it only records the
			// selection, and with no drawer there is no close callback to show it.
			onItemClick(currentDrawerItem);
			supportInvalidateOptionsMenu();
		}

		// This title holds for all start points except help (17). Phones set the start point's
		// title below, and a recreated activity keeps the title of its restored screen.
		mTitle = getString(R.string.menu_programma_overview);
		if (startPoint == 17) {
			mTitle = getString(R.string.info_help_title);
		}
		if (savedInstanceState != null) {
			mTitle = savedInstanceState.getCharSequence("title", mTitle);
		}
		actionBar.setTitle(mTitle);

		// After recreation the FragmentManager restores the previous content fragment by itself,
		// so a new one is added only on a fresh start.
		if (savedInstanceState == null) {
			// Tablets always open on the start fragment and ignore startPoint here, and
			// shownDrawerItem stays -1.
			if (Device.isTablet) {
				FragmentManager fragmentManager = getSupportFragmentManager();
				FragmentTransaction ft = fragmentManager.beginTransaction();
				ENKStartFragment fragment = new ENKStartFragment();
				ft.replace(R.id.content_frame, fragment);
				ft.commit();
			}
			else {
				// onItemClick marks the selection. executeDrawerItemClick then shows the fragment
				// and sets shownDrawerItem, so a later drawer close with the same pick makes no
				// second transaction. On non-tablets it sets mTitle but not the bar, which is why
				// the title is set again after it.
				onItemClick(startPoint);
				executeDrawerItemClick(startPoint);
				actionBar.setTitle(mTitle);
			}
		}

		// The request is made on every create for as long as canPostNotifications reports false.
		if (!ENKPermissionUtil.canPostNotifications(this)) {
			requestNotificationPermission();
		}
	}

	private void requestNotificationPermission() {
		requestNotificationPermission.launch(Manifest.permission.POST_NOTIFICATIONS);
	}

	/**
	 * As a field initializer, this registration runs during construction, before onCreate, and so
	 * before STARTED. The result callback does nothing. onSetReminderWithoutAgenda checks the
	 * permission again on its next call.
	 */
	final ActivityResultLauncher<String> requestNotificationPermission = registerForActivityResult(
		new ActivityResultContracts.RequestPermission(),
		isGranted -> { }
	);

	@Override
	protected void onResume() {
		super.onResume();
		// The calendar is only touched when READ_CALENDAR is held, so a denied permission just
		// skips the cleanup.
		if (ENKPermissionUtil.hasPermission(this, Manifest.permission.READ_CALENDAR)) {
			// Clean up outdated calendar event
			ENKCalendarUtil.cleanCalendarEventIfRequired(this);
		}

		// Prompt to write a review about the app
		scheduleReviewPromptIfApplicable();
	}

	/**
	 * Cancels the pending prompt so it cannot appear after the activity leaves the foreground.
	 * onResume schedules a fresh 30 second wait, so the delay restarts on each return.
	 */
	@Override
	protected void onPause() {
		cancelScheduledReviewPrompt();
		super.onPause();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Only the info action's visibility depends on state here. The flag changes take effect
		// because their callers invoke supportInvalidateOptionsMenu.
		menu.findItem(R.id.action_info).setVisible(showInfoAction);
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem menuItem) {
		switch (menuItem.getItemId()) {
			// The event is consumed even when there is no drawer to toggle.
			case android.R.id.home:	{
				// The action bar home/up action should open or close the drawer.
				if (mDrawerLayout != null) {
					if (mDrawerLayout.isDrawerOpen(mDrawerMenu)) {
						mDrawerLayout.closeDrawer(mDrawerMenu);
					}
					else {
						mDrawerLayout.openDrawer(mDrawerMenu);
					}
				}
				return true;
			}
			case R.id.action_info: {
				// The info action shows a cancelable dialog with the general info text, and its OK
				// button only dismisses it.
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setCancelable(true);
				builder.setPositiveButton(
					"OK",
					new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int id)
						{
							dialog.dismiss();
						}
					}
				);
				builder.setTitle(R.string.menu_header_info);
				builder.setMessage(R.string.general_info_body);
				builder.show();
				return true;
			}
			default: {
				return super.onOptionsItemSelected(menuItem);
			}
		}
	}

	/**
	 * The pick is recorded only once the drawer menu exists. When a drawer exists, it is then
	 * closed, and its close callback performs the fragment swap on non-tablets.
	 */
	private void selectItem(int position) {
		if (dm != null) {
			dm.setSelection(position);
			currentDrawerItem = position;
		}

		if (mDrawerLayout != null) {
			mDrawerLayout.closeDrawer(mDrawerMenu);
		}
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);

		// Without a DrawerLayout no toggle was created, so every use of mDrawerToggle is guarded
		// by the same null check.
		if (mDrawerLayout != null) {
			// Brings the toggle's indicator in line with the drawer's restored open or closed
			// state.
			mDrawerToggle.syncState();
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Read back in onCreate, so a recreated activity shows the same screen title.
		outState.putCharSequence("title", mTitle);
	}

	@Override
	public void onConfigurationChanged(Configuration config) {
		super.onConfigurationChanged(config);

		if (mDrawerLayout != null) {
			mDrawerToggle.onConfigurationChanged(config);
		}
	}

	/**
	 * Also updates mTitle, so a later drawer close puts this title back. It writes straight to the
	 * support action bar rather than through the wrapper.
	 */
	@Override
	public void setTitle(CharSequence title) {
		mTitle = title;
		getSupportActionBar().setTitle(mTitle);
	}

	/**
	 * The order of the addSection and addItem calls sets the display order, and the ids need not
	 * follow it. For example, 21 sits between 5 and 6, and 8 comes before 7. Each id must match a
	 * case in executeDrawerItemClick for its pick to change the screen.
	 */
	public void initDrawerMenu() {
		dm = new ENKDrawerMenu(mDrawerMenuContent, this);

		// feedback
		dm.addSection(getString(R.string.menu_header_feedback), R.drawable.ic_feedback);
		LayoutInflater inflater = getLayoutInflater();
		View feedbackLayout = inflater.inflate(R.layout.drawer_feedback_item_layout, mDrawerMenuContent, false);
		View feedbackButton = feedbackLayout.findViewById(R.id.feedback_button);
		// Checks for a handler before starting the view intent, because startActivity throws
		// ActivityNotFoundException when nothing can open it. With no handler, the user sees a
		// toast and the failure is recorded in Crashlytics.
		feedbackButton.setOnClickListener(view -> {
			Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.feedback_url)));

			// Attempt to start an activity that can handle the Intent
			if (i.resolveActivity(getPackageManager()) != null) {
				startActivity(i);
			}
			else {
				Toast.makeText(ENKMainActivity.this, getString(R.string.no_activity_to_handle_error), Toast.LENGTH_LONG).show();
				FirebaseCrashlytics.getInstance().recordException(new Throwable(getString(R.string.no_activity_to_handle_error)));
			}
		});
		// This item has no title and uses the inflated feedback layout. Its id 1 has no case in
		// executeDrawerItemClick, so selecting it changes no fragment.
		dm.addItem(new ENKNavigationDrawerItem(null, true, 1), feedbackLayout);

		// programma (exercises)
		dm.addSection(getString(R.string.menu_header_programma), R.drawable.ic_programma);
		dm.addItem(new ENKNavigationDrawerItem(getString(R.string.menu_programma_overview), true, 2));

		// exercises
		dm.addSection(getString(R.string.menu_header_exercises), R.drawable.ic_oefeningen);
		dm.addItem(new ENKNavigationDrawerItem(getString(R.string.menu_exercises_overview), true, 3));
		dm.addItem(new ENKNavigationDrawerItem(getString(R.string.menu_exercises_schema), false, 4));

		// brace
		dm.addSection(getString(R.string.menu_header_brace), R.drawable.ic_brace);
		dm.addItem(new ENKNavigationDrawerItem(getString(R.string.menu_brace_info), true, 5));
		dm.addItem(new ENKNavigationDrawerItem(getString(R.string.menu_brace_purchase_and_usage_tips), true, 21));
		dm.addItem(new ENKNavigationDrawerItem(getString(R.string.menu_brace_comparison), false, 6));

		// tape
		dm.addSection(getString(R.string.menu_header_tape), R.drawable.ic_tape);
		dm.addItem(new ENKNavigationDrawerItem(getString(R.string.menu_tape_usage), false, 8));
		dm.addItem(new ENKNavigationDrawerItem(getString(R.string.menu_tape_info), true, 7));


		// visiting a physiotherapist
		dm.addSection(getString(R.string.menu_header_fysiotherapeut), R.drawable.ic_fysiotherapeut);
		dm.addItem(new ENKNavigationDrawerItem(getString(R.string.menu_fysiotherapeut_when_to_go), true, 22));
		dm.addItem(new ENKNavigationDrawerItem(getString(R.string.menu_fysiotherapeut_where_to_find), false, 23));

		// professionals (experts)
		dm.addSection(getString(R.string.menu_header_professionals), R.drawable.ic_professionals);
		dm.addItem(new ENKNavigationDrawerItem(getString(R.string.menu_professionals_manual), true, 9));

		// info
		dm.addSection(getString(R.string.menu_header_info), R.drawable.ic_information);
		dm.addItem(new ENKNavigationDrawerItem(getString(R.string.info_general_info_title), true, 16));
		dm.addItem(new ENKNavigationDrawerItem(getString(R.string.info_help_title), true, 17));
		dm.addItem(new ENKNavigationDrawerItem(getString(R.string.info_about_title), true, 18));
		dm.addItem(new ENKNavigationDrawerItem(getString(R.string.info_about_slh_title), true, 19));
		dm.addItem(new ENKNavigationDrawerItem(getString(R.string.info_about_nvfs_title), true, 24));
		dm.addItem(new ENKNavigationDrawerItem(getString(R.string.info_disclaimer_title), true, 20));
	}

	@Override
	public void onItemClick(int position) {
		onItemClickInternal(position);
	}

	/**
	 * Tablets update the action flags, record the pick and swap the fragment right away. Other
	 * devices only record the pick and close the drawer. For example, on a tablet picking 16 sets
	 * share on and reset off, refreshes the menu, and shows the general info screen with its
	 * title.
	 */
	private void onItemClickInternal(int position) {
		if (Device.isTablet) {
			// update action bar options on tablets
			showShareAction = position == 16;
			showResetAction = position == 4;
			supportInvalidateOptionsMenu();
		}

		selectItem(position);

		if (Device.isTablet) {
			executeDrawerItemClick(position);
		}
	}

	/**
	 * Each case replaces the content frame and sets mTitle. The bar title is set here only on
	 * tablets, because on other devices onDrawerClosed or onCreate sets it.
	 * commitAllowingStateLoss lets the swap proceed even after state was saved, where commit would
	 * throw IllegalStateException, but such a swap may be missing after restore.
	 */
	private void executeDrawerItemClick(int position) {
		// Set before the switch, so an id with no case, such as 1, still counts as shown, and the
		// next drawer close does not retry it.
		shownDrawerItem = position;
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction ft;
		switch (position) {
			// programma (exercises)
			case 2:
				ft = getSupportFragmentManager().beginTransaction();
				ENKStartFragment exOverviewFragment = new ENKStartFragment();
				ft.replace(R.id.content_frame, exOverviewFragment);
				ft.commitAllowingStateLoss();

				mTitle = getString(R.string.menu_programma_overview);
				if (Device.isTablet) {
					actionBar.setTitle(mTitle);
				}
				break;

			// exercises
			case 3:
				ft = getSupportFragmentManager().beginTransaction();
				ENKExercisesOverviewFragment exercisesOverviewFragment = new ENKExercisesOverviewFragment();
				ft.replace(R.id.content_frame, exercisesOverviewFragment);
				ft.commitAllowingStateLoss();

				mTitle = getString(R.string.menu_exercises_overview);
				if (Device.isTablet) {
					actionBar.setTitle(mTitle);
				}
				break;

			case 4:
				ft = getSupportFragmentManager().beginTransaction();
				ENKExercisesSchema exercisesSchema = new ENKExercisesSchema();
				ft.replace(R.id.content_frame, exercisesSchema);
				ft.commitAllowingStateLoss();

				mTitle = getString(R.string.menu_exercises_schema);
				if (Device.isTablet) {
					actionBar.setTitle(mTitle);
				}
				break;

			// brace
			case 5:
				ft = getSupportFragmentManager().beginTransaction();
				// The same fragment class serves ids 5 and 21, with the drawer id passed to
				// newInstance.
				ENKBraceInfoFragment braceInfoFragment = ENKBraceInfoFragment.newInstance(5);
				ft.replace(R.id.content_frame, braceInfoFragment);
				ft.commitAllowingStateLoss();

				mTitle = getString(R.string.menu_brace_info);
				if (Device.isTablet) {
					actionBar.setTitle(mTitle);
				}
				break;

			case 6:
				ft = getSupportFragmentManager().beginTransaction();
				ENKBraceCompareFragment braceCompareFragment = new ENKBraceCompareFragment();
				// Tagged so onBackPressed can look this fragment up.
				ft.replace(R.id.content_frame, braceCompareFragment, TAG_BRACE_COMPARE_FRAGMENT);
				ft.commitAllowingStateLoss();

				mTitle = getString(R.string.brace_compare_title);
				if (Device.isTablet) {
					actionBar.setTitle(mTitle);
				}
				break;

			// tape
			case 7:
				ft = getSupportFragmentManager().beginTransaction();
				ENKTapeInfoFragment tapeInfoFragment = new ENKTapeInfoFragment();
				ft.replace(R.id.content_frame, tapeInfoFragment);
				ft.commitAllowingStateLoss();

				mTitle = getString(R.string.menu_tape_info);
				if (Device.isTablet) {
					actionBar.setTitle(mTitle);
				}
				break;

			case 8:
				ft = getSupportFragmentManager().beginTransaction();
				ENKTapeUsageFragment tapeUsageFragment = new ENKTapeUsageFragment();
				ft.replace(R.id.content_frame, tapeUsageFragment);
				ft.commitAllowingStateLoss();

				mTitle = getString(R.string.menu_tape_usage);
				if (Device.isTablet) {
					actionBar.setTitle(mTitle);
				}
				break;

			case 9:
				ft = getSupportFragmentManager().beginTransaction();
				ENKProfessionalsManualFragment professionalsManualFragment = new ENKProfessionalsManualFragment();
				ft.replace(R.id.content_frame, professionalsManualFragment);
				ft.commitAllowingStateLoss();

				mTitle = getString(R.string.professionals_manual_title);
				if (Device.isTablet) {
					actionBar.setTitle(mTitle);
				}
				break;

			case 16:
				ft = getSupportFragmentManager().beginTransaction();
				ENKGeneralInfoFragment infoMainFragment = new ENKGeneralInfoFragment();
				ft.replace(R.id.content_frame, infoMainFragment);
				ft.commitAllowingStateLoss();

				mTitle = getString(R.string.info_general_info_title);
				if (Device.isTablet) {
					actionBar.setTitle(mTitle);
				}
				break;

			case 17:
				ft = getSupportFragmentManager().beginTransaction();
				ENKInfoHelpFragment infoHelpFragment = new ENKInfoHelpFragment();
				ft.replace(R.id.content_frame, infoHelpFragment);
				ft.commitAllowingStateLoss();

				mTitle = getString(R.string.info_help_title);
				if (Device.isTablet) {
					actionBar.setTitle(mTitle);
				}
				break;

			case 18:
				ft = fragmentManager.beginTransaction();
				// The same fragment class serves ids 18, 19 and 20, each created with its own
				// drawer id.
				ENKInfoAboutFragment infoAboutFragment = ENKInfoAboutFragment.newInstance(18);
				ft.replace(R.id.content_frame, infoAboutFragment);
				ft.commitAllowingStateLoss();

				mTitle = getString(R.string.info_about_title);
				if (Device.isTablet) {
					actionBar.setTitle(mTitle);
				}
				break;

			case 19:
				ft = fragmentManager.beginTransaction();
				ENKInfoAboutFragment infoAboutSlhFragment = ENKInfoAboutFragment.newInstance(19);
				ft.replace(R.id.content_frame, infoAboutSlhFragment);
				ft.commitAllowingStateLoss();

				mTitle = getString(R.string.info_about_slh_title);
				if (Device.isTablet) {
					actionBar.setTitle(mTitle);
				}
				break;

			case 20:
				ft = fragmentManager.beginTransaction();
				ENKInfoAboutFragment infoDisclaimerFragment = ENKInfoAboutFragment.newInstance(20);
				ft.replace(R.id.content_frame, infoDisclaimerFragment);
				ft.commitAllowingStateLoss();

				mTitle = getString(R.string.info_disclaimer_title);
				if (Device.isTablet) {
					actionBar.setTitle(mTitle);
				}
				break;

			case 21:
				ft = fragmentManager.beginTransaction();
				ENKBraceInfoFragment braceInfoPurchaseAndUsageTipsFragment = ENKBraceInfoFragment.newInstance(21);
				ft.replace(R.id.content_frame, braceInfoPurchaseAndUsageTipsFragment);
				ft.commitAllowingStateLoss();

				mTitle = getString(R.string.brace_purchase_and_usage_title);
				if (Device.isTablet) {
					actionBar.setTitle(mTitle);
				}
				break;

			case 22:
				ft = fragmentManager.beginTransaction();
				ft.replace(R.id.content_frame, new ENKWhenVisitFysiotherapeutFragment());
				ft.commitAllowingStateLoss();

				mTitle = getString(R.string.map_location_types_title);
				if (Device.isTablet) {
					actionBar.setTitle(mTitle);
				}
				break;

			case 23:
				ft = fragmentManager.beginTransaction();
				ft.replace(R.id.content_frame, new ENKFindFysiotherapeutFragment());
				ft.commitAllowingStateLoss();

				mTitle = getString(R.string.map_location_types_title);
				if (Device.isTablet) {
					actionBar.setTitle(mTitle);
				}
				break;

			case 24:
				ft = getSupportFragmentManager().beginTransaction();
				ENKAboutNVFSFragment infoAboutNVFSFragment = new ENKAboutNVFSFragment();
				ft.replace(R.id.content_frame, infoAboutNVFSFragment);
				ft.commitAllowingStateLoss();

				mTitle = getString(R.string.info_about_nvfs_title);
				if (Device.isTablet) {
					actionBar.setTitle(mTitle);
				}
				break;

			default:
				break;
		}
	}

	/**
	 * Lists the activities that accept a plain text send and targets the first one whose package
	 * name starts with the given prefix. If none matches, the same text and store link are placed
	 * in the query of a web address and opened with a view intent, joined by "%20".
	 */
	@Override
	public void onTwitterShare() {
		Intent tweetIntent = new Intent(Intent.ACTION_SEND);
		tweetIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.share_description_download) + " " + appStoreUrl);
		tweetIntent.setType("text/plain");
		boolean resolved = false;
		PackageManager packageManager = getPackageManager();
		@SuppressLint("QueryPermissionsNeeded")
		List<ResolveInfo> resolveInfos = packageManager.queryIntentActivities(tweetIntent, PackageManager.MATCH_DEFAULT_ONLY);
		for (ResolveInfo resolveInfo : resolveInfos) {
			// startsWith lets any package with this prefix match, and the break makes the first
			// match in the returned list win.
			if(resolveInfo.activityInfo.packageName.startsWith("com.twitter.android")) {
				tweetIntent.setClassName(resolveInfo.activityInfo.packageName, resolveInfo.activityInfo.name);
				resolved = true;
				break;
			}
		}
		if(resolved) {
			startActivity(tweetIntent);
		}
		else {
			String tweetUrl = "http://www.twitter.com/intent/tweet?text=" + getString(R.string.share_description_download) + "%20" + appStoreUrl;
			Intent i = new Intent(Intent.ACTION_VIEW);
			i.setData(Uri.parse(tweetUrl));
			startActivity(i);
		}
	}

	/**
	 * Only the store link is sent. If no package with the prefix handles the send, a short toast
	 * is shown and nothing is started.
	 */
	@Override
	public void onFacebookShare() {
		String link = appStoreUrl;
		Intent fbIntent = new Intent(Intent.ACTION_SEND);
		fbIntent.putExtra(Intent.EXTRA_TEXT, link);
		fbIntent.setType("text/plain");
		boolean resolved = false;
		PackageManager packageManager = getPackageManager();
		@SuppressLint("QueryPermissionsNeeded")
		List<ResolveInfo> resolveInfos = packageManager.queryIntentActivities(fbIntent, PackageManager.MATCH_DEFAULT_ONLY);
		for (ResolveInfo resolveInfo : resolveInfos) {
			if (resolveInfo.activityInfo.packageName.startsWith("com.facebook.katana")) {
				fbIntent.setClassName(resolveInfo.activityInfo.packageName, resolveInfo.activityInfo.name);
				resolved = true;
				break;
			}
		}
		if (resolved) {
			startActivity(fbIntent);
		}
		else {
			Toast.makeText(getApplicationContext(), getString(R.string.fb_not_installed), Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * The MIME type decides which apps the chooser lists. The text joins the share message and the
	 * store link with a CRLF line break.
	 */
	@Override
	public void onEmailShare() {
		Intent send = new Intent(Intent.ACTION_SEND);
		send.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		send.putExtra(Intent.EXTRA_TEXT, getString(R.string.share_description_download) + "\r\n" + appStoreUrl);
		send.setType("vnd.android.cursor.dir/email");
		startActivity(Intent.createChooser(send, getString(R.string.share_via_email)));
	}


	/**
	 * On the brace comparison screen, back first closes a zoomed image, and only a back press with
	 * nothing zoomed gets default handling. The instanceof test also covers the case where no
	 * fragment carries the tag.
	 */
	@Override
	public void onBackPressed() {
		boolean callSuper = true;
		if (currentDrawerItem == 6) {
			Fragment frag = getSupportFragmentManager().findFragmentByTag(TAG_BRACE_COMPARE_FRAGMENT);
			if (frag instanceof ENKBraceCompareFragment) {
				ENKBraceCompareFragment braceCompareFragment = ((ENKBraceCompareFragment)frag);
				// hide zoomed image
				if (braceCompareFragment.isZoomedImageDisplayed()) {
					braceCompareFragment.hideZoomedImage();
					callSuper = false;
				}
			}
		}
		if (callSuper) {
			super.onBackPressed();
		}
	}

	/* ENKReminderDialogFragment.FragmentListener */

	@Override
	public void onPickReminderTime(int mode, int[] days, int hour, int minute) {
		// The reminder dialog passes over its current mode, days, hour and minute. It is
		// dismissed, and a time picker opens with the same values, which later return them through
		// onReminderTimePicked or onCancelTimePicker.
		FragmentManager fragmentManager = getSupportFragmentManager();

		// remove ENKReminderDialogFragment
		DialogFragment reminderDialogFragment = (DialogFragment)fragmentManager.findFragmentByTag(ENKReminderDialogFragment.TAG);
		// The null and isAdded checks let this handoff run even when the dialog is already gone.
		if (reminderDialogFragment != null && reminderDialogFragment.isAdded()) {
			reminderDialogFragment.dismiss();
		}

		// add ENKTimePickerDialogFragment
		ENKTimePickerDialogFragment dialogFragment = ENKTimePickerDialogFragment.newInstance(mode, days, hour, minute);
		dialogFragment.show(fragmentManager, ENKTimePickerDialogFragment.TAG);
	}

	@Override
	public void onPickReminderDays(int mode, int[] days, int hour, int minute) {
		// Same handoff as onPickReminderTime, but to the days picker, which returns through
		// onDaysOfWeekSelected or onCancelDayOfWeekPicker.
		FragmentManager fragmentManager = getSupportFragmentManager();

		// remove ENKReminderDialogFragment
		DialogFragment reminderDialogFragment = (DialogFragment)fragmentManager.findFragmentByTag(ENKReminderDialogFragment.TAG);
		if (reminderDialogFragment != null && reminderDialogFragment.isAdded()) {
			reminderDialogFragment.dismiss();
		}

		// add ENKDaysPickerDialogFragment
		ENKDaysPickerDialogFragment dialogFragment = ENKDaysPickerDialogFragment.newInstance(mode, days, hour, minute);
		dialogFragment.show(fragmentManager, ENKDaysPickerDialogFragment.TAG);
	}

	/**
	 * Writes the reminder to one of two stores chosen by mode. It then refreshes the schedule
	 * screen's reminder button and confirms with a Snackbar whose message reports which path was
	 * taken.
	 */
	@Override
	public void onSaveReminder(int mode, final int[] daysOfWeek, int hourOfDay, int minuteOfHour) {
		int msgResource;
		// EXTERNAL targets the device calendar; any other mode uses local alarms.
		// onDeleteReminder follows the same split.
		if (mode == ENKReminderMode.EXTERNAL) {
			msgResource = R.string.reminder_set_confirmation_external;

			// add to default device calendar
			long calEventid = SharedPrefs.getCalendarEventId(this);
			// A negative stored event id means no event exists yet, so a new one is created.
			// Otherwise the stored id is passed so that event is updated.
			if (calEventid < 0) {
				// create new event
				ENKCalendarUtil.addEventToCalendar(this, daysOfWeek, hourOfDay, minuteOfHour);
			}
			else {
				// update existing event
				ENKCalendarUtil.addEventToCalendar(this, calEventid, daysOfWeek, hourOfDay, minuteOfHour);
			}
		}
		else if (ENKAlarmUtil.canScheduleExactAlarms(this)) {
			msgResource = R.string.reminder_set_confirmation_internal;

			// A stored day and time selection marks existing alarms. The old alarm data is read
			// before deleteLocalAlarms clears the saved copy, and that same list is still passed
			// to setAlarms afterwards.
			if (SharedPrefs.getLocalReminderDayTimeSelection(this) == null) {
				// create new alarms
				ENKAlarmUtil.setAlarms(this, daysOfWeek, hourOfDay, minuteOfHour);
			}
			else {
				// update existing alarms
				List<Pair<Integer, Long>> dataToRemove = SharedPrefs.getLocalReminderAlarmData(this);
				deleteLocalAlarms(dataToRemove);
				ENKAlarmUtil.setAlarms(this, dataToRemove, daysOfWeek, hourOfDay, minuteOfHour);
			}
		}
		else {
			// In local mode without exact alarm ability nothing is scheduled, and only the failure
			// message is shown.
			msgResource = R.string.reminder_set_failed_internal;
		}

		// Only the schedule screen shows a reminder button, so the refresh is limited to that
		// fragment.
		Fragment frag = getSupportFragmentManager().findFragmentById(R.id.content_frame);
		if (frag instanceof ENKExercisesSchema) {
			((ENKExercisesSchema)frag).updateReminderButton();
		}

		Snackbar.make(mDrawerMenu, msgResource, Snackbar.LENGTH_SHORT).show();
	}

	/**
	 * Cancels the listed alarms, then clears both the alarm data and the day and time selection. A
	 * later onSaveReminder therefore takes the create path.
	 */
	private void deleteLocalAlarms(List<Pair<Integer, Long>> dataToRemove) {
		// remove existing alarms
		ENKAlarmUtil.deleteAlarms(this, dataToRemove);
		// remove saved data
		SharedPrefs.removeLocalReminderAlarmData(this);
		SharedPrefs.removeLocalReminderDayTimeSelection(this);
	}

	/**
	 * Deletes the event, then drops its stored id, so the next external save creates a new event.
	 */
	private void deleteExternalReminders(long calEventid) {
		// remove existing external reminder event
		ENKCalendarUtil.deleteCalendarEvent(this, calEventid);
		// remove saved data
		SharedPrefs.removeCalendarEventId(this);
	}

	/**
	 * Uses the same mode split as onSaveReminder. Then it closes the reminder dialog, refreshes
	 * the schedule screen and confirms the removal.
	 */
	@Override
	public void onDeleteReminder(int mode) {
		if (mode == ENKReminderMode.EXTERNAL) {
			// remove existing external reminder event
			long calEventid = SharedPrefs.getCalendarEventId(this);
			deleteExternalReminders(calEventid);
		}
		else {
			// remove existing alarms
			List<Pair<Integer, Long>> dataToRemove = SharedPrefs.getLocalReminderAlarmData(this);
			deleteLocalAlarms(dataToRemove);
		}

		FragmentManager fragmentManager = getSupportFragmentManager();

		// remove ENKReminderDialogFragment
		DialogFragment reminderDialogFragment = (DialogFragment) fragmentManager.findFragmentByTag(ENKReminderDialogFragment.TAG);
		if (reminderDialogFragment != null && reminderDialogFragment.isAdded()) {
			reminderDialogFragment.dismiss();
		}

		Fragment frag = getSupportFragmentManager().findFragmentById(R.id.content_frame);
		if (frag instanceof ENKExercisesSchema) {
			((ENKExercisesSchema)frag).updateReminderButton();
		}

		Snackbar.make(mDrawerMenu, R.string.reminder_remove_confirmation, Snackbar.LENGTH_SHORT).show();
	}

	/* ENKTimePickerDialogFragment.FragmentListener */

	@Override
	public void onCancelTimePicker(int mode, int[] daysOfWeek, int hourOfDay, int minuteOfHour) {
		// Cancelling the time picker returns to the reminder dialog with whatever values the
		// picker passes. The steps are the same as in onReminderTimePicked.
		FragmentManager fragmentManager = getSupportFragmentManager();

		// remove ENKTimePickerDialogFragment
		DialogFragment dialogFragment = (DialogFragment)fragmentManager.findFragmentByTag(ENKTimePickerDialogFragment.TAG);
		if (dialogFragment != null && dialogFragment.isAdded()) {
			dialogFragment.dismiss();
		}

		// add ENKReminderDialogFragment
		ENKReminderDialogFragment reminderDialogFragment = ENKReminderDialogFragment.newInstance(mode, daysOfWeek, hourOfDay, minuteOfHour);
		reminderDialogFragment.show(fragmentManager, ENKReminderDialogFragment.TAG);
	}

	@Override
	public void onReminderTimePicked(int mode, int[] daysOfWeek, int hourOfDay, int minuteOfHour) {
		// The picked time goes into a fresh reminder dialog, from which onSaveReminder or another
		// picker can be reached.
		FragmentManager fragmentManager = getSupportFragmentManager();

		// remove ENKTimePickerDialogFragment
		DialogFragment dialogFragment = (DialogFragment) fragmentManager.findFragmentByTag(ENKTimePickerDialogFragment.TAG);
		if (dialogFragment != null && dialogFragment.isAdded()) {
			dialogFragment.dismiss();
		}

		// add ENKReminderDialogFragment
		ENKReminderDialogFragment reminderDialogFragment = ENKReminderDialogFragment.newInstance(mode, daysOfWeek, hourOfDay, minuteOfHour);
		reminderDialogFragment.show(fragmentManager, ENKReminderDialogFragment.TAG);
	}

	/* ENKDaysPickerDialogFragment.FragmentListener */

	@Override
	public void onDaysOfWeekSelected(int mode, int[] daysOfWeek, int hourOfDay, int minuteOfHour) {
		// The selected days go into a fresh reminder dialog, in the same way as a picked time.
		FragmentManager fragmentManager = getSupportFragmentManager();

		// remove ENKDaysPickerDialogFragment
		DialogFragment dialogFragment = (DialogFragment)fragmentManager.findFragmentByTag(ENKDaysPickerDialogFragment.TAG);
		if (dialogFragment != null && dialogFragment.isAdded()) {
			dialogFragment.dismiss();
		}

		// add ENKReminderDialogFragment
		ENKReminderDialogFragment reminderDialogFragment = ENKReminderDialogFragment.newInstance(mode, daysOfWeek, hourOfDay, minuteOfHour);
		reminderDialogFragment.show(fragmentManager, ENKReminderDialogFragment.TAG);
	}

	@Override
	public void onCancelDayOfWeekPicker(int mode, int[] daysOfWeek, int hourOfDay, int minuteOfHour) {
		// Cancelling the days picker also returns to the reminder dialog, with the values the
		// picker passes.
		FragmentManager fragmentManager = getSupportFragmentManager();

		// remove ENKDaysPickerDialogFragment
		DialogFragment dialogFragment = (DialogFragment)fragmentManager.findFragmentByTag(ENKDaysPickerDialogFragment.TAG);
		if (dialogFragment != null && dialogFragment.isAdded()) {
			dialogFragment.dismiss();
		}

		// add ENKReminderDialogFragment
		ENKReminderDialogFragment reminderDialogFragment = ENKReminderDialogFragment.newInstance(mode, daysOfWeek, hourOfDay, minuteOfHour);
		reminderDialogFragment.show(fragmentManager, ENKReminderDialogFragment.TAG);
	}

	/* ENKReminderTargetAlertDialogFragment.FragmentListener */

	@Override
	public void onSetReminderWithAgenda() {
		// If either calendar permission is missing, only the request is launched. The launcher
		// callback reacts only to a denial, so after granting, the user must choose this option
		// again.
		if (!ENKPermissionUtil.hasPermissions(this, CALENDAR_PERMISSIONS)) {
			requestPermissionsLauncher.launch(CALENDAR_PERMISSIONS);
		} else {
			// With permission but no calendar on the device, the user gets a toast and the target
			// dialog stays open.
			if (!ENKCalendarUtil.hasCalendar(this)) {
				Toast.makeText(this, R.string.reminder_target_dialog_no_calendars, Toast.LENGTH_LONG).show();
			} else {
				DialogFragment dialogFragment = (DialogFragment) getSupportFragmentManager().findFragmentByTag(ENKReminderTargetAlertDialogFragment.TAG);
				if (dialogFragment != null && dialogFragment.isAdded()) {
					// dismissAllowingStateLoss keeps the dismissal from throwing if state was
					// already saved. The schedule fragment then continues the agenda setup.
					dialogFragment.dismissAllowingStateLoss();
				}

				Fragment frag = getSupportFragmentManager().findFragmentById(R.id.content_frame);
				if (frag instanceof ENKExercisesSchema) {
					((ENKExercisesSchema) frag).onSetReminderWithAgenda();
				}
			}
		}
	}

	@Override
	public void onSetReminderWithoutAgenda() {
		// Checks run in order: exact alarms on Android 12 and newer, then notifications. Each
		// missing permission opens its own request and stops there. For example, with exact alarms
		// allowed but notifications denied, the notification request launches and the dialog stays
		// open.
		if (Device.isGteAndroidS() && !ENKAlarmUtil.canScheduleExactAlarms(this)) {
			showExactAlarmPermissionRationale();
		} else if (!ENKPermissionUtil.canPostNotifications(this)) {
			requestNotificationPermission();
		} else {
			DialogFragment dialogFragment = (DialogFragment) getSupportFragmentManager().findFragmentByTag(ENKReminderTargetAlertDialogFragment.TAG);
			if (dialogFragment != null && dialogFragment.isAdded()) {
				dialogFragment.dismissAllowingStateLoss();
			}

			Fragment frag = getSupportFragmentManager().findFragmentById(R.id.content_frame);
			if (frag instanceof ENKExercisesSchema) {
				((ENKExercisesSchema) frag).onSetReminderWithoutAgenda();
			}
		}
	}

	/**
	 * The callback receives a map from each permission to its grant result. Any false shows the
	 * one-shot denial dialog, and a full grant does nothing more.
	 */
	private void initPermissionsContract() {
		// Create contract object
		requestPermissionsContract = new ActivityResultContracts.RequestMultiplePermissions();

		// Register the permissions callback, handles the user's response to the system permissions dialog.
		final String deniedDialogTitle = getString(R.string.dialog_permission_denied_title);
		final String deniedDialogMessage = getString(R.string.dialog_permission_calendar_denied_message);
		requestPermissionsLauncher = registerForActivityResult(requestPermissionsContract, isGranted -> {
			if (isGranted.containsValue(false)) {
				ENKPermissionUtil.showOneShotDialog(this, deniedDialogTitle, deniedDialogMessage);
			}
		});
	}

	/**
	 * Schedules only when the remote flag is true and no prompt was shown before. Otherwise
	 * nothing is posted, and the runnable field keeps its last value.
	 */
	private void scheduleReviewPromptIfApplicable() {
		boolean promptEnabled = isFeedbackPromptEnabled();
		boolean shownBefore = SharedPrefs.hasPromptedFeedback(this);

		if (promptEnabled && !shownBefore) {
			scheduleReviewPrompt();
		}
	}

	/**
	 * Schedule runnable for prompting to write a review about the app.
	 */
	private void scheduleReviewPrompt() {
		// A new runnable is created on each call, and the field keeps the latest one so onPause
		// can cancel it.
		reviewPromptRunnable = this::showReviewPrompt;
		handler.postDelayed(reviewPromptRunnable, DELAY_REVIEW_PROMPT);
	}

	/**
	 * Cancel the scheduled runnable for prompting to write a review about the app, if not already posted or executed. Otherwise this is a noop.
	 */
	private void cancelScheduledReviewPrompt() {
		// Still null before the first schedule, for example while the prompt is disabled.
		if (reviewPromptRunnable != null) {
			handler.removeCallbacks(reviewPromptRunnable);
		}
	}

	/**
	 * The prompt is marked as shown as soon as it appears, whichever button is pressed or if it is
	 * dismissed. scheduleReviewPromptIfApplicable then never schedules it again.
	 */
	private void showReviewPrompt() {
		final AlertDialog.Builder builder = new AlertDialog.Builder(this);
		final AlertDialog alertDialog = builder.create();

		alertDialog.setTitle(R.string.review_prompt_title);
		alertDialog.setMessage(getString(R.string.review_prompt_message));
		alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.review_prompt_button_negative),
				(dialog, ind) -> dialog.dismiss());
		alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.review_prompt_button_affirmative),
				(dialog, ind) -> openReviewQuestionnaireUrl());

		alertDialog.show();
		SharedPrefs.setHasPromptedFeedback(this, true);
	}

	/**
	 * Opens the questionnaire address from resources with a view intent.
	 */
	private void openReviewQuestionnaireUrl() {
		final Uri questionnaireUrl = Uri.parse(getString(R.string.review_prompt_questionnaire_url));
		final Intent questionnaireIntent = new Intent(Intent.ACTION_VIEW, questionnaireUrl);
		startActivity(questionnaireIntent);
	}

	private boolean isFeedbackPromptEnabled() {
		// Reads the current Remote Config value. A key with no value yields the library's boolean
		// default of false, which leaves the prompt off.
		return FirebaseRemoteConfig.getInstance().getBoolean("isFeedbackPromptEnabled");
	}

	/**
	 * Reached only on Android 12 and newer when exact alarms are not allowed. The positive button
	 * opens the system screen for granting them, and the user then chooses the option again.
	 */
	private void showExactAlarmPermissionRationale() {
		String title = getString(R.string.dialog_permission_exact_alarm_title);
		String message = getString(R.string.dialog_permission_exact_alarm_message);
		String positiveBtn = getString(R.string.dialog_permission_exact_alarm_action_allow);

		new AlertDialog.Builder(this)
			.setTitle(title)
			.setMessage(message)
			.setNegativeButton(android.R.string.cancel, (dialogInterface, i) -> dialogInterface.dismiss())
			.setPositiveButton(positiveBtn, (dialogInterface, i) -> {
				startActivity(new Intent().setAction(Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM));
				dialogInterface.dismiss();
		}).show();
	}

}
