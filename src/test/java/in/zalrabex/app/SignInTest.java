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

import in.zalrabex.app.activity.SignInActivity;
import in.zalrabex.app.activity.VerifyOTPActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import static org.robolectric.Shadows.shadowOf;

public class SignInTest extends AppTest {

    @Test
    public void sendOtpOpensVerifyScreenWithTheNumber() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.RECEIVE_SMS);
        SignInActivity activity = Robolectric.setupActivity(SignInActivity.class);
        ((EditText) activity.findViewById(R.id.mobileEditText)).setText("9876543210");
        ((CheckBox) activity.findViewById(R.id.tcAndPPCheckbox)).setChecked(true);
        ((CheckBox) activity.findViewById(R.id.logoutCheckBox)).setChecked(true);
        Button send = activity.findViewById(R.id.sendOTPButton);
        assertEquals(View.VISIBLE, send.getVisibility());
        send.performClick();
        waitFor(() -> server.otps.containsKey("9876543210") && shadowOf(app).peekNextStartedActivity() != null);
        Intent intent = nextStarted();
        assertEquals(VerifyOTPActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("9876543210", intent.getStringExtra("mobile_number"));
    }
}
