/*
 * Turns a system broadcast into an in-app local broadcast with the update_checked_in action,
 * marked as a location acceptance from the currentLocation component. Only receivers registered
 * through LocalBroadcastManager in this process get it.
 */
package in.zalrabex.app.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

public class AcceptLocationReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Intent localIntent = new Intent("update_checked_in");
        localIntent.putExtra("location_request","accept_location");
        localIntent.putExtra("calling_component","currentLocation");
        LocalBroadcastManager.getInstance(context).sendBroadcast(localIntent);
    }
}
