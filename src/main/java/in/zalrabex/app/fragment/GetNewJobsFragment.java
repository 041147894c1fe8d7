/*
 * Inflates a static layout for the new-jobs screen and adds no behaviour of its own; unlike the
 * other fragments it extends the support-library Fragment.
 */
package in.zalrabex.app.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import in.zalrabex.app.R;

public class GetNewJobsFragment extends Fragment {

    public GetNewJobsFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fr_get_new_jobs, container, false);


        return view;
    }

}
