package app.dvr;

import app.device.control.RunnableTask;

import java.util.concurrent.TimeUnit;

/**
 * Times out activation after 30 seconds unless the presenter releases its semaphore first.
 */
public class ActivationWaitThread extends Thread {
    public final AddDvrPresenter presenter;

    public ActivationWaitThread(AddDvrPresenter presenter) {
        super();

        this.presenter = presenter;
    }

    @Override
    public void run() {
        try {
            // Wait no longer than 30 seconds for activation. If it takes less, then the presenter
            // will signal this semaphore and we'll abort
            if (!presenter.activationSemaphore.tryAcquire(30, TimeUnit.SECONDS)) {
                // This runs only on timeout. A release from the presenter means no timeout action.
                presenter.view.runOnUi(new RunnableTask(this, 7));
            }
        } catch (InterruptedException e) {
            // Interruption ends the thread without running the timeout action.
            String tag = presenter.simpleName;
            e.toString();
        }
    }
}
