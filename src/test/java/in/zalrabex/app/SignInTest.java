/*
 * Robolectric tests for SignInActivity: when the send-OTP button shows and what it checks,
 * switching the screen language, the terms and privacy overlay, and the hand-off to
 * VerifyOTPActivity with the entered number.
 */
package in.zalrabex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.webkit.WebView;
import android.widget.TextView;

import in.zalrabex.app.activity.SignInActivity;
import in.zalrabex.app.util.UserData;
import in.zalrabex.app.activity.VerifyOTPActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import static org.robolectric.Shadows.shadowOf;

public class SignInTest extends AppTest {

    /**
     * Starts a new activity on each call and fills in the mobile number and both check boxes, so
     * each case in a test begins from a new screen.
     */
    SignInActivity fill(String mobile, boolean terms, boolean logout) {
        SignInActivity activity = Robolectric.setupActivity(SignInActivity.class);
        ((EditText) activity.findViewById(R.id.mobileEditText)).setText(mobile);
        ((CheckBox) activity.findViewById(R.id.tcAndPPCheckbox)).setChecked(terms);
        ((CheckBox) activity.findViewById(R.id.logoutCheckBox)).setChecked(logout);
        return activity;
    }

    @Test
    public void sendOtpNeedsTenDigitsAndBothBoxes() {
        // Nine digits keep the send button hidden, so the check boxes are only validated once all
        // ten digits are entered.
        SignInActivity activity = fill("987654321", true, true);
        assertEquals(View.GONE, activity.findViewById(R.id.sendOTPButton).getVisibility());
        // With ten digits the button shows. The terms box is checked before the log-out box, and
        // each failing case shows its own toast and starts nothing.
        activity = fill("9876543210", false, false);
        activity.findViewById(R.id.sendOTPButton).performClick();
        assertEquals("Please accept the Terms and Conditions", ShadowToast.getTextOfLatestToast());
        activity = fill("9876543210", true, false);
        activity.findViewById(R.id.sendOTPButton).performClick();
        assertEquals("Please agree to log out of other devices", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void languageChoiceIsStoredAndReadsTheScreenAgain() {
        SignInActivity activity = Robolectric.setupActivity(SignInActivity.class);
        // Choosing Hindi stores it and relabels the open screen at once; choosing English switches
        // it back.
        activity.findViewById(R.id.hindiTextView).performClick();
        assertEquals("hindi", new UserData(app).getKeyValue("language", ""));
        assertEquals("साइन अप करें", ((TextView) activity.findViewById(R.id.signUpTextView)).getText().toString());
        activity.findViewById(R.id.englishTextView).performClick();
        assertEquals("Sign up", ((TextView) activity.findViewById(R.id.signUpTextView)).getText().toString());
    }

    @Test
    public void termsLinkOpensTheOverlayAndBackClosesIt() {
        SignInActivity activity = Robolectric.setupActivity(SignInActivity.class);
        TextView terms = activity.findViewById(R.id.tcAndPPTextView);
        // The terms text carries two links. The second opens the overlay as the privacy policy and
        // loads its page in the web view.
        ClickableSpan[] links = ((Spanned) terms.getText()).getSpans(0, terms.getText().length(), ClickableSpan.class);
        assertEquals(2, links.length);
        links[1].onClick(terms);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tcAndPPLinearLayout).getVisibility());
        assertEquals("Privacy Policy", ((TextView) activity.findViewById(R.id.tcBackTextView)).getText().toString());
        assertEquals("https://terms.jobportal.example/public/t_c_apply.html",
                shadowOf((WebView) activity.findViewById(R.id.tcAndPPWebView)).getLastLoadedUrl());
        // While the overlay is shown, back hides it and does not finish the activity.
        activity.onBackPressed();
        assertEquals(View.GONE, activity.findViewById(R.id.tcAndPPLinearLayout).getVisibility());
        assertTrue(!activity.isFinishing());
    }

    @Test
    public void sendOtpOpensVerifyScreenWithTheNumber() throws Exception {
        // The send path here runs with RECEIVE_SMS already granted.
        shadowOf(app).grantPermissions(Manifest.permission.RECEIVE_SMS);
        SignInActivity activity = Robolectric.setupActivity(SignInActivity.class);
        ((EditText) activity.findViewById(R.id.mobileEditText)).setText("9876543210");
        ((CheckBox) activity.findViewById(R.id.tcAndPPCheckbox)).setChecked(true);
        ((CheckBox) activity.findViewById(R.id.logoutCheckBox)).setChecked(true);
        Button send = activity.findViewById(R.id.sendOTPButton);
        assertEquals(View.VISIBLE, send.getVisibility());
        send.performClick();
        // The server's OTP for the number and the started activity are awaited together, because
        // sending completes only after the click returns.
        waitFor(() -> server.otps.containsKey("9876543210") && shadowOf(app).peekNextStartedActivity() != null);
        Intent intent = nextStarted();
        assertEquals(VerifyOTPActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("9876543210", intent.getStringExtra("mobile_number"));
    }
}
