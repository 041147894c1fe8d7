/*
 * Robolectric tests for the helper's Me screen, reached by clicking the main header: loading,
 * validating and submitting profile fields, the OTP step for a changed mobile number, photo pick,
 * capture, crop, view and removal, the three-step account deletion, logout, and the
 * unsaved-changes prompt on back. open() registers HostMediaProvider under the MediaStore
 * authority before the activity starts, so that image URIs the tests insert resolve through it. It
 * then waits until the first-name field is filled. Results on the server are read through helper()
 * and server.
 */
package in.zalrabex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.CheckBox;
import android.widget.EditText;

import in.zalrabex.app.activity.ImageCropActivity;
import in.zalrabex.app.activity.MainActivity;
import in.zalrabex.app.activity.VerifyOTPActivity;
import in.zalrabex.app.fragment.FullProfileImageFragment;
import in.zalrabex.app.fragment.MeFragment;
import in.zalrabex.app.util.UserData;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;
import java.io.OutputStream;

public class MeTest extends AppTest {

    MainActivity activity;
    HostMediaProvider media;

    void open() throws Exception {
        media = Robolectric.setupContentProvider(HostMediaProvider.class, MediaStore.AUTHORITY);
        activity = openMain();
        activity.findViewById(R.id.headerLinearLayout).performClick();
        waitFor(() -> field(R.id.helperNameEditText).getText().toString().equals("Sunita"));
    }

    EditText field(int id) {
        return me(id);
    }

    /** A view of the screens in the container (the header has ids of the same name). */
    <T extends android.view.View> T me(int id) {
        return activity.findViewById(R.id.fragmentContainer).findViewById(id);
    }

    /**
     * Draining the main looper after the click lets a dialog shown by that button's handler exist
     * before the next dialog() call.
     */
    void click(android.view.View view) {
        view.performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /**
     * Returns the most recently shown dialog, so each call after a click sees the next step of a
     * chain.
     */
    AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    boolean meOpen() {
        // Pending fragment transactions are applied first; without this, a Me screen that was just
        // popped could still be found.
        activity.getFragmentManager().executePendingTransactions();
        return activity.getFragmentManager().findFragmentById(R.id.fragmentContainer) instanceof MeFragment;
    }

    void hostApp(String action, String packageName) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = packageName;
        info.activityInfo.name = packageName + ".Main";
        Intent intent = new Intent(action);
        if (action.equals(Intent.ACTION_GET_CONTENT)) {
            intent.setType("image/*");
        }
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(intent, info);
    }

    void writeImage(OutputStream out) throws Exception {
        // A 40 by 20 PNG gives the crop step a real image it can decode, and closing the stream
        // finishes the write.
        Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
    }

