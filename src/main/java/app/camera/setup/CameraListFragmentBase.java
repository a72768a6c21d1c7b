/*
 * Builds the fragment's layout and sets its camera RecyclerView up as a vertical list with a
 * divider between rows; the adapter is attached elsewhere.
 */
package app.camera.setup;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelvilor.manythingviewer.R;

import views.BaseViewHolder;

public class CameraListFragmentBase<A extends RecyclerView.Adapter> extends BaseViewHolder {

    public CameraListFragmentBase() { }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container) {
        // attachToRoot is false because the fragment machinery adds the returned view to the
        // container itself.
        View fragmentView = inflater.inflate(R.layout.fragment_na_camera_list, container, false);

        RecyclerView discoveredList = fragmentView.findViewById(R.id.cameraList);

        LinearLayoutManager manager = new LinearLayoutManager(fragmentView.getContext());
        // The divider takes its orientation from the layout manager so the lines run between rows.
        DividerItemDecoration itemDecoration = new DividerItemDecoration(fragmentView.getContext(), manager.getOrientation());

        discoveredList.setLayoutManager(manager);
        // An index of -1 appends the decoration after any that are already present.
        discoveredList.addItemDecoration(itemDecoration, -1);

        return fragmentView;
    }
}
