/*
 * Covers the info screens that MainActivity stacks in its fragment container. These are the about
 * screen with its FAQ, terms and help pages, the help mail form, the language change, and the
 * job-enquiry page with its JavaScript bridge. top() flushes pending fragment transactions before
 * each lookup, so a check made after a click sees the screen that click put in place. view() then
 * searches only that top fragment. Pages are checked by the last URL each WebView was asked to
 * load, and page callbacks are driven through the object registered as "Android".
 */
package in.zalrabex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;

import in.zalrabex.app.activity.MainActivity;
import in.zalrabex.app.component.MultiSelectionSpinner;
import in.zalrabex.app.fragment.AboutFragment;
import in.zalrabex.app.fragment.FaqFragment;
import in.zalrabex.app.fragment.HelpFragment;
import in.zalrabex.app.fragment.RegisterForJobEnquiriesFragment;
import in.zalrabex.app.fragment.TCFragment;
import in.zalrabex.app.util.UserData;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class InfoScreensTest extends AppTest {

    MainActivity activity;

    void open() throws Exception {
        activity = openMain();
    }

    Fragment top() {
        // Commits are asynchronous; without this flush the lookup could still return the screen
        // below.
        activity.getFragmentManager().executePendingTransactions();
        return activity.getFragmentManager().findFragmentById(R.id.fragmentContainer);
    }

    <T extends View> T view(int id) {
        // Fails with a NullPointerException when no fragment is on top, so use it only while a
        // screen is open.
        return top().getView().findViewById(id);
    }

    String loaded(int webView) {
        return shadowOf((WebView) view(webView)).getLastLoadedUrl();
    }

    /** What the page calls as "Android". */
    RegisterForJobEnquiriesFragment.JavaScriptInterface bridge() {
        return (RegisterForJobEnquiriesFragment.JavaScriptInterface) shadowOf((WebView) view(R.id.registerWebView)).getJavascriptInterface("Android");
    }

    /** A call of the page, made on the WebView's bridge thread; then the main thread runs what it hands on. */
    void fromPage(Runnable call) throws Exception {
        java.util.concurrent.atomic.AtomicReference<Throwable> failure = new java.util.concurrent.atomic.AtomicReference<>();
        // A separate thread catches any bridge method that touches views directly instead of
        // handing the work to the main thread.
        Thread bridgeThread = new Thread(call);
        // An exception on that thread would not fail the test by itself, so it is captured here
        // and rethrown after the join.
        bridgeThread.setUncaughtExceptionHandler((thread, e) -> failure.set(e));
        bridgeThread.start();
        bridgeThread.join();
        if (failure.get() != null) {
            throw new AssertionError(failure.get());
        }
        // Runs whatever the call posted to the main thread.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aboutOpensFaqTermsAndHelpAndEachReturns() throws Exception {
        open();
        activity.onAboutClick();
        view(R.id.faqRelativeLayout).performClick();
        assertTrue(top() instanceof FaqFragment);
        assertEquals("https://api.helperapp.example/public/helper_faq_en.html", loaded(R.id.faqWebView));
        view(R.id.faqBackImageView).performClick();
        view(R.id.tcRelativeLayout).performClick();
        assertTrue(top() instanceof TCFragment);
        assertEquals("https://api.jobs-backend.example/public/zalrabex_tc.html", loaded(R.id.tcWebView));
        view(R.id.tcBackImageView).performClick();
        view(R.id.privacyPolicyRelativeLayout).performClick();
        assertTrue(top() instanceof HelpFragment);
        assertTrue(loaded(R.id.helpWebView).contains("help?uuid=hlp-sunita&lang=en"));
        view(R.id.helpBackImageView).performClick();
        view(R.id.backImageView).performClick();
        // After the last back press the container holds nothing and is hidden.
        assertNull(top());
        assertEquals(View.GONE, activity.findViewById(R.id.fragmentContainer).getVisibility());
    }

    @Test
    public void deviceBackClosesTheScreenOnTop() throws Exception {
        open();
        activity.onAboutClick();
        for (int row : new int[]{R.id.faqRelativeLayout, R.id.tcRelativeLayout, R.id.privacyPolicyRelativeLayout}) {
            view(row).performClick();
            // Flushes the push first, so the back press pops the page and leaves the about screen
            // below it.
            top();
            activity.onBackPressed();
            assertTrue(top() instanceof AboutFragment);
        }
        activity.onBackPressed();
        assertNull(top());
        assertEquals(View.GONE, activity.findViewById(R.id.fragmentContainer).getVisibility());
    }

    @Test
    public void closedScreensMissTheLanguageChange() throws Exception {
        open();
        activity.onHelpClick();
        view(R.id.helpBackImageView).performClick();
        activity.onFaqClick();
        WebView faq = view(R.id.faqWebView);
        view(R.id.faqBackImageView).performClick();
        activity.onRegisterForJobEnquiriesClick();
        WebView register = view(R.id.registerWebView);
        activity.onRegisterForJobEnquiriesBackClick();
        // The language changes only after the screens were closed, so their WebViews keep the
        // English URLs they loaded.
        activity.onChangeLanguageClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.hindiTextView).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(faq).getLastLoadedUrl().endsWith("_en.html"));
        assertTrue(shadowOf(register).getLastLoadedUrl().endsWith("lang=en"));
    }

    @Test
    public void helpSendsTheMessageAsMail() throws Exception {
        open();
        activity.onHelpClick();
        ((EditText) view(R.id.personalMessageEditText)).setText("Salary is late");
        view(R.id.sendButton).performClick();
        waitFor(() -> server.outbox.size() == 1);
        // The subject is the signed-in mobile number followed by a fixed label.
        assertEquals("9876543210 : Calendar Function", server.outbox.get(0).getString("subject"));
        assertEquals("Salary is late", server.outbox.get(0).getString("message"));
        waitFor(() -> "Mail sent successfully".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void jobEnquiryPageBridgeDeleteAndBack() throws Exception {
        // A stored language of marathi becomes lang=mr in the page URL.
        new UserData(app).setKeyValue("language", "marathi");
        open();
        activity.onRegisterForJobEnquiriesClick();
        RegisterForJobEnquiriesFragment page = (RegisterForJobEnquiriesFragment) top();
        assertEquals("https://api.helperapp.example/public/job_enquiry?helper_uuid='hlp-sunita'&lang=mr", loaded(R.id.registerWebView));

        MultiSelectionSpinner jobs = view(R.id.typeOfJobsSpinner);
        jobs.performClick();
        AlertDialog choice = (AlertDialog) ShadowDialog.getLatestDialog();
        // Items 0 and 2 are ticked, and the summary lists them in index order.
        choice.getListView().performItemClick(null, 0, 0);
        choice.getListView().performItemClick(null, 2, 2);
        choice.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Driver, Cook", jobs.getSelectedItem());

        RegisterForJobEnquiriesFragment.JavaScriptInterface bridge = bridge();
        bridge.setDeleteRegistrationVisibility(true);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, view(R.id.deleteRegistrationImageView).getVisibility());
        view(R.id.deleteRegistrationImageView).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Confirming the delete clears job_registration on the server, and the delete icon hides
        // once the reply lands.
        waitFor(() -> !helper().getBoolean("job_registration"));
        waitFor(() -> view(R.id.deleteRegistrationImageView).getVisibility() == View.GONE);

        activity.onBackPressed();
        // Device back does not pop this page. It loads a script call, and the page answers through
        // backButtonClicked.
        assertEquals("javascript:appMethod()", loaded(R.id.registerWebView));
        fromPage(() -> bridge.backButtonClicked("Save your changes?"));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(top());

        activity.onRegisterForJobEnquiriesClick();
        page = (RegisterForJobEnquiriesFragment) top();
        RegisterForJobEnquiriesFragment.JavaScriptInterface newBridge = bridge();
        // An OK acknowledgment shows its message as a toast and closes the page.
        fromPage(() -> newBridge.showToast("{\"Ack\":\"OK\",\"msg\":\"Registered\"}"));
        assertEquals("Registered", ShadowToast.getTextOfLatestToast());
        assertNull(top());
    }
}
