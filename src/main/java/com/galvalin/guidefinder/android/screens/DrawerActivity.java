/*
 * Base activity for screens with a navigation drawer. It sets up the toolbar, progress bar and
 * drawer menu, shows or hides menu items from login state, guide role and the snow-finder flag,
 * and routes each menu click to another screen, a dialog or a browser. Subclasses must call
 * setContentView before initDrawer, because initDrawer uses the menu views and toolbar created
 * there, and startScreenManager must be set first because setupDrawer reads it. drawerToggle
 * exists only after setupDrawer, yet onPostCreate, onConfigurationChanged and
 * onOptionsItemSelected call it, so initDrawer has to run during onCreate.
 */
package com.galvalin.guidefinder.android.screens;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.Toast;

import com.galvalin.guidefinder.android.GFApplication;
import com.galvalin.guidefinder.android.R;
import com.galvalin.guidefinder.android.screens.booking.BookingOverviewActivity;
import com.galvalin.guidefinder.android.screens.calendar.ManageGuideCalendarActivity;
import com.galvalin.guidefinder.android.screens.event.MyEventsActivity;
import com.galvalin.guidefinder.android.screens.guideprofile.GuideProfileActivity;
import com.galvalin.guidefinder.android.screens.imprint.WebViewActivity;
import com.galvalin.guidefinder.android.screens.list.ListActivity;
import com.galvalin.guidefinder.android.screens.map.MapActivity;
import com.galvalin.guidefinder.android.screens.snowfinder.SnowFinderActivity;
import com.galvalin.guidefinder.android.screens.sponsorprofile.SponsorProfileActivity;
import com.galvalin.guidefinder.android.screens.start.StartActivity;
import com.galvalin.guidefinder.android.screens.users.UserProfileActivity;

import unnamed.AppHelper;
import unnamed.DrawerViewHolder;
import unnamed.LoginFragment;
import unnamed.LoginListener;
import unnamed.Logger;
import unnamed.SearchController;
import unnamed.StartScreenManager;
import unnamed.ViewerRole;
import android.support.v7.app.ActionBarDrawerToggle;

public abstract class DrawerActivity extends ActionBarActivity {
	/**
	 * The class literal makes the tag "DrawerActivity" even when a subclass is running.
	 */
	private static final String TAG = DrawerActivity.class.getSimpleName();

	public ActionBar actionBar;
	public DrawerLayout drawerLayout;
	public ActionBarDrawerToggle drawerToggle;
	/**
	 * Not assigned in this class. setupDrawer, updateMenuVisibility and the share item read it, so
	 * it must be set before initDrawer.
	 */
	public StartScreenManager startScreenManager;
	protected ScrollView drawerContent;
	protected Toolbar toolbar;
	protected ProgressBar progressBar;
	/**
	 * Created in setContentView and null before it, so updateLoginMenu in onResume depends on
	 * setContentView having run.
	 */
	protected DrawerViewHolder menuViews;

	@Override
	protected void onPostCreate(final Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// Aligns the drawer indicator with the drawer's current open or closed state after state
		// restore; this needs drawerToggle from setupDrawer.
		drawerToggle.syncState();
	}

	@Override
	public void onResume() {
		super.onResume();

		// Refreshes the login-dependent items each time the screen comes back to the foreground.
		updateLoginMenu();
	}
	
	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
		
