package in.zalrabex.app;

import android.app.Activity;
import android.content.Intent;

import apiserver.ApiServer;
import in.zalrabex.app.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start (README): the API replacement with the sample seed, the app's launcher under
 * Robolectric pointed at it, and the visible texts of the first screen. Not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        ApiServer server = new ApiServer(0, "stubs/seed.json");
        System.setProperty("zalrabex.api", "http://127.0.0.1:" + server.port());
        Activity screen = Robolectric.setupActivity(MainActivity.class);
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (next != null) {
            screen = (Activity) Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        }
        System.out.println("== " + screen.getClass().getSimpleName() + " (API replacement on port " + server.port() + ")");
        for (String text : AppTest.texts(screen.getWindow().getDecorView())) {
            System.out.println(text);
        }
        server.stop();
    }
}
