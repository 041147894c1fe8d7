/*
 * Verifies the OTP sent to the number passed in the mobile_number extra. While the screen is
 * resumed, a local broadcast receiver fills the code from a message and submits it; the verify
 * button submits it by hand. A submission first fetches the Firebase instance token on a
 * background thread, then posts the number, code and token, plus gps_status and is_update when
 * they apply, to the verify endpoint. A successful reply either stores only the new number and
 * returns result 1000, or stores the profile and opens MainActivity. A resend link appears after
 * 30 seconds.
 */
package in.zalrabex.app.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.iid.FirebaseInstanceId;
import com.loopj.android.http.RequestParams;

import in.zalrabex.app.R;
import in.zalrabex.app.component.HttpResponse;
import in.zalrabex.app.handler.ZalraBexHttpHandler;
import in.zalrabex.app.util.HttpClient;
import in.zalrabex.app.util.UserData;

import java.util.HashMap;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the HttpResponse for both requests; onSuccess switches on the code and handles only 1,
 * the verify request, so a resend reply reaches no branch there.
 */
public class VerifyOTPActivity extends AppCompatActivity implements HttpResponse {

    private TextView mobileNumberTextView;
    private EditText otpEditText;
    private Button verifyOtpButton;
    /**
     * Number being verified, read once from the intent in initView; it is used in both requests,
     * in the hint and in the stored profile.
     */
    private String mobileNumber;
    private TextView resendOtpTextView;
    /**
     * A new receiver is created in each onResume and unregistered in onPause, so messages are
     * handled only while this screen is in the foreground.
     */
    private BroadcastReceiver receiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStatusBarColor();
        setContentView(R.layout.activity_verify_otp);

