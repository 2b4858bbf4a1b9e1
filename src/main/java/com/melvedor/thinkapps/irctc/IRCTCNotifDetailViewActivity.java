/*
 * Shows a web page in a WebView with scripts and DOM storage on, using the URL and optional header
 * title from the starting intent, and keeps followed links inside that WebView. When a page
 * finishes and the starting URL matches the first part of one of three remote config values, the
 * second part of that value is run once as a script expression. The result of that expression is
 * passed to window.HTMLOUT.someCallback.
 */
package com.melvedor.thinkapps.irctc;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.melvedor.thinkapps.irctc.firebase.FirebaseRemoteConfigManager;

public class IRCTCNotifDetailViewActivity extends Activity {

    /**
     * The URL from the intent; the matching checks compare against this, not against the page that
     * just finished.
     */
    private String url;
    /**
     * Set once a script has been injected, so later page finishes do not inject it again.
     */
    private boolean loaded;
    private WebView webView;

    /**
     * Hides the on-screen zoom buttons while the pinch zoom enabled by setBuiltInZoomControls
     * stays on.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void setWebViewZoomControls() {
        webView.getSettings().setDisplayZoomControls(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_irctcnotif_detail_view);

        Intent intent = getIntent();
        String urlString = (intent.hasExtra("url")) ? intent.getStringExtra("url") : "";
        String title = (intent.hasExtra("title")) ? intent.getStringExtra("title") : "";

        url = urlString;

        if(!title.isEmpty()){
            TextView txtview1 = (TextView) findViewById(R.id.textView2);
            txtview1.setText(title);
        }

        // With no URL the WebView is never set up, so nothing loads.
        if(!urlString.isEmpty()) {
            webView = (WebView) findViewById(R.id.webview);
            webView.setWebChromeClient(new WebChromeClient());
            webView.getSettings().setJavaScriptEnabled(true);

            webView.setHorizontalScrollbarOverlay(false);
            webView.getSettings().setUseWideViewPort(true);

            webView.getSettings().setBuiltInZoomControls(true);
            webView.getSettings().setDomStorageEnabled(true);

            webView.setInitialScale(50);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            {
                setWebViewZoomControls();
            }

            webView.setWebViewClient(new WebViewClient(){

                @Override
                public boolean shouldOverrideUrlLoading(WebView webview, String url){

                    // Returning true after loading the URL here keeps navigation inside this
                    // WebView.
                    webview.loadUrl(url);

                    return true;
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);

                    // Checked after every finished page, but loadAppropriatePage acts only the
                    // first time.
                    if(isCanceledRescheduledOrDivertedURL())
                        loadAppropriatePage();
                }
            });

            webView.loadUrl(urlString);
        }

    }

    private boolean isCanceledRescheduledOrDivertedURL(){
        return (isCanceledTrainURL() || isRescheduledTrainURL() || isDivertedTrainURL());
    }

    private boolean isCanceledTrainURL(){
        String allURLs = FirebaseRemoteConfigManager.getFirebaseRemoteConfigValue("canceledTrainsURL").asString();
        // Only the text before the first ",," is compared, ignoring case.
        String[] urlItems = allURLs.split(",,");

        return (url.equalsIgnoreCase(urlItems[0]));
    }

    private boolean isRescheduledTrainURL(){
        String allURLs = FirebaseRemoteConfigManager.getFirebaseRemoteConfigValue("rescheduledTrainsURL").asString();
        String[] urlItems = allURLs.split(",,");

        return (url.equalsIgnoreCase(urlItems[0]));
    }

    private boolean isDivertedTrainURL(){
        String allURLs = FirebaseRemoteConfigManager.getFirebaseRemoteConfigValue("divertedTrainsURL").asString();
        String[] urlItems = allURLs.split(",,");

        return (url.equalsIgnoreCase(urlItems[0]));
    }

    // The config value holds the page URL and a script expression separated by ",,"
    private void loadPage(String pagePath){
        Crashlytics.log(Log.ERROR, "loadPage-pageURL", pagePath);
        loaded = true;

        // Element 1 is the text between the first and second ",," and is spliced as-is into the
        // javascript: URL as the value assigned to resultSrc.
        String[] pageItems = pagePath.split(",,");
        String str = pageItems[1];
        Crashlytics.log(Log.ERROR, "loadPage-str", str);

        String final_url = String.format("javascript:( function () { var resultSrc = %s " +
                "window.HTMLOUT.someCallback(resultSrc); } ) ()", str);

        webView.loadUrl(final_url);
    }

    private String pageToLoad(){

        // Checks run in canceled, diverted, rescheduled order; the first match wins, and no match
        // leaves an empty string.
        String pageToLoadURL = "";

        if(isCanceledTrainURL())
            pageToLoadURL = FirebaseRemoteConfigManager.getFirebaseRemoteConfigValue("canceledTrainsURL").asString();
        else if(isDivertedTrainURL())
            pageToLoadURL = FirebaseRemoteConfigManager.getFirebaseRemoteConfigValue("divertedTrainsURL").asString();
        else if(isRescheduledTrainURL())
            pageToLoadURL = FirebaseRemoteConfigManager.getFirebaseRemoteConfigValue("rescheduledTrainsURL").asString();

        return pageToLoadURL;
    }

    private void loadAppropriatePage(){
        if(!loaded) {
            String pageURL = pageToLoad();
            Crashlytics.log(Log.ERROR, "loadAppropriatePage", pageURL);
            loadPage(pageURL);
        }
    }

    public void onClickgoHome(View view){
        Intent homeIntent = new Intent(this, IRCTCHomeActivity.class);
        startActivity(homeIntent);
        this.finish();
        overridePendingTransition(R.anim.left_in, R.anim.right_out);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Applies the back-style transition whenever the screen pauses, including when it closes
        // by back press.
        overridePendingTransition(R.anim.left_in, R.anim.right_out);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
