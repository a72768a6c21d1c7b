package app.tasks;

import android.view.View;

import app.ui.TalkbackListener;
import app.util.AppUtils;

import com.pelvilor.manythingviewer.Activities.ActivityCoverFlowStream;
import com.pelvilor.manythingviewer.R;

/**
 * Talk button changes that must run on the UI thread. Kind 4, when a talkback recording has
 * finished: the progress stops and the label shows that the clip is being transmitted, which keeps
 * new presses out until the upload restores the button.
 */
public class TalkbackUiTask implements Runnable {
    public final Object target;
    public final int kind;

    public TalkbackUiTask(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public void run() {
        if (kind == 4) {
            ActivityCoverFlowStream stream = ((TalkbackListener) target).stream;
            stream.isUpdatingStream = false;
            stream.talkProgressBar.setVisibility(View.GONE);
            stream.pressButtonText.setVisibility(View.VISIBLE);
            stream.pressButtonText.setText(AppUtils.getLocalizedString(stream, R.string.transmitting___));
        }
    }
}
