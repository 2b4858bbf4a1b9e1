/*
 * Splash screen that, while its layout shows, reads any app-invite deep link, starts a remote
 * config fetch, logs app-link installs and adds one to a stored launch counter, then routes
 * onward. If the launch intent carries a non-empty "url" extra it opens the home screen at once
 * and passes the extras along; otherwise, after two seconds, it opens language selection when no
 * language is stored, or the home screen with the stored locale applied. All persistent values are
 * read and written through StorageHelper keys.
 */
package com.melvedor.thinkapps.irctc;

import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.appinvite.AppInvite;
import com.google.android.gms.appinvite.AppInviteInvitationResult;
import com.google.android.gms.appinvite.AppInviteReferral;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.melvedor.thinkapps.irctc.firebase.FirebaseEvents;
import com.melvedor.thinkapps.irctc.firebase.FirebaseRemoteConfigManager;
import com.melvedor.thinkapps.irctc.helpers.StorageHelper;

import java.util.Locale;

public class LogoActivity extends AppCompatActivity implements GoogleApiClient.OnConnectionFailedListener {

    private static final String TAG = LogoActivity.class.getSimpleName();
    /**
     * Passed to getInvitation as false, so the invitation's deep link is not launched
     * automatically and is only read in the callback below.
     */
    private boolean autoLaunchDeepLink = false;
    private GoogleApiClient mGoogleApiClient;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_logo);
        // enableAutoManage ties connecting and disconnecting the client to this activity's
        // lifecycle and sends connection failures to onConnectionFailed.
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addApi(AppInvite.API)
                .enableAutoManage(this, this)
                .build();
        // The result arrives asynchronously, and the routing further down does not wait for it.
        AppInvite.AppInviteApi.getInvitation(mGoogleApiClient, this, autoLaunchDeepLink)
                .setResultCallback(new ResultCallback<AppInviteInvitationResult>() {
                    @Override
                    public void onResult(AppInviteInvitationResult result) {
                        if (result.getStatus().isSuccess()) {
                            Intent intent = result.getInvitationIntent();
                            String deepLink = AppInviteReferral.getDeepLink(intent);
                            Uri uri = Uri.parse(deepLink);
                            String utmSource = uri.getQueryParameter("utm_source");
                            String utmCampaign = uri.getQueryParameter("utm_campaign");
                            String language = StorageHelper.getStringObject("chosen_language");
                            // A numeric utm_campaign other than "invite_install" is stored as the
                            // deep-link index. A missing, non-numeric or "invite_install" campaign
                            // stores 0.
                            if (utmCampaign != null && !utmCampaign.equalsIgnoreCase("invite_install")) {
                                try {
                                    StorageHelper.setIntObject("oem_deep_link_index", Integer.parseInt(utmCampaign));
                                } catch (NumberFormatException e) {
                                    StorageHelper.setIntObject("oem_deep_link_index", 0);
                                }
                            } else {
                                StorageHelper.setIntObject("oem_deep_link_index", 0);
                            }
                            // The source is recorded only for a fresh install: the flag defaults
                            // to true when unset and no language has been chosen yet. Clearing the
                            // flag keeps later invites from overwriting the property.
                            if (StorageHelper.getBooleanObject("first_time_user", true) && TextUtils.isEmpty(language)) {
                                FirebaseEvents.setUserProperty(utmSource);
                                StorageHelper.setBooleanObject("first_time_user", false);
                            }
                            // True marks the app-invite path; the app-link paths below pass false.
                            FirebaseEvents.logEventInvite(true);
                        }
                    }
                });
        FirebaseRemoteConfigManager.fetchRemoteConfig();
        // A direct app-link launch is logged at once; otherwise deferred link data is fetched
        // asynchronously and logged only when it comes back non-null.
        if (bolts.AppLinks.getTargetUrlFromInboundIntent(this, getIntent()) != null) {
            FirebaseEvents.logEventInvite(false);
        } else {
            com.facebook.applinks.AppLinkData.fetchDeferredAppLinkData(this, new com.facebook.applinks.AppLinkData.CompletionHandler() {
                @Override
                public void onDeferredAppLinkDataFetched(com.facebook.applinks.AppLinkData appLinkData) {
                    if (appLinkData != null) {
                        FirebaseEvents.logEventInvite(false);
                    }
                }
            });
        }
        // Every onCreate adds one, including a recreated instance; an unset counter reads as 0, so
        // the first launch stores 1.
        StorageHelper.setIntObject("app_launch_count", StorageHelper.getIntObject("app_launch_count", 0) + 1);
        Intent rawData = getIntent();
        if (rawData != null && rawData.getExtras() != null) {
            Bundle extras = rawData.getExtras();
            // Only a present, non-empty "url" takes the notification path; no extras, a missing
            // key or an empty string fall through to the delayed route.
            if (extras.containsKey("url") && !extras.getString("url").isEmpty()) {
                handleNotificationIntent(extras);
            } else {
                handleRegularIntent();
            }
        } else {
            handleRegularIntent();
        }
    }

    private void handleRegularIntent() {
        // The callback runs on this thread's looper once the delayed message is delivered.
        Handler handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                // A splash left by back or recreated by rotation routes nowhere.
                if (isFinishing() || isChangingConfigurations()) {
                    return true;
                }
                String language = StorageHelper.getStringObject("chosen_language");
                // A null or empty stored language means none was chosen yet.
                if (TextUtils.isEmpty(language)) {
                    Intent intent = new Intent(LogoActivity.this, ChooseLanguageActivity.class);
                    startActivity(intent);
                    finish();
                    overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                } else {
                    // The locale is applied before the home screen starts, so it opens with the
                    // chosen language's resources.
                    manageLanguage(language);
                    Intent intent = new Intent(LogoActivity.this, IRCTCHomeActivity.class);
                    startActivity(intent);
                    finish();
                    // Called after startActivity and finish so the fade replaces the default
                    // transition.
                    overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                }
                return true;
            }
        });
        handler.sendEmptyMessageDelayed(1, 2000);
    }

    /**
     * Only "english" (en_US) and "hindi" (hi) change anything; any other value, null included,
     * leaves the locale as it is. Each match sets both the JVM default locale and the application
     * resources' configuration.
     */
    private void manageLanguage(String language) {
        Locale locale = null;

        if (TextUtils.equals(language, "english")) {
            locale = new Locale("en", "US");
            Locale.setDefault(locale);
            Configuration configuration = new Configuration();
            configuration.locale = locale;
            getApplicationContext().getResources().updateConfiguration(configuration, null);
        } else if (TextUtils.equals(language, "hindi")) {
            locale = new Locale("hi");
            Locale.setDefault(locale);
            Configuration configuration = new Configuration();
            configuration.locale = locale;
            getApplicationContext().getResources().updateConfiguration(configuration, null);
        }
    }

    private void handleNotificationIntent(Bundle extras) {
        // A stored -1 resets the counter to 0; any other value goes up by one, so 0 becomes 1 and
        // 5 becomes 6.
        int notif_id = StorageHelper.getIntObject("notification_id", 0);
        if (notif_id != -1) {
            StorageHelper.setIntObject("notification_id", notif_id + 1);
        } else {
            StorageHelper.setIntObject("notification_id", 0);
        }
        String language = StorageHelper.getStringObject("chosen_language");
        manageLanguage(language);
        // Unlike the regular route there is no delay and no language check; the whole extras
        // bundle travels under "data".
        Intent intent = new Intent(LogoActivity.this, IRCTCHomeActivity.class);
        intent.putExtra("data", extras);
        startActivity(intent);
        finish();
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        // Connection failures are only logged
        Log.d("TAG", "onConnectionFailed:" + connectionResult);
    }

}
