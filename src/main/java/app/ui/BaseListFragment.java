/*
 * Base for list fragments: on each resume it finds the RecyclerView with id cameraList in the view
 * holder's view, asks the subclass for a new adapter and installs it.
 */
package app.ui;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.pelvilor.manythingviewer.R;

import app.presenter.Presenter;
import contracts.Callbacks;
import views.BaseViewHolder;
import views.ViewHolder;

public abstract class BaseListFragment<TPresenter extends Presenter, TViewHolder extends ViewHolder, TCallbacks extends Callbacks>
        extends BaseFragment<TPresenter, TViewHolder, TCallbacks> {
    public RecyclerView.Adapter adapter;

    public RecyclerView.Adapter getListAdapter() {
        return adapter;
    }

    public abstract RecyclerView.Adapter createListAdapter();

    @Override
    public void onViewReady(final View view) {
        final RecyclerView recyclerView = (RecyclerView) ((BaseViewHolder) viewHolder).view.findViewById(R.id.cameraList);
        if (recyclerView == null) {
            // IllegalStateException isn't a ClassCastException, so onResume lets it pass
            // unchanged.
            throw new IllegalStateException("PelvilorListFragment must have a RecyclerView!!!");
        }
        // A new adapter is created on every onViewReady, which onResume calls on each resume, replacing
        // the previous one.
        adapter = createListAdapter();
        // Installed through getListAdapter, so an override of that method decides which adapter
        // the list gets.
        recyclerView.setAdapter(getListAdapter());
    }
}
