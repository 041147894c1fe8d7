/*
 * Collects a 10-digit mobile number, requires two consent checkboxes, may ask for the RECEIVE_SMS
 * permission, and then posts the number to the send-OTP endpoint. onCreate binds the views,
 * restores the saved language and wires the listeners. Each language switch saves the choice,
 * resets the default Locale and rebuilds the visible strings through setText. Links inside the
 * terms text open a WebView panel, which the back key or the back image closes. A reply with Ack
 * OK passes the number to VerifyOTPActivity and closes this screen; Ack Error shows the server's
 * message.
 */
package in.zalrabex.app.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;

import in.zalrabex.app.R;
import in.zalrabex.app.component.HttpResponse;
import in.zalrabex.app.handler.ZalraBexHttpHandler;
import in.zalrabex.app.util.HttpClient;
import in.zalrabex.app.util.PermissionUtil;
import in.zalrabex.app.util.UserData;

import java.util.HashMap;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements HttpResponse so it can be passed to ZalraBexHttpHandler as the callback for the
 * send-OTP request; replies are handled in onSuccess.
 */
public class SignInActivity extends AppCompatActivity implements HttpResponse {

    private EditText mobileEditText;
    private Button sendOTPButton;
    private TextView signUpTextView, englishTextView, hindiTextView, marathiTextView, enterMobileNumberTextView;
    private TextView tcAndPPTextView, tcBackTextView;
    private LinearLayout tcAndPPLinearLayout;
    private WebView tcAndPPWebView;
    private ImageView backImageView;

    private CheckBox tcAndPPCheckbox, logoutCheckBox;
    private TextView logoutTextView;
    private int count;
    /**
     * Language code last applied by one of the set*Language methods: "en", "hi" or "mr". It stays
     * empty until setLanguages runs from initView.
     */
    private String currentLanguage = "";
    /**
     * Configuration built by the most recent language switch; each switch replaces it with a fresh
     * instance that holds only the locale.
     */
    private Configuration config;

