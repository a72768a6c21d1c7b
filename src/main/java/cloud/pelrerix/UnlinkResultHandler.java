package cloud.pelrerix;

import app.result.ResultCallback;

public final class UnlinkResultHandler implements kc.b_2, ResultCallback
{
  public final UnlinkPresenter presenter;

  public UnlinkResultHandler(UnlinkPresenter presenter)
  {
    this.presenter = presenter;
  }

  @Override
  public void b(Object result)
  {
    UnlinkPresenter presenter = this.presenter;
    ic.b_2 disposable = (ic.b_2) result;
    presenter.stepHolder.value = presenter.view.getContainedView();
  }

  @Override
  public void onUninstallResult(int result)
  {
    if (result == 1)
    {
      this.presenter.getCallback().logEvent("unlink_adapter", "uninstall_action_remove_success");
      return;
    }

    this.presenter.getCallback().logEvent("unlink_adapter", "uninstall_action_remove_failure");
  }
}
