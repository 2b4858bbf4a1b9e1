/*
 * Shows a booking website in a WebView and, after each page finishes loading, reads a PNR from the
 * page and passes it to the PNR view model. onCreate picks the start URL, which is the url extra
 * written by the static intent builders or else a remote config value. It then sets up the web
 * view and observes the view model's result data. UriWebViewClient toggles the progress bar and,
 * on every finished page, schedules a script; executeJS passes its value to
 * MyJavaScriptInterface.providePNR, which caches and tracks a ten-character PNR and requests its
 * status. UriChromeClient keeps at most one popup web view stacked over the main one, and any
 * navigation removes it again.
 */
package com.melvedor.thinkapps.irctc.ui.booking.confirmtkt;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.GeolocationPermissions;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.melvedor.thinkapps.hotels.data.Resource;
import com.melvedor.thinkapps.irctc.R;
import com.melvedor.thinkapps.irctc.firebase.FirebaseRemoteConfigManager;
import com.melvedor.thinkapps.irctc.helpers.StorageHelper;
import com.melvedor.thinkapps.irctc.IRCTCBaseActivity;
import com.melvedor.thinkapps.irctc.IRCTCPNRViewActivity;
import com.melvedor.thinkapps.irctc.ui.pnr.PNRViewModel;
import com.melvedor.thinkapps.irctc.ui.widget.BottomDialogFragment;
import com.melvedor.thinkapps.irctc.helpers.Helpers;

/**
 * Implements BottomFragmentListener so the dialog opened by showBottomDialogView reports its
 * chosen action back through showNewBottomDialog.
 */
