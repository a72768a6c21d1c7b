package app.presenter;

/**
 * Presenter driven by its fragment's lifecycle: resume on each resume, pause on each pause and
 * destroy once when the fragment goes away.
 */
public interface Presenter<V> {
    void start();

    void resume();

    void pause();

    void destroy();
}
