package cloud.pelrerix;

import java.util.HashMap;

import app.account.AccountManager;
import app.account.AnalyticsLogger;
import app.callback.IndexedHandler;
import app.device.control.IndexedAction;
import app.session.SessionManager;
import dialog.MessageDialogFragment;

public class UnlinkStepHandler implements MessageDialogFragment.OnResultListener {

  public final UnlinkFragment fragment;

  public UnlinkStepHandler(UnlinkFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public void onResult(int result, MessageDialogFragment dialog) {
    if (result == 0) {
      UnlinkPresenter presenter = (UnlinkPresenter) fragment.presenter;
      SessionManager session = presenter.getSession();
      String serialNumber = presenter.getDevice().serialNumber;
      Object[] args = new Object[3];
      AccountManager account = session.account;
      args[0] = account.apiBaseUrl;
      args[1] = serialNumber;
      args[2] = account.userId;
      String url = String.format("%s/adapter/%s/unlink/%s", args);
      HashMap headers = new HashMap<>();
      headers.put("Authorization", android.support.v4.media.c_2.a("PelvilorToken ").append(session.account.authToken).toString());
      hc.b_2 request = androidx.recyclerview.widget.b_2.c("POST", url, null, null, headers).j(uc.a_2.b).d(new UnlinkResultHandler(presenter));
      IndexedAction onComplete = new IndexedAction(presenter, 14);
      kc.b_2<Object> emptyConsumer = mc.a_2.c;
      kc.a_2 emptyAction = mc.a_2.b;
      ic.b_2 disposable = request.c(emptyConsumer, emptyConsumer, onComplete, emptyAction).f(gc.b_2.a()).h(new IndexedHandler(presenter, 8), mc.a_2.d, emptyAction);
      presenter.disposables.a(disposable);
      AnalyticsLogger.logButtonClick("add_ca_step1_unlink_b");
    }
    fragment.dismissChild(dialog);
  }

}
