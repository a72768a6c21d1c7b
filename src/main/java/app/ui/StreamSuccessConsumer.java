/*
 * RxJava success consumer for the cover-flow screen. In mode 0 it merges a label response into the
 * screen's item list, refreshes the filter list, then requests the text results for the selected
 * day with its own success and error consumers and logs the label count; the request's disposable
 * joins the screen's disposables, which its onDestroy disposes. Any other mode shows an empty
 * dialog with result code 3.
 */
package app.ui;

import com.pelvilor.manythingviewer.Activities.ActivityCoverFlowStream;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

import app.account.ApiClient;
import app.account.CameraDevice;
import presenter.LabelsPresenter;
import app.britetor.BritetorHelper;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.internal.functions.Functions;
import io.reactivex.schedulers.Schedulers;

public final class StreamSuccessConsumer implements Consumer<Object> {
    public final int mode;
    public final ActivityCoverFlowStream activity;

    public StreamSuccessConsumer(ActivityCoverFlowStream activityCoverFlowStream, int n) {
        this.mode = n;
        this.activity = activityCoverFlowStream;
    }

    @Override
    public final void accept(Object object) throws JSONException {
        switch (this.mode) {
            case 0: {
                ActivityCoverFlowStream stream = this.activity;
                ApiClient.Response response = (ApiClient.Response) object;
                String body = response.body;
                // The raw response body is merged into the existing items before the adapter is
                // told the data changed.
                BritetorHelper.mergeResults(stream.britetorItems, body);
                stream.filterAdapter.notifyDataSetChanged();

                Date selectedDate = stream.selectedDate != null ? stream.selectedDate.getDate() : null;
                // start is one day before the selected date in ms and end is the date itself; with
                // no date both are 0, which the URL step reads as from the beginning up to now.
                long start;
                if (selectedDate == null) {
                    start = 0L;
                } else {
                    start = selectedDate.getTime() - 86400000L;
                }
                Date selectedDate1 = stream.selectedDate != null ? stream.selectedDate.getDate() : null;
                long end;
                if (selectedDate1 == null) {
                    end = 0L;
                } else {
                    end = selectedDate1.getTime();
                }

                LabelsPresenter presenter = stream.labelsPresenter;
                CameraDevice device = BaseCameraActivity.currentDevice;
                // In seconds: from the selected date to one day after it, or everything up to now
                long startSeconds = start > 0L ? start / 1000L + 86400L : start;
                long endSeconds = end > 0L ? end / 1000L + 86400L : System.currentTimeMillis() / 1000L;
                // The host and uid come from the shared current device, so it must be set before
                // this runs; the maxage and token come from the presenter's account manager.
                String url = String.format("%s/alert/rekog/text?uid=%s&startt=%s&endt=%s&maxage=%s&token=%s", device.serverAddress,
                        device.deviceId, Long.toString(startSeconds), Long.toString(endSeconds),
                        Long.toString(presenter.accountManager.currentAccount.tracker.maxAge), presenter.accountManager.authToken);
                // The request runs on the io scheduler and its result is handled on the main
                // thread, by CoverFlowResultCallback mode 1 on success and StreamErrorConsumer
                // mode 0 on error.
                Disposable disposable = new ApiClient.Request("GET", url, null, null, null).toFuture()
                        .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new CoverFlowResultCallback(stream, 1), new StreamErrorConsumer(stream, 0), Functions.EMPTY_ACTION);
                stream.disposables.add(disposable);
                JSONObject json = new JSONObject();
                // Counts the items tagged "label" after the merge, so the logged number includes
                // the new results.
                json.put("labels_count", BritetorHelper.countInList(stream.britetorItems, "label"));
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
