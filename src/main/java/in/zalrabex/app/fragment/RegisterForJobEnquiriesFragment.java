/*
 * Hosts a job-enquiry registration web page and connects it to native controls. The page is loaded
 * with the stored helper uuid and language. The page calls back into the app through the "Android"
 * JavaScript interface to show toasts, toggle the delete button and answer back requests. The app
 * in turn calls the page functions appMethod and registerButtonOnClick through javascript: URLs.
 * The delete button asks for confirmation in a dialog and then posts the deletion; a successful
 * reply hides the button and reloads the page.
 */
package in.zalrabex.app.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;

import in.zalrabex.app.R;
import in.zalrabex.app.activity.MainActivity;
import in.zalrabex.app.component.HttpResponse;
import in.zalrabex.app.component.MultiSelectionSpinner;
import in.zalrabex.app.handler.ZalraBexHttpHandler;
import in.zalrabex.app.util.HttpClient;
import in.zalrabex.app.util.UserData;

import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterForJobEnquiriesFragment extends Fragment implements HttpResponse, MultiSelectionSpinner.OnMultipleItemsSelectedListener {

    private View view;
    private String[] typeOfJobsArray = {"Driver", "Maid", "Cook", "Gardener"};
    private String[] preferredLocationArray = {"Andheri", "Bandra", "Belapur", "Thane", "Vashi", "Vadala", "Kurla", "Malad"};
    private MultiSelectionSpinner typeOfJobsSpinner, preferredLocationSpinner;
    private WebView registerWebView;
    private ImageView deleteRegistrationImageView, backImageView;
    private MainActivity mainActivity;
    private BroadcastReceiver receiver;
    /**
     * Created in initView and used by loadUrl, so loadUrl works only after initView has run.
     */
    private UserData userData;
    /**
     * Shared by the delete confirmation and the back prompt. The button handlers dismiss whichever
     * dialog was assigned last.
     */
    private AlertDialog dialog = null;

    public RegisterForJobEnquiriesFragment() {
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.fr_register_for_job_enquiries, container, false);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initView();
        registerEvents();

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

                    // Only the page is reloaded here; unlike the help and FAQ screens, there is no
                    // title to reset.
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
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(receiver);
    }

    private void loadUrl() {

        // The uuid is wrapped in single quotes before it goes into the query, so an unset key
        // gives helper_uuid='1'.
        String helperUuid = "'" + userData.getKeyValue("uuid", "1") + "'";

        String languageDuringSignIn = userData.getKeyValue("language", "en");
        String language = "en";

        // The "english" branch gives the same result as the default, and any unknown value also
        // ends up as "en".
        if (languageDuringSignIn.equals("english")) {
            language = "en";
        } else if (languageDuringSignIn.equals("hindi")) {
            language = "hi";
        } else if (languageDuringSignIn.equals("marathi")) {
            language = "mr";
        }

        registerWebView.loadUrl("https://api.helperapp.example/public/job_enquiry" + "?helper_uuid=" + helperUuid + "&lang=" + language);
    }

    private void registerEvents() {
        // The back image never leaves the screen directly; the page decides. onBackPressed makes
        // the same request.
        backImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The page answers through backButtonClicked
                registerWebView.loadUrl("javascript:appMethod()");
            }
        });

        deleteRegistrationImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
                alertDialogBuilder.setIcon(android.R.drawable.ic_dialog_info);
                alertDialogBuilder.setTitle("ZalraBex");
                alertDialogBuilder.setMessage(getResources().getString(R.string.delete_job));
                alertDialogBuilder.setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        // Refers to this confirmation dialog, because the field is assigned just
                        // below, before show.
                        dialog.dismiss();

                        deleteRegistration();
                    }
                });

                alertDialogBuilder.setNegativeButton(getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        dialog.dismiss();
                    }
                });

                // Not cancelable, so the user must pick yes or no.
                alertDialogBuilder.setCancelable(false);
                dialog = alertDialogBuilder.create();
                dialog.show();

            }
        });
    }

    /**
     * Sends the uuid unquoted, with "" as the default, unlike loadUrl. Request code 1 routes the
     * reply to onSuccess.
     */
    private void deleteRegistration() {

        HashMap<String, String> additionalHeaders = new HashMap<>();
        additionalHeaders.put("type", "json");

        UserData userData = new UserData(getActivity());
        String helperUuid = userData.getKeyValue("uuid", "");

        ZalraBexHttpHandler zalraBexHttpHandler = new ZalraBexHttpHandler(getActivity(), this, getResources().getString(R.string.please_wait), 1);

        RequestParams params = new RequestParams();
        params.add("helper_uuid", helperUuid);
        HttpClient.post("https://api.helperapp.example/public//helper/delete_job_registration", params, zalraBexHttpHandler, additionalHeaders);
    }

    @SuppressLint("JavascriptInterface")
    @SuppressWarnings("deprecation")
    private void initView() {
        userData = new UserData(getActivity());

        backImageView = view.findViewById(R.id.backImageView);
        deleteRegistrationImageView = view.findViewById(R.id.deleteRegistrationImageView);
        typeOfJobsSpinner = view.findViewById(R.id.typeOfJobsSpinner);
        typeOfJobsSpinner.setItems(typeOfJobsArray);
        typeOfJobsSpinner.setListener(this);
        preferredLocationSpinner = view.findViewById(R.id.preferredLocationSpinner);
        preferredLocationSpinner.setItems(preferredLocationArray);
        preferredLocationSpinner.setListener(this);
        registerWebView = view.findViewById(R.id.registerWebView);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            WebView.setWebContentsDebuggingEnabled(true);
        }

        // Script, DOM storage and database support are enabled for the page's own script. Caching
        // is off so each load is fresh.
        registerWebView.getSettings().setJavaScriptEnabled(true);
        registerWebView.setWebChromeClient(new WebChromeClient());
        registerWebView.getSettings().setDatabaseEnabled(true);
        registerWebView.getSettings().setDomStorageEnabled(true);
        registerWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        registerWebView.clearCache(true);

        // Exposes JavaScriptInterface to page script as the global object "Android". On API 17 and
        // later, only its @JavascriptInterface methods can be called.
        registerWebView.addJavascriptInterface(new JavaScriptInterface(getActivity()), "Android");

        // Installed before the first loadUrl, so every later link tap goes through it.
        registerWebView.setWebViewClient(new MyWebViewClient());

        loadUrl();
    }

    public void setActivityVariable(MainActivity mainActivity) {
        this.mainActivity = mainActivity;
    }

    @Override
    public void selectedIndices(List<Integer> indices) {

    }

    @Override
    public void selectedStrings(List<String> strings) {

    }

    /**
     * "Ack" is compared ignoring case, so "ok" also counts. A success hides the delete button and
     * reloads the page, which can show the button again through setDeleteRegistrationVisibility.
     * An unparseable reply is only logged.
     */
    @Override
    public void onSuccess(String response, int requestCode) {

        try {

            JSONObject jsonObject;

            switch (requestCode) {

                case 1:

                    jsonObject = new JSONObject(response);
                    String ack = jsonObject.optString("Ack");

                    if (ack.equalsIgnoreCase("OK")) {

                        deleteRegistrationImageView.setVisibility(View.GONE);
                        loadUrl();
                    }

                    break;

            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onFailure() {

    }

    /**
     * Page script calls these methods off the main thread, so each one moves its view or toast
     * work onto the UI thread with runOnUiThread.
     */
    public class JavaScriptInterface {
        Context mContext;

        JavaScriptInterface(Context c) {
            mContext = c;
        }

        @JavascriptInterface
        public void showToast(final String message) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        JSONObject jsonObject = new JSONObject(message);
                        if (jsonObject.optString("Ack").equalsIgnoreCase("OK")) {
                            Toast.makeText(mContext, jsonObject.optString("msg"), Toast.LENGTH_SHORT).show();
                            mainActivity.onRegisterForJobEnquiriesBackClick();
                        } else {
                            Toast.makeText(mContext, R.string.something_went_wrong, Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        }

        @JavascriptInterface
        public void validationToast(final String message) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
                }
            });
        }

        @JavascriptInterface
        public void setDeleteRegistrationVisibility(boolean check) {
            if (check) {

                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        deleteRegistrationImageView.setVisibility(View.VISIBLE);
                    }
                });

            } else {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        deleteRegistrationImageView.setVisibility(View.GONE);
                    }
                });

            }
        }

        @JavascriptInterface
        public void backButtonClicked(final String message) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    if (message.equals("")) {
                        mainActivity.onRegisterForJobEnquiriesBackClick();
                    } else {

                        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
                        alertDialogBuilder.setIcon(android.R.drawable.ic_dialog_info);
                        alertDialogBuilder.setTitle("ZalraBex");
                        alertDialogBuilder.setMessage(message);
                        alertDialogBuilder.setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int which) {

                                // The screen stays open here. A later showToast call with an OK
                                // ack is one path that leaves it.
                                saveOnBackButtonClick();

                            }
                        });

                        alertDialogBuilder.setNegativeButton(getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int which) {

                                dialog.dismiss();
                                mainActivity.onRegisterForJobEnquiriesBackClick();
                            }
                        });

                        alertDialogBuilder.setCancelable(false);
                        dialog = alertDialogBuilder.create();
                        dialog.show();
                    }
                }
            });
        }
    }

    /**
     * Runs the page's registerButtonOnClick through a javascript: URL. It is posted to the
     * WebView's queue, so it runs on the UI thread after the current dialog callback returns.
     */
    @JavascriptInterface
    private void saveOnBackButtonClick() {
        registerWebView.post(new Runnable() {
            @Override
            public void run() {
                registerWebView.loadUrl("javascript:registerButtonOnClick()");
            }
        });
    }

    /**
     * Sends the same request as the back image. The screen closes only after the page replies
     * through backButtonClicked.
     */
    public void onBackPressed() {

        registerWebView.loadUrl("javascript:appMethod()");

    }

    private class MyWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            Uri myUri = Uri.parse(url);
            // Google pages stay in the WebView, every other link opens outside the app
            if ("www.google.com".equals(myUri.getHost())) {
                // The host must match exactly, so a different host form is opened outside.
                // Returning false lets the WebView load the link itself; the toast just shows the
                // host name.
                Toast.makeText(getActivity(), myUri.getHost(), Toast.LENGTH_SHORT).show();
                return false;
            }

            // Every other link goes to an ACTION_VIEW intent, and returning true stops the WebView
            // from loading it too.
            Intent intent = new Intent(Intent.ACTION_VIEW, myUri);
            startActivity(intent);
            return true;
        }
    }


}
