/*
 * Help screen that shows a help web page and lets the user send a support message through a server
 * email endpoint. A spinner lists fixed topics. Send builds a subject from the stored mobile
 * number and the chosen topic, then posts it with a ZalraBexHttpHandler that reports back to
 * onSuccess with request code 1. As on the FAQ screen, a local MAIN broadcast with a "message"
 * extra reloads the title and page while the fragment is resumed. setActivityVariable must be
 * called first, because both the back click and the send handler use mainActivity.
 */
package in.zalrabex.app.fragment;

import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;

import in.zalrabex.app.R;
import in.zalrabex.app.activity.MainActivity;
import in.zalrabex.app.adapter.PaymentIssuesSpinnerAdapter;
import in.zalrabex.app.component.HttpResponse;
import in.zalrabex.app.handler.ZalraBexHttpHandler;
import in.zalrabex.app.util.HttpClient;
import in.zalrabex.app.util.UserData;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("ALL")
public class HelpFragment extends Fragment implements HttpResponse {

    /**
     * The spinner's selected position indexes this same array when the subject is built, so the
     * adapter and the subject stay in step only while both use it.
     */
    private String[] helpTopics = {"Calendar Function", "Salary Calculation", "Loan Calculation", "Salary Payment", "Police Submission", "Others"};
    private View view;
    private Spinner helpTopicSpinner;
    private PaymentIssuesSpinnerAdapter paymentIssuesSpinnerAdapter;
    private ImageView helpBackImageView;
    private MainActivity mainActivity;
    private TextView helppTextView;
    private Button sendButton;
    private EditText personalMessageEditText;
    private WebView helpWebView;
    private BroadcastReceiver receiver;

    public HelpFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.fr_help, container, false);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // initView runs first, because registerEvents and setAdapter both use the views it finds.
        initView();
        registerEvents();
        setAdapter();

    }

    private void registerEvents() {
        helpBackImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mainActivity.onHelpBackClick();
            }
        });

        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendButtonOnClick();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();

        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Bundle bundle = intent.getExtras();

                String message = bundle.getString("message");


                if (message != null) {

                    // The title is read again from resources, so it follows the current resource
                    // configuration.
                    helppTextView.setText(getResources().getString(R.string.help));
                    loadUrl();

                }
            }
        };
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver
                (receiver, filter);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Removes the receiver registered in onResume, so no reloads happen while the fragment is
        // paused.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(receiver);
    }

    private void sendButtonOnClick() {

        String receiver = "support@helperapp.example";
        // For a stored mobile "12345" and the spinner on "Salary Payment", the subject is "12345 :
        // Salary Payment". An unset mobile gives " : Salary Payment".
        String subject =  new UserData(getActivity()).getKeyValue("mobile","") + " : "+ helpTopics[helpTopicSpinner.getSelectedItemPosition()];
        String message = "";

        // An empty text box leaves the message as an empty string, and the email is still sent.
        if (personalMessageEditText.getText().length() != 0) {
            message = personalMessageEditText.getText().toString();
        }



        sendEmail(receiver, subject, message);


    }

    private void sendEmail(String to, String subject, String message) {

        HashMap<String, String> additionalHeaders = new HashMap<>();
        additionalHeaders.put("type", "json");

        // Request code 1 is the value onSuccess switches on. mainActivity serves as the handler's
        // context, so it must already be set.
        ZalraBexHttpHandler zalraBexHttpHandler = new ZalraBexHttpHandler(mainActivity, this, getResources().getString(R.string.please_wait), 1);

        RequestParams params = new RequestParams();
        params.add("to", to);
        params.add("subject", subject);
        params.add("message", message);
        params.add("email_token", "YOUR_EMAIL_TOKEN");

        HttpClient.post("https://api.helperapp.example/public//user/send-email", params, zalraBexHttpHandler, additionalHeaders);


    }

    private void setAdapter() {

        paymentIssuesSpinnerAdapter = new PaymentIssuesSpinnerAdapter(getActivity(), helpTopics);
        helpTopicSpinner.setAdapter(paymentIssuesSpinnerAdapter);
    }

    private void initView() {
        helpTopicSpinner = view.findViewById(R.id.helpTopicSpinner);
        helpBackImageView = view.findViewById(R.id.helpBackImageView);
        helppTextView = view.findViewById(R.id.helppTextView);
        personalMessageEditText = view.findViewById(R.id.personalMessageEditText);
        sendButton = view.findViewById(R.id.sendButton);
        helpWebView = view.findViewById(R.id.helpWebView);

        // JavaScript is on, and caching is off and cleared, so each load fetches the page afresh.
        helpWebView.getSettings().setJavaScriptEnabled(true);
        helpWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        helpWebView.clearCache(true);
        loadUrl();
    }

    /**
     * Keeps link navigation inside the WebView: it loads each clicked URL itself and returns true
     * to mark the navigation as handled.
     */
    public class MyWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            view.loadUrl(url);
            return true;
        }
    }

    public void loadUrl() {
        final UserData userData = new UserData(getActivity());

        // An unset uuid defaults to "1".
        String uuid = userData.getKeyValue("uuid", "1");

        String languageDuringSignIn = userData.getKeyValue("language", "en");
        String language = "en";

        if (languageDuringSignIn.equals("hindi")) {
            language = "hi";
        } else if (languageDuringSignIn.equals("marathi")) {
            language = "mr";
        }

        // The query carries the uuid, the language code mapped as on the FAQ screen, and fixed
        // user and prj values; for example "&lang=hi" for a stored "hindi".
        helpWebView.loadUrl("https://api.helperapp.example/public/help?uuid=" + uuid + "&lang=" + language + "&user=" + 1 + "&prj=rj");

        if (uuid != null) {
            helpWebView.setWebViewClient(new MyWebViewClient());
        } else {

            Toast.makeText(mainActivity, "Something went wrong", Toast.LENGTH_SHORT).show();
        }
    }

    public void setActivityVariable(MainActivity mainActivity) {
        this.mainActivity = mainActivity;
    }

    /**
     * Only request code 1, the send-email post, is handled. A toast appears only when "Ack" is
     * exactly "OK", compared case-sensitively; any other ack shows nothing. A response that is not
     * JSON shows the failure toast instead.
     */
    @Override
    public void onSuccess(String response, int requestCode) {

        try {

            JSONObject jsonObject;

            switch (requestCode) {

                case 1:

                    jsonObject = new JSONObject(response);
                    String ack = jsonObject.optString("Ack");

                    if(ack.equals("OK")) {
                        Toast.makeText(getActivity(), R.string.mail_sent_successfully, Toast.LENGTH_SHORT).show();
                    }
                    break;

            }

        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(getActivity(), R.string.failed, Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Failed requests show nothing from this fragment.
     */
    @Override
    public void onFailure() {

    }
}
