/*
 * Base screen that ties ads, theme, progress dialog and analytics to the activity lifecycle.
 * onCreate makes the analytics tracker; onPostCreate adds the side menu and interstitial only when
 * a subclass set isHomeScreen; onResume gives the static interstitial listener to the front
 * screen, resumes the banner and reapplies the stored background; onPause pauses the banner;
 * onDestroy dismisses any progress dialog. Subclasses call setupScreen or setupActivity after
 * setContentView to hook banner and native ads, then finishScreenSetup to record the screen view.
 * Many public methods are aliases that route to these same few helpers.
 */
package com.melvedor.thinkapps.irctc;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.melvedor.thinkapps.irctc.firebase.FirebaseRemoteConfigManager;
import com.melvedor.thinkapps.irctc.helpers.AdsUtil;
import com.melvedor.thinkapps.irctc.helpers.BannerAdsUtil;
import com.melvedor.thinkapps.irctc.helpers.Helpers;
import com.melvedor.thinkapps.irctc.listeners.AdsListener;
import com.melvedor.thinkapps.irctc.listeners.NativeAdsListener;
import com.melvedor.thinkapps.irctc.theme.IRCTCSelectThemeActivity;
import com.special.ResideMenu.ResideMenu;
import com.special.ResideMenu.ResideMenuItem;

import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar;

/**
 * Base of the app's screens: ads, the background theme, the progress indicator, analytics and,
 * on the home screen, the side menu.
 */
public class IRCTCBaseActivity extends AppCompatActivity {

    public static final int SHARE_REQUEST_CODE = 100;
    private static final int THEME_REQUEST_CODE = 101;

    /**
     * Starts at SHARE_REQUEST_CODE; subclasses may change it.
     */
    protected int shareRequestCode = SHARE_REQUEST_CODE;
    /**
     * Must be set by a subclass before onPostCreate runs, or no menu or interstitial is set up.
     */
    protected boolean isHomeScreen = false;
    /**
     * Stays null on every screen except home.
     */
    protected ResideMenu drawerMenu;
    /**
     * Only exists after super.onCreate, so trackScreenView and sendServerErrorEvent need that call
     * first.
     */
    protected Tracker tracker;
    /**
     * Built on first showProgress and reused for later shows.
     */
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The package name is used as the tracker id.
        tracker = GoogleAnalytics.getInstance(this).newTracker(getPackageName());
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Only the home screen has the side menu; it is set before onCreate returns. Home also
        // loads the interstitial its gated tiles and Back show.
        if (isHomeScreen) {
            setupDrawerMenu();
            loadAds();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The interstitial's listener is one static: the screen in front takes it, so an ad shown
        // here never reaches a screen left behind.
        AdsUtil.setAdsListener(this instanceof AdsListener ? (AdsListener) this : null);
        // Paired with pauseAd in onPause so the banner only runs while the screen is in front.
        BannerAdsUtil.resumeAd();
        // Reapplies the background, so a theme picked elsewhere shows when returning to this
        // screen.
        refreshContent();
    }

    @Override
    protected void onPause() {
        BannerAdsUtil.pauseAd();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Dismisses the dialog before the window goes away, so it is not left attached to a
        // destroyed activity.
        hideProgress();
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The theme screen returns the chosen background's drawable id.
        if (requestCode == THEME_REQUEST_CODE && resultCode == Activity.RESULT_OK && data != null) {
            // A result without the extra falls back to main_bg.
            Helpers.setThemeInfo(data.getIntExtra("theme", R.drawable.main_bg));
            // Applies the new background at once.
            refreshContent();
        }
    }

