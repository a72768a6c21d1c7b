package support;

/**
 * Created by the installer tutorial's support page when the page is created.
 */
public class EmailSupportHelper {
}
