/*
 * Handles the answer from the unlink confirmation dialog. On result 0 it builds a POST to the
 * authenticator's adapter-unlink endpoint with the user's token. The request runs on the io
 * scheduler, and results are delivered on the main thread. The subscription is added to the
 * presenter's disposables. Every result dismisses the dialog.
 */
package cloud.pelrerix;

import java.util.HashMap;

import app.account.AccountManager;
import app.account.AnalyticsLogger;
import app.device.control.EventRelay;
import app.device.link.AdapterLinkFactory;
import crashlytics.CrashlyticsHandler;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.internal.functions.Functions;
import io.reactivex.schedulers.Schedulers;
import dialog.MessageDialogFragment;

public class UnlinkStepHandler implements MessageDialogFragment.OnResultListener {

  public final UnlinkFragment fragment;

  public UnlinkStepHandler(UnlinkFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public void onResult(int result, MessageDialogFragment dialog) {
    // Only result 0 sends the request; other results only dismiss the dialog.
    if (result == 0) {
      UnlinkPresenter presenter = (UnlinkPresenter) fragment.presenter;
      AdapterLinkFactory session = presenter.getProvider();
      String serialNumber = presenter.getDevice().serialNumber;
      Object[] args = new Object[3];
      AccountManager account = session.accountManager;
      args[0] = account.authenticatorUrl;
      args[1] = serialNumber;
      args[2] = account.userId;
      // With base B, serial S1 and user U2, the path is "B/adapter/S1/unlink/U2".
      String url = String.format("%s/adapter/%s/unlink/%s", args);
      HashMap headers = new HashMap<>();
      headers.put("Authorization", new StringBuilder("PelvilorToken ").append(session.accountManager.authToken).toString());
      // Through doOnSubscribe, UnlinkResultHandler opens the progress dialog as the request
      // starts, while subscribeOn moves the network call onto the io scheduler.
      Observable request = androidx.recyclerview.widget.RequestObservables.request("POST", url, null, null, headers).subscribeOn(Schedulers.io()).doOnSubscribe(new UnlinkResultHandler(presenter));
      EventRelay onComplete = new EventRelay(presenter, 14);
      // EventRelay code 14 runs on completion before the switch to the main thread, and each item
      // goes to CrashlyticsHandler code 8. Errors go to Functions.ON_ERROR_MISSING, which passes
      // them to the RxJavaPlugins error handler.
      Disposable disposable = request.doOnComplete(onComplete).observeOn(AndroidSchedulers.mainThread()).subscribe(new CrashlyticsHandler(presenter, 8), Functions.ON_ERROR_MISSING, Functions.EMPTY_ACTION);
      presenter.disposables.add(disposable);
      AnalyticsLogger.logButtonClick("add_ca_step1_unlink_b");
    }
    // Runs for every result, including the ones that send no request.
    fragment.dismissChild(dialog);
  }

}
