/*
 * Inflates the screen shown after a cloud device is discovered and applies fonts to its text
 * views. The host activity must implement CloudDiscoveredListener, and the fragment holds that
 * listener only between attach and detach.
 */
package app.evvinor.ui;

import app.ui.BaseFragment;
import app.ui.DrmFactory;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelvilor.manythingviewer.R;

public class CloudDiscoveredFragment extends BaseFragment {

    public static final int FLAG_NONE = 0;
    public CloudDiscoveredListener listener;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Attaching to a host that lacks the listener fails at once with a RuntimeException naming
        // the host.
        if (context instanceof CloudDiscoveredListener) {
            this.listener = (CloudDiscoveredListener)context;
            return;
        }
        throw new RuntimeException(androidx.recyclerview.widget.RequestObservables.concat(context, new StringBuilder(), " must implement OnFragmentInteractionListener"));
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View view = layoutInflater.inflate(R.layout.fragment_cadiscovered, viewGroup, false);
        DrmFactory.setFontAndFind(1, (TextView)DrmFactory.setFontAndFind(1, (TextView)DrmFactory.setFontAndFind(2, (TextView)view.findViewById(R.id.topText), view, com.google.android.material.R.id.message), view, R.id.cloudidText), view, R.id.cloudidText);
        ((TextView)view.findViewById(R.id.cloudidText)).getText().toString();
        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared on detach, so the fragment keeps no reference to a host that has gone.
        this.listener = null;
    }

    public interface CloudDiscoveredListener {

        void onFinished();
    }

}