    @Test
    public void editAndSubmitSavesTheProfile() throws Exception {
        open();
        assertEquals("9876543210", field(R.id.mobileNumberEditText).getText().toString());
        assertEquals("Pune", field(R.id.cityEditText).getText().toString());
        field(R.id.cityEditText).setText("Nashik");
        field(R.id.lastNameEditText).setText("Pawar");
        activity.findViewById(R.id.submitButton).performClick();
        waitFor(() -> !meOpen());
        assertEquals("Nashik", helper().getString("city"));
        // The stored helper name is the unchanged first name, a space and the new last name.
        assertEquals("Sunita Pawar", new UserData(app).getKeyValue("helper_name", ""));
        assertEquals("Profile updated successfully", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void submitChecksMobileAndPin() throws Exception {
        open();
        // The checks run in order and stop at the first failure: an empty mobile number, then
        // fewer than 10 digits, then a PIN that is set but not 6 digits long.
        field(R.id.mobileNumberEditText).setText("");
        activity.findViewById(R.id.submitButton).performClick();
        assertEquals("Please enter your mobile number", ShadowToast.getTextOfLatestToast());
        field(R.id.mobileNumberEditText).setText("98765");
        activity.findViewById(R.id.submitButton).performClick();
        assertEquals("Please enter a valid 10 digit mobile number", ShadowToast.getTextOfLatestToast());
        field(R.id.mobileNumberEditText).setText("9876543210");
        field(R.id.pinEditText).setText("4110");
        activity.findViewById(R.id.submitButton).performClick();
        assertEquals("Please enter a valid 6 digit PIN code", ShadowToast.getTextOfLatestToast());
        // An empty PIN passes the local checks, so this submit reaches the server, which rejects a
        // number already in use; the field then shows the saved number again.
        field(R.id.mobileNumberEditText).setText("9800000001");
        field(R.id.pinEditText).setText("");
        activity.findViewById(R.id.submitButton).performClick();
        waitFor(() -> "This mobile number is already in use".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("9876543210", field(R.id.mobileNumberEditText).getText().toString());
    }

    @Test
    public void newNumberGoesThroughOtpThenSaves() throws Exception {
        open();
        // A number that differs from the saved one is not saved at once: submit sends an OTP and
        // opens VerifyOTPActivity with is_update set to "1".
        field(R.id.mobileNumberEditText).setText("9000000009");
        activity.findViewById(R.id.submitButton).performClick();
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent verify = nextStarted();
        assertEquals(VerifyOTPActivity.class.getName(), verify.getComponent().getClassName());
        assertEquals("1", verify.getStringExtra("is_update"));
        assertTrue(server.otps.containsKey("9000000009"));
        // The verify intent is handed back with result code 1000, and only then does the activity
        // finish saving the new number.
        shadowOf(activity).receiveResult(verify, 1000, null);
        waitFor(() -> helper().getString("mobile").equals("9000000009"));
    }

    @Test
    public void uploadedPhotoIsCroppedAndSentWithTheProfile() throws Exception {
        open();
        hostApp(Intent.ACTION_GET_CONTENT, "com.android.gallery3d");
        me(R.id.helperProfileImageView).performClick();
        shadowOf(dialog()).clickOnItem(0);
        // The first menu item asks for storage permissions under request code 2. Robolectric does
        // not call back by itself, so the test grants them and calls onRequestPermissionsResult by
        // hand with the same code.
        assertEquals(2, shadowOf(activity).getLastRequestedPermission().requestCode);
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        activity.onRequestPermissionsResult(2, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        Intent chooser = nextStarted();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());

        // The picked image is a row inserted into the media provider registered in open(), with a
        // PNG written into it.
        Uri picked = app.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null);
        writeImage(app.getContentResolver().openOutputStream(picked));
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(picked));
        Intent crop = nextStarted();
        assertEquals(ImageCropActivity.class.getName(), crop.getComponent().getClassName());

        // The crop intent runs in a real ImageCropActivity. Its crop button finishes the activity
        // with result code 300 and a URI for the cropped image, and both are passed back to the
        // main activity unchanged.
        ImageCropActivity cropActivity = Robolectric.buildActivity(ImageCropActivity.class, crop).setup().get();
        cropActivity.findViewById(R.id.cropButton).performClick();
        assertTrue(cropActivity.isFinishing());
        assertEquals(300, shadowOf(cropActivity).getResultCode());
        Intent cropped = shadowOf(cropActivity).getResultIntent();
        assertNotNull(cropped.getData());
        shadowOf(activity).receiveResult(crop, 300, cropped);

        // The photo is sent only on submit: one image reaches the server, the helper's img_path
        // names it, and the profile image URL in UserData then points to it.
        activity.findViewById(R.id.submitButton).performClick();
        waitFor(() -> server.images.size() == 1);
        assertTrue(helper().getString("img_path").startsWith("hlp-sunita"));
        waitFor(() -> new UserData(app).getKeyValue("helper_profile_image", "").contains("/images/hlp-sunita"));
    }

    @Test
    public void photoUploadWithoutANamedGalleryOffersAnyPicker() throws Exception {
        open();
        hostApp(Intent.ACTION_GET_CONTENT, "com.example.pictures");
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        me(R.id.helperProfileImageView).performClick();
        shadowOf(dialog()).clickOnItem(0);
        Intent picker = nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
        assertEquals("image/*", picker.getType());
    }

    @Test
    public void takenPhotoGoesToCropAndPhotoCanBeViewedAndRemoved() throws Exception {
        // A saved img_path with matching bytes on the server gives the screen an existing photo to
        // view and remove.
        helper().put("img_path", "old.jpg");
        server.images.put("old.jpg", new byte[]{1});
        open();
        hostApp(android.provider.MediaStore.ACTION_IMAGE_CAPTURE, "com.android.camera2");
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        me(R.id.helperProfileImageView).performClick();
        shadowOf(dialog()).clickOnItem(2);
        Intent chooser = nextStarted();
        Intent camera = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The camera writes to the EXTRA_OUTPUT file it was given, so the test writes the PNG
        // there and returns RESULT_OK with no data; the crop step must take its image_uri from
        // that output URI.
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        writeImage(new FileOutputStream(output.getPath()));
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, null);
        Intent crop = nextStarted();
        assertEquals(output.toString(), crop.getStringExtra("image_uri"));

        me(R.id.helperProfileImageView).performClick();
        // In this state item 0 of the photo menu opens FullProfileImageFragment. It is closed once
        // by system back and once by its own back image, and each time the Me screen comes back.
        shadowOf(dialog()).clickOnItem(0);
        activity.getFragmentManager().executePendingTransactions();
        FullProfileImageFragment full = (FullProfileImageFragment) activity.getFragmentManager().findFragmentById(R.id.fragmentContainer);
        assertNotNull(full);
        activity.onBackPressed();
        assertTrue(meOpen());
        me(R.id.helperProfileImageView).performClick();
        shadowOf(dialog()).clickOnItem(0);
        activity.getFragmentManager().executePendingTransactions();
        activity.findViewById(R.id.fullProfileBackImageView).performClick();
        assertTrue(meOpen());

        me(R.id.helperProfileImageView).performClick();
        // After item 3 and a submit, the server's img_path becomes empty.
        shadowOf(dialog()).clickOnItem(3);
        activity.findViewById(R.id.submitButton).performClick();
        waitFor(() -> helper().getString("img_path").equals(""));
    }

