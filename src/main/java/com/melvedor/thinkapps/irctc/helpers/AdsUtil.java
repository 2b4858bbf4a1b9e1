/*
 * Runs one interstitial ad and a cache of native express ads keyed by post index, all held in
 * static state. Interstitial ad unit ids come from a remote config string split on ";" and are
 * tried in order. Each load failure moves to the next id and rebuilds the ad, and a successful
 * load starts the next round from the first id. canShowInterstitial gates showing on remote config
 * flags and a minimum interval kept in StorageHelper, and starts a new load when no ad is ready.
 * For native ads, initNativeAds creates and loads one view per index, init places that view in a
 * container, load reloads it only for rising indices, and events go to one listener.
 */
package com.melvedor.thinkapps.irctc.helpers;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.NativeExpressAdView;
import com.melvedor.thinkapps.irctc.firebase.FirebaseRemoteConfigManager;
import com.melvedor.thinkapps.irctc.listeners.AdsListener;
import com.melvedor.thinkapps.irctc.listeners.NativeAdsListener;

import java.util.HashMap;

public class AdsUtil {
    /**
     * Replaced on every requestNewInterstitial call, and left null once every id has failed.
     */
    private static InterstitialAd interstitialAd;
    private static String[] interstitialIds;
    private static AdsListener mAdsListener;
    private static NativeAdsListener nativeAdsListener;

    /**
     * Index into interstitialIds of the id being tried. It rises on each failure and returns to 0
     * on a load, in initialiseAds, and when the ids run out.
     */
    private static int currentPriority = 0;
    /**
     * Set here and never cleared in this class, so initialiseAds does its work only on its first
     * call in the process.
     */
    private static boolean initialized = false;

    /**
     * One native view per post index. Entries are never removed here, so an index keeps reusing
     * its view.
     */
    private static HashMap<Integer, NativeExpressAdView> adViews = new HashMap<>();
    /**
     * Highest index given to load, and below it the highest given to init; both only grow, so only
     * rising indices take the first-time paths.
     */
    private static int previous_loaded_index = -1;
    private static int previous_init_index = -1;

    /**
     * Builds a new InterstitialAd for the id at currentPriority, or for the first id when the
     * priority is past the end. Listeners are registered again so the new object reports back.
     */
    private static void init(Context context) {
        interstitialAd = new InterstitialAd(context);
        interstitialIds = FirebaseRemoteConfigManager.getOemInterstitialID().split(";");
        if (interstitialIds.length > currentPriority)
            interstitialAd.setAdUnitId(interstitialIds[currentPriority]);
        else
            interstitialAd.setAdUnitId(interstitialIds[0]);
        registerAdListeners(context);
        Crashlytics.log("Admob interstitial ad id - " + interstitialIds[0]);
    }

    public static void setAdsListener(AdsListener adsListener) {
        mAdsListener = adsListener;
    }

    public static void initialiseAds(Context context) {
        if (!initialized) {
            initialized = true;
            currentPriority = 0;
            // If an ad object already exists it is kept, and only its load state is checked.
            if (interstitialAd == null) {
                init(context);
            }
            if (!interstitialAd.isLoaded()) {
                requestNewInterstitial(context);
            }
        }
    }

