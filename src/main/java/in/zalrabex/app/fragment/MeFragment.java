/*
 * Shows and edits the signed-in helper's profile. It loads the helper's details from the server
 * into the form, lets the user change them and the profile photo, and posts the update. Every
 * server call goes through a ZalraBexHttpHandler that carries a numeric request id, and onSuccess
 * branches on that id: 1 update, 2 load, 3 image delete, 4 OTP sent, 5 account deleted, 7 mobile
 * check. A changed mobile number is checked for use, an OTP is sent and VerifyOTPActivity is
 * started, and its result code 1000 runs the same profile update. Photo picking chains a chooser
 * (request 1), an optional read-permission request (code 0) and ImageCropActivity (request 2),
 * whose result becomes the file uploaded on submit.
 */
package in.zalrabex.app.fragment;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.system.ErrnoException;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import in.zalrabex.app.R;
import in.zalrabex.app.activity.ImageCropActivity;
import in.zalrabex.app.activity.MainActivity;
import in.zalrabex.app.activity.VerifyOTPActivity;
import in.zalrabex.app.component.HttpResponse;
import in.zalrabex.app.handler.ZalraBexHttpHandler;
import in.zalrabex.app.model.CircularImageView;
import in.zalrabex.app.util.Constants;
import in.zalrabex.app.util.HttpClient;
import in.zalrabex.app.util.PermissionUtil;
import in.zalrabex.app.util.UserData;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements HttpResponse so each request started here reports back through onSuccess or
 * onFailure, where the request id passed to the handler tells the calls apart.
 */
public class MeFragment extends Fragment implements HttpResponse {
    /**
     * Root view inflated in onCreateView; initView looks every widget up from it, so it must be
     * set before onActivityCreated runs.
     */
    private View view;

    /********************************
     * Me Fragment Components
     ********************************/
    private ScrollView scrollView;

    private TextView meTextView;
    /**
     * Shown only while the mobile field holds text, toggled by the text watcher in registerEvents.
     */
    private TextView countryCodeTextView;

    /**
     * Its text is compared with the stored "mobile" key on submit to decide whether the change
     * needs an OTP round before the update.
     */
    private EditText mobileNumberEditText;
    private ImageView meBackImageView;

    private ImageView deleteAccountImageView;
    private ImageView logoutImageView;
    private CircularImageView helperProfileImageView;
    private ImageView fullProfileImageView;
    private EditText helperNameEditText;
    private EditText lastNameEditText;
    private EditText firstLocationEditText;
    private EditText secondLocationEditText;
    private EditText cityEditText;
    private EditText pinEditText;

    private Button submitButton;

    /**
     * Holds the most recently created AlertDialog; the button handlers dismiss through this field,
     * so each builder assigns it before showing its dialog.
     */
    private AlertDialog dialog = null;
    /**
     * True when the server record or a finished crop supplied a photo; "View Photo" shows a toast
     * instead of the image while it is false.
     */
    private boolean hasImage = false;
    private MainActivity mainActivity;
    /**
     * Cropped image file waiting to be uploaded; non-null means a new photo is pending, which also
     * counts as an unsaved change in backButtonClick.
     */
    private File helperProfileImageFile;
    /**
     * URI of the cropped image handed to onProfileImageClick; it is set to null after a server
     * load and after a server-side image delete.
     */
    private Uri helperImageUri;
    /**
     * Values as last loaded from the server, the baseline that backButtonClick compares the fields
     * against to detect unsaved edits; all start empty until setData runs.
     */
    private String userName = "", lastName = "", mobile = "", add1 = "", add2 = "", city = "", zip = "";
    /**
     * Set by "Remove Photo"; it is sent as removeImage on submit and counts as an unsaved change.
     */
    private boolean changeInImageFlag = false;
    /**
     * True while no photo is shown; it selects the two-item photo menu (upload, take) instead of
     * the four-item one.
     */
    private boolean removeImageFlag = false;
    /**
     * Keeps the picked image URI while the read-permission request with code 0 is pending, so
     * onRequestPermissionsResult can start the crop afterwards.
     */
    private Uri mCropImageUri;

    /**
     * File path of the last cropped image, resolved through getRealPathFromURI.
     */
    private String userProfileImageString;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the framework adds the returned view to container itself.
        view = inflater.inflate(R.layout.fr_me, container, false);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Widgets are bound first because setText, the listeners and the load response all write
        // to them.
        initView();

        setText();

        registerEvents();

