// Stand-in for com.google.android.gms.appinvite.AppInvite (Play services App Invite): the app was
// never installed from an invitation, so getInvitation finds none (its status is not a success and
// it has no invitation Intent).
package com.google.android.gms.appinvite;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

public final class AppInvite {

    public static final Api API = new Api("AppInvite.API");

    public static final AppInviteApi AppInviteApi = new AppInviteApi() {
        @Override
        public PendingResult<AppInviteInvitationResult> getInvitation(GoogleApiClient client, Activity currentActivity, boolean launchDeepLink) {
            return new PendingResult<AppInviteInvitationResult>(new AppInviteInvitationResult() {
                @Override
                public Status getStatus() {
                    return Status.RESULT_CANCELED;
                }

                @Override
                public Intent getInvitationIntent() {
                    return null;
                }
            });
        }
    };

    private AppInvite() {
    }
}
