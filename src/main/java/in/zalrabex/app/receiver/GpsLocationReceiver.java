/*
 * Starts or stops GpsLocationService when the location providers, connectivity or Wi-Fi state
 * change. The service is started only while GPS is on, the network is reachable and a uuid is
 * stored in UserData. If any one of the three is missing, stopService is called instead, which
 * simply returns false when the service is not running.
 */
package in.zalrabex.app.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.util.Log;

import in.zalrabex.app.model.ConnectionDetector;
import in.zalrabex.app.service.GpsLocationService;
import in.zalrabex.app.util.UserData;

public class GpsLocationReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // matches takes a regular expression, so the dots in these action names match any
        // character; the exact action strings still match.
        if(intent.getAction().matches("android.location.PROVIDERS_CHANGED") || intent.getAction().matches("android.net.conn.CONNECTIVITY_CHANGE") || intent.getAction().matches("android.net.wifi.WIFI_STATE_CHANGED")){
            LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            boolean gps_enabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
            boolean connectionAvailable = checkNetworkAvailable(context);
            UserData data = new UserData(context);
            String uuid = data.getKeyValue("uuid", "");
            Intent serviceIntent = new Intent(context, GpsLocationService.class);
            // The empty-string default from getKeyValue means no uuid is stored.
            if(gps_enabled && connectionAvailable && !uuid.equals("")){
                Log.d("sadkkjasd", "receiver if");
                context.startService(serviceIntent);
            } else {
                Log.d("sadkkjasd","receiver else");
                context.stopService(serviceIntent);
            }
        }
    }

    /**
     * Returns ConnectionDetector's answer unchanged.
     */
    private boolean checkNetworkAvailable(Context context) {
        ConnectionDetector connectionDetector = new ConnectionDetector(context);
        boolean isNetworkAvailable = connectionDetector.isConnectingToInternet();
        if (!isNetworkAvailable) {
            return false;
        } else {
            return true;
        }
    }
}
