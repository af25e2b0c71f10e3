/*
 * Backs a grid with one cell per entry of the given list, in list order. The list is held by
 * reference, so the count and items follow whatever the caller's list holds when the grid asks.
 * getView reuses a recycled cell when one is passed and rebuilds its picture on every call.
 */
package cn.com.galvevio.astro.adapter;

import android.content.Context;
import android.graphics.drawable.StateListDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import cn.com.galvevio.astro.R;
import cn.com.galvevio.astro.bean.AstroTabItem;

import java.util.List;

/**
 * The home grid: each cell shows its sign's picture, and the selected picture while pressed.
 */
public class AstroListAdapter extends BaseAdapter {
    private Context context;
    private List<AstroTabItem> tabList;

    public AstroListAdapter(Context context, List<AstroTabItem> tabList) {
        this.context = context;
        this.tabList = tabList;
    }

    @Override
    public int getCount() {
        return this.tabList.size();
    }

    @Override
    public Object getItem(int position) {
        return this.tabList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids stay tied to an entry only while the list is not
        // reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(this.context).inflate(R.layout.astro_item_layout, parent, false);
        }
        AstroTabItem item = this.tabList.get(position);
        // A new StateListDrawable per call keeps a recycled cell from showing the previous entry's
        // pictures. States are matched in the order they are added, so the pressed state goes
        // first; the empty state set matches any state and would hide it if added before.
        StateListDrawable pic = new StateListDrawable();
        pic.addState(new int[] {android.R.attr.state_pressed},
                this.context.getResources().getDrawable(item.getPicSelected()));
        pic.addState(new int[] {}, this.context.getResources().getDrawable(item.getPicUnselected()));
        ((ImageView) convertView.findViewById(R.id.astro_pic)).setImageDrawable(pic);
        return convertView;
    }
}
