package app.session;

/**
 * An installer's account (the login answer names an installer id): its screens leave out the
 * end user's own guides and the camera password reset.
 */
public class InstallerAccount extends AccountInfo {
}
