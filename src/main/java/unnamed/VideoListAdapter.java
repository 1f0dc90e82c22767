/*
 * Adapter for a list of videos with one row per VideoInfo, showing its name. The row whose
 * position equals VideoPlayerActivity.currentIndex gets a highlight colour.
 */
package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.selrevan.baby.R;
import com.selrevan.baby.VideoPlayerActivity;
import com.selrevan.baby.model.VideoInfo;

import java.util.ArrayList;

public class VideoListAdapter extends BaseAdapter {
    private final Context context;
    private final ArrayList<VideoInfo> videos;

    public VideoListAdapter(Context context, ArrayList<VideoInfo> videos) {
        this.context = context;
        this.videos = videos;
    }

    @Override
    public int getCount() {
        return videos.size();
    }

    @Override
    public Object getItem(int position) {
        return videos.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The row layout's root must be a TextView, because both recycled and freshly inflated
        // views are cast to it.
        TextView name = (TextView) convertView;
        if (name == null) {
            name = (TextView) LayoutInflater.from(context).inflate(R.layout.item_video, parent, false);
        }
        name.setText(videos.get(position).getVideo_name());
        // 当前播放的视频高亮
        name.setBackgroundColor(position == VideoPlayerActivity.currentIndex ? Color.parseColor("#FFC107") : Color.TRANSPARENT);
        return name;
    }
}
