/*
 * Drives the main screen's current-jobs lists against the stub server. Each test seeds or edits
 * server.state, opens MainActivity through the base class, and then waits on the main looper for
 * the asynchronous replies. It then reads list rows, visibilities, started intents and the state
 * the server recorded. Rows are built straight from each list's adapter, so a test sees every item
 * even when its list is collapsed. Server edits made before open() shape the first fetch. Later
 * edits show only after the fragment's onResume runs again.
 */
package in.zalrabex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import in.zalrabex.app.activity.HelperManagementActivity;
import in.zalrabex.app.activity.MainActivity;
import in.zalrabex.app.activity.SignInActivity;
import in.zalrabex.app.fragment.CurrentJobsFragment;
import in.zalrabex.app.service.CurrentLocationService;
import in.zalrabex.app.util.UserData;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.List;

public class CurrentJobsTest extends AppTest {

    /**
     * Set by open() or by the test itself; the helpers below all read it, so they run only after
     * the activity exists.
     */
    MainActivity activity;

    void open() throws Exception {
        activity = openMain();
        // A first active row is the sign that the employer fetch has returned, so tests that
        // expect no employers cannot use open().
        waitFor(() -> list(R.id.activeCurrentJobsListView).getAdapter().getCount() > 0);
    }

    ListView list(int id) {
        return activity.findViewById(id);
    }

    View row(int id, int position) {
        // Asks the adapter for a fresh view with nothing to recycle, so rows of a list whose
        // visibility is GONE can still be read.
        return list(id).getAdapter().getView(position, null, list(id));
    }

    JSONObject employment(int i) throws Exception {
        // Edits to this object change what the server answers next, not what the screen already
        // shows.
        return server.state.getJSONArray("employments").getJSONObject(i);
    }

