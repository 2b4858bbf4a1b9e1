/*
 * Shows one shared banner AdView inside the ads_container FrameLayout of the current activity.
 * Banner ids come from a remote config string split on ";". On a failure the view is removed and
 * cleared, and the next id is tried. When every id has failed the container is hidden, and on a
 * load it is shown and the priority returns to 0. Later calls that find an existing banner move it
 * into the new activity's container instead of requesting again.
 */
package com.melvedor.thinkapps.irctc.helpers;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.melvedor.thinkapps.irctc.IRCTCBaseActivity;
import com.melvedor.thinkapps.irctc.R;
import com.melvedor.thinkapps.irctc.firebase.FirebaseRemoteConfigManager;

public class BannerAdsUtil {

    /**
     * Index into bannerIds of the id being tried.
     */
    private static int currentPriority = 0;
    private static String[] bannerIds;
    /**
     * One banner view shared across activities. Null means the next requestNewBanner builds and
     * loads a new one.
     */
    private static AdView mAdView;

    /**
     * Uses the id at currentPriority, falling back to the first id when the priority is past the
     * end.
     */
    private static void init(Context context, final FrameLayout layout) {
        mAdView = new AdView(context);
        mAdView.setAdSize(AdSize.BANNER);
        bannerIds = FirebaseRemoteConfigManager.getOemBannerID().split(";");

        if (bannerIds.length > currentPriority)
            mAdView.setAdUnitId(bannerIds[currentPriority]);
        else
            mAdView.setAdUnitId(bannerIds[0]);
        registerAdListeners(context, layout);
    }

    private static void registerAdListeners(final Context context, final FrameLayout layout) {
        mAdView.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                // Removing and clearing the view makes requestNewBanner build a new one with the
                // next id. Once every id has failed, priority wraps to 0 and the container is hidden.
                layout.removeView(mAdView);
                mAdView = null;
                currentPriority = currentPriority + 1;
                if (bannerIds.length > currentPriority)
                    requestNewBanner(context, layout);
                else {
                    currentPriority = 0;
                    layout.setVisibility(View.GONE);
                }
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                layout.setVisibility(View.VISIBLE);
                currentPriority = 0;
            }
        });
    }

    /**
     * Casts context to Activity, so it needs an Activity whose content holds R.id.ads_container.
     * Each call restarts from the first id.
     */
    public static void initialiseAds(Context context) {
        currentPriority = 0;
        FrameLayout layout = (FrameLayout) ((Activity) context).getWindow().getDecorView()
                .findViewById(android.R.id.content).findViewById(R.id.ads_container);
        requestNewBanner(context, layout);
    }

    /**
     * With no view, a banner is built, requested and added. An existing banner is moved into this
     * layout only for an IRCTCBaseActivity, and its listener then serves this layout.
     */
    private static void requestNewBanner(Context context, FrameLayout layout) {
        if (mAdView == null) {
            init(context, layout);
            AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("53E5C1649567847BF430CC23D0D28399").addTestDevice("0DDDF0372E9A95CB5AE3E11A96267DD7")
                .build();
            mAdView.loadAd(adRequest);
            layout.addView(mAdView);
        } else if (context instanceof IRCTCBaseActivity) {
            if(layout.getChildCount() > 0){
                layout.removeAllViews();
            }
            if (null != mAdView.getParent()) {
                ViewGroup viewGroup = (ViewGroup) mAdView.getParent();
                viewGroup.removeView(mAdView);
            }
            layout.setVisibility(View.VISIBLE);
            layout.addView(mAdView);
            registerAdListeners(context, layout);
        }
    }

    /**
     * Pause and resume forward lifecycle calls to the banner, if one exists.
     */
    public static void pauseAd() {
        if (mAdView != null) {
            mAdView.pause();
        }
    }

    public static void resumeAd() {
        if (mAdView != null) {
            mAdView.resume();
        }
    }
}
