/*
 * Feeds a spinner with one freshly inflated row per month label, each showing the label at its
 * position in the array given to the constructor.
 */
package in.zalrabex.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import in.zalrabex.app.R;

public class MonthSpinnerAdapter extends BaseAdapter {

	private String monthListArray[];
	private Context context;

	public MonthSpinnerAdapter(Context context, String monthListArray[]) {
		super();
		this.context = context;
		this.monthListArray = monthListArray;
	}

	@Override
	public int getCount() {

		// The array passed in sets the count and is used as is; a null array makes this throw.
		return monthListArray.length;
	}

	@Override
	public Object getItem(int position) {

		// Returns the position, so a selection listener gets the index and must map it back to
		// monthListArray.
		return position;
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = LayoutInflater.from(this.context);
		View view = inflater.inflate(R.layout.ad_month_spinner, null);

		TextView monthTextView = view
				.findViewById(R.id.monthTextView);

		monthTextView.setText(this.monthListArray[position]);

		return view;
	}
}
