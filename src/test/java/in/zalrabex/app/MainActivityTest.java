/*
 * Robolectric tests drive MainActivity for a signed-in helper: the header and employer tabs, the
 * share, about and job-enquiry rows of the left drawer, the send-money and language rows of the
 * right drawer, and logout. Each test starts from open(), which returns only after the helper's
 * name is in UserData, so later checks see a loaded screen. Started intents are read back in order
 * with nextStarted(). Fragment checks run executePendingTransactions first so that the container
 * holds the latest commit.
 */
package in.zalrabex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.widget.ListView;
import android.widget.TextView;

import in.zalrabex.app.activity.MainActivity;
import in.zalrabex.app.activity.SignInActivity;
import in.zalrabex.app.fragment.AboutFragment;
import in.zalrabex.app.fragment.RegisterForJobEnquiriesFragment;
import in.zalrabex.app.service.GpsLocationService;
import in.zalrabex.app.util.Constants;
import in.zalrabex.app.util.UserData;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class MainActivityTest extends AppTest {

    /**
     * openMain alone can return before the helper is loaded, so waiting on the stored helper_name
     * keeps the header and tabs from being checked too early.
     */
    MainActivity open() throws Exception {
        MainActivity activity = openMain();
        waitFor(() -> new UserData(app).getKeyValue("helper_name", "").equals("Sunita Patil"));
        return activity;
    }

    /**
     * Builds the row view from the adapter and clicks it, so the row's own click handler runs
     * rather than the ListView's item-click path; list is the drawer's view id and row is its
     * adapter position.
     */
    void tapDrawerRow(MainActivity activity, int list, int row) {
        ListView listView = activity.findViewById(list);
        listView.getAdapter().getView(row, null, listView).performClick();
    }

    @Test
    public void launcherWithoutHelperOpensSignIn() {
        // With no helper stored, the activity must hand over to SignInActivity and finish itself.
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        assertEquals(SignInActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void headerShowsHelperAndTabsLoadEmployers() throws Exception {
        MainActivity activity = open();
        assertEquals("Sunita Patil", ((TextView) activity.findViewById(R.id.helperNameTextView)).getText().toString());
        TabLayout tabs = activity.findViewById(R.id.tabLayout);
        assertEquals("Current jobs", tabs.getTabAt(0).getText().toString());
        assertTrue(texts(activity.findViewById(R.id.viewPager)).contains("Asha"));
        // Opening the main screen also starts GpsLocationService.
        assertEquals(GpsLocationService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        activity.findViewById(R.id.headerLinearLayout).performClick();
        // The header click commits the Me screen through the main looper, so the looper is drained
        // before the test looks for its view.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertNotNull(activity.findViewById(R.id.meTextView));
    }

    @Test
    public void leftDrawerSharesOpensAboutAndJobEnquiries() throws Exception {
        MainActivity activity = open();
        tapDrawerRow(activity, R.id.leftDrawerListView, 0);
        Intent chooser = nextStarted();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(Constants.URL_APP_SHARE, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));

        tapDrawerRow(activity, R.id.leftDrawerListView, 1);
        activity.getFragmentManager().executePendingTransactions();
        assertTrue(activity.getFragmentManager().findFragmentById(R.id.fragmentContainer) instanceof AboutFragment);
        // The back image pops the About screen and leaves the container empty.
        activity.findViewById(R.id.backImageView).performClick();
        assertNull(activity.getFragmentManager().findFragmentById(R.id.fragmentContainer));

        tapDrawerRow(activity, R.id.leftDrawerListView, 2);
        activity.getFragmentManager().executePendingTransactions();
        assertTrue(activity.getFragmentManager().findFragmentById(R.id.fragmentContainer) instanceof RegisterForJobEnquiriesFragment);
    }

    @Test
    public void rightDrawerSendsMoneyAndChangesLanguageToHindi() throws Exception {
        MainActivity activity = open();
        tapDrawerRow(activity, R.id.rightDrawerListView, 1);
        assertEquals(Constants.URL_SEND_MONEY_TO_RELATIVES, nextStarted().getDataString());

        // Row 0 opens the language dialog. Picking Hindi stores the choice and relabels both
        // drawers and the tabs in place, without the activity being restarted.
        tapDrawerRow(activity, R.id.rightDrawerListView, 0);
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.hindiTextView).performClick();
        assertEquals("hindi", new UserData(app).getKeyValue("language", ""));
        ListView left = activity.findViewById(R.id.leftDrawerListView);
        assertEquals("शेयर करें", texts(left.getAdapter().getView(0, null, left)).get(0));
        ListView right = activity.findViewById(R.id.rightDrawerListView);
        assertEquals("भाषा बदलें", texts(right.getAdapter().getView(0, null, right)).get(0));
        TabLayout tabs = activity.findViewById(R.id.tabLayout);
        assertEquals("वर्तमान नौकरियाँ", tabs.getTabAt(0).getText().toString());
    }

    @Test
    public void storedLanguageIsAppliedAtStart() throws Exception {
        // The language is set before launch, so this checks that the stored choice, not only a
        // dialog pick, sets the tab labels.
        new UserData(app).setKeyValue("language", "hindi");
        MainActivity activity = open();
        TabLayout tabs = activity.findViewById(R.id.tabLayout);
        assertEquals("वर्तमान नौकरियाँ", tabs.getTabAt(0).getText().toString());
    }

    @Test
    public void logoutRemovesHelperAndOpensSignIn() throws Exception {
        MainActivity activity = open();
        activity.onLogoutClick();
        assertEquals("", new UserData(app).getKeyValue("uuid", ""));
        assertEquals("", new UserData(app).getKeyValue("helper_name", ""));
        // Logout may start other activities first, so intents are skipped until one for
        // SignInActivity turns up; a null here means it was never started.
        Intent intent = nextStarted();
        while (intent != null && !intent.getComponent().getClassName().equals(SignInActivity.class.getName())) {
            intent = nextStarted();
        }
        assertNotNull(intent);
        assertTrue(activity.isFinishing());
    }
}
