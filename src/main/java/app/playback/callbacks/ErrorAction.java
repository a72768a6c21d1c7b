/*
 * Keeps the details of a load error (an event, load info, load data, the IOException and a flag)
 * so a Requester can hand them unchanged to HttpClient.onLoadError in one call. The fields are
 * final, so each instance reports exactly the error it was built with.
 */
package app.playback.callbacks;

import app.playback.source.LoadData;
import app.playback.source.LoadInfo;
import app.playback.util.Requester;

import java.io.IOException;

public final class ErrorAction implements Requester.Action {
    public final HttpClient.Event target;
    public final LoadInfo sourceData;
    public final LoadData sourceType;
    public final IOException error;
    public final boolean flag;

    @Override
    public final void invoke(Object obj) {
        HttpClient httpClient = (HttpClient) obj;
        httpClient.onLoadError(this.target, this.sourceData, this.sourceType, this.error, this.flag);
    }

    public ErrorAction(HttpClient.Event target, LoadInfo sourceData, LoadData sourceType, IOException error,
            boolean flag) {
        this.target = target;
        this.sourceData = sourceData;
        this.sourceType = sourceType;
        this.error = error;
        this.flag = flag;
    }
}
