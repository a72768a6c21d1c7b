/*
 * Builds the camera list screen: it inflates the list layout and gives its RecyclerView a linear
 * manager plus a divider matching that manager's orientation. getCameraAdapter reads back whatever
 * adapter the list holds and hands it out as A.
 */
package app.addcamera;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelvilor.manythingviewer.R;

import views.BaseViewHolder;

public class CameraListFragment<A extends RecyclerView.Adapter> extends BaseViewHolder {

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container) {
        View rootView = inflater.inflate(R.layout.fragment_na_camera_list, container, false);
        LinearLayoutManager layoutManager = new LinearLayoutManager(rootView.getContext());
        RecyclerView recyclerView = rootView.findViewById(R.id.cameraList);
        DividerItemDecoration divider = new DividerItemDecoration(rootView.getContext(), layoutManager.getOrientation());
        recyclerView.setLayoutManager(layoutManager);
        // An index of -1 appends the divider after any decorations already present.
        recyclerView.addItemDecoration(divider, -1);
        return rootView;
    }

    @SuppressWarnings("unchecked")
    public A getCameraAdapter() {
        RecyclerView recyclerView = view.findViewById(R.id.cameraList);
        // The cast to A is unchecked and erased, so a wrong adapter type fails only where the
        // caller uses it.
        return (A) recyclerView.getAdapter();
    }
}
