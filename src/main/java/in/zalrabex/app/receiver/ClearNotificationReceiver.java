/*
 * Handles a reject action. It starts CurrentLocationService with request_response set to
 * reject_request, which makes that service post a rejection instead of a location, and then
 * cancels the notification with id 0.
 */
package in.zalrabex.app.receiver;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import in.zalrabex.app.service.CurrentLocationService;

public class ClearNotificationReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Intent locationIntent = new Intent(context, CurrentLocationService.class);
        locationIntent.putExtra("request_response","reject_request");
        context.startService(locationIntent);
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(0);
    }
}
