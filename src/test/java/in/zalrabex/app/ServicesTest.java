/*
 * Robolectric tests for the app's background work: the key-hash log written at application start,
 * GpsLocationService posting the helper's location, GpsLocationReceiver starting and stopping that
 * service as GPS is switched, and CurrentLocationService answering or rejecting an employer's
 * location request, including when started from the notification receivers. The location posts the
 * app makes are read in order from server.fixes.
 */
package in.zalrabex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;

import in.zalrabex.app.application.MyApplication;
import in.zalrabex.app.receiver.AcceptLocationReceiver;
import in.zalrabex.app.receiver.ClearNotificationReceiver;
import in.zalrabex.app.receiver.GpsLocationReceiver;
import in.zalrabex.app.service.CurrentLocationService;
import in.zalrabex.app.service.GpsLocationService;
import in.zalrabex.app.util.UserData;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

public class ServicesTest extends AppTest {

    /**
     * Fixed coordinates are enough for tests that only need GPS on or off with a fix present.
     */
    void gpsWithFix(boolean on) {
        gps(on, 18.5, 73.8);
    }

    @Test
    public void applicationStartLogsTheKeyHash() {
        assertTrue(app instanceof MyApplication);
        // SHA-1 of the test certificate's bytes 1, 2, 3, 4, in Base64
        assertEquals("EtraH/9NR4et4zMxRyAsO0Q+N28=\n", ShadowLog.getLogsForTag("KeyHash:").get(0).msg);
    }

    @Test
    public void gpsServicePostsTheHelpersLocation() throws Exception {
        signIn();
        // A negative longitude lets the check below confirm that the posted text keeps its sign.
        gps(true, 51.5, -0.12);
        grantLocation();
        ServiceController<GpsLocationService> service = Robolectric.buildService(GpsLocationService.class).create().startCommand(0, 1);
        waitFor(() -> server.fixes.size() == 1);
        assertEquals("helper/current-location", server.fixes.get(0).getString("path"));
        assertEquals("-0.12", server.fixes.get(0).getString("longitude"));
        // a second start posts at once and keeps one post every 10 s
        service.startCommand(0, 2);
        waitFor(() -> server.fixes.size() == 2);
        // Moving the main looper clock forward by 10 s fires the repeating post once.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        waitFor(() -> server.fixes.size() >= 3);
        // Half a second of real time with no further post shows that the second start did not add
        // a second repeating schedule.
        Thread.sleep(500);
        assertEquals(3, server.fixes.size());
    }

    @Test
    public void gpsServiceStopsWithoutPermission() throws Exception {
        signIn();
        gpsWithFix(true);
        // Location permission is not granted here, so the service stops itself on start and posts
        // nothing.
        GpsLocationService service = Robolectric.buildService(GpsLocationService.class).create().startCommand(0, 1).get();
        assertEquals(GpsLocationService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertEquals(0, server.fixes.size());
    }

    @Test
    public void gpsReceiverStartsTrackingWhenGpsComesOnAndStopsItWhenOff() throws Exception {
        signIn();
        gpsWithFix(true);
        new GpsLocationReceiver().onReceive(app, new Intent(LocationManager.PROVIDERS_CHANGED_ACTION));
        assertEquals(GpsLocationService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        gpsWithFix(false);
        new GpsLocationReceiver().onReceive(app, new Intent(LocationManager.PROVIDERS_CHANGED_ACTION));
        assertEquals(GpsLocationService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void currentLocationServiceRespondsWithTheFix() throws Exception {
        signIn();
        // user_uuid in UserData names the requesting employer, and the response echoes it.
        new UserData(app).setKeyValue("user_uuid", "emp-ravi");
        gpsWithFix(true);
        Robolectric.buildService(CurrentLocationService.class).create().startCommand(0, 1);
        // Without location permission the service only shows a toast; the same command posts once
        // permission is granted.
        assertEquals("Someone is asking for your location, you need to enable location permission", ShadowToast.getTextOfLatestToast());
        assertEquals(0, server.fixes.size());
        grantLocation();
        Robolectric.buildService(CurrentLocationService.class).create().startCommand(0, 1);
        waitFor(() -> server.fixes.size() == 1);
        assertEquals("helper/respond-current-location", server.fixes.get(0).getString("path"));
        assertEquals("emp-ravi", server.fixes.get(0).getString("user_uuid"));
    }

    @Test
    public void clearingTheNotificationRejectsTheRequest() throws Exception {
        signIn();
        new UserData(app).setKeyValue("user_uuid", "emp-ravi");
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        notifications.notify(0, new android.app.Notification());
        new ClearNotificationReceiver().onReceive(app, new Intent());
        // The receiver's own started-service intent is run as it is, so the reject path gets
        // exactly the extras it sends. Afterwards the employment at index 1 has
        // current_location_request 0 and no notification remains.
        Intent reject = shadowOf(app).getNextStartedService();
        assertEquals("reject_request", reject.getStringExtra("request_response"));
        Robolectric.buildService(CurrentLocationService.class, reject).create().startCommand(0, 1);
        waitFor(() -> server.state.getJSONArray("employments").getJSONObject(1).getInt("current_location_request") == 0);
        assertEquals(0, shadowOf(notifications).size());
    }

    @Test
    public void acceptingFromTheNotificationSendsTheCurrentLocation() throws Exception {
        // openMain starts services of its own; the empty loop drains that queue so that the next
        // started service can only come from the receiver.
        openMain();
        while (shadowOf(app).getNextStartedService() != null) {
        }
        new AcceptLocationReceiver().onReceive(app, new Intent());
        // The check runs only after waitFor sees the service start queued.
        waitFor(() -> shadowOf(app).peekNextStartedService() != null);
        assertEquals(CurrentLocationService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }
}