    private static void registerAdListeners(final Context context) {

        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                if (mAdsListener != null)
                    mAdsListener.onAdClosed();
                // Requests a replacement at once so an ad can be loading before the next show.
                requestNewInterstitial(context);
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                if (mAdsListener != null)
                    mAdsListener.onAdFailedToLoad();
                // With ids [A, B], a failure on A gives priority 1 and loads B. A failure on B
                // gives priority 2, and requestNewInterstitial then resets to 0 and leaves the ad
                // null until a later request.
                currentPriority = currentPriority + 1;
                requestNewInterstitial(context);
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                currentPriority = 0;
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();

            }
        });
    }

    /**
     * Drops the current ad object first, so an ad that loaded but was never shown is discarded.
     * The ids are fetched here if init has never run.
     */
    private static void requestNewInterstitial(Context context) {
        interstitialAd = null;
        if (interstitialIds == null) {
            interstitialIds = FirebaseRemoteConfigManager.getOemInterstitialID().split(";");
        }
        if (interstitialIds.length > currentPriority) {
            init(context);
            if (interstitialAd != null) {
                AdRequest adRequest = new AdRequest.Builder().addTestDevice("0DDDF0372E9A95CB5AE3E11A96267DD7").build();
                interstitialAd.loadAd(adRequest);
            }
        } else {
            currentPriority = 0;
            interstitialAd = null;
        }
    }

    /**
     * Does not check isLoaded; canShowInterstitial is where that check is made.
     */
    public static void showAds() {
        if (interstitialAd != null) {
            interstitialAd.show();
        }
    }

    /**
     * Returns true only for a loaded ad, with interstitials enabled, and outside the configured
     * gap. A true result also records now as the last shown time, so a positive answer counts as a
     * show.
     */
    public static boolean canShowInterstitial(Context context) {
        boolean canShow = false;
        if (interstitialAd != null && interstitialAd.isLoaded()) {
            long timeLastIntersShown = StorageHelper.getLongObject("time_last_shown_interstitial_ad", 0);
            long now = System.currentTimeMillis();
            // True while still inside the gap. For example, with a gap of 60 s and the last show
            // 30 s ago, 30000 < 60000, so this is true and the method returns false. A stored 0
            // means never shown and never blocks.
            boolean isTimerCrossed = timeLastIntersShown > 0 &&
                    (now - timeLastIntersShown) < 1000 * FirebaseRemoteConfigManager.getFirebaseRemoteConfigValue("timeBetweenInterstitials").asLong();
            boolean showInterstitialAd = FirebaseRemoteConfigManager.getFirebaseRemoteConfigValue("interstitialEnabled").asBoolean();

            if (interstitialAd != null && showInterstitialAd && !isTimerCrossed && interstitialAd.isLoaded()) {
                canShow = true;
                StorageHelper.setLongObject("time_last_shown_interstitial_ad", now);
            } else {
                canShow = false;
            }
        } else {
            // No ready ad: start a new load and answer false.
            requestNewInterstitial(context);
        }
        return canShow;
    }

    public static void removeNativeAds() {
    }

    /**
     * Does nothing if the index already has a view. Otherwise it sizes the ad to the screen width
     * in dp: 1080 px at density 3.0 gives 360 dp, by 132 dp high. It then starts loading and
     * caches the view.
     */
    public static void initNativeAds(Context context, final int postidx) {
        if (!adViews.containsKey(postidx)){
            NativeExpressAdView adView = new NativeExpressAdView(context);
            DisplayMetrics metrics = context.getResources()
                    .getDisplayMetrics();
            float widthPixels = metrics.widthPixels;
            float density = metrics.density;
            int adWidth = (int) (widthPixels / density);

            adView.setAdSize(new AdSize(adWidth, 132));
            adView.setAdUnitId(FirebaseRemoteConfigManager.getOemNativeBannerID());
            // postidx is captured, so each view reports its own index to the shared listener.
            adView.setAdListener(new AdListener() {
                @Override
                public void onAdFailedToLoad(int errorCode) {
                    super.onAdFailedToLoad(errorCode);
                    if (nativeAdsListener != null){
                        nativeAdsListener.onAdFailedToLoad(postidx);
                    }

                }

                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    if (nativeAdsListener != null){
                        nativeAdsListener.onAdLoaded(postidx);
                    }

                }
            });
            AdRequest adRequest = new AdRequest.Builder()
                    .addTestDevice("53E5C1649567847BF430CC23D0D28399").addTestDevice("0DDDF0372E9A95CB5AE3E11A96267DD7")
                    .build();

            adView.loadAd(adRequest);
            adViews.put(postidx, adView);

        }

    }

    public static void init(FrameLayout frameLayoutContainer, int postidx, Context context) {
        // First visit to an index higher than any before: create the view if needed and place it
        // in the container.
        if(previous_init_index < postidx){
            previous_init_index = postidx;
            initNativeAds(context, postidx);
            NativeExpressAdView adView = adViews.get(postidx);
            if (adView != null){
                if(frameLayoutContainer.getChildCount() > 0){
                    frameLayoutContainer.removeAllViews();
                }
                frameLayoutContainer.addView(adView);
                adViews.put(postidx, adView);
            }
        }else{
            if (adViews.get(postidx) == null){
                initNativeAds(context, postidx);
            }
            NativeExpressAdView adView = adViews.get(postidx);
            if (adView != null){
                if(frameLayoutContainer.getChildCount() > 0){
                    frameLayoutContainer.removeAllViews();
                }
                // A View can have only one parent, so a cached view still held by an earlier
                // container is detached before addView.
                if (null != adView.getParent()) {
                    ViewGroup viewGroup = (ViewGroup) adView.getParent();
                    viewGroup.removeView(adView);
                }
                frameLayoutContainer.addView(adView);
            }
        }
    }

    /**
     * Reloads the cached view only for a nonzero index above every index loaded before. Calls with
     * 3, 2 and 5 reload 3 and 5 only. Index 0 gets just its first load from initNativeAds.
     */
    public static void load(int postidx) {
        if (postidx == 0 || previous_loaded_index >= postidx){
            return;
        }

        previous_loaded_index = postidx;
        NativeExpressAdView adView = adViews.get(postidx);
        if (adView != null){
            AdRequest adRequest = new AdRequest.Builder()
                    .addTestDevice("53E5C1649567847BF430CC23D0D28399").addTestDevice("0DDDF0372E9A95CB5AE3E11A96267DD7")
                    .build();

            adView.loadAd(adRequest);
        }
    }
    public static void setNativeAdsListener(NativeAdsListener adsListener) {
        // Only the first listener is kept; later calls are ignored.
        if(nativeAdsListener == null){
            nativeAdsListener = adsListener;
        }

    }
}
