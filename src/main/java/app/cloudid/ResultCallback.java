/*
 * In mode 0 this runs on subscribe and stores a new dialog from the view in pendingLink; in any
 * other mode it treats the value as a Throwable and shows error code -1.
 */
package app.cloudid;

import io.reactivex.functions.Consumer;

public final class ResultCallback
implements Consumer {
    public final int mode;
    public final AdapterLinkPresenter presenter;

    public ResultCallback(final AdapterLinkPresenter presenter, final int mode) {
        this.mode = mode;
        this.presenter = presenter;
    }

    @Override
    public final void accept(Object value) {
        switch (this.mode) {
            default: {
                AdapterLinkPresenter presenter = this.presenter;
                presenter.view.showError(-1, ((Throwable) value).toString());
                return;
            }
            case 0: {
                break;
            }
        }
        AdapterLinkPresenter presenter = this.presenter;
        // This has to run before any response is handled, since handleLinkResponse dismisses the
        // stored dialog.
        presenter.pendingLink.value = presenter.view.getContainedView();
    }
}
