/*
 * Feeds a spinner from a string array, inflating one single-text row per entry and showing the
 * entry unchanged. LoanDialog uses it with a placeholder at index 0 followed by year counts.
 */
package in.zalrabex.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import in.zalrabex.app.R;

public class YearSpinnerAdapter extends BaseAdapter {

    private Context context;

    private String[] yearListArray;

    public YearSpinnerAdapter(Context context, String[] yearListArray) {
        this.context = context;
        this.yearListArray = yearListArray;
    }

    @Override
    public int getCount() {
        return yearListArray.length;
    }

    @Override
    public Object getItem(int position) {
        // getItem and getItemId both return the position, so callers read the label from their own
        // array, not from the adapter.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = LayoutInflater.from(this.context).inflate(
                R.layout.ad_year_spinner, null);
        TextView yearTextView = view.findViewById(R.id.yearTextView);
        yearTextView.setText(yearListArray[position]);
        return view;
    }

}
