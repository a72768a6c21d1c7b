package app.ui;

import com.pelvilor.manythingviewer.Activities.ActivityCoverFlowStream;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

import app.account.ApiClient;
import app.account.CameraDevice;
import app.labels.LabelsPresenter;
import app.britetor.BritetorHelper;

/**
 * Mode 0 merges a labels response, then requests text results for the same day. Its callbacks are
 * CoverFlowResultCallback mode 1 and StreamErrorConsumer mode 0. Any other mode shows an empty
 * dialog with code 3.
 */
public final class StreamSuccessConsumer implements kc.b_2 {
    public final int mode;
    public final ActivityCoverFlowStream activity;

    public StreamSuccessConsumer(ActivityCoverFlowStream activityCoverFlowStream, int n) {
        this.mode = n;
        this.activity = activityCoverFlowStream;
    }

    @Override
    public final void b(Object object) throws JSONException {
        switch (this.mode) {
            case 0: {
                ActivityCoverFlowStream stream = this.activity;
                ApiClient.Response response = (ApiClient.Response) object;
                String body = response.body;
                BritetorHelper.mergeResults(stream.britetorResults, body);
                stream.britetorAdapter.notifyDataSetChanged();

                Date selectedDate = stream.selectedDate;
                long start;
                if (selectedDate == null) {
                    start = 0L;
                } else {
                    // For a selected date of 1000000000000 ms, start is 999913600000. That gives
                    // startSeconds 999913600 + 86400 = 1000000000 and endSeconds 1000086400.
                    start = selectedDate.getTime() - 86400000L;
                }
                Date selectedDate1 = stream.selectedDate;
                long end;
                if (selectedDate1 == null) {
                    end = 0L;
                } else {
                    end = selectedDate1.getTime();
                }

                LabelsPresenter presenter = stream.labelsPresenter;
                // The static selected device must be set here; it supplies the server address and
                // uid for the URL.
                CameraDevice device = BaseCameraActivity.currentDevice;
                // In seconds: from the selected date to one day after it, or everything up to now
                long startSeconds = start > 0L ? start / 1000L + 86400L : start;
                long endSeconds = end > 0L ? end / 1000L + 86400L : System.currentTimeMillis() / 1000L;
                String url = String.format("%s/alert/rekog/text?uid=%s&startt=%s&endt=%s&maxage=%s&token=%s", device.serverAddress,
                        device.deviceId, Long.toString(startSeconds), Long.toString(endSeconds),
                        Long.toString(presenter.session.plan.limits.maxAge), presenter.session.token);
                ic.b_2 disposable = new ApiClient.Request("GET", url, null, null, null).execute().j(uc.a_2.b).f(gc.b_2.a())
                        .h(new CoverFlowResultCallback(stream, 1), new StreamErrorConsumer(stream, 0), mc.a_2.b);
                stream.disposables.a(disposable);
                JSONObject json = new JSONObject();
                // The count covers all merged results of type "label", including earlier ones.
                json.put("labels_count", BritetorHelper.countOfType(stream.britetorResults, "label"));
                stream.trackEvent("load_labels_success", json);
                return;
            }
            default: {
                BaseCameraActivity base = this.activity;
                base.showDialogWithListener("", "", 3, null);
                return;
            }
        }
    }
}
