/*
 * Fills the navigation drawer with rows that pair a label from the left_menu_items string array
 * with the icon at the same index. A row tap calls one of three MainActivity callbacks chosen by
 * position, and setLeftMenuLanguage swaps in translated labels.
 */
package in.zalrabex.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import in.zalrabex.app.R;
import in.zalrabex.app.activity.MainActivity;

public class LeftDrawerAdapter extends BaseAdapter {

	/**
	 * Icons by position: 0 share, 1 about, 2 help. The row count comes from the labels, so a label
	 * array longer than three makes getView throw ArrayIndexOutOfBoundsException.
	 */
	private int leftDrawerIcons[] = { R.drawable.share_zalrabex_icon,
			R.drawable.about_icon, R.drawable.help_icon };

	private MainActivity activity;
	private String drawerListItem[];

	public LeftDrawerAdapter(MainActivity activity) {

		this.activity = activity;
		this.drawerListItem = activity.getResources().getStringArray(
				R.array.left_menu_items);
	}

	@Override
	public int getCount() {
		return drawerListItem.length;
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
	public View getView(final int position, View convertView, ViewGroup parent) {

		LayoutInflater inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.ad_left_drawer, null);
		LinearLayout mainLinearLayout = view
				.findViewById(R.id.drawerItemLinearLayout);

		TextView listItemNameTextView = view
				.findViewById(R.id.zalraBexMainDrawerListAdapterTextView);
		listItemNameTextView.setText(drawerListItem[position]);

		ImageView listItemImageView = view
				.findViewById(R.id.listItemImageView);
		listItemImageView.setImageResource(leftDrawerIcons[position]);

		registerEvents(mainLinearLayout, position);

		return view;
	}

	private void registerEvents(LinearLayout mainLinearLayout,
			final int position) {

		mainLinearLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Position 0 shares, 1 opens about, and 2 starts registration for job enquiries;
				// any other position does nothing.
				switch (position) {
				case 0:
					activity.onShareZalraBexClick();
					break;
				case 1:
					activity.onAboutClick();
					break;
					
				case 2:
					activity.onRegisterForJobEnquiriesClick();
				

				}
			}
		});

	}

	/**
	 * Only replaces the labels; the caller must call notifyDataSetChanged for the drawer to show
	 * them.
	 */
	public void setLeftMenuLanguage(String[] leftMenuItems) {
		this.drawerListItem = leftMenuItems;

	}

}
