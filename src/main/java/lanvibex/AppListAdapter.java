/*
 * Feeds installed-app rows to a RecyclerView and lets a text query narrow them. The adapter keeps
 * two lists. apps is the full list and is never changed. filteredApps is what positions and the
 * item count refer to. The Filter returned by getFilter builds a matching list and swaps it into
 * filteredApps, then redraws. A tap on a row goes to the fragment's onAppClick, and a long press
 * goes to onAppLongClick.
 */
package lanvibex;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.torveren.videoconvert.R;

import java.util.ArrayList;
import java.util.List;

public class AppListAdapter extends RecyclerView.Adapter<AppListAdapter.AppViewHolder> implements Filterable {

    private LayoutInflater inflater;
    private Context context;
    /**
     * The full list every query is matched against. Filtering never modifies it.
     */
    private List<AppInfo> apps;
    /**
     * The list currently shown. Every position and the item count index into this list, not into
     * apps.
     */
    private List<AppInfo> filteredApps;
    private LanviBexFragment fragment;

    public AppListAdapter(LanviBexFragment fragment, Context context, List<AppInfo> initdata) {
        this.fragment = fragment;
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.apps = initdata;
        // Both fields start as the same list, so every app shows until the first query is
        // published.
        this.filteredApps = initdata;
    }

    @Override
    public void onBindViewHolder(AppViewHolder holder, int position) {
        // Looking up by position in filteredApps keeps a row matched to the filtered view. For
        // example, after filtering, position 0 is the first match, not the first installed app.
        final AppInfo info = filteredApps.get(position);
        holder.name.setText(info.label);
        holder.packageName.setText(info.packageName);
        holder.logo.setImageDrawable(info.icon);
        holder.type.setText(info.isSystemApp ? "系统应用" : "普通应用");
        holder.size.setText(info.getSizeText());
        // The listeners are set again on every bind and capture this row's info, so a recycled
        // holder reports the app it currently shows.
        holder.layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fragment.onAppClick(info);
            }
        });
        holder.layout.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                fragment.onAppLongClick(info);
                // Returning true consumes the long press, so no click is delivered after it.
                return true;
            }
        });
        holder.version.setText(info.versionName);
    }

    @Override
    public AppViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // With a null parent, the layout_ attributes on the root of listview_installed_app are not
        // applied.
        View convertView = inflater.inflate(R.layout.listview_installed_app, null);
        return new AppViewHolder(convertView);
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                // Filter runs this off the UI thread, so the shown list is left to publishResults.
                // An empty query restores the full list.
                String charString = constraint.toString();
                List<AppInfo> result;
                if (TextUtils.isEmpty(charString)) {
                    // Reuses the apps list itself rather than a copy.
                    result = apps;
                } else {
                    List<AppInfo> filteredList = new ArrayList<>();
                    for (AppInfo row : apps) {
                        // Matching is a case-insensitive substring test on the label, then on the
                        // package name. For example, the query "Cam" matches the label "Camera".
                        // The else-if adds a row at most once, even when both fields match.
                        if (row.label.toLowerCase().contains(charString.toLowerCase())) {
                            filteredList.add(row);
                        } else if (row.packageName.toLowerCase().contains(charString.toLowerCase())) {
                            filteredList.add(row);
                        }
                    }
                    result = filteredList;
                }
                FilterResults filterResults = new FilterResults();
                filterResults.values = result;
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Runs on the UI thread. The unchecked cast holds because performFiltering only
                // stores List<AppInfo> values.
                filteredApps = (List<AppInfo>) results.values;
                notifyDataSetChanged();
            }
        };
    }

    @Override
    public int getItemCount() {
        return filteredApps.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Caches the child views of one listview_installed_app row, found by id once, so binding only
     * sets their contents.
     */
    class AppViewHolder extends RecyclerView.ViewHolder {
        public RelativeLayout layout;
        public ImageView logo;
        public TextView name;
        public TextView packageName;
        public TextView type;
        public TextView size;
        public TextView version;

        public AppViewHolder(View convertView) {
            super(convertView);
            layout = (RelativeLayout) convertView.findViewById(R.id.app_layout);
            logo = (ImageView) convertView.findViewById(R.id.iv_logo);
            name = (TextView) convertView.findViewById(R.id.tv_app_name);
            packageName = (TextView) convertView.findViewById(R.id.tv_package_name);
            type = (TextView) convertView.findViewById(R.id.tv_app_type);
            size = (TextView) convertView.findViewById(R.id.tv_app_size);
            version = (TextView) convertView.findViewById(R.id.tv_version);
        }
    }
}