    /**
     * Two left-side items; each closes the menu before acting so the screen is not left slid
     * aside.
     */
    private void setupDrawerMenu() {
        drawerMenu = new ResideMenu(this);
        drawerMenu.attachToActivity(this);
        ResideMenuItem themeItem = new ResideMenuItem(this, R.drawable.ic_menu_theme, getString(R.string.menu_select_theme));
        themeItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawerMenu.closeMenu();
                openThemeSelection();
            }
        });
        ResideMenuItem languageItem = new ResideMenuItem(this, R.drawable.ic_menu_language, getString(R.string.menu_choose_language));
        languageItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawerMenu.closeMenu();
                // The popup is given the home screen as the screen to start after a language is
                // picked.
                Helpers.showLanguageSelectPopup(IRCTCBaseActivity.this, IRCTCHomeActivity.class);
            }
        });
        drawerMenu.addMenuItem(themeItem, ResideMenu.DIRECTION_LEFT);
        drawerMenu.addMenuItem(languageItem, ResideMenu.DIRECTION_LEFT);
    }

    /** Opens the background picker; its choice comes back in onActivityResult. */
    public void openThemeSelection() {
        startActivityForResult(new Intent(this, IRCTCSelectThemeActivity.class), THEME_REQUEST_CODE);
        overridePendingTransition(R.anim.right_in, R.anim.left_out);
    }

    /** Shows the chosen background theme on the screen's root layout. */
    public void refreshContent() {
        View root = findViewById(R.id.root_layout);
        // Layouts without root_layout keep their own background.
        if (root != null) {
            root.setBackgroundResource(Helpers.getThemeInfo());
        }
    }

    // ------------------------------------------------------------------ ads

    public void setAdsListener(AdsListener adsListener) {
        AdsUtil.setAdsListener(adsListener);
    }

    /**
     * Same as setAdsListener.
     */
    public void registerAdsListener(AdsListener adsListener) {
        setAdsListener(adsListener);
    }

    /** Sets up the interstitial ad. */
    public void loadAds() {
        AdsUtil.initialiseAds(this);
    }

    /**
     * Only banner and native listener setup; the interstitial is not loaded here.
     */
    public void loadAds(Activity activity) {
        setupActivity(activity);
    }

    /**
     * Both initAds and initData just load the interstitial.
     */
    public void initAds() {
        loadAds();
    }

    public void initData() {
        loadAds();
    }

    /**
     * Takes the interstitial listener, loads the interstitial, then sets up banner and native ads
     * for the screen.
     */
    public void initAds(Activity activity) {
        if (activity instanceof AdsListener) {
            setAdsListener((AdsListener) activity);
        }
        loadAds();
        setupActivity(activity);
    }

    /**
     * Both native ad methods do the same as setupActivity.
     */
    public void initNativeAds(Activity activity) {
        setupActivity(activity);
    }

    public void loadNativeAds(Activity activity) {
        setupActivity(activity);
    }

    public boolean isNativeAdsEnabled() {
        // The flag comes from remote config.
        return FirebaseRemoteConfigManager.isNativeAdEnabled();
    }

    /** Banner ads and the native ads listener of a screen; onResume applies its background. */
    public void setupActivity(Activity activity) {
        // The native ads listener is only replaced when the screen implements NativeAdsListener.
        if (activity instanceof NativeAdsListener) {
            AdsUtil.setNativeAdsListener((NativeAdsListener) activity);
        }
        setupBannerAds(activity);
    }

    public void setupScreen(Activity activity) {
        setupActivity(activity);
    }

    public void finishScreenSetup() {
        // Records the screen view under the class name.
        trackScreenView();
    }

    public void setupBannerAds(Activity activity) {
        // Banner ads only start on layouts that have an ads_container.
        if (activity.findViewById(R.id.ads_container) != null) {
            BannerAdsUtil.initialiseAds(activity);
        }
    }

    /**
     * Both base view methods set up ads for this activity.
     */
    public void setupBaseView() {
        setupActivity(this);
    }

    public void initBaseViews() {
        setupActivity(this);
    }

    /** The find-trains screen initialises its own +1 button in onResume. */
    public void initPlusOneButton() {
    }

    // ------------------------------------------------------------------ analytics

    public void trackScreenView() {
        // The screen name is the simple class name, e.g. IRCTCLiveStationResultsViewActivity.
        tracker.setScreenName(getClass().getSimpleName());
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    public void sendServerErrorEvent(String screenName, String label) {
        // The event category is the caller's screen name and the label its detail, under the fixed
        // action "Server Error".
        tracker.send(new HitBuilders.EventBuilder().setCategory(screenName)
                .setAction("Server Error").setLabel(label).build());
    }

    // ------------------------------------------------------------------ progress

    public void showProgress() {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage(getString(R.string.please_wait));
            // Not cancelable, so Back cannot dismiss it; only hideProgress does.
            progressDialog.setCancelable(false);
        }
        // A finishing activity has no usable window for the dialog, and isShowing prevents showing
        // it twice.
        if (!isFinishing() && !progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    public void hideProgress() {
        // Does nothing when the dialog was never created or is already hidden.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * The four methods below are aliases of showProgress and hideProgress.
     */
    public void showProgressDialog() {
        showProgress();
    }

    public void hideProgressDialog() {
        hideProgress();
    }

    public void showLoading() {
        showProgress();
    }

    public void hideLoading() {
        hideProgress();
    }

    // ------------------------------------------------------------------ views

    /** The destination alarm's radius in km. */
    public void setupSeekBar(DiscreteSeekBar seekBar) {
        // Range 1 to 50 km, starting at 5.
        seekBar.setMin(1);
        seekBar.setMax(50);
        seekBar.setProgress(5);
    }

    public void initToolbar() {
        TextView titleView = (TextView) findViewById(R.id.toolbar_title);
        // Screens without a toolbar_title view are left alone.
        if (titleView != null) {
            titleView.setText(getTitleName());
        }
    }

    public String getTitleName() {
        // The label is the activity title.
        return String.valueOf(getTitle());
    }

    public FrameLayout getAdsLayout() {
        // Null when the layout has no ads_container.
        return (FrameLayout) findViewById(R.id.ads_container);
    }
}
