/*
 * Supplies the two tabs of the main screen. Position 0 builds a CurrentJobsFragment handed the
 * MainActivity reference, and any other position builds a GetNewJobsFragment. Tab titles are read
 * from the tab_titles array.
 */
package in.zalrabex.app.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import in.zalrabex.app.R;
import in.zalrabex.app.activity.MainActivity;
import in.zalrabex.app.fragment.CurrentJobsFragment;
import in.zalrabex.app.fragment.GetNewJobsFragment;

public class MainScreenFragmentPagerAdapter extends FragmentPagerAdapter {

	final int PAGE_COUNT = 2;
	private MainActivity mainActivity;
	private Context context;
	CurrentJobsFragment currentJobsFragment;
	GetNewJobsFragment getNewJobsFragment;

	public MainScreenFragmentPagerAdapter(FragmentManager fm,
			MainActivity mainActivity) {
		super(fm);
		this.mainActivity = mainActivity;
	}

	@Override
	public Fragment getItem(int position) {
		if (position == 0) {

			currentJobsFragment = new CurrentJobsFragment();
			currentJobsFragment.setActivityReference(this.mainActivity);
			return currentJobsFragment;
		}

		else {

			getNewJobsFragment = new GetNewJobsFragment();
			return getNewJobsFragment;
		}
	}

	@Override
	public CharSequence getPageTitle(int position) {
		// Titles are reread on every call, so a resource change such as a new locale shows on the
		// next redraw; tab_titles needs at least PAGE_COUNT entries.
		String titles[] = mainActivity.getResources().getStringArray(
				R.array.tab_titles);

		return titles[position];
	}

	@Override
	public int getCount() {
		return PAGE_COUNT;
	}
	
	@Override
	public int getItemPosition(Object object) {
		// POSITION_NONE tells the ViewPager that no page kept its place, so notifyDataSetChanged
		// removes and re-adds every page, which also refreshes the titles.
		return POSITION_NONE;
		
	}
}
