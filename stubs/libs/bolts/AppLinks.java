// Stand-in for bolts.AppLinks (Bolts framework): the target URL of an App Link that opened the app,
// from the Intent's "al_applink_data" bundle; null for any other launch.
package bolts;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

public final class AppLinks {

    private static final String KEY_NAME_APPLINK_DATA = "al_applink_data";
    private static final String KEY_NAME_TARGET = "target_url";

    private AppLinks() {
    }

    public static Uri getTargetUrlFromInboundIntent(Context context, Intent intent) {
        Bundle appLinkData = intent.getBundleExtra(KEY_NAME_APPLINK_DATA);
        if (appLinkData == null) {
            return null;
        }
        String targetString = appLinkData.getString(KEY_NAME_TARGET);
        return targetString == null ? null : Uri.parse(targetString);
    }
}
