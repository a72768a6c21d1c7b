package app.ptz;

/**
 * The PTZ commands the controls send: single steps, continuous starts and stop.
 */
public interface PtzCommands {
    void attachView(ErrorListener view);

    void moveUp();

    void moveDown();

    void moveLeft();

    void moveRight();

    void zoomIn();

    void zoomOut();

    void startUp();

    void startDown();

    void startLeft();

    void startRight();

    void startZoomIn();

    void startZoomOut();

    void stop();

    boolean isMoving();
}
