/*
 * An image-loading listener that hides a device row's progress bar once its thumbnail either loads
 * or fails.
 */
package app.devices2;

import android.graphics.Bitmap;
import android.view.View;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

public class ThumbLoadListener extends SimpleImageLoadingListener
{
    /**
     * Only the holder is kept; its progress bar is the single view this listener changes.
     */
    public final DeviceListAdapter.DeviceViewHolder holder;

    public ThumbLoadListener(DeviceListAdapter owner, DeviceListAdapter.DeviceViewHolder holder)
    {
        super();
        this.holder = holder;
    }

    @Override
    public void onLoadingComplete(String imageUri, View view, Bitmap i)
    {
        // Success and failure both hide the bar, so it never stays visible after a load ends.
        this.holder.progressBar.setVisibility(View.GONE);
    }

    @Override
    public void onLoadingFailed(String imageUri, View view, FailReason failReason)
    {
        this.holder.progressBar.setVisibility(View.GONE);
    }

    /**
     * Nothing happens when loading starts, so the bar keeps whatever visibility it already had.
     */
    @Override
    public void onLoadingStarted(String imageUri, View view)
    {
    }
}
