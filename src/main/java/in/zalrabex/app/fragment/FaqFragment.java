/*
 * Shows a FAQ web page in the language saved at sign-in and passes its back button to the hosting
 * MainActivity. onCreateView inflates the layout. onActivityCreated then binds the views, loads
 * the page once and wires the back button. While the fragment is resumed, a local broadcast with
 * the MAIN action and a non-null "message" extra resets the title and reloads the page.
 * setActivityVariable must be called before the back button is tapped.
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
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import in.zalrabex.app.R;
import in.zalrabex.app.activity.MainActivity;
import in.zalrabex.app.util.UserData;

public class FaqFragment extends Fragment {

    private WebView faqWebView;
    /**
     * Assigned only by setActivityVariable, so the back click handler depends on that call having
     * been made.
     */
    private MainActivity mainActivity;
    private TextView faqqTextView;
    private View view;
    private ImageView faqBackImageView;
    private BroadcastReceiver receiver;

    public FaqFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The inflated view is kept in a field because the child views are looked up from it
        // later, in onActivityCreated, not here.
        view = inflater.inflate(R.layout.fr_faq, container, false);

        return view;
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // initView must run first, because registerEvents uses the back image view that initView
        // finds.
        initView(view);
        registerEvents();


    }

    private void registerEvents() {
        faqBackImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mainActivity.faqBackClick();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();

        // A new receiver is created on each resume and registered with the local manager, so only
        // in-process broadcasts with ACTION_MAIN reach it.
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Bundle bundle = intent.getExtras();

                String message = bundle.getString("message");


                // A broadcast without a "message" string is ignored.
                if (message != null) {

                    faqqTextView.setText(R.string.faq);
                    loadUrl(context);

                }
            }
        };
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver
                (receiver, filter);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Unregisters the same instance that onResume registered, so the page is not reloaded
        // while the fragment is paused.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(receiver);
    }

    private void loadUrl(Context context) {
        final UserData userData = new UserData(context);

        // A stored "hindi" gives "hi" and "marathi" gives "mr". Any other value, including the
        // default "en" when the key is unset, gives "en", so the page name ends in "_en.html".
        String languageDuringSignIn = userData.getKeyValue("language", "en");
        String language = "en";

        if (languageDuringSignIn.equals("hindi")) {
            language = "hi";
        } else if (languageDuringSignIn.equals("marathi")) {
            language = "mr";
        }

        faqWebView.loadUrl("https://api.helperapp.example/public/helper_faq_" + language + ".html");

    }

    private void initView(View view) {
        faqWebView = view.findViewById(R.id.faqWebView);
        faqqTextView = view.findViewById(R.id.faqqTextView);
        faqBackImageView = view.findViewById(R.id.faqBackImageView);
        // The first load uses the activity as its context, since no broadcast context exists yet.
        loadUrl(getActivity());
    }

    public void setActivityVariable(MainActivity mainActivity) {
        this.mainActivity = mainActivity;
    }
}
