// Stand-in for com.google.android.gms.appinvite.AppInviteReferral (Play services App Invite): reads
// the deep link from an invitation Intent's referral bundle.
package com.google.android.gms.appinvite;

import android.content.Intent;
import android.os.Bundle;

public final class AppInviteReferral {

    private static final String EXTRA_REFERRAL_BUNDLE = "com.google.android.gms.appinvite.REFERRAL_BUNDLE";
    private static final String KEY_DEEP_LINK = "com.google.android.gms.appinvite.DEEP_LINK";

    private AppInviteReferral() {
    }

    public static String getDeepLink(Intent referralIntent) {
        if (referralIntent == null) {
            return null;
        }
        Bundle referral = referralIntent.getBundleExtra(EXTRA_REFERRAL_BUNDLE);
        return referral == null ? null : referral.getString(KEY_DEEP_LINK);
    }
}
