/*
 * Answers one request for this device's location with one HTTP post per start. A start whose
 * request_response extra is reject_request posts a rejection carrying the stored user_uuid and
 * uuid. Any other start, unless the permission branch shows a toast, reads one fix from GPSTracker
 * and posts it with the same two ids. The service stops itself right after queuing the post, and a
 * successful reply sends a current_location_toggle local broadcast.
 */
package in.zalrabex.app.service;

import android.app.Service;
import android.content.Intent;
import android.location.Location;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;

import in.zalrabex.app.component.HttpResponse;
import in.zalrabex.app.handler.ZalraBexHttpHandler;
import in.zalrabex.app.util.GPSTracker;
import in.zalrabex.app.util.HttpClient;
import in.zalrabex.app.util.PermissionUtil;
import in.zalrabex.app.util.UserData;

import java.util.HashMap;

public class CurrentLocationService extends Service implements HttpResponse {

    /**
     * These are kept across starts of the same instance: if the tracker returns a null location,
     * the last values are sent, which are 0.0 until a first fix.
     */
    private double latitude = 0.0D;
    private double longitude = 0.0D;
    private String helperUUID = "";
    private GPSTracker gpsTracker;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent, or any other value of the extra, takes the location branch.
        if(intent != null && intent.getStringExtra("request_response")!= null && intent.getStringExtra("request_response").equals("reject_request")){
            callRejectLocationApi();
        } else {
            if (PermissionUtil.shouldAskPermission() && (PermissionUtil.checkPermission(getApplicationContext(), android.Manifest.permission.ACCESS_COARSE_LOCATION) || PermissionUtil.checkPermission(getApplicationContext(), android.Manifest.permission.ACCESS_FINE_LOCATION))) {
                    Toast.makeText(getApplicationContext(),"Someone is asking for your location, you need to enable location permission", Toast.LENGTH_SHORT).show();
            } else {
                callApi();
            }
        }
        // One request a start: its reply arrives without the service
        stopSelf(startId);
        // super returns the platform's default start mode, not START_NOT_STICKY.
        return super.onStartCommand(intent, flags, startId);
    }

    private void callRejectLocationApi(){

        UserData data = new UserData(getApplicationContext());
        // The fallback "1" is sent as it is when no uuid or user_uuid is stored.
        helperUUID = data.getKeyValue("uuid", "1");
        final String userId = data.getKeyValue("user_uuid", "1");

        HashMap<String, String> headers = new HashMap<>();
        headers.put("type", "json");


        // A null message means no progress dialog; identifier 1 is passed, but onSuccess here does
        // not read it.
        ZalraBexHttpHandler httpHandler = new ZalraBexHttpHandler(this.getApplicationContext(), this, null, 1);
        RequestParams requestParams = new RequestParams();
        requestParams.add("user_uuid", userId);
        requestParams.add("helper_uuid", helperUUID);



        HttpClient.post("https://api.jobs-backend.example/public/helper/reject-currentlocation-request", requestParams, httpHandler, headers);


    }

    /**
     * Nothing is posted when GPSTracker reports that it cannot get a location, so no broadcast
     * follows for that start.
     */
    private void callApi(){

        gpsTracker = new GPSTracker(this.getApplicationContext());
        UserData data = new UserData(getApplicationContext());
        helperUUID = data.getKeyValue("uuid", "1");
        final String userId = data.getKeyValue("user_uuid", "1");

        if (gpsTracker.canGetLocation()) {
            Location location = gpsTracker.getLocation();
            if (location != null) {
                latitude = location.getLatitude();
                longitude = location.getLongitude();
            }

            HashMap<String, String> headers = new HashMap<>();
            headers.put("type", "json");


            ZalraBexHttpHandler httpHandler = new ZalraBexHttpHandler(this.getApplicationContext(), this, null, 1);
            RequestParams requestParams = new RequestParams();
            requestParams.add("user_uuid", userId);
            requestParams.add("helper_uuid", helperUUID);
            requestParams.add("latitude", latitude + "");
            requestParams.add("longitude", longitude + "");



            HttpClient.post("https://api.jobs-backend.example/public//helper/respond-current-location", requestParams, httpHandler, headers);

        }
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Both request kinds end here, so current_location_toggle is broadcast after a rejection as
     * well as after a location reply.
     */
    @Override
    public void onSuccess(String response, int identifier) {
        Log.d("dasfdasf",response);
        Intent localIntent = new Intent("current_location_toggle");
        LocalBroadcastManager.getInstance(this).sendBroadcast(localIntent);
    }

    /**
     * Failures are not acted on here; the handler has already logged them and, when a body came
     * back, shown a toast.
     */
    @Override
    public void onFailure() {

    }
}
