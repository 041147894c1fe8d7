/*
 * Posts this device's GPS position to the server every ten seconds while GPS, network and a stored
 * uuid are present. Each start cancels any earlier schedule, sends once right away, and then posts
 * a self-repeating Runnable on a main-thread Handler every 10000 ms. sendLocation and
 * sendCurrentLocation stop the service when a condition fails. onDestroy removes the callbacks,
 * stops GPSTracker and unregisters the local receiver. A user_uuid given at start goes along with
 * the posts until a successful reply clears it, and the first success of an instance broadcasts
 * update_employement.
 */
package in.zalrabex.app.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.loopj.android.http.RequestParams;

import in.zalrabex.app.component.HttpResponse;
import in.zalrabex.app.handler.ZalraBexHttpHandler;
import in.zalrabex.app.model.ConnectionDetector;
import in.zalrabex.app.util.GPSTracker;
import in.zalrabex.app.util.HttpClient;
import in.zalrabex.app.util.PermissionUtil;
import in.zalrabex.app.util.UserData;

import java.util.HashMap;

public class GpsLocationService extends Service implements HttpResponse {

    /**
     * Kept across ticks: a null location reuses the previous coordinates, so the post is skipped
     * only while both are still 0.0.
     */
    private double latitude = 0.0D;
    private double longitude = 0.0D;
    private GPSTracker gpsTracker;
    private Handler handler;
    private Runnable runnable;
    private String helperUUID = "";
    /**
     * 0 until the first success and 1 afterwards, so update_employement is broadcast once per
     * service instance.
     */
    private int count = 0;
    private String userUUID = "";
    private Intent notificationIntent;

    @Override
    public void onCreate() {
        super.onCreate();
        gpsTracker = new GPSTracker(getApplicationContext());
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(final Intent intent, int flags, final int startId) {

        Log.d("fhsdgfjs", "onStartCommand");
        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver,new IntentFilter("post_to_service"));
        // A later start without this extra, such as one from GpsLocationReceiver, keeps the
        // previous value until a success clears it.
        if (intent != null && intent.getExtras() != null && intent.getExtras().containsKey("user_uuid")) {
            userUUID = intent.getStringExtra("user_uuid");
        }
        // Sends once right away, so the server gets a position without waiting for the first
        // 10-second tick.
        sendLocation();
        // A new start replaces the running schedule
        if (handler != null) {
            handler.removeCallbacks(runnable);
        }
        handler = new Handler();
        runnable = new Runnable() {
            @Override
            public void run() {
                sendLocation();
                // The runnable reposts itself, so ticks go on every 10 s until removeCallbacks
                // runs in a new start or in onDestroy.
                handler.postDelayed(this, 10000);
            }
        };
        handler.postDelayed(runnable, 10000);
        super.onStartCommand(intent, flags, startId);
        // The system does not recreate the service after its process is killed; restarting is left
        // to GpsLocationReceiver's next broadcast.
        return START_NOT_STICKY;
    }

    /**
     * Conditions are checked on every tick, not only at start, so turning GPS off or losing the
     * network mid-run stops the service at the next tick.
     */
    private void sendLocation() {
        LocationManager lm = (LocationManager) getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
        boolean gps_enabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean connectionAvailable = checkNetworkAvailable(getApplicationContext());
        boolean permissionMissing = false;
        if (PermissionUtil.shouldAskPermission()){
            if(PermissionUtil.checkPermission(getApplicationContext(), android.Manifest.permission.ACCESS_COARSE_LOCATION) || PermissionUtil.checkPermission(getApplicationContext(), android.Manifest.permission.ACCESS_FINE_LOCATION)) {
               permissionMissing = true;
            } else {
                permissionMissing = false;
            }
        } else {
            permissionMissing = false;
        }


        if (gps_enabled && connectionAvailable && !permissionMissing) {
            sendCurrentLocation();
        } else {
            stopService(new Intent(getApplicationContext(), GpsLocationService.class));
        }

    }

    private void sendCurrentLocation() {
        Log.d("fhsdgfjs", "sendCurrentLocation");
        UserData data = new UserData(getApplicationContext());
        // The "1" default means no stored uuid; in that case the service stops instead of posting.
        helperUUID = data.getKeyValue("uuid", "1");
        if (helperUUID.equals("1")) {
            stopService(new Intent(getApplicationContext(), GpsLocationService.class));
        } else {
            // When the tracker cannot get a location, this tick sends nothing and the schedule
            // keeps running.
            if (gpsTracker.canGetLocation()) {
                Location location = gpsTracker.getLocation();
                if (location != null) {
                    latitude = location.getLatitude();
                    longitude = location.getLongitude();
                }
                // no fix yet
                if(latitude == 0.0D && longitude == 0.0D){
                    return;
                }
                HashMap<String, String> headers = new HashMap<>();
                headers.put("type", "json");
                // Each tick builds a new handler with no dialog, and the empty onFailure means
                // failed posts are only logged and retried on the next tick.
                ZalraBexHttpHandler httpHandler = new ZalraBexHttpHandler(this, this, null, 1);
                RequestParams requestParams = new RequestParams();
                requestParams.add("helper_uuid", helperUUID);
                requestParams.add("latitude", latitude + "");
                requestParams.add("longitude", longitude + "");
                Log.d("hksajksa1", userUUID + "");
                // user_uuid is added only while one is pending; onSuccess clears it, so later
                // ticks post the position alone.
                if (userUUID != null && !userUUID.equals("")) {
                    Log.d("hksajksa2", userUUID + "");
                    requestParams.add("user_uuid", userUUID);
                }
                HttpClient.post("https://api.jobs-backend.example/public//helper/current-location", requestParams, httpHandler, headers);
            }
        }
    }

    @Override
    public void onSuccess(String response, int identifier) {
        userUUID = "";
        if(count == 0){
            Intent localIntent = new Intent("update_employement");
            LocalBroadcastManager.getInstance(this).sendBroadcast(localIntent);
        }
        count = 1;
    }

    @Override
    public void onFailure() {

    }

    @Override
    public void onDestroy() {
        Log.d("fhsdgfjs", "onDestroy");
        super.onDestroy();
        if (gpsTracker != null) {
            gpsTracker.stopUsingGPS();
        }
        if (handler != null) {
            handler.removeCallbacks(runnable);
        }
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
    }

    /**
     * Keeps the latest post_to_service intent in notificationIntent and logs when its extras hold
     * a uuid.
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Get extra data included in the Intent
            notificationIntent = intent;
            Bundle extra = intent.getExtras();
            if (extra.getString("uuid") != null) {
                Log.d("skladjlkasd", "here here here");
            }
        }
    };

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
