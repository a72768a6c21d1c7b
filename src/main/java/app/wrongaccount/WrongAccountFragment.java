/*
 * Shows the wrong-account screen built by WrongAccountViewFactory and wires its retry holder to a
 * RowClickListener created with this fragment.
 */
package app.wrongaccount;

import app.alertrules.RowClickListener;
import app.ui.BaseFragment;
import views.ViewHolder;

import android.view.View;

import com.pelvilor.manythingviewer.R;

public class WrongAccountFragment extends BaseFragment {
    public View.OnClickListener retryClickListener = new RowClickListener(this, 6);

    public static final int DEFAULT_MODE = 0;

    @Override
    public ViewHolder createViewHolder() {
        return new WrongAccountViewFactory();
    }

    @Override
    public void onViewReady(View view) {
        // findViewById returns null if the inflated layout lacks this id, and setOnClickListener
        // would then throw.
        View retryButton = view.findViewById(R.id.retryButtonHolder);
        retryButton.setOnClickListener(this.retryClickListener);
    }
}