    /**
     * Request code for the RECEIVE_SMS prompt; onRequestPermissionsResult acts only on this value.
     */
    private static final int AUTO_READ_OTP_PERMISSION_REQUEST = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_in);

        // initView must run before registerEvents, because the listeners use the view fields it
        // assigns. It also applies the stored language, so the texts start in the chosen language.
        initView();
        registerEvents();
        setStatusBarColor();
    }

    /* MAIN APPLICATION COLOR */
    private void setStatusBarColor() {
        // Status bar colouring needs API 21; older versions skip this step.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();
            // setStatusBarColor takes effect only when FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is set on
            // the window.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.zalrabex_statusbar_color));
        }
    }

    /* REGISTER ALL EVENTS */
    private void registerEvents() {
        // One UserData instance is shared by the three language listeners; they store the choice
        // under the "language" key that setLanguages reads on the next launch.
        final UserData userData = new UserData(getApplicationContext());
        mobileEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The send button shows only at exactly 10 characters: with 9 or 11 it is hidden,
                // so a request can only start from a 10-character entry.
                if (mobileEditText.getText().length() == 10) {
                    sendOTPButton.setVisibility(View.VISIBLE);
                } else {
                    sendOTPButton.setVisibility(View.GONE);
                }
            }
        });

        sendOTPButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Consents are checked in order, terms first and then logout from other devices,
                // and the flow goes on only when both are ticked. The logout box only gates the
                // request; its state is not sent as a parameter.
                if(!tcAndPPCheckbox.isChecked()){
                    Toast.makeText(SignInActivity.this, R.string.please_read_terms_and_condition, Toast.LENGTH_SHORT).show();
                }else if(!logoutCheckBox.isChecked()){
                    Toast.makeText(SignInActivity.this, R.string.please_check_logout_from_other_devices, Toast.LENGTH_SHORT).show();
                }else{
                    // If PermissionUtil says asking is needed and checkPermission returns true,
                    // the RECEIVE_SMS prompt is shown and the OTP request waits for
                    // onRequestPermissionsResult. In every other case the request is sent at once.
                    if(PermissionUtil.shouldAskPermission()) {
                        if(PermissionUtil.checkPermission(SignInActivity.this, Manifest.permission.RECEIVE_SMS)) {
                            String[] permissions = {Manifest.permission.RECEIVE_SMS};
                            ActivityCompat.requestPermissions(SignInActivity.this, permissions, AUTO_READ_OTP_PERMISSION_REQUEST);
                        } else {
                            sendOTPButtonOnClick();
                        }
                    } else {
                        sendOTPButtonOnClick();
                    }
                }
            }
        });
        englishTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The choice is saved first, then the locale is switched, and only then does
                // setText re-read the strings; calling setText before the locale change would
                // leave the old language on screen. The Hindi and Marathi handlers follow the same
                // order.
                userData.setKeyValue("language", "english");
                englishTextView.setTextColor(getApplicationContext().getResources().getColor(R.color.zalrabex_sky));
                hindiTextView.setTextColor(getApplicationContext().getResources().getColor(R.color.black));
                marathiTextView.setTextColor(getApplicationContext().getResources().getColor(R.color.black));
                setEnglishLanguage();
                setText();
            }
        });

        hindiTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                userData.setKeyValue("language", "hindi");
                englishTextView.setTextColor(getApplicationContext().getResources().getColor(R.color.black));
                hindiTextView.setTextColor(getApplicationContext().getResources().getColor(R.color.zalrabex_sky));
                marathiTextView.setTextColor(getApplicationContext().getResources().getColor(R.color.black));

                setHindiLanguage();
                setText();
            }
        });

        marathiTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                userData.setKeyValue("language", "marathi");
                englishTextView.setTextColor(getApplicationContext().getResources().getColor(R.color.black));
                hindiTextView.setTextColor(getApplicationContext().getResources().getColor(R.color.black));
                marathiTextView.setTextColor(getApplicationContext().getResources().getColor(R.color.zalrabex_sky));
                setMarathiLanguage();
                setText();
            }
        });

        backImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Hides the terms panel; the WebView keeps its loaded page until a link is tapped
                // again.
                tcAndPPLinearLayout.setVisibility(View.GONE);
            }
        });
    }

    /* CHANGE LANGUAGE TEXTS */
    private void setText(){
        // Each string is read again through getResources so it follows the locale set just before.
        // customTextView rebuilds the terms text because its spans hold pieces in the previous
        // language.
        signUpTextView.setText(getResources().getString(R.string.sign_up));
        mobileEditText.setHint(getResources().getString(R.string.mobile_number_hint));
        enterMobileNumberTextView.setText(getResources().getString(R.string.enter_mobile_number));
        sendOTPButton.setText(getResources().getString(R.string.send_otp));
        logoutTextView.setText(getResources().getString(R.string.log_out_of_other_devices));
        customTextView(tcAndPPTextView);
    }

    /* API CALL TO SEND OTP */
    private void sendOTPButtonOnClick() {
        HashMap<String, String> headers = new HashMap<>();
        headers.put("type", "json");
        // The trailing 1 is the code passed to the handler; onSuccess in this class does not
        // branch on its code argument.
        ZalraBexHttpHandler zalraBexHttpHandler = new ZalraBexHttpHandler(SignInActivity.this, this, getResources().getString(R.string.please_wait), 1);
        RequestParams requestParams = new RequestParams();
        // The contact is read from the field at click time, so it is the 10-character text that
        // made the button visible; onSuccess reads the field again for the next screen.
        requestParams.add("contact", mobileEditText.getText().toString());
        HttpClient.post("https://api.jobportal.example/public//helper/send-otp", requestParams, zalraBexHttpHandler, headers);
    }

    /* INITIALISE ALL VIEW VIA ID */
    private void initView() {
        mobileEditText = findViewById(R.id.mobileEditText);
        sendOTPButton = findViewById(R.id.sendOTPButton);
        signUpTextView = findViewById(R.id.signUpTextView);
        englishTextView = findViewById(R.id.englishTextView);
        hindiTextView = findViewById(R.id.hindiTextView);
        marathiTextView = findViewById(R.id.marathiTextView);
        enterMobileNumberTextView = findViewById(R.id.enterMobileNumberTextView);
        tcAndPPTextView = findViewById(R.id.tcAndPPTextView);
        tcAndPPLinearLayout = findViewById(R.id.tcAndPPLinearLayout);
        tcBackTextView = findViewById(R.id.tcBackTextView);
        tcAndPPWebView = findViewById(R.id.tcAndPPWebView);
        backImageView = findViewById(R.id.backImageView);

        tcAndPPCheckbox = findViewById(R.id.tcAndPPCheckbox);
        logoutCheckBox = findViewById(R.id.logoutCheckBox);
        logoutTextView = findViewById(R.id.logoutTextView);

        // Runs last because, through setText, it writes to the views assigned above.
        setLanguages();
    }

    /* CUSTOMIZE TERMS AND CONDITION AND PRIVACY POLICY TEXTS */
    private void customTextView(TextView view) {
        // Builds one text from five string resources in order, with the second and fourth pieces
        // as links. Each span is set right after its piece is appended, so its range is the tail
        // of the builder. Example: with a 10-character first_text and a 15-character second_text,
        // the first link covers indices 10 to 25.
        SpannableStringBuilder spanTxt = new SpannableStringBuilder(getResources().getString(R.string.first_text));
        spanTxt.append(getResources().getString(R.string.second_text));
        spanTxt.setSpan(new ClickableSpan() {

            @Override
            public void onClick(View widget) {
                // Both links open the same panel and the same page; only the panel title differs,
                // taken from the tapped link text. The cache is disabled and cleared, so each tap
                // loads the page from the network.
                tcAndPPLinearLayout.setVisibility(View.VISIBLE);
                tcBackTextView.setText(getResources().getString(R.string.second_text));
                tcAndPPWebView.getSettings().setJavaScriptEnabled(true);
                tcAndPPWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
                tcAndPPWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
                tcAndPPWebView.clearCache(true);
                tcAndPPWebView.loadUrl("https://terms.jobportal.example/public/t_c_apply.html");
            }
        }, spanTxt.length() - getResources().getString(R.string.second_text).length(), spanTxt.length(), 0);

        spanTxt.append(getResources().getString(R.string.third_text));
        spanTxt.append(getResources().getString(R.string.fourth_text));
        spanTxt.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                tcAndPPLinearLayout.setVisibility(View.VISIBLE);
                tcBackTextView.setText(getResources().getString(R.string.fourth_text));
                tcAndPPWebView.getSettings().setJavaScriptEnabled(true);
                tcAndPPWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
                tcAndPPWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
                tcAndPPWebView.clearCache(true);
                tcAndPPWebView.loadUrl("https://terms.jobportal.example/public/t_c_apply.html");
            }
        }, spanTxt.length() - getResources().getString(R.string.fourth_text).length(), spanTxt.length(), 0);
        spanTxt.append(getResources().getString(R.string.fifth_text));
        // Without LinkMovementMethod the ClickableSpans would not receive taps;
        // BufferType.SPANNABLE keeps the spans on the displayed text.
        view.setMovementMethod(LinkMovementMethod.getInstance());
        view.setText(spanTxt, TextView.BufferType.SPANNABLE);
    }

    /* SET LANGUAGES OF APP ACCORDING TO CHECK USER HAS PREVIOUSLY CHOOSED  */
    private void setLanguages(){
        UserData userData = new UserData(getApplicationContext());
        // Any stored value other than "hindi" or "marathi" falls through to English, including the
        // empty default when nothing was saved. Each branch switches the locale, highlights one
        // label and refreshes the texts.
        if (userData.getKeyValue("language", "").equals("hindi")) {
            setHindiLanguage();
            englishTextView.setTextColor(getApplicationContext().getResources().getColor(R.color.black));
            hindiTextView.setTextColor(getApplicationContext().getResources().getColor(R.color.zalrabex_sky));
            marathiTextView.setTextColor(getApplicationContext().getResources().getColor(R.color.black));
            setText();
        } else if (userData.getKeyValue("language", "").equals("marathi")) {
            setMarathiLanguage();
            englishTextView.setTextColor(getApplicationContext().getResources().getColor(R.color.black));
            hindiTextView.setTextColor(getApplicationContext().getResources().getColor(R.color.black));
            marathiTextView.setTextColor(getApplicationContext().getResources().getColor(R.color.zalrabex_sky));
            setText();
        }else{
            setEnglishLanguage();
            englishTextView.setTextColor(getApplicationContext().getResources().getColor(R.color.zalrabex_sky));
            hindiTextView.setTextColor(getApplicationContext().getResources().getColor(R.color.black));
            marathiTextView.setTextColor(getApplicationContext().getResources().getColor(R.color.black));
            setText();
        }
    }

    /* SET ENGLISH LANGUAGE */
    private void setEnglishLanguage(){
        currentLanguage = "en";
        Locale locale = new Locale(currentLanguage);
        // Locale.setDefault changes the process-wide default, which VerifyOTPActivity later reads
        // to decide the order of its hint. The new Configuration holds only this locale and is
        // applied to the application resources.
        Locale.setDefault(locale);
        config = new Configuration();
        config.locale = locale;
        getApplicationContext().getResources().updateConfiguration(config, getApplicationContext().getResources().getDisplayMetrics());
    }

    /* SET HINDI LANGUAGE */
    private void setHindiLanguage(){
        currentLanguage = "hi";
        Locale locale = new Locale(currentLanguage);
        Locale.setDefault(locale);
        config = new Configuration();
        config.locale = locale;
        getApplicationContext().getResources().updateConfiguration(config, getApplicationContext().getResources().getDisplayMetrics());
    }

    /* SET MARATHI LANGUAGE */
    private void setMarathiLanguage(){
        currentLanguage = "mr";
        Locale locale = new Locale(currentLanguage);
        Locale.setDefault(locale);
        config = new Configuration();
        config.locale = locale;
        getApplicationContext().getResources().updateConfiguration(config, getApplicationContext().getResources().getDisplayMetrics());
    }

    /* GET HTTP RESPONSE */
    @Override
    public void onSuccess(String result, int code) {
        Log.d("fdsff", result);
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(result);
            // optString returns an empty string for a missing Ack. So a reply without Ack, or with
            // any value other than OK or Error, leaves the screen unchanged and shows no message.
            if (jsonObject.optString("Ack").equals("OK")) {
                Intent intent = new Intent(SignInActivity.this, VerifyOTPActivity.class);
                // The number is passed as the mobile_number extra, which VerifyOTPActivity reads
                // in initView; finish then removes this screen from the back stack.
                intent.putExtra("mobile_number", mobileEditText.getText().toString());
                startActivity(intent);
                finish();
            } else if (jsonObject.optString("Ack").equals("Error")) {
                Toast.makeText(SignInActivity.this, jsonObject.optString("Error"), Toast.LENGTH_SHORT).show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // A reply that is not valid JSON shows the generic failed message.
            Toast.makeText(SignInActivity.this, R.string.failed, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onFailure() {

    }

    /* ON BACK PRESS */
    @Override
    public void onBackPressed() {
        // Back first closes an open terms panel, and leaves the screen only when the panel is
        // hidden.
        if (tcAndPPLinearLayout.getVisibility() == View.VISIBLE) {
            tcAndPPLinearLayout.setVisibility(View.GONE);
        } else {
            finish();
        }
    }

    /* RESPONSE PERMISSION IS GRANTED OR DENIED */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case AUTO_READ_OTP_PERMISSION_REQUEST:
                // Both grant and denial send the OTP request, so refusing RECEIVE_SMS does not
                // block sign-in; an empty grantResults array also ends in the send branch.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    sendOTPButtonOnClick();
                } else {
                    sendOTPButtonOnClick();
                }
                break;
        }
    }
}