    @Test
    public void deleteAccountTakesThreeSteps() throws Exception {
        open();
        // Deletion needs two positive confirmations and then a third dialog with a check box. A
        // positive press while the box is unticked only shows a toast, so the same dialog is used
        // again.
        activity.findViewById(R.id.deleteAccountImageView).performClick();
        click(dialog().getButton(DialogInterface.BUTTON_POSITIVE));
        click(dialog().getButton(DialogInterface.BUTTON_POSITIVE));
        AlertDialog last = dialog();
        click(last.getButton(DialogInterface.BUTTON_POSITIVE));
        assertEquals("Please tick the box to confirm", ShadowToast.getTextOfLatestToast());
        ((CheckBox) last.findViewById(R.id.checkBox)).setChecked(true);
        click(last.getButton(DialogInterface.BUTTON_POSITIVE));
        // On success the local uuid is cleared, and the helper and its employment records are
        // removed from the server state.
        waitFor(() -> new UserData(app).getKeyValue("uuid", "").equals(""));
        assertEquals(0, server.state.getJSONArray("helpers").length());
        assertEquals(0, server.state.getJSONArray("employments").length());
    }

    @Test
    public void logoutAfterConfirmation() throws Exception {
        open();
        activity.findViewById(R.id.logoutImageView).performClick();
        click(dialog().getButton(DialogInterface.BUTTON_POSITIVE));
        assertEquals("", new UserData(app).getKeyValue("uuid", ""));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backAsksOnlyWhenSomethingChanged() throws Exception {
        open();
        // With nothing edited, back closes the Me screen at once, with no prompt.
        activity.onBackPressed();
        assertTrue(!meOpen());

        activity.findViewById(R.id.headerLinearLayout).performClick();
        waitFor(() -> field(R.id.helperNameEditText).getText().toString().equals("Sunita"));
        field(R.id.helperNameEditText).setText("Sunitabai");
        // Resetting drops earlier dialogs, so dialog() returns the unsaved-changes prompt. Its
        // negative button leaves without saving, and the server keeps the old first name.
        ShadowDialog.reset();
        activity.onBackPressed();
        click(dialog().getButton(DialogInterface.BUTTON_NEGATIVE));
        assertTrue(!meOpen());
        assertEquals("Sunita", helper().getString("first_name"));
    }
}
