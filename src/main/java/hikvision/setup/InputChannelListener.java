/*
 * Continues recorder setup after a response. An error response is reported through the setup and
 * ends this step. Otherwise a loading message is shown and the video input channels are requested.
 */
package hikvision.setup;

import app.ui.DrmFactory;

import com.pelvilor.manythingviewer.PelvilorCustom.PelvilorApplication;
import com.pelvilor.manythingviewer.R;

import java.util.Objects;

public class InputChannelListener
implements ResponseHandler {
    public final RecorderSetup setup;

    public InputChannelListener(RecorderSetup setup) {
        this.setup = setup;
    }

    @Override
    public void onResponse(String response) {
        int defaultValue = RecorderSetup.DEFAULT_VALUE;
        if (!this.setup.isOkResponse(response)) {
            RecorderSetup recorderSetup = this.setup;
            recorderSetup.reportError(response);
            return;
        }
        RecorderSetup recorderSetup = this.setup;
        Objects.requireNonNull(recorderSetup);
        DrmFactory.applyStyle(PelvilorApplication.appContext, R.string.loading_channel_information, recorderSetup, 0.45f);
        // The reply goes to a ChannelCountHandler bound to the same setup.
        recorderSetup.client.sendWithBody("GET", "/ISAPI/System/Video/inputs/channels", null, null, new ChannelCountHandler(recorderSetup));
    }
}
