/*
 * Stand-in for Crashlytics' BreadcrumbHandler (the library is not served here). Only the members the code names.
 */
package breadcrumbs;

public interface Breadcrumb {
}
