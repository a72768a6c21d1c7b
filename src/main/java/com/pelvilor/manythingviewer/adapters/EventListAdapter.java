package com.pelvilor.manythingviewer.adapters;

import android.app.Activity;
import android.graphics.Color;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.pelvilor.manythingviewer.R;

import java.util.ArrayList;
import java.util.Date;

import app.account.AccountManager;
import app.account.CameraDevice;
import app.account.DeviceInfo;
import app.account.ImageLoaderHolder;
import app.util.AppUtils;

/**
 * Rows of the events of one camera: the still taken at the start of the event, its date and time,
 * and the alert icon with its score.
 */
public class EventListAdapter extends BaseAdapter {
    public final Activity activity;
    public final ArrayList<DeviceInfo> events;
    public final CameraDevice camera;
    public final LayoutInflater inflater;

    public EventListAdapter(Activity activity, ArrayList<DeviceInfo> events, CameraDevice camera) {
        this.activity = activity;
        this.events = events;
        this.camera = camera;
        this.inflater = LayoutInflater.from(activity);
    }

    @Override
    public int getCount() {
        return events == null ? 0 : events.size();
    }

    @Override
    public Object getItem(int position) {
        return events.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView != null ? convertView : inflater.inflate(R.layout.layout_event_item, parent, false);
        DeviceInfo event = events.get(position);

        // accessedAt holds the start of the event, shifted to the camera's time zone.
        Date start = new Date(event.accessedAt);
        ((TextView) row.findViewById(R.id.eventDateText)).setText(DateFormat.getMediumDateFormat(activity).format(start));
        ((TextView) row.findViewById(R.id.eventTimeText)).setText(DateFormat.getTimeFormat(activity).format(start));

        AppUtils.updateAlertIcon((ImageView) row.findViewById(R.id.alertIcon), (TextView) row.findViewById(R.id.alertScore),
                (TextView) row.findViewById(R.id.alertScoreType), event, Color.WHITE);

        // The still is named by the event start in seconds, as the event screen loads it.
        String stillUrl = camera.serverAddress + "/getstill/" + camera.deviceId + "/" + event.createdAt / 1000 + "/"
                + AccountManager.instance.authToken;
        DisplayImageOptions.Builder options = new DisplayImageOptions.Builder();
        options.showImageForEmptyUri(R.drawable.nocamera);
        options.showImageOnFail(R.drawable.nocamera);
        options.extraForDownloader(ImageLoaderHolder.defaultHeaders());
        options.cacheInMemory(true);
        options.cacheOnDisk(true);
        ImageLoaderHolder.getImageLoader().displayImage(stillUrl, (ImageView) row.findViewById(R.id.eventThumbnail), options.build());
        return row;
    }
}
