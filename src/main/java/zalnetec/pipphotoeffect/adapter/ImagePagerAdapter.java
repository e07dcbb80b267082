/*
 * Pages through image files with a ViewPager. Each page inflates a zoomable image view, decodes
 * its file path, adds the page to the container and returns the page itself as its key, so
 * isViewFromObject can match by equality.
 */
package zalnetec.pipphotoeffect.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import zalnetec.pipphotoeffect.activity.ZoomImageView;
import zalnetec.pipphotoeffect.pip.photoblur.colorsplash.photoeffect.R;

import java.util.List;

public class ImagePagerAdapter extends PagerAdapter {

    private List<String> paths = null;
    private Context context = null;

    public ImagePagerAdapter(Context context, List<String> paths) {
        this.paths = paths;
        this.context = context;

    }

    @Override
    public int getCount() {
        return paths != null ? paths.size() : 0;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Inflating with attachToRoot false lets the page be added explicitly below, after its
        // bitmap is set.
        View img = LayoutInflater.from(context).inflate(R.layout.viewpager_item, container, false);

        ZoomImageView imageView = (ZoomImageView) img.findViewById(R.id.imageView);
        // The whole file is decoded at full size for each page as it is created.
        Bitmap bitmap = BitmapFactory.decodeFile(paths.get(position));
        imageView.setImageBitmap(bitmap);

        container.addView(img);
        // The returned view is the key that destroyItem removes and isViewFromObject compares
        // against.
        return img;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view.equals(object);
    }

}
