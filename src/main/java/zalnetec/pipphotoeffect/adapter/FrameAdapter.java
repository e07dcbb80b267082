/*
 * Shows one framed thumbnail per drawable resource id in a grid. On each bind the resource is
 * decoded and converted through ImageUtils using the hosting activity. An optional sample marker
 * is shown or hidden on every cell according to the flag given at construction.
 */
package zalnetec.pipphotoeffect.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import zalnetec.pipphotoeffect.utils.ImageUtils;
import zalnetec.pipphotoeffect.pip.photoblur.colorsplash.photoeffect.R;

public class FrameAdapter extends BaseAdapter {

    private Context context;
    private int[] frames;
    /**
     * Fixed when the adapter is built; when true, every cell shows the sample marker.
     */
    boolean showSample = false;

    public FrameAdapter(Context context, int[] frames, boolean sample) {
        this.context = context;
        this.frames = frames;
        showSample = sample;
    }

    @Override
    public int getCount() {
        return frames != null ? frames.length : 0;
    }

    @Override
    public Object getItem(int position) {
        // Returns the boxed resource id at that position.
        return frames[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressLint("NewApi")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        FrameViewHolder holder;

        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.frame_layout_items, null);
            holder = new FrameViewHolder();
            holder.thumb = (ImageView) convertView.findViewById(R.id.img_frame_thumb);
            holder.sample = (ImageView) convertView.findViewById(R.id.img_sample);
            convertView.setTag(holder);
        } else {
            holder = (FrameViewHolder) convertView.getTag();
        }

        // Each bind decodes the full resource before the thumbnail is made, even for a recycled
        // row.
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), frames[position]);
        // The context is cast to Activity, so this adapter must be built with an Activity.
        holder.thumb.setImageBitmap(ImageUtils.createFrameThumbnail(bitmap, (Activity) context));
        // The visibility is set in both branches so that recycled rows never keep a stale state.
        if (showSample) {
            holder.sample.setVisibility(View.VISIBLE);
        } else {
            holder.sample.setVisibility(View.GONE);
        }
        return convertView;
    }

    private class FrameViewHolder {
        ImageView thumb;
        ImageView sample;
    }
}
