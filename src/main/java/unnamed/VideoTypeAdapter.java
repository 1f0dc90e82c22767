/*
 * Adapter that shows each VideoType's image, loaded by Picasso, together with its name, and reuses
 * views through convertView.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.selrevan.baby.R;
import com.selrevan.baby.model.VideoType;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class VideoTypeAdapter extends BaseAdapter {
    private final Context context;
    private final ArrayList<VideoType> videoTypes;

    public VideoTypeAdapter(Context context, ArrayList<VideoType> videoTypes) {
        this.context = context;
        this.videoTypes = videoTypes;
    }

    @Override
    public int getCount() {
        return videoTypes.size();
    }

    @Override
    public Object getItem(int position) {
        return videoTypes.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_video_type, parent, false);
        }
        VideoType videoType = videoTypes.get(position);
        // Picasso loads the image in the background and cancels any earlier request into the same
        // ImageView, so a recycled view does not end up with the previous image.
        Picasso.with(context).load(videoType.getType_img()).into((ImageView) convertView.findViewById(R.id.type_img));
        ((TextView) convertView.findViewById(R.id.type_name)).setText(videoType.getType_name());
        return convertView;
    }
}
