package in.zalrabex.app;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.firebase.iid.FirebaseInstanceId;

import apiserver.ApiServer;
import in.zalrabex.app.activity.MainActivity;
import in.zalrabex.app.util.UserData;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.mockito.MockedStatic;
import org.mockito.Mockito;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;

/** Base of the tests: the API replacement from stubs/ on a free port, with zalrabex.api pointing at it. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected ApiServer server;
    protected Application app;
    private MockedStatic<Calendar> clock;

    @Before
    public void startServer() throws Exception {
        server = new ApiServer(0, "stubs/seed.json");
        System.setProperty("zalrabex.api", "http://127.0.0.1:" + server.port());
        app = RuntimeEnvironment.getApplication();
        // a new process: no local receivers of earlier tests' screens
        java.lang.reflect.Field instance = LocalBroadcastManager.class.getDeclaredField("mInstance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    @After
    public void stopServer() {
        server.stop();
        if (clock != null) {
            clock.close();
        }
    }

    /** The device's clock at 10:00 of the given day (month 1-12), for the app's Calendar.getInstance calls. */
    protected void clockAt(int year, int month, int day) {
        clock = Mockito.mockStatic(Calendar.class, Mockito.CALLS_REAL_METHODS);
        clock.when(Calendar::getInstance).thenAnswer(call -> new GregorianCalendar(year, month - 1, day, 10, 0));
        clock.when(() -> Calendar.getInstance(Mockito.any(Locale.class))).thenAnswer(call -> new GregorianCalendar(year, month - 1, day, 10, 0));
    }

    /** Runs the main looper until the condition holds (replies come from the server's thread). */
    protected interface Condition {
        boolean holds() throws Exception;
    }

    protected void waitFor(Condition condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.holds()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(20);
        }
    }

    /** The seeded helper signed in on this device. */
    protected void signIn() throws Exception {
        UserData userData = new UserData(app);
        userData.setKeyValue("uuid", "hlp-sunita");
        userData.setKeyValue("mobile", "9876543210");
        helper().put("device_id", FirebaseInstanceId.getInstance().getToken());
    }

    /** The main screen of the signed-in helper, location permission granted. */
    protected MainActivity openMain() throws Exception {
        signIn();
        grantLocation();
        return Robolectric.setupActivity(MainActivity.class);
    }

    protected void grantLocation() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    /** The host's GPS: on or off, with a last fix (or none for a null latitude). */
    protected LocationManager gps(boolean on, Double latitude, double longitude) {
        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, on);
        if (latitude != null) {
            Location fix = new Location(LocationManager.GPS_PROVIDER);
            fix.setLatitude(latitude);
            fix.setLongitude(longitude);
            shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        }
        return locationManager;
    }

    protected org.json.JSONObject helper() throws Exception {
        return server.state.getJSONArray("helpers").getJSONObject(0);
    }

    /** Classes of the receivers that the local broadcast manager holds. */
    protected String localReceivers() throws Exception {
        java.lang.reflect.Field receivers = LocalBroadcastManager.class.getDeclaredField("mReceivers");
        receivers.setAccessible(true);
        List<String> out = new ArrayList<>();
        for (Object receiver : ((java.util.Map<?, ?>) receivers.get(LocalBroadcastManager.getInstance(app))).keySet()) {
            out.add(receiver.getClass().getName());
        }
        return out.toString();
    }

    protected Intent nextStarted() {
        return shadowOf(app).getNextStartedActivity();
    }

    /** Visible texts below the view, in layout order. */
    public static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        if (view.getVisibility() != View.VISIBLE) {
            return out;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out;
    }
}
