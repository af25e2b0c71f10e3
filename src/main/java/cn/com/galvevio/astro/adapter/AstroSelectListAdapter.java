/*
 * Backs a list of AstroItem rows, each showing a name and a marker image, and shows the marker on
 * the one row chosen through updateIndexSelected. getView reuses recycled rows by keeping a
 * ViewHolder in each view's tag, so findViewById runs only when a row is first inflated. The
 * selection starts at 0, so no row is marked until updateIndexSelected is called with a value from
 * 1 to the list size.
 */
package cn.com.galvevio.astro.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.galvevio.astro.R;
import cn.com.galvevio.astro.bean.AstroItem;

import java.util.ArrayList;
import java.util.List;

public class AstroSelectListAdapter extends BaseAdapter {
    /**
     * This is a 1-based row number; 0, or any value above the list size, marks no row.
     */
    private int indexSelected;
    private Context context;
    private List<AstroItem> astroList = new ArrayList<AstroItem>();

    class ViewHolder {
        private TextView nameView;
        private ImageView picView;
    }

    public AstroSelectListAdapter(Context context, List<AstroItem> astroList) {
        this.context = context;
        // The list is kept by reference, so later changes to it show up here once
        // notifyDataSetChanged runs.
        this.astroList = astroList;
    }

    @Override
    public int getCount() {
        return this.astroList.size();
    }

    @Override
    public Object getItem(int position) {
        // This returns the position itself, not the AstroItem; callers who need the item must read
        // it from their own list.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A view without a holder tag cannot be reused, so a fresh row is inflated and tagged.
        if (convertView == null || convertView.getTag() == null) {
            convertView = LayoutInflater.from(this.context).inflate(R.layout.astro_list_item_layout, null);
            holder = new ViewHolder();
            holder.nameView = (TextView) convertView.findViewById(R.id.astro_item_name);
            holder.picView = (ImageView) convertView.findViewById(R.id.astro_item_pic);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        AstroItem item = this.astroList.get(position);
        holder.nameView.setText(item.getCnName());
        // indexSelected is 1-based; show the marker only on the selected row
        if (this.indexSelected != position + 1) {
            // INVISIBLE keeps the marker's space, so the row does not reflow.
            holder.picView.setVisibility(View.INVISIBLE);
        } else {
            holder.picView.setVisibility(View.VISIBLE);
        }
        return convertView;
    }

    public void updateIndexSelected(int index) {
        this.indexSelected = index;
        // This redraws every row, so the old marker hides and the new one shows.
        notifyDataSetChanged();
    }
}
