/*
 * Turns a stream error into view.showError with code -1 and the throwable's text, in every mode.
 */
package app.cloudid;

import io.reactivex.functions.Consumer;

public final class CloudErrorCallback
implements Consumer {
/**
 * The presenter passes 0 for the first link request and 1 for the platform request.
 */
public final int mode;

public final AdapterLinkPresenter presenter;

public CloudErrorCallback(final AdapterLinkPresenter presenter, final int mode) {
    this.mode = mode;
    this.presenter = presenter;
}

@Override
public final void accept(Object value) {
    switch (this.mode) {
        default: {
            AdapterLinkPresenter presenter = this.presenter;
            presenter.view.showError(-1, ((Throwable)value).toString());
            return;
        }
        case 0: {
            break;
        }
    }
    AdapterLinkPresenter presenter = this.presenter;
    presenter.view.showError(-1, ((Throwable)value).toString());
}
}
