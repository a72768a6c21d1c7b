package app.devices2;

import android.graphics.Bitmap;
import android.view.View;

import c6.w0_2;

/**
 * Hides the row's progress bar once the thumbnail load ends, whether it succeeded or failed. The
 * start callback leaves the progress bar as it is.
 */
public class ThumbLoadListener extends g3.c_2
{
    public final DeviceListAdapter.DeviceViewHolder holder;

    public ThumbLoadListener(DeviceListAdapter owner, DeviceListAdapter.DeviceViewHolder holder)
    {
        super();
        this.holder = holder;
    }

    @Override
    public void a(String imageUri, View view, Bitmap i)
    {
        this.holder.progressBar.setVisibility(View.GONE);
    }

    @Override
    public void c(String imageUri, View view, w0_2 failReason)
    {
        this.holder.progressBar.setVisibility(View.GONE);
    }

    @Override
    public void d(String imageUri, View view)
    {
    }
}
