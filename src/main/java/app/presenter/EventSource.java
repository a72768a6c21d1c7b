package app.presenter;

import io.reactivex.disposables.CompositeDisposable;

/**
 * Base presenter bound to one view. resume starts it and pause stops it; destroy disposes every
 * subscription kept in disposables. Subclasses hook in through onStart, onStop and onDestroy.
 */
public class EventSource<V> implements Presenter<V> {
    public final V view;
    public final CompositeDisposable disposables = new CompositeDisposable();

    public EventSource(V view) {
        this.view = view;
    }

    @Override
    public void start() {
        onStart();
    }

    @Override
    public void resume() {
        start();
    }

    @Override
    public void pause() {
        onStop();
    }

    @Override
    public void destroy() {
        disposables.dispose();
        onDestroy();
    }

    public void onStart() {
    }

    public void onStop() {
    }

    public void onDestroy() {
    }
}
