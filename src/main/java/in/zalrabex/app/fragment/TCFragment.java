/*
 * Shows a terms-and-conditions page in a WebView, with a back icon that hands control to the host
 * activity. onCreateView inflates the layout and keeps it in a field, and onActivityCreated wires
 * it up, so initView always runs after inflation. setActivityVariable must be called before the
 * back icon is tapped, because the click handler calls the stored activity.
 */
package in.zalrabex.app.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import in.zalrabex.app.R;
import in.zalrabex.app.activity.MainActivity;

public class TCFragment extends Fragment {
    private ImageView tcBackImageView;
    private TextView  tcTextView;
    private View view;
    private MainActivity mainActivity;
    private WebView tcWebView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fr_terms_and_condition, container, false);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initView reads the view saved by onCreateView, and registerEvents must follow it because
        // it uses the image view that initView looks up.
        initView(view);
        registerEvents();
    }

    private void registerEvents() {

        tcBackImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mainActivity.tcBackClick();
            }
        });
    }

    private void initView(View view) {
        tcWebView = view.findViewById(R.id.tcWebView);
        tcWebView.getSettings().setJavaScriptEnabled(true);
        tcWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        // Caching is off and the existing cache is cleared, so each opening fetches the page again
        // instead of showing a stored copy.
        tcWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        tcWebView.clearCache(true);
        tcWebView.loadUrl("https://api.jobs-backend.example/public/zalrabex_tc.html");
        tcBackImageView = view.findViewById(R.id.tcBackImageView);
        tcTextView = view.findViewById(R.id.tcTextView);

    }

    public void setActivityVariable(MainActivity mainActivity) {
        this.mainActivity = mainActivity;
    }
}
