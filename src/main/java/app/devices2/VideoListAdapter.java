/*
 * Binds a list of tutorial videos to ListView rows, each showing a title, a subtitle, a thumbnail
 * loaded asynchronously, and an orange corner-mask overlay. Row views are reused through
 * VideoViewHolder, and every row is filled again on each bind.
 */
package app.devices2;

import app.account.TutorialVideo;
import app.account.ImageLoaderHolder;
import app.util.AppUtils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.pelvilor.manythingviewer.PelvilorCustom.PelvilorApplication;
import com.pelvilor.manythingviewer.R;

import java.util.ArrayList;

public class VideoListAdapter extends BaseAdapter
{
    public final Activity activity;
    public final Typeface regularTypeface;
    public final Typeface boldTypeface;
    /**
     * Typed as a wildcard list, but getView casts every element to TutorialVideo, so only
     * TutorialVideo items can be bound.
     */
    public final ArrayList<?> items;
    public final LayoutInflater inflater;

    public VideoListAdapter(Activity activity, ArrayList<?> items)
    {
        regularTypeface = AppUtils.getTypefaceForStyle(Typeface.NORMAL);
        boldTypeface = AppUtils.getTypefaceForStyle(Typeface.BOLD);

        this.items = items;
        this.inflater = LayoutInflater.from(activity);
        this.activity = activity;
    }

    @Override
    public int getCount()
    {
        if (this.items == null)
        {
            return 0;
        }
        return this.items.size();
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public Object getItem(int i)
    {
        return this.items.get(i);
    }

    public static class VideoViewHolder
    {
        public TextView stateView;
        public TextView phoneNameView;
        public ImageView thumbImage;
        public ImageView frameImage;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        View v;

        VideoViewHolder holder;

        // New rows inflate the video item layout, cache their lookups in the holder and apply
        // typefaces once; recycled rows take the holder from the view tag.
        if (convertView == null)
        {
            v = this.inflater.inflate(R.layout.layout_video_item, null);

            holder = new VideoViewHolder();

            holder.stateView = v.findViewById(R.id.state);
            holder.stateView.setTypeface(boldTypeface);

            holder.phoneNameView = v.findViewById(R.id.phonename);
            holder.phoneNameView.setTypeface(regularTypeface);

            TextView idText = v.findViewById(R.id.id);

            holder.thumbImage = v.findViewById(R.id.thumbImage);
            holder.frameImage = v.findViewById(R.id.frameImage);
            v.setTag(holder);
        }
        else
        {
            holder = (VideoViewHolder) convertView.getTag();
            v = convertView;
        }

        TutorialVideo tutorial = (TutorialVideo) this.items.get(position);

        // The title styling is applied on every bind, not only when the row is created.
        holder.stateView.setAllCaps(false);
        holder.stateView.setText(tutorial.title);
        holder.stateView.setTextSize(12.0f);

        holder.phoneNameView.setText(tutorial.subtitle);

        // The loader shows the nocamera drawable when the thumbnail URL is null or fails, and
        // caches in memory and on disk.
        if (holder.thumbImage != null)
        {
            ImageLoader imageLoader = ImageLoaderHolder.getImageLoader();

            DisplayImageOptions.Builder options = new DisplayImageOptions.Builder();
            options.showImageForEmptyUri(R.drawable.nocamera);
            options.showImageOnFail(R.drawable.nocamera);
            options.extraForDownloader(ImageLoaderHolder.defaultHeaders());
            options.delayBeforeLoading(0);
            options.cacheInMemory(true);
            options.cacheOnDisk(true);
            imageLoader.displayImage(tutorial.thumbnailUrl, holder.thumbImage, options.build());
        }

        // Create bitmap

        final Paint p = new Paint();
        final RectF r = new RectF();

        // Each bind builds a fresh 192x144 mask, filled orange and then cleared inside a rounded
        // rectangle of radius 10. Only the corners stay opaque, which rounds the thumbnail
        // beneath.
        final Bitmap bm_mask = Bitmap.createBitmap(192, 144, Bitmap.Config.ARGB_8888);
        final Canvas c = new Canvas(bm_mask);

        c.drawColor(PelvilorApplication.appContext.getResources().getColor(R.color.pelvilor_orange));

        p.setAntiAlias(true);
        p.setColor(activity.getResources().getColor(android.R.color.transparent));
        p.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        r.set(0, 0, 192, 144);
        c.drawRoundRect(r, 10, 10, p);

        holder.frameImage.setImageBitmap(bm_mask);

        return v;
    }


}
