/*
 * Lists the helper's current employers as rows with a profile image and a name, drawn from
 * parallel lists indexed by row position. A row tap opens HelperManagementActivity with that
 * employer's user UUID, image, name, type and location status, plus a helper-active flag. The
 * constructor sets only names, images and types. setEmployerData supplies all six lists, including
 * the UUID and location-status lists the tap reads, so it must run before a row is tapped.
 * rowLayout and helperIsActive are protected so a subclass can change the row layout and the flag
 * sent.
 */
package in.zalrabex.app.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import in.zalrabex.app.R;
import in.zalrabex.app.activity.HelperManagementActivity;
import in.zalrabex.app.fragment.CurrentJobsFragment;
import in.zalrabex.app.model.CircleTransform;

import java.util.ArrayList;

public class PassiveCurrentJobsAdapter extends BaseAdapter {
	private Context context;
	private CurrentJobsFragment currentJobsFragment;
	/**
	 * Index i of each list is one employer; the name list sets the row count, so the others must
	 * be at least as long.
	 */
	private ArrayList<String> employerNameArrayList,
			employerProfileImageArrayList, employerTypeArrayList,
			userUUIDArrayList, helperUUIDArrayList, employerLocStatusArrayList;

	private TextView employerNameTextView;
	private ImageView employerProfileImageView;
	private LinearLayout staffListMainLinearLayout;
	/**
	 * Layout inflated for every row; a replacement must keep the three view ids initView looks up.
	 */
	protected int rowLayout = R.layout.ad_passive_current_jobs;
	protected String helperIsActive = "0";

	public PassiveCurrentJobsAdapter(CurrentJobsFragment currentJobsFragment,
			ArrayList<String> employerNameArrayList,
			ArrayList<String> employerProfileImageArrayList,
			ArrayList<String> employerTypeArrayList) {
		super();
		this.context = currentJobsFragment.getActivity();
		this.currentJobsFragment = currentJobsFragment;
		this.employerNameArrayList = employerNameArrayList;
		this.employerProfileImageArrayList = employerProfileImageArrayList;
		this.employerTypeArrayList = employerTypeArrayList;
	}

	/**
	 * Replaces all six lists at once without calling notifyDataSetChanged, so the caller must
	 * trigger the redraw.
	 */
	public void setEmployerData(ArrayList<String> employerNameArrayList,
			ArrayList<String> employerProfileImageArrayList,
			ArrayList<String> employerTypeArrayList,
			ArrayList<String> userUUIDArrayList,
			ArrayList<String> helperUUIDArrayList,
			ArrayList<String> employerLocStatusArrayList) {

		this.employerNameArrayList = employerNameArrayList;
		this.employerProfileImageArrayList = employerProfileImageArrayList;
		this.employerTypeArrayList = employerTypeArrayList;
		this.userUUIDArrayList = userUUIDArrayList;
		this.helperUUIDArrayList = helperUUIDArrayList;
		this.employerLocStatusArrayList = employerLocStatusArrayList;

	}

	@Override
	public int getCount() {

		return this.employerNameArrayList.size();
	}

	@Override
	public Object getItem(int position) {

		return position;
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Inflates a new row for every position and ignores convertView; initView must precede
		// setData and registerEvents because both use the fields it sets.
		View view = LayoutInflater.from(this.context).inflate(
				rowLayout, null);
		initView(view);
		setData(position);
		registerEvents(position);

		return view;
	}

	private void registerEvents(final int position) {
		staffListMainLinearLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent(
						PassiveCurrentJobsAdapter.this.currentJobsFragment
								.getActivity(),
						HelperManagementActivity.class);

				// Values are read when the row is tapped, not when it was built, so they come from
				// the lists current at tap time.
				i.putExtra("user_uuid", userUUIDArrayList.get(position));
				i.putExtra("employer_profile_image",
						employerProfileImageArrayList.get(position));

				// A single space stands for an empty employer name, and the "My ZalraBex" label is
				// shown in its place.
				if (employerNameArrayList.get(position).equals(" ")) {
					i.putExtra("employer_name", "My ZalraBex");

				} else {
					i.putExtra("employer_name",
							employerNameArrayList.get(position));
				}

				i.putExtra("employer_type",
						employerTypeArrayList.get(position));
				i.putExtra("location_status",
						employerLocStatusArrayList.get(position));

				// "0" in this passive list marks the helper as inactive; the active twin sends "1".
				i.putExtra("helper_isactive", helperIsActive);

				PassiveCurrentJobsAdapter.this.currentJobsFragment.getActivity()
						.startActivity(i);

			}

		});

	}

	private void setData(int position) {
		// Both caches are bypassed, so each bind fetches the image from the network again; the
		// loaded image is passed through CircleTransform, and the unsaved icon is shown if loading
		// fails.
		Picasso.with(context).load(employerProfileImageArrayList.get(position))
				.error(R.drawable.unsaved_icon).transform(new CircleTransform())
				.memoryPolicy(MemoryPolicy.NO_CACHE)
				.networkPolicy(NetworkPolicy.NO_CACHE)
				.into(employerProfileImageView);

		// Same single-space check as the click handler, so the row text and the name sent to the
		// next screen match.
		if (employerNameArrayList.get(position).equals(" ")) {
			employerNameTextView.setText("My ZalraBex");

		} else {
			employerNameTextView.setText(employerNameArrayList.get(position));
		}

	}

	private void initView(View view) {
		employerProfileImageView = view
				.findViewById(R.id.employerProfileImageView);
		employerNameTextView = view
				.findViewById(R.id.employerNameTextView);

		staffListMainLinearLayout = view
				.findViewById(R.id.staffListMainLinearLayout);

	}
}
