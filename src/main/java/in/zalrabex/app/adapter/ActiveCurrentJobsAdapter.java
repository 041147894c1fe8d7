package in.zalrabex.app.adapter;

import in.zalrabex.app.R;
import in.zalrabex.app.fragment.CurrentJobsFragment;

import java.util.ArrayList;

/**
 * Employer list for the active helper: the twin of PassiveCurrentJobsAdapter with its own row
 * layout, opening the helper detail screen as active.
 */
public class ActiveCurrentJobsAdapter extends PassiveCurrentJobsAdapter {

	public ActiveCurrentJobsAdapter(CurrentJobsFragment currentJobsFragment,
			ArrayList<String> employerNameArrayList,
			ArrayList<String> employerProfileImageArrayList,
			ArrayList<String> employerTypeArrayList) {
		super(currentJobsFragment, employerNameArrayList, employerProfileImageArrayList, employerTypeArrayList);
		rowLayout = R.layout.ad_active_current_jobs;
		helperIsActive = "1";
	}
}
