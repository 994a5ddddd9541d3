package app.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.torveren.videoconvert.R;

import java.util.ArrayList;

import entity.VideoFormat;

/**
 * Rows of the format dialog (item_video_format): icon and format name.
 */
public class VideoFormatAdapter extends BaseAdapter {
    private Activity activity;
    private ArrayList<VideoFormat> formats;

    public VideoFormatAdapter(Activity activity, ArrayList<VideoFormat> formats) {
        this.activity = activity;
        this.formats = formats;
    }

    @Override
    public int getCount() {
        return formats.size();
    }

    @Override
    public Object getItem(int position) {
        return formats.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = View.inflate(activity, R.layout.item_video_format, null);
        }
        VideoFormat format = formats.get(position);
        ImageView iconImage = convertView.findViewById(R.id.iv_format_icon);
        TextView formatText = convertView.findViewById(R.id.tv_format);
        iconImage.setImageResource(format.iconRes);
        formatText.setText(format.format);
        return convertView;
    }
}
