package in.zalrabex.app.adapter;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import in.zalrabex.app.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

/**
 * Month grid of the attendance calendar: blank cells up to the weekday of the 1st, then one cell
 * per day. A day whose yyyy-MM-dd date is in the date list is marked by its type (leave or
 * overtime) with a colour and a word. While the month is unpaid a tap on a day toasts its
 * attendance; the days of a paid month do not react.
 */
public class CalendarCellAdapter extends BaseAdapter {

	private Context context;
	private Activity activity;
	private int month, year;
	private int leadingBlanks, daysInMonth;
	private ArrayList<String> dateArrayList, typeArrayList;
	private boolean isSalaryPaid;

	public CalendarCellAdapter(Context context, String dateType, int month, int year, Activity activity, String isActive,
			String startDate, String endDate, String helperUUID, ArrayList<String> dateArrayList,
			ArrayList<String> typeArrayList, Cursor cursor, boolean isSalaryPaid) {
		super();
		this.context = context;
		this.activity = activity;
		this.month = month;
		this.year = year;
		this.dateArrayList = dateArrayList;
		this.typeArrayList = typeArrayList;
		this.isSalaryPaid = isSalaryPaid;

		Calendar calendar = Calendar.getInstance();
		calendar.clear();
		calendar.set(year, month - 1, 1);
		leadingBlanks = calendar.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
		daysInMonth = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
	}

	public void setDateAndType(ArrayList<String> dateArrayList, ArrayList<String> typeArrayList) {
		this.dateArrayList = dateArrayList;
		this.typeArrayList = typeArrayList;
	}

	public void setSalaryPaidStatus(boolean isSalaryPaid) {
		this.isSalaryPaid = isSalaryPaid;
	}

	@Override
	public int getCount() {
		return leadingBlanks + daysInMonth;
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
		View view = LayoutInflater.from(this.context).inflate(R.layout.ad_calendar_cell, null);
		TextView dayTextView = view.findViewById(R.id.dayTextView);
		TextView dayTypeTextView = view.findViewById(R.id.dayTypeTextView);

		if (position < leadingBlanks) {
			return view;
		}
		final int day = position - leadingBlanks + 1;
		dayTextView.setText(String.valueOf(day));

		final String type = getType(day);
		if (type.equals("leave")) {
			view.setBackgroundColor(context.getResources().getColor(R.color.zalrabex_leave));
			dayTypeTextView.setText(R.string.leave);
		} else if (type.equals("overtime")) {
			view.setBackgroundColor(context.getResources().getColor(R.color.zalrabex_overtime));
			dayTypeTextView.setText(R.string.overtime);
		}

		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!isSalaryPaid) {
					int word = type.equals("leave") ? R.string.leave : type.equals("overtime") ? R.string.overtime : R.string.present;
					Toast.makeText(activity, getDate(day) + " : " + activity.getResources().getString(word), Toast.LENGTH_SHORT).show();
				}
			}
		});
		return view;
	}

	private String getDate(int day) {
		return String.format(Locale.US, "%04d-%02d-%02d", year, month, day);
	}

	/* TYPE OF THE DAY IN THE ATTENDANCE LISTS, OR "" */
	private String getType(int day) {
		if (dateArrayList != null && typeArrayList != null) {
			int index = dateArrayList.indexOf(getDate(day));
			if (index >= 0 && index < typeArrayList.size()) {
				return typeArrayList.get(index);
			}
		}
		return "";
	}
}
