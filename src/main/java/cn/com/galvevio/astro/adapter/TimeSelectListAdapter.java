/*
 * Lists days by name and marks those present in a selection map keyed by day index. The map starts
 * empty, so no marker shows until updateDaySelected hands one in. Marking goes by
 * DayItem.getIndex, not by list position: a day at position 0 with index 2 is marked when key 2 is
 * present.
 */
package cn.com.galvevio.astro.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.com.galvevio.astro.R;
import cn.com.galvevio.astro.bean.DayItem;

import java.util.HashMap;
import java.util.List;

/**
 * Rows show each day's name; the marker shows on the days in the selected map.
 */
public class TimeSelectListAdapter extends BaseAdapter {
    private Context context;
    private List<DayItem> dayList;
    /**
     * Replaced whole by updateDaySelected; only its keys are read here, never its values.
     */
    private HashMap<Integer, DayItem> daySelected = new HashMap<Integer, DayItem>();

    public TimeSelectListAdapter(Context context, List<DayItem> dayList) {
        this.context = context;
        this.dayList = dayList;
    }

    @Override
    public int getCount() {
        return this.dayList.size();
    }

    @Override
    public Object getItem(int position) {
        return this.dayList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(this.context).inflate(R.layout.astro_list_item_layout, parent, false);
        }
        DayItem item = this.dayList.get(position);
        ((TextView) convertView.findViewById(R.id.astro_item_name)).setText(item.getName());
        // INVISIBLE rather than GONE keeps the marker's space, so names line up whether or not a
        // day is marked. The else branch also clears a marker left on a recycled row.
        convertView.findViewById(R.id.astro_item_pic).setVisibility(
                this.daySelected.containsKey(item.getIndex()) ? View.VISIBLE : View.INVISIBLE);
        return convertView;
    }

    /**
     * Keys are the days' indexes.
     */
    public void updateDaySelected(HashMap<Integer, DayItem> daySelected) {
        this.daySelected = daySelected;
        // Redraws the visible rows so the markers follow the new map at once.
        notifyDataSetChanged();
    }
}