        // initView runs before the listeners and the watcher, because both use the fields it
        // assigns.
        initView();
        registerEvents();
        OTPTextWatcher();
    }

    /* MAIN APPLICATION COLOR */
    private void setStatusBarColor() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.zalrabex_statusbar_color));
        }
    }

    /* RECEIVER TO READ SMS AND AUTOMATICALLY SET THE OTP */
    @Override
    protected void onResume() {
        super.onResume();
        // LocalBroadcastManager delivers only broadcasts sent within this app, and this filter
        // lets through those with ACTION_MAIN.
        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_MAIN);

        receiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                // Expects text shaped like "prefix: 1234..."; the part after the first colon is
                // trimmed and its first 4 characters become the code. Example: "Your OTP is: 5821
                // valid" gives "5821". A message with fewer than 4 characters there is ignored.
                String message = intent.getExtras().getString("message");
                // This assumes the broadcast carries extras; a missing message value is skipped by
                // this check.
                if (message != null) {
                    String otpMessage[] = message.split(":");
                    if (otpMessage.length > 1 && otpMessage[1].trim().length() >= 4) {
                        otpEditText.setText(otpMessage[1].trim().substring(0, 4));
                        otpEditText.setSelection(otpEditText.getText().length());
                        // A filled code is submitted at once, along the same path as pressing the
                        // verify button.
                        registerBackground();
                    }
                }

            }
        };

        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, intentFilter);
    }

    /* UNREGISTER THE ABOVE RECEIVER TO READ THE OTP FROM SMS */
    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with the registration in onResume; the field holds the receiver registered there.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
    }

    /* REGISTER ALL EVENTS */
    private void registerEvents() {
        verifyOtpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                registerBackground();
            }
        });

        resendOtpTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each tap adds one more watcher to otpEditText; they all compute the same enabled
                // state, so the button behaves the same.
                OTPTextWatcher();
                resendOtpTextViewOnClick();
            }
        });
    }

    /* API CALL TO RESEND THE OTP */
    private void resendOtpTextViewOnClick() {
        HashMap<String, String> headers = new HashMap<>();
        headers.put("type", "json");
        // Code 2 marks the resend; onSuccess has no case for it.
        ZalraBexHttpHandler zalraBexHttpHandler = new ZalraBexHttpHandler(VerifyOTPActivity.this, this, getResources().getString(R.string.please_wait), 2);
        RequestParams requestParams = new RequestParams();
        requestParams.add("contact", mobileNumber);
        HttpClient.post("https://api.jobportal.example/public//helper/resend-otp", requestParams, zalraBexHttpHandler, headers);
    }

    /* API CALL TO VERIFY OTP */
    private void verifyOtpButtonOnClick(String token) {
        Log.d("hjksdksskl", "hi hello");
        // gps_status is added as "0" only when the GPS provider is enabled; otherwise the
        // parameter is left out of the request.
        boolean checkGpsStatusEnable = false;
        LocationManager manager = (LocationManager) getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
        if (manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            checkGpsStatusEnable = true;
        }
        HashMap<String, String> headers = new HashMap<>();
        headers.put("type", "json");
        // Code 1 sends this reply to the case that onSuccess handles.
        ZalraBexHttpHandler zalraBexHttpHandler = new ZalraBexHttpHandler(VerifyOTPActivity.this, this, getResources().getString(R.string.please_wait), 1);
        RequestParams requestParams = new RequestParams();
        requestParams.add("contact", mobileNumber);
        requestParams.add("otp", otpEditText.getText().toString());
        requestParams.add("device_id", token);
        if (checkGpsStatusEnable == true) {
            requestParams.add("gps_status", "0");
        }
        Log.d("afafa",""+getIntent().getExtras().getString("is_update"));
        // is_update is forwarded only when the caller supplied it; getExtras is assumed non-null,
        // as it also is for mobile_number in initView.
        if(getIntent().getExtras().getString("is_update") != null) {
            requestParams.add("is_update", getIntent().getExtras().getString("is_update"));
        }
        HttpClient.post("https://api.jobportal.example/public//helper/verify-otp", requestParams, zalraBexHttpHandler, headers);
    }

    /* GET CURRENT TOKEN */
    private void registerBackground() {
        // getToken runs in doInBackground, off the main thread; onPostExecute then runs on the
        // main thread and starts the verify request with whatever token was obtained. If getToken
        // throws, the token stays null and is still passed to verifyOtpButtonOnClick.
        AsyncTask asyncTask = new AsyncTask() {
            @Override
            protected Object doInBackground(Object[] objects) {
                String token = null;
                try {
                    token = FirebaseInstanceId.getInstance().getToken();
                } catch (Exception e) {
                    Log.d("hjksdksskl",e.getMessage());
                    e.printStackTrace(System.err);
                }
                return token;
            }

            @Override
            protected void onPostExecute(Object object) {
                String token = (String) object;
                verifyOtpButtonOnClick(token);
            }
        };
        asyncTask.execute(null, null, null);
    }

    /* INITIALISE ALL VIEW VIA ID */
    private void initView() {
        mobileNumberTextView = findViewById(R.id.mobileNumberTextView);
        // Read before setLanguages below, because the hint text includes this number.
        mobileNumber = getIntent().getExtras().getString("mobile_number");
        otpEditText = findViewById(R.id.otpEditText);
        verifyOtpButton = findViewById(R.id.verifyOtpButton);
        resendOtpTextView = findViewById(R.id.resendOtpTextView);

        /* SHOW RESEND OTP SMS AFTER 30 SEC */
        resendOtpTextView.postDelayed(new Runnable() {
            @Override
            public void run() {
                resendOtpTextView.setVisibility(View.VISIBLE);
            }
        }, 30000);

        setLanguages();
    }

    /* SET LANGUAGES OF APP ACCORDING TO CHECK USER HAS PREVIOUSLY CHOOSED  */
    private void setLanguages(){
        UserData userData = new UserData(getApplicationContext());
        // Every branch only calls setText, so the stored value does not change the outcome; the
        // strings follow whatever locale is current in the process.
        if (userData.getKeyValue("language", "").equals("hindi")) {
            setText();
        } else if (userData.getKeyValue("language", "").equals("marathi")) {
            setText();
        }else{
            setText();
        }
    }

    /* CHANGE LANGUAGE TEXTS */
    private void setText(){
        mobileNumberTextView.setText(getResources().getString(R.string.sign_up));
        verifyOtpButton.setText(getResources().getString(R.string.verify_otp));

        // getDisplayLanguage names the language in the default locale, so it matches "english"
        // only when the default is English. Example: with number 9876543210 the hint is
        // enter_otp_hint followed by " 9876543210" in English, and the number comes first
        // otherwise.
        if (Locale.getDefault().getDisplayLanguage().equalsIgnoreCase("english")) {
            otpEditText.setHint(getResources().getString(R.string.enter_otp_hint) + " " + mobileNumber);
        } else {
            otpEditText.setHint(mobileNumber + " " + getResources().getString(R.string.enter_otp_hint));
        }
    }

    /* SETTING VERIFY BUTTON ENABLE AND DISABLE ACCORDING TO 4 CHAR LENGTH CHECK */
    private void OTPTextWatcher() {
        otpEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Enabled only at exactly 4 characters, the same length the receiver extracts; 3
                // or 5 characters disable the button.
                if (otpEditText.length() == 4) {
                    verifyOtpButton.setEnabled(true);
                } else {
                    verifyOtpButton.setEnabled(false);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }

    /* GET HTTP RESPONSE */
    @Override
    public void onSuccess(String result, int code) {
        switch (code) {
            case 1:
                Log.d("diejhdikjdi", result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // Only Ack OK counts as success; a missing Ack or any other value shows the
                    // invalid OTP message.
                    if (jsonObject.optString("Ack").equals("OK")) {
                        UserData userData = new UserData(getApplicationContext());
                        // A reply without helper_uuid is treated as a number change: only mobile
                        // is stored and the screen closes with result 1000, on which MeFragment
                        // saves the profile. With helper_uuid the full profile is
                        // saved and MainActivity opens.
                        if(!jsonObject.has("helper_uuid")){
                            userData.setKeyValue("mobile", mobileNumber);
                            Toast.makeText(VerifyOTPActivity.this, "Mobile number updated as " + mobileNumber, Toast.LENGTH_SHORT).show();
                            setResult(1000);
                            finish();
                        }else {
                            userData.setKeyValue("uuid", jsonObject.optString("helper_uuid"));
                            // Joins first and last name with a space, and optString turns a
                            // missing part into an empty string: for example, first_name "A" with
                            // no last_name gives "A ".
                            userData.setKeyValue("user_name", jsonObject.optString("first_name") + " " + jsonObject.optString("last_name"));
                            // The image path is written only when the reply contains it; otherwise
                            // this step leaves any stored value untouched.
                            if (jsonObject.has("img_path")) {
                                userData.setKeyValue("user_profile_image", jsonObject.optString("img_path"));
                            }
                            userData.setKeyValue("mobile", mobileNumber);
                            startActivity(new Intent(VerifyOTPActivity.this, MainActivity.class));
                            finish();
                        }
                    } else {
                        Toast.makeText(VerifyOTPActivity.this, getResources().getString(R.string.invalid_otp), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    // Malformed JSON is only logged, and the screen stays as it is.
                    e.printStackTrace();
                }
        }
    }

    @Override
    public void onFailure() {

    }

    /* ON BACK PRESSED */
    @Override
    public void onBackPressed() {
        UserData userData = new UserData(getApplicationContext());
         // The dialog appears only when trying_number_change is stored as the string "true"; the
         // default "false" or any other value closes the screen directly. Yes closes the screen,
         // and No only dismisses the dialog.
         if(userData.getKeyValue("trying_number_change","false").equals("true")) {
             AlertDialog.Builder builder = new AlertDialog.Builder(this);
             builder.setIcon(android.R.drawable.ic_dialog_info);
             builder.setTitle("Zalrabex");
             builder.setMessage(R.string.change_number_dialog_message);
             builder.setPositiveButton(getResources().getString(R.string.yes),
                     new DialogInterface.OnClickListener() {
                         public void onClick(DialogInterface dialog, int which) {
                             finish();
                         }
                     });
             builder.setNegativeButton(getResources().getString(R.string.no),
                     new DialogInterface.OnClickListener() {
                         public void onClick(final DialogInterface dialog, int id) {
                             dialog.cancel();
                         }
                     });
             builder.create();
             builder.show();
         }else{
             finish();
         }
    }
}
