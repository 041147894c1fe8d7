/*
 * Shows a helper's profile picture full screen and passes its back button to the hosting
 * MainActivity. setActivityVariable supplies the activity and an optional image Uri. initView, run
 * from onActivityCreated, shows that Uri if there is one. Otherwise it loads the stored image path
 * through Picasso, or falls back to a bundled icon.
 */
package in.zalrabex.app.fragment;

import android.app.Fragment;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import in.zalrabex.app.R;
import in.zalrabex.app.activity.MainActivity;
import in.zalrabex.app.util.UserData;

public class FullProfileImageFragment extends Fragment {

    private View view;
    private ImageView fullProfileBackImageView, profileImageView;
    private MainActivity mainActivity;
    /**
     * When non-null, this takes priority over the image path stored in UserData.
     */
    private Uri helperProfileImageUri;

    public FullProfileImageFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fr_full_profile, container, false);
        return view;
    }

    /**
     * Must be called before onActivityCreated for the Uri to be shown, and before the back button
     * is tapped.
     */
    public void setActivityVariable(MainActivity mainActivity, Uri helperProfileImageUri) {
        this.mainActivity = mainActivity;
        this.helperProfileImageUri = helperProfileImageUri;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        initView();
        registerEvents();

    }

    private void registerEvents() {
        fullProfileBackImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mainActivity.fullProfileBackClick();
            }
        });
    }

    private void initView() {
        fullProfileBackImageView = view.findViewById(R.id.fullProfileBackImageView);
        profileImageView = view.findViewById(R.id.profileImageView);

        // A given Uri wins. Next comes a non-empty stored path, and last the default icon.
        if (helperProfileImageUri != null) {
            profileImageView.setImageURI(helperProfileImageUri);
        } else {
            UserData userData = new UserData(getActivity());
            String helperProfileImagePath = userData.getKeyValue("helper_profile_image", "");

            // An empty stored path, which is also what an unset key gives, shows the bundled icon
            // without any network request.
            if(helperProfileImagePath.equals("")) {
                profileImageView.setImageResource(R.drawable.profile_icon);
            } else {
                // With both caches bypassed, a new image saved under the same path is fetched
                // again instead of being reused. If the load fails, a different placeholder icon
                // is shown.
                Picasso.with(getActivity())
                        .load(helperProfileImagePath)
                        .error(R.drawable.profile_pic_icon)
                        .memoryPolicy(MemoryPolicy.NO_CACHE)
                        .networkPolicy(NetworkPolicy.NO_CACHE)
                        .into(profileImageView);
            }

        }
    }
}