    @Test
    public void employersSplitIntoActiveAndCollapsiblePassive() throws Exception {
        // The seed holds one active and one passive employer. The active group's header is also
        // the toggle, and each click flips the passive list between GONE and VISIBLE.
        open();
        assertEquals("[Asha]", texts(row(R.id.activeCurrentJobsListView, 0)).toString());
        assertEquals("[Ravi]", texts(row(R.id.passiveCurrentJobsListView, 0)).toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.activeCurrentJobsRelativeLayout).getVisibility());
        assertEquals(View.GONE, list(R.id.passiveCurrentJobsListView).getVisibility());
        activity.findViewById(R.id.activeCurrentJobsRelativeLayout).performClick();
        assertEquals(View.VISIBLE, list(R.id.passiveCurrentJobsListView).getVisibility());
        activity.findViewById(R.id.activeCurrentJobsRelativeLayout).performClick();
        assertEquals(View.GONE, list(R.id.passiveCurrentJobsListView).getVisibility());
    }

    @Test
    public void employerRowsOpenHelperDetailWithTheirStatus() throws Exception {
        open();
        row(R.id.activeCurrentJobsListView, 0).findViewById(R.id.staffListMainLinearLayout).performClick();
        // The extras carry the status as strings: "1" for the active row, "0" for the passive one.
        Intent active = nextStarted();
        assertEquals(HelperManagementActivity.class.getName(), active.getComponent().getClassName());
        assertEquals("1", active.getStringExtra("helper_isactive"));
        assertEquals("emp-asha", active.getStringExtra("user_uuid"));
        assertEquals("1", active.getStringExtra("employer_type"));
        row(R.id.passiveCurrentJobsListView, 0).findViewById(R.id.staffListMainLinearLayout).performClick();
        Intent passive = nextStarted();
        assertEquals("0", passive.getStringExtra("helper_isactive"));
        assertEquals("emp-ravi", passive.getStringExtra("user_uuid"));
    }

    @Test
    public void onlyEmployersWithoutPassiveHideTheGroupHeader() throws Exception {
        // Marking the second employment active leaves no passive employer, so both rows land in
        // the active list and the toggle header is hidden.
        employment(1).put("helper_details_status", 1);
        open();
        assertEquals(2, list(R.id.activeCurrentJobsListView).getAdapter().getCount());
        assertEquals(View.GONE, activity.findViewById(R.id.activeCurrentJobsRelativeLayout).getVisibility());
    }

    @Test
    public void noEmployersShowsTheEmptyMessage() throws Exception {
        server.state.put("employments", new org.json.JSONArray());
        // With no employments the active list stays empty and open() would wait until it times
        // out, so the test starts the activity itself and waits on the empty message.
        signIn();
        activity = Robolectric.setupActivity(MainActivity.class);
        waitFor(() -> activity.findViewById(R.id.noEmployementTextView).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, activity.findViewById(R.id.employerListScrollView).getVisibility());
    }

    @Test
    public void trackingRequestAcceptAndReject() throws Exception {
        open();
        assertEquals(1, list(R.id.locRequestListView).getAdapter().getCount());
        assertTrue(texts(row(R.id.locRequestListView, 0)).get(0).startsWith("Asha Mehta wants to track"));
        row(R.id.locRequestListView, 0).findViewById(R.id.acceptTextView).performClick();
        // Both checks are polled together, since the reply and the list refresh follow the server
        // thread's answer; accept writes status 2.
        waitFor(() -> employment(0).optInt("location_request_status") == 2 && list(R.id.locRequestListView).getAdapter().getCount() == 0);

        employment(0).put("location_request_status", 1);
        // Putting the request back to pending and calling onResume directly makes the fragment
        // refetch without a new activity, so the reject path has a row to click.
        activity.getSupportFragmentManager().getFragments().get(0).onResume();
        waitFor(() -> list(R.id.locRequestListView).getAdapter().getCount() == 1);
        row(R.id.locRequestListView, 0).findViewById(R.id.rejectTextView).performClick();
        // Reject writes status 0 and also empties the list.
        waitFor(() -> employment(0).optInt("location_request_status") == 0 && list(R.id.locRequestListView).getAdapter().getCount() == 0);
    }

    @Test
    public void currentLocationRequestAcceptStartsTheServiceAndRejectClearsIt() throws Exception {
        open();
        assertTrue(texts(row(R.id.currentLocListView, 0)).get(0).startsWith("Ravi Kulkarni is requesting"));
        // Drains the services started while the screen opened, so the service checked below can
        // only come from the accept click.
        while (shadowOf(app).getNextStartedService() != null) {
        }
        row(R.id.currentLocListView, 0).findViewById(R.id.acceptTextView).performClick();
        waitFor(() -> employment(1).optInt("current_location_request") == 0 && shadowOf(app).peekNextStartedService() != null);
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(CurrentLocationService.class.getName(), service.getComponent().getClassName());
        // The last GPS fix must exist before the service is driven.
        gps(true, 18.5, 73.8);
        // Robolectric records started services without running them, so the service is built by
        // hand from the captured intent.
        Robolectric.buildService(CurrentLocationService.class, service).create().startCommand(0, 1);
        // server.fixes collects each posted location, so exactly one entry means a single fix went
        // out, addressed to the requesting employer.
        waitFor(() -> server.fixes.size() == 1);
        assertEquals("emp-ravi", server.fixes.get(0).getString("user_uuid"));

        employment(1).put("current_location_request", 1);
        activity.getSupportFragmentManager().getFragments().get(0).onResume();
        waitFor(() -> list(R.id.currentLocListView).getAdapter().getCount() == 1);
        row(R.id.currentLocListView, 0).findViewById(R.id.rejectTextView).performClick();
        waitFor(() -> employment(1).optInt("current_location_request") == 0 && list(R.id.currentLocListView).getAdapter().getCount() == 0);
    }

    @Test
    public void anotherDevicesTokenSignsOut() throws Exception {
        signIn();
        // A device_id on the server that differs from this device's token makes the screen clear
        // the stored uuid and mobile and start SignInActivity.
        helper().put("device_id", "token-of-another-phone");
        activity = Robolectric.setupActivity(MainActivity.class);
        waitFor(() -> new UserData(app).getKeyValue("uuid", "").equals(""));
        Intent intent = nextStarted();
        // Other activities may be started first, so intents are skipped until the sign-in one; if
        // none comes, the loop ends in a NullPointerException.
        while (!intent.getComponent().getClassName().equals(SignInActivity.class.getName())) {
            intent = nextStarted();
        }
        assertTrue(activity.isFinishing());
        assertFalse(new UserData(app).getKeyValue("mobile", "").length() > 0);
    }

    @Test
    public void leavingTheScreenDropsItsLateRepliesAndReceivers() throws Exception {
        signIn();
        helper().put("device_id", "token-of-another-phone");
        List<Runnable> tokenChecks = new ArrayList<>();
        // Token-check tasks are collected instead of run, so the screen can be destroyed while its
        // check is still pending.
        ShadowPausedAsyncTask.overrideExecutor(tokenChecks::add);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        waitFor(() -> !tokenChecks.isEmpty());
        ((CurrentJobsFragment) activity.getSupportFragmentManager().getFragments().get(0)).getEmployerData();
        Dialog waiting = ShadowDialog.getLatestDialog();
        controller.pause().stop().destroy();
        // The mismatching token reply now reaches a destroyed screen. The uuid staying set shows
        // that the reply was dropped rather than acted on.
        tokenChecks.forEach(Runnable::run);
        waitFor(() -> !waiting.isShowing());
        shadowOf(Looper.getMainLooper()).idle();
        // the next start checks the token again
        assertEquals("hlp-sunita", new UserData(app).getKeyValue("uuid", ""));
        // The fragment's local receiver must be gone after destroy.
        assertFalse(localReceivers().contains(CurrentJobsFragment.class.getName()));
    }
}
