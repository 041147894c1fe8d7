/*
 * Drives VerifyOTPActivity through OTP sign-in, resend, SMS reading and mobile-number change
 * against the in-memory server provided by AppTest. open() builds and resumes the activity from an
 * intent. openFor() first stores a known code in the server's otps map for the given number. Each
 * test then checks the outcome through UserData preferences, the server's helper record, toasts,
 * started activities or the activity's result. pdu() builds raw GSM SMS PDUs so IncomingSms can be
 * fed the same intent extras a real SMS broadcast carries.
 */
package in.zalrabex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;

import in.zalrabex.app.activity.MainActivity;
import in.zalrabex.app.activity.VerifyOTPActivity;
import in.zalrabex.app.receiver.IncomingSms;
import in.zalrabex.app.util.UserData;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class VerifyOtpTest extends AppTest {

    ActivityController<VerifyOTPActivity> controller;

    VerifyOTPActivity open(Intent intent) {
        // setClass changes and returns the caller's intent, so callers only add extras. setup()
        // takes the activity through create, start and resume.
        controller = Robolectric.buildActivity(VerifyOTPActivity.class, intent.setClass(app, VerifyOTPActivity.class)).setup();
        return controller.get();
    }

    VerifyOTPActivity openFor(String mobile) throws Exception {
        // The code is stored before the activity opens, so verification has a known valid value
        // without reading the server console.
        server.otps.put(mobile, "4821");
        return open(new Intent().putExtra("mobile_number", mobile));
    }

    @Test
    public void rightCodeSignsInAndOpensMainScreen() throws Exception {
        VerifyOTPActivity activity = openFor("9876543210");
        EditText otp = activity.findViewById(R.id.otpEditText);
        Button verify = activity.findViewById(R.id.verifyOtpButton);
        // A three-character code must leave the button disabled, while the stored four-character
        // one enables it.
        otp.setText("123");
        assertFalse(verify.isEnabled());
        otp.setText(server.otps.get("9876543210"));
        assertTrue(verify.isEnabled());
        verify.performClick();
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        // A correct code is expected to open MainActivity and to store this number's uuid and name
        // in UserData. It is also expected to leave a non-empty device_id on the server's helper
        // record.
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertEquals("hlp-sunita", new UserData(app).getKeyValue("uuid", ""));
        assertEquals("Sunita Patil", new UserData(app).getKeyValue("user_name", ""));
        assertTrue(helper().getString("device_id").length() > 0);
    }

    @Test
    public void wrongCodeToastsInvalid() throws Exception {
        VerifyOTPActivity activity = openFor("9876543210");
        ((EditText) activity.findViewById(R.id.otpEditText)).setText("1111");
        activity.findViewById(R.id.verifyOtpButton).performClick();
        // The server answers a mismatched code with the error "Invalid OTP". The test expects that
        // text as a toast and no uuid saved.
        waitFor(() -> "Invalid OTP".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("", new UserData(app).getKeyValue("uuid", ""));
    }

    @Test
    public void resendMakesANewCode() throws Exception {
        // No code is stored for this number beforehand. The resend click is therefore what must
        // make the server create one.
        VerifyOTPActivity activity = open(new Intent().putExtra("mobile_number", "9123456789"));
        activity.findViewById(R.id.resendOtpTextView).performClick();
        waitFor(() -> server.otps.containsKey("9123456789"));
    }

    @Test
    public void smsCodeIsReadAndSubmitted() throws Exception {
        VerifyOTPActivity activity = openFor("9876543210");
        String code = server.otps.get("9876543210");
        new IncomingSms().onReceive(app, new Intent("android.provider.Telephony.SMS_RECEIVED")
                .putExtra("pdus", new Object[]{pdu("Bus at: 5pm.")}).putExtra("format", "3gpp"));
        // Running the main looper's pending work ensures the non-OTP message has been fully
        // handled before the field is checked as still empty.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("", ((EditText) activity.findViewById(R.id.otpEditText)).getText().toString());
        Intent sms = new Intent("android.provider.Telephony.SMS_RECEIVED")
                .putExtra("pdus", new Object[]{pdu("Your OTP is: " + code + " .")}).putExtra("format", "3gpp");
        new IncomingSms().onReceive(app, sms);
        waitFor(() -> code.equals(((EditText) activity.findViewById(R.id.otpEditText)).getText().toString()));
        waitFor(() -> new UserData(app).getKeyValue("uuid", "").equals("hlp-sunita"));
    }

    @Test
    public void numberChangeReturns1000AndBackAsksFirst() throws Exception {
        signIn();
        // With is_update set, the server looks up the helper by device id and replaces its mobile
        // rather than signing in.
        new UserData(app).setKeyValue("trying_number_change", "true");
        server.otps.put("9000000009", "4821");
        VerifyOTPActivity activity = open(new Intent().putExtra("mobile_number", "9000000009").putExtra("is_update", "1"));
        activity.onBackPressed();
        AlertDialog question = (AlertDialog) ShadowDialog.getLatestDialog();
        // Answering the back-press question with the negative button must keep the activity open.
        question.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertFalse(activity.isFinishing());

        ((EditText) activity.findViewById(R.id.otpEditText)).setText(server.otps.get("9000000009"));
        activity.findViewById(R.id.verifyOtpButton).performClick();
        waitFor(activity::isFinishing);
        // A successful number change is expected to finish with result code 1000. The new number
        // must appear both on the server's helper record and in UserData.
        assertEquals(1000, shadowOf(activity).getResultCode());
        assertEquals("9000000009", helper().getString("mobile"));
        assertEquals("9000000009", new UserData(app).getKeyValue("mobile", ""));
    }

    /** A GSM deliver PDU from the host's SMS network, with a 7-bit text body. */
    static byte[] pdu(String text) {
        byte[] septets = new byte[text.length()];
        for (int i = 0; i < text.length(); i++) {
            // Each char is taken as its own septet value. Only text whose characters share their
            // ASCII code in the GSM 7-bit default alphabet, such as letters, digits, space, ':'
            // and '.', decodes back unchanged.
            septets[i] = (byte) text.charAt(i);
        }
        // Packed size is the septet bit count rounded up to whole bytes. For example, 12 septets
        // are 84 bits, and (84 + 7) / 8 gives 11 bytes.
        int packedLength = (septets.length * 7 + 7) / 8;
        byte[] packed = new byte[packedLength];
        for (int i = 0; i < septets.length; i++) {
            int bit = i * 7;
            // Septet i starts at bit i*7. Its low bits go into byte bit/8 shifted up by bit%8, and
            // the byte cast drops whatever overflows. For i = 1, bit 7, only the septet's lowest
            // bit lands in byte 0.
            packed[bit / 8] |= (byte) (septets[i] << (bit % 8));
            // When bit%8 is 0 or 1 the seven bits fit in one byte. Otherwise the rest spills into
            // the next byte, shifted down by 8 - bit%8 (for i = 1, byte 1 gets septet >> 1). The
            // length check keeps that index inside the array.
            if (bit % 8 > 1 && bit / 8 + 1 < packedLength) {
                packed[bit / 8 + 1] |= (byte) ((septets[i] & 0x7f) >> (8 - bit % 8));
            }
        }
        byte[] head = {0x00, 0x04, 0x0b, (byte) 0x91, 0x19, 0x28, 0x37, 0x46, 0x55, (byte) 0xf6, 0x00, 0x00,
                0x62, 0x21, 0x21, 0x11, 0x11, 0x11, 0x00, (byte) septets.length};
        byte[] pdu = new byte[head.length + packed.length];
        System.arraycopy(head, 0, pdu, 0, head.length);
        System.arraycopy(packed, 0, pdu, head.length, packed.length);
        return pdu;
    }
}