public class ConfirmTktBookingActivity extends IRCTCBaseActivity
    implements BottomDialogFragment.BottomFragmentListener {

    //region Variables
    public @interface BookingUrl {
        /**
         * Landing page URL with fixed utm query parameters; getHomeIntent passes it unchanged as
         * the url extra.
         */
        String HOME = "https://www.confirmtkt.com/rbooking/?utm_source=smartapps-india" +
                "&utm_medium=smartapps-cps&utm_campaign=smartapps-webview";
        /**
         * Six %s slots, filled by getAvailabilityIntent in this order: source, destination,
         * booking date, travel class, quota, berth.
         */
        String AVAILABILITY =
                "https://www.confirmtkt.com/rbooking/availability-bridge/from/%s/to/%s/%s/%s/%s/%s?utm_source=smartapps-india" +
                        "&utm_medium=smartapps-cps&utm_campaign=smartapps-webview";
    }

    /**
     * Extra key shared by the static intent builders and onCreate; when present, its value
     * replaces the remote config start URL.
     */
    private static final String ARG_URL = "url";
    /**
     * Toolbar title from the title extra, or else the book_tickets string; getTitleName returns
     * it.
     */
    private String title;

    private WebView mWebView;
    /**
     * Current popup created by onCreateWindow, or null when none is shown;
     * shouldOverrideUrlLoading removes it and sets it back to null.
     */
    private WebView mWebviewPop;
    /**
     * Holds the main web view and any popup added full size above it.
     */
    private FrameLayout mContainer;
    private ProgressBar progressBar;

    /**
     * Fetches PNR status; its result data drives the progress bar through the observer set up in
     * attachObserver.
     */
    private PNRViewModel viewModel;

    class MyJavaScriptInterface {

        @JavascriptInterface
        public void processEmptyBody(String bodyHtml) {
            if (!bodyHtml.equals("")) {
                String sampleHTML = "bodyContent " + bodyHtml;
            }
        }

        @JavascriptInterface
        public void providePNR(String pnr) {
            // Only the length is checked: "1234567890" passes, while a nine-character string, or
            // the text null that comes back when the script yields nothing, is recorded to
            // Crashlytics instead.
            if (pnr != null && pnr.length() == 10) {
                // Stores the PNR through StorageHelper, then tracks it and asks the view model for
                // its status; the status result arrives in the observer from attachObserver.
                StorageHelper.setStringObject(
                    "irctcpnrviewactivity_cached_pnr_number", pnr);
                Helpers.trackPNRIfNotSaved(pnr);
                viewModel.getPNRStatusFromApi(pnr, false);
            }
            else {
                // Records a non-fatal exception that includes the rejected value.
                FirebaseCrashlytics.getInstance().recordException
                    (new Exception("PNR was not valid :" + pnr));
            }
        }
    }

    //endregion

    //region Callbacks

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_irctcnew_online_booking);

        // The view model is scoped to this activity, so it outlives configuration changes and is
        // the same instance the observer and providePNR use.
        viewModel = ViewModelProviders.of(this).get(PNRViewModel.class);

        Intent intent = getIntent();
        // A missing intent or a missing title extra falls back to the generic book_tickets string.
        if (intent != null && intent.hasExtra("title")) {
            title = intent.getStringExtra("title");
        } else {
            title = getResources().getString(R.string.book_tickets);
        }

        initToolbar();

        mContainer = findViewById(R.id.webview_container);
        progressBar = findViewById(R.id.progressbar);

        // Without a url extra, the IRCTC site named by remote config irctcURL is loaded.
        String bookingUrl = FirebaseRemoteConfigManager.getFirebaseRemoteConfigValue("irctcURL").asString();
        if (intent != null && intent.hasExtra(ARG_URL)) {
            bookingUrl = intent.getStringExtra(ARG_URL);
        }

        mWebView = findViewById(R.id.webView);
        // Cookies are accepted by the process-wide CookieManager, so the popup web views share
        // them with the main view.
        CookieManager.getInstance().setAcceptCookie(true);
        WebSettings webSettings = mWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAppCacheEnabled(true);
        // Together with multiple-window support, this lets page scripts open windows, which then
        // arrive in UriChromeClient.onCreateWindow.
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setSupportMultipleWindows(true);
        webSettings.setDomStorageEnabled(true);

        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setAllowContentAccess(true);
        // File and content URLs may load, but pages loaded from file URLs cannot read other files
        // or other origins.
        webSettings.setAllowFileAccessFromFileURLs(false);
        webSettings.setAllowUniversalAccessFromFileURLs(false);

        // Both clients are set before loadUrl, so the first page already toggles the progress bar
        // and schedules the PNR read.
        mWebView.setWebViewClient(new UriWebViewClient());
        mWebView.getSettings().setGeolocationDatabasePath(
            getApplicationContext().getFilesDir().getPath());
        mWebView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
        mWebView.setWebChromeClient(new UriChromeClient(this));

        mWebView.loadUrl(bookingUrl);

        attachObserver();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            // The toolbar up arrow opens the bottom dialog rather than closing the screen at once,
            // just as back does when there is no history.
            case android.R.id.home:
                showBottomDialogView();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    private void showBottomDialogView() {
        if (!isFinishing()) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            // Action code 16 is the one showNewBottomDialog handles by finishing the activity.
            BottomDialogFragment fragment = BottomDialogFragment.getInstance(16);
            fragment.setBottomFragmentListener(this);
            Helpers.showFragmentStateLoss(fragmentManager, fragment, "TAG16");
        }
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // Only request code 2 with RESULT_OK is handled; if its extras carry pnrData, the PNR view
        // screen opens and this one closes. data is read without a null check, so that result must
        // come with an intent.
        if (requestCode == 2 && resultCode ==
            Activity.RESULT_OK) {
            Bundle extras = data.getExtras();
            if (extras != null && extras.get("pnrData") != null) {
                startActivity(new Intent(this, IRCTCPNRViewActivity.class));
                finish();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public String getTitleName() {
        return title;
    }

    //endregion

    private class UriChromeClient extends WebChromeClient {
        private Context mContext;

        public UriChromeClient(Context context) {
            mContext = context;
        }

        @Override
        public void onCloseWindow(WebView window) {

        }

        @Override
        public void onGeolocationPermissionsShowPrompt(String origin,
                                                       GeolocationPermissions.Callback callback) {
            // Grants geolocation to the requesting origin without prompting; false means the grant
            // is not kept for later requests.
            callback.invoke(origin, true, false);
        }

        @Override
        public boolean onCreateWindow(WebView webview, boolean withUser, boolean withNew,
                                      Message msg) {

            // Each new window replaces the earlier popup, view and reference. It is added full size
            // over the main web view in the same container.
            if (mWebviewPop != null) {
                mContainer.removeView(mWebviewPop);
            }
            mWebviewPop = new WebView(mContext);
            mWebviewPop.setVerticalScrollBarEnabled(false);
            mWebviewPop.setHorizontalScrollBarEnabled(false);
            // The popup shares the same client, so its links go through shouldOverrideUrlLoading
            // and its page loads move the shared progress bar and schedule the PNR read against
            // the main view.
            mWebviewPop.setWebViewClient(new UriWebViewClient());

            mWebviewPop.getSettings().setJavaScriptEnabled(true);
            mWebviewPop.getSettings().setSavePassword(false);

            mWebviewPop.setLayoutParams(
                new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            mContainer.addView(mWebviewPop);

            ((WebView.WebViewTransport) msg.obj).setWebView(mWebviewPop);
            msg.sendToTarget();
            return true;
        }

    }

    private class UriWebViewClient extends WebViewClient {

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // Runs for page starts in either view; onPageFinished and the view model observer
            // toggle the same bar.
            progressBar.setVisibility(View.VISIBLE);
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {

            progressBar.setVisibility(View.GONE);
            super.onPageFinished(view, url);
            // Runs after every finished page, redirects and popup pages included, so several
            // delayed reads can be pending at once.
            executepnrScrpit();

        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView webView, String url) {
            // Any navigation in either view first removes the popup. The URL then loads in the
            // main view when the popup asked, else in the view that asked, and returning true
            // marks it as handled here.
            if (mWebviewPop != null) {
                if (webView == mWebviewPop) {
                    webView = mWebView;
                }
                mWebviewPop.setVisibility(View.GONE);
                mContainer.removeView(mWebviewPop);
                mWebviewPop = null;
            }

            webView.loadUrl(url);
            return true;
        }

    }

    /**
     * From KitKat on, the result comes back JSON-encoded, so a page value 1234567890 arrives
     * wrapped in quotes, and the quotes are stripped before validation.
     */
    private void executeJS(String scriptCode) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            mWebView.evaluateJavascript(scriptCode, new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String s) {
                    if (s != null) {
                        String pnr = s.replace("\"", "");
                        new MyJavaScriptInterface().providePNR(pnr);
                    }
                }
            });
        } else {
            // On older versions no result comes back here, so providePNR is not called on this
            // path.
            mWebView.loadUrl(scriptCode);
        }
    }

    // Reads the PNR from the loaded booking page after a delay.
    private void executepnrScrpit() {
        // Posted to the main looper so the WebView call runs on the UI thread, 5000 ms after the
        // page finished.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                // Takes the inner HTML of the second element with class passenger-count; with
                // fewer than two such elements the script throws, and the callback receives the
                // text null.
                executeJS("(function() { return document.getElementsByClassName(\"passenger-count\")[1].innerHTML; })()");
            }
        }, 5000);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void setWebViewZoomControls() {
        mWebView.getSettings().setDisplayZoomControls(false);
    }

    @Override
    public void onBackPressed() {
        // Back walks the main view's history first; only when there is none does it show the exit
        // dialog.
        if (mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            showBottomDialogView();
        }
    }

    @Override
    public FrameLayout getAdsLayout() {
        return null;
    }

    @Override
    public void showNewBottomDialog(int fragmentAction, Bundle arguments) {
        // Only action 16, raised by showBottomDialogView, has an effect here: it finishes the
        // activity. Other actions are ignored.
        switch (fragmentAction) {
            case 16:
                finish();
                break;
            default:
        }
    }

    //region ViewModel Methods
    private void attachObserver() {
        // The observer is tied to this activity's lifecycle, so it gets no updates after the
        // activity is destroyed.
        viewModel.getResultData().observe(this, new Observer<Resource<Bundle>>() {
            @Override
            public void onChanged(@Nullable Resource<Bundle> resultData) {

                // LOADING shows the progress bar, while SUCCESS and ERROR hide it; a SUCCESS
                // bundle must carry a type string, because switching on a null string throws.
                switch (resultData.getStatus()) {
                    case SUCCESS:
                        String type = resultData.getData().getString("type");
                        switch (type) {
                            case "pnr":
                                break;
                        }

                        progressBar.setVisibility(View.GONE);

                        break;
                    case LOADING:
                        progressBar.setVisibility(View.VISIBLE);
                        break;
                    case ERROR:
                        progressBar.setVisibility(View.GONE);
                        break;
                    default:
                        break;
                }
            }
        });
    }

    //endregion

    //region Utility Methods

    private void mockConfirmedPNR() {
        new android.os.Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                new MyJavaScriptInterface().providePNR("1234567890");
            }
        }, 5000);
    }

    //endregion

    //region Static Methods and Objects

    /**
     * Builds an intent that opens the availability page for the given journey.
     */
    public static Intent getAvailabilityIntent(@NonNull Context context,
                                               @NonNull String source, @NonNull String
                                                   destination,
                                               @NonNull String bookingDate,
                                               @NonNull String travelClass,
                                               @NonNull String quota, @NonNull String berth) {

        // Values go into the path as given, with no URL encoding, so a slash inside one of them
        // adds an extra path segment.
        String bookingUrl = String.format(BookingUrl.AVAILABILITY,
            source, destination,
            bookingDate, travelClass, quota, berth);

        Intent intent = new Intent(context, ConfirmTktBookingActivity.class);
        intent.putExtra(ARG_URL, bookingUrl);
        return intent;
    }

    /**
     * Opens the landing page instead of the remote config start URL that onCreate uses without an
     * extra.
     */
    public static Intent getHomeIntent(@NonNull Context context) {
        Intent intent = new Intent(context, ConfirmTktBookingActivity.class);
        intent.putExtra(ARG_URL, BookingUrl.HOME);
        return intent;
    }

    //endregion
}
