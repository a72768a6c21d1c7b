/*
 * Rebuilds the stream activity's cover-flow list from empty for the current device. run replaces
 * the activity's deviceInfos and clipItems with new lists and builds a new CoverFlowAdapter on
 * deviceInfos. It attaches that adapter and a new EndlessScrollListener to the recycler view. If
 * the device has events, it then posts a RecyclerRefresher. The holder only supplies the activity,
 * whose fields are read and overwritten here. The empty text ends up visible only when there are
 * no events and the device's statusCode is not 2, and the loading text is always hidden.
 */
package com.pelvilor.manythingviewer.Activities;

import android.view.View;

import app.account.EndlessScrollListener;
import app.devices2.ClipListAdapter;
import app.devices2.CoverFlowAdapter;
import app.ui.BaseCameraActivity;
import app.util.RecyclerRefresher;

import java.util.ArrayList;

public class CoverFlowStreamRefresher implements Runnable {

    public final ActivityCoverFlowStream.CoverFlowStreamHolder holder;

    public CoverFlowStreamRefresher(ActivityCoverFlowStream.CoverFlowStreamHolder holder) {
        this.holder = holder;
    }

    @Override
    public void run() {
        // Fresh lists are made before the adapter, so the adapter and the refresher below share
        // the same new deviceInfos instance.
        holder.activity.deviceInfos = new ArrayList<>();
        holder.activity.clipItems = new ArrayList<>();
        holder.activity.coverFlowAdapter = new CoverFlowAdapter(holder.activity, holder.activity.deviceInfos, BaseCameraActivity.currentDevice);
        new ClipListAdapter(holder.activity, holder.activity.clipItems);

        // This may be undone below: when events exist, the text is hidden again after the
        // refresher is posted.
        if (holder.activity.emptyText != null) {
            if (BaseCameraActivity.currentDevice.statusCode != 2)
                holder.activity.emptyText.setVisibility(View.VISIBLE);
        }

        if (holder.activity.loadingText != null) {
            holder.activity.loadingText.setVisibility(View.GONE);
        }


        if (holder.activity.recyclerView != null) {
            holder.activity.recyclerView.setAdapter(holder.activity.coverFlowAdapter);
            // A new listener is made on every run and is tied to the activity's loadAction and
            // layoutManager, so paging starts over along with the reset lists.
            holder.activity.scrollListener = new EndlessScrollListener(
                    holder.activity,
                    holder.activity.loadAction,
                    holder.activity.layoutManager);
            holder.activity.recyclerView.setOnScrollListener(holder.activity.scrollListener);
        }
        // only load events when there are some to show
        if (BaseCameraActivity.currentDevice.events != null && BaseCameraActivity.currentDevice.events.size() > 0) {
            // The refresher gets the new deviceInfos list, the device's events, the adapter and
            // the recycler view, and runs through runOnUiThread. The raw ArrayList cast throws
            // ClassCastException if events is some other List type.
            holder.activity.runOnUiThread(new RecyclerRefresher(holder.activity.deviceInfos, (ArrayList) BaseCameraActivity.currentDevice.events, holder.activity.coverFlowAdapter, holder.activity.recyclerView));
            if (holder.activity.emptyText != null)
                holder.activity.emptyText.setVisibility(View.GONE);
        } else {
            if (holder.activity.emptyText != null) {
                if (BaseCameraActivity.currentDevice.statusCode != 2)
                    holder.activity.emptyText.setVisibility(View.VISIBLE);
            }
        }
    }
}
