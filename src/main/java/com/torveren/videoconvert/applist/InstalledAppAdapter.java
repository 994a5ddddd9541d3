package com.torveren.videoconvert.applist;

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

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.torveren.videoconvert.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the full list and the list currently shown. Filtering replaces only the shown list, and
 * both start as the same list object.
 */
public class InstalledAppAdapter extends RecyclerView.Adapter<InstalledAppAdapter.AppViewHolder> implements Filterable {
    private LayoutInflater inflater;
    private InstalledAppFragment fragment;
    private List<InstalledApp> allApps;
    private List<InstalledApp> displayedApps;

    public InstalledAppAdapter(InstalledAppFragment fragment, Context context, List<InstalledApp> apps) {
        this.fragment = fragment;
        inflater = LayoutInflater.from(context);
        allApps = apps;
        displayedApps = apps;
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so an item's id changes whenever filtering changes the shown list.
        return position;
    }

    @Override
    public void onBindViewHolder(@NonNull AppViewHolder holder, int position) {
        final InstalledApp app = displayedApps.get(position);
        holder.nameText.setText(app.appName);
        holder.packageText.setText(app.packageName);
        holder.icon.setImageDrawable(app.icon);
        holder.typeText.setText(app.isSystemApp ? "系统应用" : "普通应用");
        holder.sizeText.setText(app.formatSize());

        // Each bind sets fresh listeners that capture this position's app, so a recycled row
        // reports the app it now shows.
        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fragment.onAppClick(app);
            }
        });
        holder.container.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                fragment.onAppLongClick(app);
                // Returning false leaves the long click unconsumed.
                return false;
            }
        });
        //绑定数据
        holder.versionText.setText(app.versionName);
    }

    class AppViewHolder extends RecyclerView.ViewHolder {
        public RelativeLayout container;
        //包名
        public TextView packageText;
        //应用名称
        public TextView nameText;
        //版本号
        public TextView versionText;
        public ImageView icon;
        public TextView typeText;
        public TextView sizeText;

        public AppViewHolder(@NonNull View root) {
            super(root);
            container = root.findViewById(R.id.contentView);
            icon = root.findViewById(R.id.app_icon);
            nameText = root.findViewById(R.id.app_name);
            packageText = root.findViewById(R.id.app_package_name);
            typeText = root.findViewById(R.id.app_type);
            sizeText = root.findViewById(R.id.app_size);
            versionText = root.findViewById(R.id.app_version_name);
        }
    }


    @NonNull
    @Override
    public AppViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // With a null parent, the layout params of the item's root are not applied against the
        // RecyclerView.
        View convertView = inflater.inflate(R.layout.pkg_item, null);
        return new AppViewHolder(convertView);
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                // Matching is a case-insensitive substring test on the app name, then the package
                // name. For example, "MAP" matches a package containing "map". Empty text restores
                // the full list.
                String key = charSequence.toString();
                // This runs off the UI thread, so the shown list is left to publishResults.
                List<InstalledApp> result;
                if (TextUtils.isEmpty(key)) {
                    result = allApps;
                } else {
                    List<InstalledApp> newList = new ArrayList<>();
                    for (InstalledApp app : allApps) {
                        if (app.appName.toLowerCase().contains(key.toLowerCase())) {
                            newList.add(app);
                        } else if (app.packageName.toLowerCase().contains(key.toLowerCase())) {
                            newList.add(app);
                        }
                    }
                    result = newList;
                }
                FilterResults results = new FilterResults();
                results.values = result;
                return results;
            }

            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                // Filter calls publishResults on the UI thread. The shown list is set here before
                // the refresh.
                displayedApps = (List<InstalledApp>) filterResults.values;
                notifyDataSetChanged();
            }
        };
    }

    @Override
    public int getItemCount() {
        return displayedApps.size();
    }
}
