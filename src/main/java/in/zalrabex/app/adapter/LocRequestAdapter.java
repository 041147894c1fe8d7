/*
 * Shows incoming requests to track the helper's location, one row per index of three parallel
 * lists of requester names, user UUIDs and helper UUIDs. Accept and reject each post the row's
 * UUIDs with flag "1" through HttpClient and a ZalraBexHttpHandler. The handler carries task id 1
 * or 2, which comes back as the request code in onSuccess. There the JSON reply is checked for an
 * Ack of "OK": if so its data text is toasted and the owning CurrentJobsFragment reloads employer
 * data, otherwise a generic error toast shows. Every success callback ends by cancelling
 * notification 0.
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
import android.widget.Toast;

import com.loopj.android.http.RequestParams;

import in.zalrabex.app.R;
import in.zalrabex.app.component.HttpResponse;
import in.zalrabex.app.fragment.CurrentJobsFragment;
import in.zalrabex.app.handler.ZalraBexHttpHandler;
import in.zalrabex.app.util.HttpClient;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class LocRequestAdapter extends BaseAdapter implements HttpResponse {

	/**
	 * Hold the views of the row built last and are replaced on each getView call, which is why
	 * initView runs before setData and registerEvents.
	 */
	private TextView requestTextView, acceptTextView, rejectTextView;
	/**
	 * Index i of each list is one request; the name list alone sets the row count, so the UUID
	 * lists must be at least as long.
	 */
	private ArrayList<String> locRequestNameArrayList,
			locRequestUserUUIDArrayList, locRequestHelperUUIDArrayList;
	private CurrentJobsFragment currentJobsFragment;
	private Context context;

	public LocRequestAdapter(CurrentJobsFragment currentJobsFragment,
			ArrayList<String> locRequestNameArrayList,
			ArrayList<String> locRequestUserUUIDArrayList,
			ArrayList<String> locRequestHelperUUIDArrayList) {
		super();
		// The fragment must be attached when the adapter is built, because this context is used
		// later for inflation, toasts and the notification service.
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
		// Returns the position as an Integer, not the request data.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Inflates a fresh row every time and ignores convertView, so rows are never reused.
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
				// The position is fixed when the row is built, but the lists are read on click, so
				// they must still hold that index then.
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

		// Accept and reject send the same three fields; only the endpoint and task id tell them
		// apart.
		RequestParams requestPrams = new RequestParams();
		requestPrams.add("user_uuid", userUUID);
		requestPrams.add("helper_uuid", helperUUID);
		requestPrams.add("flag", "1");

		HttpClient.post(
				"https://api.helper-service.example/public//user/helper/loc-accept-request",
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
		requestPrams.add("flag", "1");

		HttpClient.post(
				"https://api.helper-service.example/public//user/helper/loc-reject-request",
				requestPrams, zalraBexHttpHandler, extraParams);

	}

	private void setData(int i) {

		// The row text is the requester's name followed by a fixed question.
		this.requestTextView.setText(this.locRequestNameArrayList.get(i)
				+ " wants to track your location. Permit?");

	}

	private void initView(View view) {
		requestTextView = view.findViewById(R.id.requestTextView);
		acceptTextView = view.findViewById(R.id.acceptTextView);
		rejectTextView = view.findViewById(R.id.rejectTextView);

	}

	/**
	 * Replaces the three lists without notifyDataSetChanged; the caller must trigger the redraw.
	 */
	public void setRequestData(ArrayList<String> locRequestNameArrayList,
			ArrayList<String> locRequestUserUUIDArrayList,
			ArrayList<String> locRequestHelperUUIDArrayList) {

		this.locRequestNameArrayList = locRequestNameArrayList;
		this.locRequestUserUUIDArrayList = locRequestUserUUIDArrayList;
		this.locRequestHelperUUIDArrayList = locRequestHelperUUIDArrayList;

	}

	/**
	 * Failures are ignored: no toast, no refresh, and notification 0 is not cancelled.
	 */
	@Override
	public void onFailure() {

	}

	@Override
	public void onSuccess(String response, int requestCode) {
		Log.d("sknsjakd", response);
		if (requestCode == 1) {

			try {
				JSONObject responseObject = new JSONObject(response);
				// optString yields an empty string when Ack is missing, so a reply without it
				// takes the error branch; e.g. {"Ack":"FAIL"} shows "Error occurs".
				if (responseObject.optString("Ack").equals("OK")) {

					Toast.makeText(this.context, responseObject.optString("data"),
							Toast.LENGTH_SHORT).show();
					
				

					// The fragment reloads employer data, the same refresh done after a reject.
					this.currentJobsFragment.getEmployerData();

				} else {

					Toast.makeText(this.context, "Error occurs",
							Toast.LENGTH_SHORT).show();
				}
			} catch (JSONException e) {
				Toast.makeText(this.context, "Error occurs",
						Toast.LENGTH_SHORT).show();
			}

		}

		// Request code 2 is handled exactly like 1; any other code skips both blocks and only
		// cancels the notification.
		if (requestCode == 2) {

			try {
				JSONObject responseObject = new JSONObject(response);
				if (responseObject.optString("Ack").equals("OK")) {

					Toast.makeText(this.context, responseObject.optString("data"),
							Toast.LENGTH_SHORT).show();
					this.currentJobsFragment.getEmployerData();

				} else {

					Toast.makeText(this.context, "Error occurs",
							Toast.LENGTH_SHORT).show();
				}
			} catch (JSONException e) {
				Toast.makeText(this.context, "Error occurs",
						Toast.LENGTH_SHORT).show();
			}

		}

		// Runs even when the JSON fails to parse.
		dismissNotification();
	}

	private void dismissNotification() {
		NotificationManager notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// Removes the notification this app posted with id 0 and no tag.
		notificationManager.cancel(0);

	}
}
