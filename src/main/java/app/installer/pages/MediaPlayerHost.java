package app.installer.pages;

/**
 * A view that hosts a tutorial video player and its controller.
 */
public interface MediaPlayerHost {
}
