/*
 * Supplies the rows of a drawer list from a string array resource and turns a tap on a row into a
 * call on the owning MainActivity. Each row shows the label at its position. The position alone
 * decides the action: row 0 opens the language change and row 1 the money-sending flow.
 */
package in.zalrabex.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import in.zalrabex.app.R;
import in.zalrabex.app.activity.MainActivity;

public class RightDrawerAdapter extends BaseAdapter {
    private MainActivity activity;
    private String[] drawerListItem;

    public RightDrawerAdapter(MainActivity context) {
        this.activity = context;
        // The array's length sets the row count, and its order must match the position switch in
        // registerEvents.
        drawerListItem = context.getResources().getStringArray(R.array.right_menu_items);
    }

    @Override
    public int getCount() {
        return drawerListItem.length;
    }

    @Override
    public Object getItem(int position) {
        // Returns the position as an Integer, not the label, so callers read labels from their own
        // array.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View itemView;
        LinearLayout drawerItemLinearLayout;
        TextView textView;
        // A fresh row is inflated on every call, so the click listener bound below always carries
        // this call's position.
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Inflate the right drawer item layout
        itemView = inflater.inflate(R.layout.ad_right_drawer, null);

        // initialize the views and set value
        drawerItemLinearLayout = itemView.findViewById(R.id.drawerItemLinearLayout);
        textView = itemView.findViewById(R.id.zalraBexMainDrawerListAdapterTextView);
        textView.setText(drawerListItem[position]);

        // register Events
        registerEvents(drawerItemLinearLayout, position);
        return itemView;
    }

    private void registerEvents(LinearLayout drawerItemLinearLayout, final int position) {

        drawerItemLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Positions beyond 1 fall through the switch, so any extra rows do nothing when
                // tapped.
                switch (position) {
                    case 0:
                        activity.onChangeLanguageClick();
                        break;
                    case 1:
                        activity.onSendMoneyToRelativesClick();
                        break;

                }
            }
        });
    }

    /**
     * Swaps in new labels without notifying the list. The new array must keep the same order,
     * since clicks map by position.
     */
    public void setRightMenuLanguage(String[] drawerListItem) {
        this.drawerListItem = drawerListItem;
    }

}
