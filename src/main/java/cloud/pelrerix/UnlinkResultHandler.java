/*
 * Two hooks for the unlink request. accept runs when the request subscribes and saves the dialog
 * the view opens into stepHolder, so finishUnlink can dismiss it later. onResult logs whether
 * removing the uninstall action succeeded, treating only 1 as success.
 */
package cloud.pelrerix;

import callbacks.ResultCallback;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

public final class UnlinkResultHandler implements Consumer, ResultCallback
{
  public final UnlinkPresenter presenter;

  public UnlinkResultHandler(UnlinkPresenter presenter)
  {
    this.presenter = presenter;
  }

  @Override
  public void accept(Object result)
  {
    UnlinkPresenter presenter = this.presenter;
    Disposable disposable = (Disposable) result;
    presenter.stepHolder.value = presenter.view.getContainedView();
  }

  @Override
  public void onResult(int result)
  {
    // Any value other than 1 is logged as a failure.
    if (result == 1)
    {
      this.presenter.getCallback().logMessage("unlink_adapter", "uninstall_action_remove_success");
      return;
    }

    this.presenter.getCallback().logMessage("unlink_adapter", "uninstall_action_remove_failure");
  }
}
