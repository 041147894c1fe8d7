/*
 * Backs the help-topic spinner: each row inflates a fresh layout and shows the topic string at its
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

public class PaymentIssuesSpinnerAdapter extends BaseAdapter {

	private String helpTopic[];
	private Context context;
	/**
	 * Holds the text view of the row built last; getView calls initView before setData, so setData
	 * writes into the new row.
	 */
	private TextView paymentIssuesTextView;

	public PaymentIssuesSpinnerAdapter(Context context, String helpTopic[]) {
		super();
		this.context = context;
		this.helpTopic = helpTopic;

	}

	@Override
	public int getCount() {

		return helpTopic.length;
	}

	@Override
	public Object getItem(int position) {

		// Returns the position; a selection listener maps it back to helpTopic to get the chosen
		// text.
		return position;
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view = LayoutInflater.from(this.context).inflate(
				R.layout.ad_payment_issues_spinner, null);
		initView(view);

		setData(position);

		return view;
	}

	private void initView(View view) {
		paymentIssuesTextView = view
				.findViewById(R.id.paymentIssuesTextView);

	}

	private void setData(int position) {
		paymentIssuesTextView.setText(helpTopic[position]);

	}
}
