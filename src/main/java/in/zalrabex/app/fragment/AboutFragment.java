/*
 * Shows the about screen. onCreateView inflates the layout, then onActivityCreated looks up its
 * views and wires clicks that forward to MainActivity callbacks. The activity reference comes only
 * from setActivityVariable, so it must be set before any tap is handled. refresh reloads the four
 * labels from string resources.
 */
package in.zalrabex.app.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import in.zalrabex.app.R;
import in.zalrabex.app.activity.MainActivity;

public class AboutFragment extends Fragment {

    /**
     * Set only by setActivityVariable; every click listener dereferences it, so a tap before that
     * call ends in a NullPointerException.
     */
    private MainActivity mainActivity;
    /**
     * Kept from onCreateView so that initView, which runs later in onActivityCreated, can find
     * child views in it.
     */
    private View view;
    private ImageView backImageView;
    private TextView aboutTextView;
    private TextView faqTextView;
    private TextView tcTextView;
    private TextView helpTextView;
    private RelativeLayout faqRelativeLayout;
    private RelativeLayout tcRelativeLayout;
    private RelativeLayout privacyPolicyRelativeLayout;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.fr_about, container, false);

        return view;
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // initView must run first, because registerEvents attaches listeners to the fields it
        // fills.
        initView();
        registerEvents();
    }



    private void registerEvents() {

        backImageView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mainActivity.onAboutBackClick();
            }
        });

        faqRelativeLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mainActivity.onFaqClick();
            }
        });

        tcRelativeLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mainActivity.onTCClick();
            }
        });

        privacyPolicyRelativeLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                mainActivity.onHelpClick();
            }
        });
    }


    private void initView() {

        backImageView = view.findViewById(R.id.backImageView);
        aboutTextView = view.findViewById(R.id.aboutTextView);
        faqTextView = view.findViewById(R.id.faqTextView);
        tcTextView = view.findViewById(R.id.tcTextView);
        helpTextView = view.findViewById(R.id.helpTextView);
        faqRelativeLayout = view.findViewById(R.id.faqRelativeLayout);
        tcRelativeLayout = view.findViewById(R.id.tcRelativeLayout);
        privacyPolicyRelativeLayout = view.findViewById(R.id.privacyPolicyRelativeLayout);
    }


    public void setActivityVariable(MainActivity mainActivity) {

        this.mainActivity = mainActivity;
    }


    /**
     * Relies on initView having run, since it writes into the looked-up text views; called before
     * onActivityCreated it finds them null.
     */
    public void refresh() {

        // Each label is read again through getResources, so it takes whatever string the current
        // configuration supplies.
        aboutTextView.setText(this.getResources().getString(R.string.about));
        faqTextView.setText(this.getResources().getString(R.string.faq));
        tcTextView.setText(this.getResources().getString(R.string.terms_and_conditions));
        helpTextView.setText(this.getResources().getString(R.string.help));
    }

}
