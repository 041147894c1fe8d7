/*
 * Lists pending requests that ask the helper to switch on GPS/location, one row per index of three
 * parallel lists: display names, user UUIDs and helper UUIDs. Each row's accept and reject buttons
 * post that row's two UUIDs through HttpClient with a ZalraBexHttpHandler whose task id, 1 or 2,
 * comes back as the request code in onSuccess. On success, accept makes the owning
 * CurrentJobsFragment fetch the location and reject makes it reload employer data. Either way the
 * notification with id 0 is then cancelled, and setRequestData swaps in fresh lists.
 */
package in.zalrabex.app.adapter;

import android.app.NotificationManager;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;

import in.zalrabex.app.R;
import in.zalrabex.app.component.HttpResponse;
import in.zalrabex.app.fragment.CurrentJobsFragment;
import in.zalrabex.app.handler.ZalraBexHttpHandler;
import in.zalrabex.app.util.HttpClient;
import in.zalrabex.app.util.UserData;

import java.util.ArrayList;
import java.util.HashMap;

public class CurrentLocationRequestAdapter extends BaseAdapter implements
		HttpResponse {

	/**
	 * Point at the views of the row most recently built by getView and are overwritten on every
	 * call, so getView must run initView before setData and registerEvents.
	 */
	private TextView requestTextView, acceptTextView, rejectTextView;
	/**
	 * Index i of each list describes the same request; only the name list sets the row count, so
	 * the UUID lists must be at least as long.
	 */
	private ArrayList<String> locRequestNameArrayList,
			locRequestUserUUIDArrayList, locRequestHelperUUIDArrayList;
	private CurrentJobsFragment currentJobsFragment;
	private Context context;

	public CurrentLocationRequestAdapter(CurrentJobsFragment currentJobsFragment,
			ArrayList<String> locRequestNameArrayList,
			ArrayList<String> locRequestUserUUIDArrayList,
			ArrayList<String> locRequestHelperUUIDArrayList) {
		super();
		// Taken from the fragment when the adapter is built, so the fragment must already be
		// attached; inflation and the notification call both use it.
		this.context = currentJobsFragment.getActivity();
		this.currentJobsFragment = currentJobsFragment;
		this.locRequestNameArrayList = locRequestNameArrayList;
		this.locRequestUserUUIDArrayList = locRequestUserUUIDArrayList;
		this.locRequestHelperUUIDArrayList = locRequestHelperUUIDArrayList;
	}

	@Override
	public int getCount() {

		return this.locRequestNameArrayList.size();
	}

	@Override
	public Object getItem(int position) {

		// Returns the position itself, an Integer, not the request name or UUIDs.
		return position;
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new row is inflated on every call and convertView is ignored; with a null parent the
		// root layout params from the XML are not applied.
		View view = LayoutInflater.from(this.context).inflate(
				R.layout.ad_location_request, null);

		initView(view);

		setData(position);
		registerEvents(position);

		return view;
	}

	private void registerEvents(final int position) {
		acceptTextView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The position is captured when the row is built and the lists are read at click
				// time, so shrinking them before a tap makes get throw IndexOutOfBoundsException.
				acceptTextOnClick(
						locRequestUserUUIDArrayList.get(position),
						locRequestHelperUUIDArrayList.get(position));
			}
		});

		rejectTextView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				rejectTextOnClick(
						locRequestUserUUIDArrayList.get(position),
						locRequestHelperUUIDArrayList.get(position));
			}
		});
	}

	private void acceptTextOnClick(String userUUID, String helperUUID) {
		HashMap<String, String> extraParams = new HashMap<String, String>();
		extraParams.put("type", "json");

		// task id 1: accept request
		ZalraBexHttpHandler zalraBexHttpHandler = new ZalraBexHttpHandler(
				this.context, this, currentJobsFragment.getActivity()
						.getResources().getString(R.string.please_wait),
				1);

		// Accept sends flag "1" with the two UUIDs, while reject sends only the UUIDs.
		RequestParams requestPrams = new RequestParams();
		requestPrams.add("user_uuid", userUUID);
		requestPrams.add("helper_uuid", helperUUID);
		requestPrams.add("flag", "1");
		// CurrentLocationService answers the employer stored here.
		new UserData(context).setKeyValue("user_uuid", userUUID);

		// extraParams travel with the form fields into HttpClient.post, and the reply reaches
		// onSuccess with request code 1.
		HttpClient.post(
				"https://api.helper-service.example/public/helper/accept-currentlocation-request",
				requestPrams, zalraBexHttpHandler, extraParams);

	}

	private void rejectTextOnClick(String userUUID, String helperUUID) {
		HashMap<String, String> extraParams = new HashMap<String, String>();
		extraParams.put("type", "json");

		// task id 2: reject request
		ZalraBexHttpHandler zalraBexHttpHandler = new ZalraBexHttpHandler(
				this.context, this, currentJobsFragment.getActivity()
						.getResources().getString(R.string.please_wait),
				2);

		RequestParams requestPrams = new RequestParams();
		requestPrams.add("user_uuid", userUUID);
		requestPrams.add("helper_uuid", helperUUID);

		HttpClient.post(
				"https://api.helper-service.example/public/helper/reject-currentlocation-request",
				requestPrams, zalraBexHttpHandler, extraParams);

	}

	private void setData(int i) {

		this.requestTextView.setText(this.locRequestNameArrayList.get(i)
				+ " is requesting you to switch on GPS/location.");

	}

	private void initView(View view) {
		requestTextView = view.findViewById(R.id.requestTextView);
		acceptTextView = view.findViewById(R.id.acceptTextView);
		rejectTextView = view.findViewById(R.id.rejectTextView);

	}

	/**
	 * Only replaces the lists; the caller must call notifyDataSetChanged for the rows to redraw.
	 */
	public void setRequestData(ArrayList<String> locRequestNameArrayList,
			ArrayList<String> locRequestUserUUIDArrayList,
			ArrayList<String> locRequestHelperUUIDArrayList) {

		this.locRequestNameArrayList = locRequestNameArrayList;
		this.locRequestUserUUIDArrayList = locRequestUserUUIDArrayList;
		this.locRequestHelperUUIDArrayList = locRequestHelperUUIDArrayList;

	}

	/**
	 * On failure nothing happens: the fragment is not refreshed and notification 0 stays posted.
	 */
	@Override
	public void onFailure() {

	}

	@Override
	public void onSuccess(String response, int requestCode) {
		// The response body is only logged and never parsed, so any successful reply triggers the
		// refresh.
		Log.d("sknsjakd", response);
		// The request code is the task id given to the handler: 1 after accept, 2 after reject.
		if (requestCode == 1) {
			currentJobsFragment.getLocation();
		}

		if (requestCode == 2) {
			currentJobsFragment.getEmployerData();
		}

		dismissNotification();
	}

	private void dismissNotification() {
		NotificationManager notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// Cancels the notification this app posted with id 0 and no tag; others are left alone.
		notificationManager.cancel(0);

	}
}