        // Runs last: its response fills the fields through setData and sets the baseline used to
        // detect edits.
        getHelperData();
    }

    /**
     * Fills the title, field hints and button label from string resources.
     */
    private void setText() {
        meTextView.setText(getResources().getString(R.string.me));
        helperNameEditText.setHint(getResources().getString(R.string.first_name_hint));
        lastNameEditText.setHint(getResources().getString(R.string.last_name_hint));
        mobileNumberEditText.setHint(getResources().getString(R.string.mobile_number));
        firstLocationEditText.setHint(getResources().getString(R.string.first_address));
        secondLocationEditText.setHint(getResources().getString(R.string.second_address));
        cityEditText.setHint(getResources().getString(R.string.your_city_name));
        pinEditText.setHint(getResources().getString(R.string.pin));
        submitButton.setText(getResources().getString(R.string.submit));
    }

    /**
     * Fetches the helper record for the uuid saved in UserData; request id 2 routes the body to
     * setData. With no stored uuid the path ends in an empty string.
     */
    private void getHelperData() {
        HashMap<String, String> headers = new HashMap<>();
        headers.put("type", "json");

        UserData userData = new UserData(getActivity());
        String user_uuid = userData.getKeyValue("uuid", "");

        // Request id 2 is the value onSuccess checks before calling setData.
        ZalraBexHttpHandler zalraBexHttpHandler = new ZalraBexHttpHandler(mainActivity, this, getResources().getString(R.string.please_wait), 2);
        HttpClient.get("https://api.helperapp.example/public//helper/" + user_uuid, null, zalraBexHttpHandler, headers);
    }

    private void registerEvents() {
        deleteAccountImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showFirstAlert();
            }
        });

        // Only afterTextChanged does work; the other two callbacks are required by the interface.
        mobileNumberEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Typing the first digit shows the country code prefix, and clearing the field
                // hides it again.
                if (mobileNumberEditText.getText().length() == 0) {
                    countryCodeTextView.setVisibility(View.GONE);
                } else {
                    countryCodeTextView.setVisibility(View.VISIBLE);
                }
            }
        });

        meBackImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Logs, per field, whether the current text equals the loaded baseline; with only
                // the mobile edited it reads "true true false true true true  true".
                Log.d("afsafaf", userName.equals(helperNameEditText.getText().toString()) + " " +
                        lastName.equals(lastNameEditText.getText().toString()) + " " +
                        mobile.equals(mobileNumberEditText.getText().toString()) + " " +
                        add1.equals(firstLocationEditText.getText().toString()) + " " +
                        add2.equals(secondLocationEditText.getText().toString()) + " " +
                        city.equals(cityEditText.getText().toString()) + "  " +
                        zip.equals(pinEditText.getText().toString()));

                Log.d("afsafaf", add2 + "  " + secondLocationEditText.getText().toString());
                backButtonClick();
            }
        });

        // Logout asks for confirmation first; Yes hands over to mainActivity.onLogoutClick and No
        // just closes the dialog.
        logoutImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setIcon(android.R.drawable.ic_dialog_info);
                builder.setTitle("ZalraBex");
                builder.setMessage(getResources().getString(R.string.want_to_logout));
                builder.setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        mainActivity.onLogoutClick();
                    }
                });

                builder.setNegativeButton(getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        MeFragment.this.dialog.dismiss();
                    }
                });

                // Not cancelable, so only the two buttons can close the dialog.
                builder.setCancelable(false);

                dialog = builder.create();
                dialog.show();
            }
        });

        helperProfileImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onUserProfileImageViewClick();
            }
        });

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Validation order: empty mobile, then length other than 10, then PIN length. For
                // example "98765" gives the invalid-number toast, and a 10-digit mobile with PIN
                // "1234" gives the invalid-PIN toast. A PIN of length 6 or 0 passes.
                if (mobileNumberEditText.getText().length() == 0) {
                    Toast.makeText(getActivity(), getResources().getString(R.string.enter_mobile_number_toast), Toast.LENGTH_SHORT).show();
                } else if (mobileNumberEditText.getText().length() != 10) {
                    Toast.makeText(getActivity(), getResources().getString(R.string.invalid_mobile_number), Toast.LENGTH_SHORT).show();
                } else if (pinEditText.getText().length() == 6 || pinEditText.getText().length() == 0) {

                    UserData userData = new UserData(getActivity());
                    String user_phone_number = userData.getKeyValue("mobile", "");
                    // Written on every submit that passes validation, whether or not the number
                    // changed.
                    userData.setKeyValue("trying_number_change", "true");
                    // Compares with the number stored in UserData, not the server-loaded baseline.
                    // An unchanged number updates directly, while a new one is first checked for
                    // use (request 7).
                    if (user_phone_number.equals(mobileNumberEditText.getText().toString())) {
                        submitButtonOnClick();
                    } else {
                        checkMobileNumber(mobileNumberEditText.getText().toString());
                    }
                } else {
                    Toast.makeText(getActivity(), getResources().getString(R.string.invalid_pin_number), Toast.LENGTH_SHORT).show();
                }

            }
        });
    }

    /**********************************************
     * checkMobileNumber
     **********************************************/

    private void checkMobileNumber(String mobile) {
        // GET with the number in the path; request id 7 makes onSuccess send the OTP when the
        // number is free, or restore the old number when it is taken.
        HashMap<String, String> headers = new HashMap<String, String>();
        headers.put("type", "json");

        ZalraBexHttpHandler handler = new ZalraBexHttpHandler(getActivity(), this, getResources().getString(R.string.please_wait), 7);
        RequestParams params = new RequestParams();
        HttpClient.get("https://api.helperapp.example/public//user/check-mobile/" + mobile, params, handler, headers);
    }

    /******************************
     * backButtonClick
     ******************************/

    private void backButtonClick() {
        // Leaves straight away only when all seven fields still match the loaded baseline, no
        // cropped file is pending and no removal was chosen; anything else prompts to save.
        if (userName.equals(helperNameEditText.getText().toString()) &&
                lastName.equals(lastNameEditText.getText().toString()) &&
                mobile.equals(mobileNumberEditText.getText().toString()) &&
                add1.equals(firstLocationEditText.getText().toString()) &&
                add2.equals(secondLocationEditText.getText().toString()) &&
                city.equals(cityEditText.getText().toString()) &&
                zip.equals(pinEditText.getText().toString()) &&
                (helperProfileImageFile == null) && !changeInImageFlag) {
            mainActivity.onMeBackClick();
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setIcon(android.R.drawable.ic_dialog_info);
            builder.setTitle("ZalraBex");
            builder.setMessage(getResources().getString(R.string.ask_save_changes));
            builder.setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
                // Saving from here takes the same stored-number branch as submit, but it skips the
                // length checks and the in-use check, so a new number goes straight to sendOTP.
                public void onClick(DialogInterface dialog, int which) {
                    UserData userData = new UserData(getActivity());
                    String user_phone_number = userData.getKeyValue("mobile", "");

                    if (user_phone_number.equals(mobileNumberEditText.getText().toString())) {
                        submitButtonOnClick();
                    } else {
                        sendOTP();
                    }
                }
            });

            builder.setNegativeButton(getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // Declining discards the edits and leaves the screen without sending anything.
                    MeFragment.this.dialog.dismiss();
                    mainActivity.onMeBackClick();
                }
            });

            builder.setCancelable(false);

            dialog = builder.create();
            dialog.show();
        }
    }

    /******************************
     * showFirstAlert
     ******************************/

    private void showFirstAlert() {
        // First of three confirmations before deleting the account; each Yes dismisses the current
        // dialog and opens the next one, and any No ends the flow.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setIcon(android.R.drawable.ic_dialog_info);
        builder.setTitle("ZalraBex");
        builder.setMessage(getResources().getString(R.string.want_to_delete));
        builder.setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                MeFragment.this.dialog.dismiss();
                showSecondAlert();
            }
        });

        builder.setNegativeButton(getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                MeFragment.this.dialog.dismiss();
            }
        });

        builder.setCancelable(false);

        dialog = builder.create();
        dialog.show();
    }

    /******************************
     * showSecondAlert
     ******************************/

    private void showSecondAlert() {
        // Second confirmation; Yes leads to the checkbox dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setIcon(android.R.drawable.ic_dialog_info);
        builder.setTitle("ZalraBex");
        builder.setMessage(getResources().getString(R.string.second_alert));
        builder.setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                MeFragment.this.dialog.dismiss();
                showThirdAlert();
            }
        });

        builder.setNegativeButton(getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                MeFragment.this.dialog.dismiss();
            }
        });

        builder.setCancelable(false);

        dialog = builder.create();
        dialog.show();
    }

    /******************************
     * showThirdAlert
     ******************************/

    private void showThirdAlert() {
        // Third confirmation uses a custom layout whose checkbox must be ticked; deleteUserAccount
        // runs only from this dialog's Yes with the box checked.
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        final View deleteAccountLayout = inflater.inflate(R.layout.delete_account_layout, null);
        final CheckBox checkBox = deleteAccountLayout.findViewById(R.id.checkBox);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setIcon(android.R.drawable.ic_dialog_info);
        builder.setTitle("ZalraBex");
        builder.setView(deleteAccountLayout);
        builder.setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if (checkBox.isChecked()) {
                    MeFragment.this.dialog.dismiss();
                    deleteUserAccount();
                } else {
                    // Yes without the tick shows a toast and does not call the server.
                    Toast.makeText(getActivity(), getResources().getString(R.string.check_box), Toast.LENGTH_SHORT).show();
                }
            }
        });

        builder.setNegativeButton(getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                MeFragment.this.dialog.dismiss();
            }
        });

        builder.setCancelable(false);

        dialog = builder.create();
        dialog.show();
    }

    /*****************************************
     * deleteUserAccount
     *****************************************/

    private void deleteUserAccount() {
        // POSTs the stored uuid as user_uuid under request id 5; on "Ack" "OK", onSuccess shows a
        // toast and logs out through mainActivity.
        HashMap<String, String> headers = new HashMap<String, String>();
        headers.put("type", "json");

        UserData userData = new UserData(getActivity());
        String user_uuid = userData.getKeyValue("uuid", "");

        ZalraBexHttpHandler handler = new ZalraBexHttpHandler(getActivity(), this, "Please wait...", 5);
        RequestParams params = new RequestParams();
        params.add("user_uuid", user_uuid);

        HttpClient.post("https://api.helperapp.example/public//helper/delete_account", params, handler, headers);
    }

    /********************************
     * sendOTP
     ********************************/

    private void sendOTP() {
        // POSTs the current field text as contact under request id 4; onSuccess then opens
        // VerifyOTPActivity for that number.
        HashMap<String, String> headers = new HashMap<String, String>();
        headers.put("type", "json");

        ZalraBexHttpHandler handler = new ZalraBexHttpHandler(getActivity(), this, getResources().getString(R.string.please_wait), 4);
        RequestParams params = new RequestParams();
        params.add("contact", mobileNumberEditText.getText().toString());

        HttpClient.post("https://api.helperapp.example/public//helper/send-otp", params, handler, headers);
    }

    /*******************************************
     * onUserProfileImageViewClick
     *******************************************/

    private void onUserProfileImageViewClick() {
        // The menu depends on removeImageFlag: with no photo shown only upload and take are
        // offered, otherwise view and remove are added. Choices are matched by label text, so each
        // branch works whichever list it sits in.
        if (removeImageFlag) {
            final CharSequence[] items = {"Upload Photo", "Take Photo"};
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle("Profile Image");
            builder.setItems(items, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int item) {
                    if (items[item].equals("Upload Photo")) {
                        //Async request for permission
                        if (PermissionUtil.shouldAskPermission()) {
                            // When PermissionUtil.checkPermission returns false for both storage
                            // permissions the gallery chooser opens at once; otherwise both are
                            // requested on mainActivity with GALLERY_PERMISSION_REQUEST, and that
                            // case in onRequestPermissionsResult opens the chooser.
                            if (!PermissionUtil.checkPermission(mainActivity, Manifest.permission.READ_EXTERNAL_STORAGE) &&
                                    !PermissionUtil.checkPermission(mainActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                                startActivityForResult(getPickImageChooserIntent("gallery"), 1);
                            } else {
                                String[] permissionStorage = new String[]{
                                        Manifest.permission.READ_EXTERNAL_STORAGE,
                                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                                };

                                ActivityCompat.requestPermissions(mainActivity, permissionStorage, Constants.GALLERY_PERMISSION_REQUEST);
                            }
                        }
                        else {
                            // When PermissionUtil.shouldAskPermission is false the chooser opens
                            // with no permission step; its result returns to onActivityResult with
                            // request code 1.
                            startActivityForResult(getPickImageChooserIntent("gallery"), 1);
                        }
                    } else if (items[item].equals("Take Photo")) {
                        //Async request for permission
                        if (PermissionUtil.shouldAskPermission()) {
                            // Same pattern for the camera, with three permissions checked together
                            // and CAMERA_PERMISSION_REQUEST used for the request.
                            if (!PermissionUtil.checkPermission(mainActivity, Manifest.permission.CAMERA) &&
                                    !PermissionUtil.checkPermission(mainActivity, Manifest.permission.READ_EXTERNAL_STORAGE)
                                    && !PermissionUtil.checkPermission(mainActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                                startActivityForResult(getPickImageChooserIntent("camera"), 1);
                            } else {
                                String[] permissionStorage = new String[]{
                                        Manifest.permission.CAMERA,
                                        Manifest.permission.READ_EXTERNAL_STORAGE,
                                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                                };

                                ActivityCompat.requestPermissions(mainActivity, permissionStorage, Constants.CAMERA_PERMISSION_REQUEST);
                            }
                        }
                        else {
                            startActivityForResult(getPickImageChooserIntent("camera"), 1);
                        }
                    }
                }
            });
            builder.show();

        } else {
            final CharSequence[] items = {"View Photo", "Upload Photo", "Take Photo", "Remove Photo"};
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle("Profile Image");
            builder.setItems(items, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int item) {

                    if (items[item].equals("View Photo")) {
                        // After a server load helperImageUri is null, so onProfileImageClick gets
                        // a URI only when a crop in this session set one.
                        if (!hasImage) {
                            Toast.makeText(getActivity(), R.string.no_image, Toast.LENGTH_SHORT).show();
                        } else {
                            mainActivity.onProfileImageClick(helperImageUri);
                        }
                    } else if (items[item].equals("Upload Photo")) {
                        //Async request for permission
                        if (PermissionUtil.shouldAskPermission()) {
                            if (!PermissionUtil.checkPermission(mainActivity, Manifest.permission.READ_EXTERNAL_STORAGE) &&
                                    !PermissionUtil.checkPermission(mainActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                                startActivityForResult(getPickImageChooserIntent("gallery"), 1);
                            } else {
                                String[] permissionStorage = new String[]{
                                        Manifest.permission.READ_EXTERNAL_STORAGE,
                                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                                };

                                ActivityCompat.requestPermissions(mainActivity, permissionStorage, Constants.GALLERY_PERMISSION_REQUEST);
                            }
                        }
                        else {
                            startActivityForResult(getPickImageChooserIntent("gallery"), 1);
                        }
                    } else if (items[item].equals("Take Photo")) {
                        //Async request for permission
                        if (PermissionUtil.shouldAskPermission()) {
                            if (!PermissionUtil.checkPermission(mainActivity, Manifest.permission.CAMERA) &&
                                    !PermissionUtil.checkPermission(mainActivity, Manifest.permission.READ_EXTERNAL_STORAGE)
                                    && !PermissionUtil.checkPermission(mainActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                                startActivityForResult(getPickImageChooserIntent("camera"), 1);
                            } else {
                                String[] permissionStorage = new String[]{
                                        Manifest.permission.CAMERA,
                                        Manifest.permission.READ_EXTERNAL_STORAGE,
                                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                                };

                                ActivityCompat.requestPermissions(mainActivity, permissionStorage, Constants.CAMERA_PERMISSION_REQUEST);
                            }
                        }
                        else {
                            startActivityForResult(getPickImageChooserIntent("camera"), 1);
                        }
                    } else {
                        // Removal is local until submit: it marks a change, switches to the
                        // two-item menu, drops any pending cropped file and shows the placeholder;
                        // submit then sends removeImage.
                        changeInImageFlag = true;
                        removeImageFlag = true;
                        helperProfileImageFile = null;
                        helperProfileImageView.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.profile_pic_icon));

                    }
                }
            });
            builder.show();
        }
    }

    /**************************************************
     * deleteImageOnServer
     **************************************************/

    private void deleteImageOnServer() {
        // POSTs helper_uuid under request id 3. Unlike the other calls, it falls back to "1" when
        // no uuid is stored.
        HashMap<String, String> headers = new HashMap<String, String>();
        headers.put("type", "json");

        UserData userData = new UserData(getActivity());
        String user_uuid = userData.getKeyValue("uuid", "1");

        ZalraBexHttpHandler handler = new ZalraBexHttpHandler(getActivity(), this, getResources().getString(R.string.please_wait), 3);
        RequestParams params = new RequestParams();
        params.add("helper_uuid", user_uuid);

        // On success, onSuccess resets the image state, removes the stored image key and refreshes
        // the activity's profile display.
        HttpClient.post("https://api.helperapp.example/public//helper/delete/image", params, handler, headers);
    }

    /*******************************
     * submitButtonOnClick
     *******************************/

    private void submitButtonOnClick() {

        // Builds the update under request id 1; onSuccess stores the new name and image and leaves
        // the screen.
        String helper_uuid = new UserData(getActivity()).getKeyValue("uuid", "");
        HashMap<String, String> headers = new HashMap<String, String>();
        headers.put("type", "json");

        ZalraBexHttpHandler handler = new ZalraBexHttpHandler(mainActivity, this, getResources().getString(R.string.please_wait), 1);
        RequestParams params = new RequestParams();

        params.add("helper_uuid", helper_uuid);
        // Putting a File into RequestParams makes the request a multipart upload. A
        // FileNotFoundException is caught and printed, and the update still goes out without the
        // image.
        if (helperProfileImageFile != null) {
            try {
                    params.put("img_path", helperProfileImageFile);
                } catch(Exception e){
                    e.printStackTrace();
                }
            }

            // Empty optional fields are left out of the request; mobile is always sent, even when
            // it is unchanged.
            if (helperNameEditText.getText().length() != 0) {
                params.add("first_name", helperNameEditText.getText().toString());
            }

            if (lastNameEditText.getText().length() != 0) {
                params.add("last_name", lastNameEditText.getText().toString());
            }

            params.add("mobile", mobileNumberEditText.getText().toString());

            if (firstLocationEditText.getText().length() != 0) {
                params.add("add1", firstLocationEditText.getText().toString());
            }

            if (secondLocationEditText.getText().length() != 0) {
                params.add("add2", secondLocationEditText.getText().toString());
            }

            if (cityEditText.getText().length() != 0) {
                params.add("city", cityEditText.getText().toString());
            }

            if (pinEditText.getText().length() != 0) {
                params.add("zip_code", pinEditText.getText().toString());
            }

            // Sent only when set, so the value is always the text "true".
            if (changeInImageFlag) {
                params.add("removeImage", changeInImageFlag + "");
            }

            HttpClient.post("https://api.helperapp.example/public/helper/update-profile", params, handler, headers);
        }


        /**
         * Binds every widget from the inflated root, so it needs view from onCreateView and must
         * run before anything touches the widgets.
         */
        private void initView() {
            /********************************
             *Me Fragment Components
             ********************************/
            meTextView = view.findViewById(R.id.meTextView);
            countryCodeTextView = view.findViewById(R.id.countryCodeTextView);
            mobileNumberEditText = view.findViewById(R.id.mobileNumberEditText);
            meBackImageView = view.findViewById(R.id.meBackImageView);

            helperProfileImageView = view.findViewById(R.id.helperProfileImageView);
            fullProfileImageView = view.findViewById(R.id.fullProfileImageView);
            helperNameEditText = view.findViewById(R.id.helperNameEditText);
            lastNameEditText = view.findViewById(R.id.lastNameEditText);
            firstLocationEditText = view.findViewById(R.id.firstLocationEditText);
            secondLocationEditText = view.findViewById(R.id.secondLocationEditText);
            cityEditText = view.findViewById(R.id.cityEditText);
            pinEditText = view.findViewById(R.id.pinEditText);

            deleteAccountImageView = view.findViewById(R.id.deleteAccountImageView);
            logoutImageView = view.findViewById(R.id.logoutImageView);

            submitButton = view.findViewById(R.id.submitButton);
            scrollView = view.findViewById(R.id.scrollView);
        }

        /**
         * Injects the owning activity; it is used for handlers, navigation callbacks, the package
         * manager and the external cache directory, so it must be set before onActivityCreated.
         */
        public void setActivityVariable(MainActivity activityVariable) {
            this.mainActivity = activityVariable;
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            super.onActivityResult(requestCode, resultCode, data);

            // Result code 1000 is what VerifyOTPActivity returns after a successful check (it was
            // started from request 4). It is tested before the request code, so a 1000 from any
            // request runs the update.
            if (resultCode == 1000) {
                submitButtonOnClick();
            } else {
                // The crop activity's result: its data URI is turned into a file path so the
                // cropped image can be uploaded on submit, and the menu flags switch to the
                // has-photo state.
                if (requestCode == 2 && resultCode == ImageCropActivity.RESULT_CROPPED) {

                    userProfileImageString = getRealPathFromURI(data.getData());
                    helperProfileImageView.setImageURI(data.getData());

                    helperProfileImageFile = new File(getRealPathFromURI(data.getData()));
                    hasImage = true;
                    removeImageFlag = false;
                    helperImageUri = data.getData();
                } else {
                    // The chooser started with request code 1 returns here; its URI either goes
                    // straight to the crop activity or waits for read permission.
                    if (resultCode == Activity.RESULT_OK) {
                        Uri imageUri = getPickImageResultUri(data);

                        boolean requirePermissions = false;
                        // Permission is requested only on Marshmallow or later, when read access
                        // is missing and the URI cannot actually be opened; the URI is kept in
                        // mCropImageUri for request code 0.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
                                getActivity().checkSelfPermission(android.Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED &&
                                isUriRequiresPermissions(imageUri)) {
                            // request permissions and handle the result in onRequestPermissionsResult()
                            requirePermissions = true;
                            mCropImageUri = imageUri;
                            requestPermissions(new String[]{android.Manifest.permission.READ_EXTERNAL_STORAGE}, 0);
                        }

                        if (!requirePermissions) {

                            // no permissions required or already granted, can start crop image activity
                            Intent cropIntent = new Intent(getActivity(), ImageCropActivity.class);
                            cropIntent.putExtra("image_uri", imageUri.toString());
                            startActivityForResult(cropIntent, 2);

                        }
                    }
                }
            }
        }

        /**
         * Get the URI of the image picked from the chooser.<br>
         * In some cases the data will be returned in the returned intent's data and in other cases in the capture output URI.
         *
         * @param data the returned data of the activity result
         */
        public Uri getPickImageResultUri(Intent data) {
            // Starts by assuming a camera result: a null intent or one without a data URI means
            // the photo was written to the capture output URI. A gallery pick returns a content
            // URI with no capture action, so its own URI is used.
            boolean isCamera = true;
            if (data != null && data.getData() != null) {
                String action = data.getAction();
                isCamera = action != null && action.equals(MediaStore.ACTION_IMAGE_CAPTURE);
            }
            return isCamera ? getCaptureImageOutputUri() : data.getData();
        }

        /**
         * Tests readability by opening and closing a stream. A FileNotFoundException caused by an
         * ErrnoException is treated as needing permission; the version check comes first because
         * ErrnoException exists only from Lollipop, and any other failure returns false.
         */
        public boolean isUriRequiresPermissions(Uri uri) {
            try {
                ContentResolver resolver = getActivity().getContentResolver();
                InputStream stream = resolver.openInputStream(uri);
                stream.close();
                return false;
            } catch (FileNotFoundException e) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
                        && e.getCause() instanceof ErrnoException) {
                    return true;
                }
            } catch (Exception e) {
            }
            return false;
        }

        /**
         * Create a chooser intent to select the source to get image from.<br>
         * The source can be camera apps (ACTION_IMAGE_CAPTURE) or gallery apps (ACTION_GET_CONTENT).
         *
         * @param type "gallery" or "camera"
         */

        public Intent getPickImageChooserIntent(String type) {
            // Determine Uri of camera image to save.
            Uri outputFileUri = getCaptureImageOutputUri();

            // Offers only explicit intents for installed apps whose package name matches: the
            // fixed photos package or "gallery" for gallery picks, and "camera" for capture.
            List<Intent> allIntents = new ArrayList<>();
            PackageManager packageManager = mainActivity.getPackageManager();

            // collect gallery intents
            if (type != null && type.equals("gallery")) {
                Intent galleryIntent = new Intent(Intent.ACTION_GET_CONTENT);
                galleryIntent.setType("image/*");

                List<ResolveInfo> listGallery = packageManager.queryIntentActivities(galleryIntent, 0);

                for (ResolveInfo res : listGallery) {
                    // Each app gets its own copy so that setting a component does not change the
                    // shared template intent.
                    Intent intent = new Intent(galleryIntent);
                    String packageInfo = res.activityInfo.packageName;

                    Log.d("dfghkl1", packageInfo + "Yes");

                    if (packageInfo.contains("com.google.android.apps.photos")) {
                        intent.setComponent(new ComponentName(res.activityInfo.packageName, res.activityInfo.name));
                        intent.setPackage(res.activityInfo.packageName);

                        // An app's intent is listed only when PermissionUtil.shouldAskPermission
                        // is false or checkPermission returns false for the named permission.
                        if (PermissionUtil.shouldAskPermission()) {
                            if ((!PermissionUtil.checkPermission(mainActivity, Manifest.permission.READ_EXTERNAL_STORAGE))) {
                                allIntents.add(intent);
                            }
                        } else {
                            allIntents.add(intent);
                        }
                    }
                    if (packageInfo.contains("gallery")) {
                        intent.setComponent(new ComponentName(res.activityInfo.packageName, res.activityInfo.name));
                        intent.setPackage(res.activityInfo.packageName);

                        if (PermissionUtil.shouldAskPermission()) {
                            if ((!PermissionUtil.checkPermission(mainActivity, Manifest.permission.READ_EXTERNAL_STORAGE))) {
                                allIntents.add(intent);
                            }
                        } else {
                            allIntents.add(intent);
                        }
                    }
                }
            }

            // collect camera intents
            if (type != null && type.equals("camera")) {
                Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                List<ResolveInfo> listCam = packageManager.queryIntentActivities(captureIntent, 0);

                for (ResolveInfo res : listCam) {
                    Intent intent = new Intent(captureIntent);
                    String packageInfo = res.activityInfo.packageName;

                    Log.d("dfghkl2", packageInfo + "Yes");

                    if (packageInfo.contains("camera")) {
                        intent.setComponent(new ComponentName(res.activityInfo.packageName, res.activityInfo.name));
                        intent.setPackage(res.activityInfo.packageName);
                        // EXTRA_OUTPUT makes the camera write the full image to the cache file,
                        // which getPickImageResultUri returns when the result carries no data URI.
                        if (outputFileUri != null) {
                            intent.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);
                        }

                        if (PermissionUtil.shouldAskPermission()) {
                            if ((!PermissionUtil.checkPermission(mainActivity, Manifest.permission.CAMERA))) {
                                allIntents.add(intent);
                            }
                        } else {
                            allIntents.add(intent);
                        }
                    }
                }
            }

            // the main intent is the last in the list, unless the documents UI is among them; with
            // no app of those names, the plain intent lets the system offer whatever handles it
            Intent mainIntent = allIntents.isEmpty() ? ("camera".equals(type)
                    ? new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri)
                    : new Intent(Intent.ACTION_GET_CONTENT).setType("image/*")) : allIntents.get(allIntents.size() - 1);
            // The documents UI activity, if listed, takes priority as the chooser's main intent.
            for (Intent intent : allIntents) {
                if (intent.getComponent().getClassName().equals("com.android.documentsui.DocumentsActivity")) {
                    mainIntent = intent;

                    break;
                }
            }
            // Taking the main intent out of the list keeps the chooser from showing it twice; when
            // the fallback intent was used the list is empty and nothing is removed.
            allIntents.remove(mainIntent);

            // Create a chooser from the main intent
            Intent chooserIntent = Intent.createChooser(mainIntent, "Select source");

            // Add all other intents
            chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, allIntents.toArray(new Parcelable[allIntents.size()]));

            // The remaining explicit intents are shown as extra choices next to the main intent.
            return chooserIntent;
        }

        /**
         * Reads the MediaStore DATA column of the first row, which holds the file path that the
         * multipart upload needs; it expects a provider row that exposes that column.
         */
        public String getRealPathFromURI(Uri contentUri) {
            Cursor cursor = getActivity().getContentResolver().query(contentUri, null, null, null, null);
            cursor.moveToFirst();
            int idx = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
            String path = cursor.getString(idx);
            cursor.close();
            return path;
        }

        /**
         * Get URI to save the image captured by camera, or null if there is no external cache directory.
         */
        private Uri getCaptureImageOutputUri() {
            // Always uses the same file name in the external cache, so each capture overwrites the
            // last one; the result is null when no external cache directory is available.
            Uri outputFileUri = null;

            File cacheDir = mainActivity.getExternalCacheDir();

            if (cacheDir != null) {
                outputFileUri = Uri.fromFile(new File(cacheDir.getPath(), "pickImageResult.jpeg"));
            }

            return outputFileUri;
        }

        @Override
        public void onSuccess(String response, int requestId) {
            // Each request id has its own if block, and one response runs only the block whose id
            // matches.
            if (requestId == 1) {
                Log.d("srsfsf", response);

                try {
                    JSONObject jsonObject = new JSONObject(response);

                    // "Ack" equal to "OK" means the update was accepted; otherwise the server's
                    // "Error" text is shown as a toast.
                    if (jsonObject.optString("Ack").equals("OK")) {

                        UserData userData = new UserData(getActivity());
                        // helper_name is built from whichever names are present: "Asha" and "Rao"
                        // give "Asha Rao", "Asha" and an empty last name give "Asha", and two
                        // empty fields give "".
                        if (helperNameEditText.getText().length() != 0 && lastNameEditText.getText().length() != 0) {
                            userData.setKeyValue("helper_name", helperNameEditText.getText().toString() + " " + lastNameEditText.getText().toString());
                        } else if (helperNameEditText.getText().length() != 0 && lastNameEditText.getText().length() == 0) {
                            userData.setKeyValue("helper_name", helperNameEditText.getText().toString());
                        } else if (helperNameEditText.getText().length() == 0 && lastNameEditText.getText().length() != 0) {
                            userData.setKeyValue("helper_name", lastNameEditText.getText().toString());
                        } else {
                            userData.setKeyValue("helper_name", "");
                        }

                        // A missing "data" object throws JSONException even after an OK, which
                        // leads to the failure toast; img_path is stored only when the response
                        // includes it.
                        JSONObject data = jsonObject.getJSONObject("data");
                        if(data.has("img_path")){
                            userData.setKeyValue("helper_profile_image", data.optString("img_path"));
                        }
                        Toast.makeText(getActivity(), getResources().getString(R.string.update_successfully), Toast.LENGTH_SHORT).show();

                        // Refreshes the activity's profile display from the stored values before
                        // leaving the screen.
                        mainActivity.setHelperProfile();
                        mainActivity.onMeBackClick();
                    } else {
                        Toast.makeText(getActivity(), jsonObject.optString("Error"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    Toast.makeText(getActivity(), R.string.failed, Toast.LENGTH_SHORT).show();
                }
            }

            if (requestId == 2) {
                Log.d("srsfsff", response);
                // Fills the fields and baseline. The URI is cleared because a loaded photo is a
                // remote URL, not a local content URI.
                setData(response);

                helperImageUri = null;
            }

            if (requestId == 3) {
                // Resets every piece of image state and removes the stored image key so the
                // activity's profile display falls back to its default.
                Toast.makeText(getActivity(), getResources().getString(R.string.remove_profile), Toast.LENGTH_SHORT).show();
                helperProfileImageView.setImageResource(R.drawable.profile_pic_icon);
                helperProfileImageFile = null;
                helperImageUri = null;
                hasImage = false;

                UserData userData = new UserData(getActivity());
                userData.removeKey("helper_profile_image");

                mainActivity.setHelperProfile();
            }

            if (requestId == 4) {
                // The OTP was sent: VerifyOTPActivity is started for the typed number with update
                // extras, and its result code 1000 brings control back to submitButtonOnClick.
                Intent verifyOTPIntent = new Intent(getActivity(), VerifyOTPActivity.class);
                verifyOTPIntent.putExtra("me_screen", "from_me_screen");
                verifyOTPIntent.putExtra("mobile_number", mobileNumberEditText.getText().toString());
                verifyOTPIntent.putExtra("is_update", "1");
                startActivityForResult(verifyOTPIntent,1000);
            }

            if (requestId == 5) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // A confirmed delete logs out through mainActivity; any other "Ack" shows the
                    // invalid-user toast.
                    if (jsonObject.optString("Ack").equals("OK")) {
                        Toast.makeText(getActivity(), getResources().getString(R.string.account_deleted), Toast.LENGTH_SHORT).show();
                        mainActivity.onLogoutClick();
                    } else {
                        Toast.makeText(getActivity(), R.string.invalid_user, Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }


            if (requestId == 7) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject != null) {
                        // Only the text "true" in is_mobile_used blocks the change; a missing key
                        // or any other value counts as free and sends the OTP.
                        if (!jsonObject.optString("is_mobile_used").equals("true")) {
                            sendOTP();
                        } else {
                            Toast.makeText(mainActivity, R.string.number_already_used_toast, Toast.LENGTH_SHORT).show();
                            // Puts back the number loaded from the server so the field matches the
                            // baseline again.
                            mobileNumberEditText.setText(mobile);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        /**
         * Uses the first element of the "data" array; a missing or empty array throws
         * JSONException, which is printed and leaves the fields and baseline unchanged.
         */
        private void setData(String response) {
            try {
                JSONObject jsonObject = new JSONObject(response);
                JSONArray dataArray = jsonObject.getJSONArray("data");
                JSONObject helperDetails = dataArray.getJSONObject(0);


                if (!helperDetails.optString("img_path").equals("")) {
                    // Skips both the memory cache and the disk cache lookup, so a photo replaced
                    // at the same URL shows its current content; failures show the placeholder.
                    Picasso.with(getActivity())
                            .load(helperDetails.optString("img_path"))
                            .error(R.drawable.profile_pic_icon)
                            .memoryPolicy(MemoryPolicy.NO_CACHE)
                            .networkPolicy(NetworkPolicy.NO_CACHE)
                            .into(helperProfileImageView);
                }

                helperNameEditText.setText(helperDetails.optString("first_name"));
                lastNameEditText.setText(helperDetails.optString("last_name"));
                mobileNumberEditText.setText(helperDetails.optString("mobile"));

                // optString returns "null" for a JSON null, so both "null" and "" are treated as
                // an empty address and stored as "" in the baseline too.
                if (helperDetails.optString("add1").equals("null") || helperDetails.optString("add1").equals("")) {
                    add1 = "";
                    firstLocationEditText.setText("");
                } else {
                    add1 = helperDetails.optString("add1");
                    firstLocationEditText.setText(helperDetails.optString("add1"));
                }

                if (helperDetails.optString("add2").equals("null") || helperDetails.optString("add2").equals("")) {
                    add2 = "";
                    secondLocationEditText.setText("");
                } else {
                    add2 = helperDetails.optString("add2");
                    secondLocationEditText.setText(helperDetails.optString("add2"));
                }

                // City and zip map only "null" to empty, and the same mapping is applied to their
                // baseline values below.
                cityEditText.setText(helperDetails.optString("city").equals("null") ? "" : helperDetails.optString("city"));
                pinEditText.setText(helperDetails.optString("zipcode").equals("null") ? "" : helperDetails.optString("zipcode"));

                // These flags pick between the two-item and four-item photo menus.
                if (helperDetails.optString("img_path").equals("null") || helperDetails.optString("img_path").equals("")) {
                    hasImage = false;
                    removeImageFlag = true;
                } else {
                    hasImage = true;
                    removeImageFlag = false;
                }

                // Baseline for change detection; first name, last name and mobile are stored
                // exactly as received.
                userName = helperDetails.optString("first_name");
                lastName = helperDetails.optString("last_name");
                mobile = helperDetails.optString("mobile");
                city = helperDetails.optString("city").equals("null") ? "" : helperDetails.optString("city");
                zip = helperDetails.optString("zipcode").equals("null") ? "" : helperDetails.optString("zipcode");

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        /**
         * Empty: a failed request leaves the fields, flags and screen as they were.
         */
        @Override
        public void onFailure() {

        }

        /**
         * Gives the system back key the same unsaved-changes check as the back arrow.
         */
        public void onBackPressed() {
            backButtonClick();
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            // The gallery and camera codes come from ActivityCompat.requestPermissions on
            // mainActivity, so their results arrive at the activity first; code 0 comes from this
            // fragment's own request in onActivityResult.
            switch (requestCode) {
                case Constants.CAMERA_PERMISSION_REQUEST: {
                    // The camera chooser opens only when the first two requested permissions,
                    // CAMERA and READ_EXTERNAL_STORAGE, are granted.
                    if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                        startActivityForResult(getPickImageChooserIntent("camera"), 1);
                    } else {
                        Toast.makeText(mainActivity, R.string.access_denied, Toast.LENGTH_SHORT).show();
                    }
                    break;
                }

                case Constants.GALLERY_PERMISSION_REQUEST: {
                    if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        startActivityForResult(getPickImageChooserIntent("gallery"), 1);
                    } else {
                        Toast.makeText(mainActivity, R.string.access_denied, Toast.LENGTH_SHORT).show();
                    }
                    break;
                }

                // Resumes the deferred crop with the URI saved in mCropImageUri, using request
                // code 2 just like the direct path in onActivityResult.
                case 0: {
                    if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        Intent cropIntent = new Intent(getActivity(), ImageCropActivity.class);
                        cropIntent.putExtra("image_uri", mCropImageUri.toString());
                        startActivityForResult(cropIntent, 2);
                    } else {
                        Toast.makeText(mainActivity, R.string.access_denied, Toast.LENGTH_SHORT).show();
                    }
                    break;
                }
            }
        }
}
