/*
 * Binds a list of MineItem rows to a ListView with the view-holder pattern. A row view is inflated
 * and its four child views looked up only when no recycled view is offered. Every call then
 * rebinds all fields from the item at that position. The adapter keeps the caller's list reference
 * rather than a copy, so later changes to that list show after notifyDataSetChanged.
 */
package menu;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.torveren.videoconvert.R;

import java.util.List;

import model.MineItem;

/**
 * Rows of the "mine" menu (item_mine): icon, title, optional remark and arrow.
 */
public class MineAdapter extends BaseAdapter {
    private Activity activity;
    private List<MineItem> items;

    public MineAdapter(Activity activity, List<MineItem> items) {
        this.activity = activity;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are simply the positions, so an id changes when rows are inserted or removed before
        // it.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // Inflated without a parent; the holder is created only on this path.
            convertView = View.inflate(activity, R.layout.item_mine, null);
            holder = new ViewHolder();
            holder.iconImage = convertView.findViewById(R.id.iv_icon);
            holder.titleText = convertView.findViewById(R.id.tv_title);
            holder.remarkText = convertView.findViewById(R.id.tv_remark);
            holder.arrowText = convertView.findViewById(R.id.tv_arrow);
            // The holder is stored in the view's tag so that a recycled view skips the
            // findViewById lookups.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        MineItem item = items.get(position);
        holder.iconImage.setImageResource(item.iconRes);
        holder.titleText.setText(item.title);
        // Both branches set the visibility because a recycled row may come from an item with the
        // other setting; setting only one case would leave a stale remark shown or hidden.
        if (TextUtils.isEmpty(item.remark)) {
            holder.remarkText.setVisibility(View.GONE);
        } else {
            holder.remarkText.setVisibility(View.VISIBLE);
            holder.remarkText.setText(item.remark);
        }
        // Set on every bind for the same recycling reason as the remark.
        holder.arrowText.setVisibility(item.showArrow ? View.VISIBLE : View.GONE);
        return convertView;
    }

    /**
     * Caches one row's child views; it is static, so it holds no reference to the adapter.
     */
    static class ViewHolder {
        ImageView iconImage;
        TextView titleText;
        TextView remarkText;
        TextView arrowText;
    }
}