		// The holder is built from the freshly inflated layout, so it must come after
		// super.setContentView; every layout passed in is expected to contain the toolbar and
		// progressBar ids.
		menuViews = new DrawerViewHolder(this);
		toolbar = (Toolbar) findViewById(R.id.toolbar);
		// Makes the toolbar the action bar that initDrawer later fetches with getSupportActionBar.
		setSupportActionBar(toolbar);
		progressBar = (ProgressBar)findViewById(R.id.progressBar);
	}

	@Override
	public void onConfigurationChanged(final Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Pass any configuration change to the drawer toggles
		drawerToggle.onConfigurationChanged(newConfig);
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		// The toggle claims home taps to open or close the drawer; only items it does not handle
		// fall through to the default handling.
		boolean result = drawerToggle.onOptionsItemSelected(item);
		return result ?	true : super.onOptionsItemSelected(item);
	}
	
	public void setProgressVisible(boolean visible) {
		// GONE rather than INVISIBLE, so a hidden bar takes no layout space.
		progressBar.setVisibility(visible ? View.VISIBLE : View.GONE);
	}
	
	/**
	 * Subclasses receive this from DrawerToggle.onDrawerStateChanged as the open drawer starts to
	 * move, before it has fully closed.
	 */
	public abstract void onDrawerHidden();
	
	public void initDrawer() {
		// This is the toolbar set in setContentView, so initDrawer must run after it.
		actionBar = getSupportActionBar();
		drawerLayout = (DrawerLayout) findViewById(R.id.drawerLayout);
		drawerContent = (ScrollView)findViewById(R.id.drawerContent);
		
		setupDrawer();
	}
	
	/**
	 * Wires up the drawer menu items and the drawer toggle.
	 */
	protected void setupDrawer() {
		// These three calls show the drawer indicator in the home slot and let taps on it reach
		// onOptionsItemSelected and the toggle.
		actionBar.setDisplayShowHomeEnabled(true);
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setHomeButtonEnabled(true);
		
		// All items share one listener, which tells them apart by view id in menuClickListener.
		menuViews.startItem.setOnClickListener(menuClickListener);
		menuViews.findGuideItem.setOnClickListener(menuClickListener);
		menuViews.powderAlertItem.setOnClickListener(menuClickListener);
		menuViews.loginItem.setOnClickListener(menuClickListener);
		menuViews.logoutItem.setOnClickListener(menuClickListener);
		menuViews.registerAsGuideItem.setOnClickListener(menuClickListener);
		menuViews.myBookingsItem.setOnClickListener(menuClickListener);
		menuViews.findEventsItem.setOnClickListener(menuClickListener);
		menuViews.myEventsItem.setOnClickListener(menuClickListener);
		menuViews.myProfileItem.setOnClickListener(menuClickListener);
		
		menuViews.bookingOverviewItem.setOnClickListener(menuClickListener);
		menuViews.manageCalendarItem.setOnClickListener(menuClickListener);
		
		menuViews.shareItem.setOnClickListener(menuClickListener);
		
		menuViews.imprintItem.setOnClickListener(menuClickListener);
		menuViews.privacyStatementItem.setOnClickListener(menuClickListener);
		menuViews.legalNoticeItem.setOnClickListener(menuClickListener);

        menuViews.findGuideAndToursItem.setOnClickListener(menuClickListener);
		
		// Hide powder alert if snow finder not active
		menuViews.powderAlertItem.setVisibility(startScreenManager.isSnowFinderActive() ? View.VISIBLE : View.GONE);
		
		// Neither update method below changes the share item, so it stays hidden unless a subclass
		// shows it.
		menuViews.shareItem.setVisibility(View.GONE);
		
		// The toggle is registered as the drawer listener, which is what drives its open and close
		// callbacks and onDrawerHidden.
		drawerToggle = new DrawerToggle(this, drawerLayout, R.string.action_drawer_open, R.string.action_drawer_close);
		drawerToggle.setDrawerIndicatorEnabled(true);
		drawerLayout.setDrawerListener(drawerToggle);
		
		// Applies the current login and snow-finder state right away instead of waiting for
		// onResume.
		updateLoginMenu();
		updateMenuVisibility();
	}

    /**
     * Swaps items on the snow-finder flag. When it is active, powder alert and
     * find-guide-and-tours show while find-guide and find-events hide; when it is inactive, the
     * reverse holds.
     */
    public void updateMenuVisibility() {
        menuViews.powderAlertItem.setVisibility(startScreenManager.isSnowFinderActive() ? View.VISIBLE : View.GONE);
        menuViews.findGuideAndToursItem.setVisibility(startScreenManager.isSnowFinderActive() ? View.VISIBLE : View.GONE);
        menuViews.findGuideItem.setVisibility(startScreenManager.isSnowFinderActive() ? View.GONE : View.VISIBLE);
        menuViews.findEventsItem.setVisibility(!startScreenManager.isSnowFinderActive() ? View.VISIBLE : View.GONE);
    }

	/**
	 * There are three outcomes. Logged out shows only login. Logged in as a non-guide shows
	 * logout, bookings, profile and register-as-guide. Logged in as a guide shows the same but
	 * with the guide section in place of register-as-guide. When logged out, registerAsGuideItem
	 * keeps whatever visibility it had.
	 */
	public void updateLoginMenu() {
		GFApplication application = (GFApplication)getApplication();

		if (application.isLoggedIn()) {
			menuViews.loginItem.setVisibility(View.GONE);
			menuViews.logoutItem.setVisibility(View.VISIBLE);
			menuViews.myBookingsItem.setVisibility(View.VISIBLE);
			menuViews.myProfileItem.setVisibility(View.VISIBLE);

			if (application.isGuide()) {
				menuViews.registerAsGuideItem.setVisibility(View.GONE);
				menuViews.guideSection.setVisibility(View.VISIBLE);
			} else {
				menuViews.registerAsGuideItem.setVisibility(View.VISIBLE);
				menuViews.guideSection.setVisibility(View.GONE);
			}
		} else {
			menuViews.loginItem.setVisibility(View.VISIBLE);
			menuViews.logoutItem.setVisibility(View.GONE);
			menuViews.myBookingsItem.setVisibility(View.GONE);
			menuViews.myProfileItem.setVisibility(View.GONE);
			menuViews.guideSection.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Drawer toggle that tracks the open state and reports when the drawer gets hidden.
	 */
	class DrawerToggle extends ActionBarDrawerToggle {
		/**
		 * True only between onDrawerOpened and onDrawerClosed, so settling while it is set means
		 * the drawer is leaving its open state.
		 */
		private boolean drawerOpen = false;

		public DrawerToggle(Activity activity, DrawerLayout drawerLayout, int openResId, int closeResId) {
			super(activity, drawerLayout, openResId, closeResId);
		}

		/**
		 * Called when a drawer has settled in a completely closed state.
		 */
		@Override
		public void onDrawerClosed(View view) {
			super.onDrawerClosed(view);
			drawerOpen = false;
		}

		/**
		 * Called when a drawer has settled in a completely open state.
		 */
		@Override
		public void onDrawerOpened(View drawerView) {
			super.onDrawerOpened(drawerView);
			drawerOpen = true;
		}
		
		/**
		 * Called when the drawer state changes
		 */
		@Override
		public void onDrawerStateChanged(int newState) {
			super.onDrawerStateChanged(newState);
			
			// Notify subclasses when the open drawer is settling, i.e. closing
			if (newState == DrawerLayout.STATE_SETTLING && drawerOpen) {
				onDrawerHidden();
			}
		}
	}
	
	/**
	 * Dispatches on the clicked view's id. Items that need an account show LoginFragment when
	 * logged out, except My Profile, which does nothing, and Manage Calendar, which opens without
	 * a check.
	 */
	private View.OnClickListener menuClickListener = new View.OnClickListener() {
        @Override
		public void onClick(View view) {
			// Closes first so the drawer is not left open behind the started screen or dialog.
			drawerLayout.closeDrawers();
			
			switch (view.getId()) {
			case R.id.itemStart:
                // Does nothing when already on the start screen; otherwise CLEAR_TOP returns to an
                // existing StartActivity in the task and finishes the activities above it.
                if (!(DrawerActivity.this instanceof StartActivity)) {
                    Intent i = new Intent(DrawerActivity.this, StartActivity.class);
                    i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(i);
                }
				break;

            case R.id.itemFindGuideAndTours:
                // This i is scoped to the whole switch block, so the imprint, privacy and legal
                // cases assign and reuse the same variable.
                Intent i = new Intent(DrawerActivity.this, MapActivity.class);
                // Mode 3 goes straight to a new MapActivity rather than through openSearch, so an
                // open map screen is not reused.
                i.putExtra("SEARCH_MODE", 3 );
                startActivity(i);
                break;

			case R.id.itemFindGuide:
                // openSearch reuses the current map or list screen when it can.
                openSearch(0);
				break;

			case R.id.itemFindEvents:
                openSearch(1);
				break;

            case R.id.itemPowderAlert:
                // Like the start item, this avoids stacking a second SnowFinderActivity on top of
                // itself.
                if (!(DrawerActivity.this instanceof SnowFinderActivity)) {
                    Intent startActivity = new Intent(DrawerActivity.this, SnowFinderActivity.class);
                    startActivity(startActivity);
                }
                break;

			case R.id.itemMyEvents:
			{
				GFApplication application = (GFApplication)getApplication();
				if (application.isLoggedIn()) {
					Intent startActivity = new Intent(DrawerActivity.this, MyEventsActivity.class);
					startActivity(startActivity);
				} else {
					// Unlike itemLogin, no LoginListener is set here, so finishing this login does
					// not call updateLoginMenu.
					LoginFragment.newInstance().show(getSupportFragmentManager(), LoginFragment.TAG);
				}
			}
			break;

			case R.id.itemMyBookings:
				if (((GFApplication)getApplication()).isLoggedIn()) {
					Intent startActivity = new Intent(DrawerActivity.this, BookingOverviewActivity.class);
					// The same activity serves both views: ViewerRole.User here, and
					// ViewerRole.Guide for itemBookingOverview.
					startActivity.putExtra("extra_view_mode", ViewerRole.User);
					startActivity(startActivity);
				} else {
					LoginFragment.newInstance().show(getSupportFragmentManager(), LoginFragment.TAG);
				}
				break;

			case R.id.itemMyProfile:
			{
				GFApplication application = (GFApplication)getApplication();

				if (application.isLoggedIn()) {
					Intent intent;
					// The brand check comes before the guide check, so an account that is both
					// opens the sponsor profile. Guides pass their real uuid, while the other two
					// pass "me".
					if (application.isBrand()) {
						intent = new Intent(DrawerActivity.this, SponsorProfileActivity.class);
						intent.putExtra("extra.sponsor.id", "me");
						startActivity(intent);
					} else if (application.isGuide()) {
						intent = new Intent(DrawerActivity.this, GuideProfileActivity.class);
						intent.putExtra("extra_guide_id", application.getUuid());
						startActivity(intent);
					} else {
						intent = new Intent(DrawerActivity.this, UserProfileActivity.class);
						intent.putExtra("extra_user_id", "me");
						startActivity(intent);
					}
					// The slide transition follows whichever of the three profiles was started;
					// when logged out nothing happens.
					overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
				}
			}
			break;

			case R.id.itemShare:
			{
				// Both strings come from the start-info loader, so its data and share data must be
				// non-null here; the image string is parsed into the Uri sent as EXTRA_STREAM.
				String text = startScreenManager.getStartInfoLoader().getData().getShareData().getText();
				String image = startScreenManager.getStartInfoLoader().getData().getShareData().getImage();

				Logger.log(TAG, String.format("sharing text[%s] and image[%s]", text, image));

                Uri stream = Uri.parse(image);
                Intent intent = new Intent(Intent.ACTION_SEND);
                // The wildcard type is used because the payload carries both text and a stream.
                intent.setType("*/*");
                intent.putExtra(Intent.EXTRA_TEXT, text);
                intent.putExtra(Intent.EXTRA_STREAM, stream);
                startActivity(intent);
			}
			break;

			case R.id.itemRegisterAsGuide:
			{
				// Opens the registration page in an external browser, not inside the app.
				String url = getString(R.string.fmo_web_register_guide_url);
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(browserIntent);
			}
			break;
			
			case R.id.itemBookingOverview:
				if (((GFApplication)getApplication()).isLoggedIn()) {
                    // Records the analytics event before the screen is started.
                    AppHelper.getInstance(DrawerActivity.this).submitEvent("Burger Menu", "Click", "Manage Bookings");
					Intent startActivity = new Intent(DrawerActivity.this, BookingOverviewActivity.class);
					startActivity.putExtra("extra_view_mode", ViewerRole.Guide);
					startActivity(startActivity);
				} else {
					LoginFragment.newInstance().show(getSupportFragmentManager(), LoginFragment.TAG);
				}
				break;
			
			case R.id.itemManageCalendar:
                AppHelper.getInstance(DrawerActivity.this).submitEvent("Burger Menu", "Click", "Manage Calendar");
				Intent startActivity = new Intent(DrawerActivity.this, ManageGuideCalendarActivity.class);
				startActivity(startActivity);
				break;
				
			case R.id.itemLogin:
				LoginFragment fragment = LoginFragment.newInstance();
				// Once the dialog reports a finished login, the menu is refreshed at once.
				fragment.setLoginListener(new LoginListener() {
					@Override
					public void onLoginFinished() {
						updateLoginMenu();
					}
				});
				fragment.show(getSupportFragmentManager(), LoginFragment.TAG);
				break;
				
			case R.id.itemLogout:
				((GFApplication)getApplication()).logout(DrawerActivity.this);
				// Refreshes the menu right after logout so login-only items disappear; the toast
				// then confirms it.
				updateLoginMenu();
				Toast.makeText(DrawerActivity.this, getString(R.string.logout_message), Toast.LENGTH_SHORT).show();
				break;

            case R.id.itemImprint:
                AppHelper.getInstance(DrawerActivity.this).submitEvent("Burger Menu", "Click", "Imprint");
                i = new Intent(DrawerActivity.this, WebViewActivity.class);
                i.putExtra("extra_title", getString(R.string.webview_title_imprint));
                i.putExtra("extra_filename", "html/impressum.html");
                startActivity(i);
                break;

            case R.id.itemPrivacyStatement:
                i = new Intent(DrawerActivity.this, WebViewActivity.class);
                i.putExtra("extra_title", getString(R.string.webview_title_privacy_statement));
                i.putExtra("extra_filename", "html/datenschutzerklaerung.html");
                // Only the privacy page sets extra_show_ga_opt_in_out to true.
                i.putExtra("extra_show_ga_opt_in_out", true);
                startActivity(i);
                break;

            case R.id.itemLegalNotice:
                AppHelper.getInstance(DrawerActivity.this).submitEvent("Burger Menu", "Click", "Legal Notes");
                i = new Intent(DrawerActivity.this, WebViewActivity.class);
                i.putExtra("extra_title", getString(R.string.webview_title_legal_notice));
                i.putExtra("extra_filename", "html/rechtliche_hinweise_android.html");
                startActivity(i);
                break;
			}
		}
	};

    /**
     * On any screen that is neither a map nor a list with drawerEnabled, this starts a new
     * MapActivity with the mode; on MapActivity it switches the mode in place; on a drawer-enabled
     * ListActivity it delegates to that activity. For example, on SnowFinderActivity,
     * openSearch(1) starts MapActivity with SEARCH_MODE 1. A ListActivity whose drawerEnabled is
     * false also takes the first branch.
     */
    private void openSearch(int i) {
        boolean listDrawerEnabled = this instanceof ListActivity && ((ListActivity) this).drawerEnabled;
        if (!(this instanceof MapActivity) && !(listDrawerEnabled)) {
            Intent start = new Intent(DrawerActivity.this, MapActivity.class);
            start.putExtra("SEARCH_MODE", i);
            startActivity(start);
        } else if (this instanceof MapActivity) {
            ((MapActivity)this).switchSearchMode(i);
        } else if (this instanceof ListActivity) {
            ((ListActivity)this).openSearch(i);
        }
    }

    // what the search drawer of MapActivity and ListActivity asked for: a place (1010), the location permission (100)
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only OK results carry a place; cancelled picks are ignored.
        if (requestCode == 1010 && resultCode == RESULT_OK) {
            // Missing lat or lon extras fall back to 0, and the name may be null.
            SearchController.getInstance().updateLocation(data.getDoubleExtra("extra_lat", 0),
                    data.getDoubleExtra("extra_lon", 0), data.getStringExtra("extra_name"));
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The length check covers an empty results array, which Android delivers when the request
        // is interrupted; only the first permission's result is checked.
        if (requestCode == 100 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            SearchController.getInstance().onLocationPermissionGranted();
        }
    }
}
