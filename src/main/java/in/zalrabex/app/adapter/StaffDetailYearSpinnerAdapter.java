/*
 * Backs a year spinner with a caller-supplied string array and shows each year padded with two
 * spaces on either side. It can also map a year string back to its row index, so a stored value
 * can be preselected.
 */
package in.zalrabex.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import in.zalrabex.app.R;

import java.util.Arrays;

public class StaffDetailYearSpinnerAdapter extends BaseAdapter {
    private Context context;
    private String[] yearList;

    public StaffDetailYearSpinnerAdapter(Context context, String[] yearList) {
        this.context = context;
        this.yearList = yearList;

    }

    @Override
    public int getCount() {
        return yearList.length;
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Returns the index of the first entry equal to year, or -1 if none matches; the lookup uses
     * the raw array, not the padded text shown in getView.
     */
    public int getPositionFromValue(String year){
        return Arrays.asList(yearList).indexOf(year);
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = LayoutInflater.from(this.context).inflate(
                R.layout.staff_year_spinner_layout, null);
        TextView yearTextView = view.findViewById(R.id.yearSpinnerTextView);

        yearTextView.setText("  " + yearList[position] + "  ");

        return view;

    }


}
