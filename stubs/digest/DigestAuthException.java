/*
 * Stand-in for the HTTP digest authentication library that the app uses (not served here): the
 * library's checked exception for a digest that cannot be built.
 */
package digest;

public class DigestAuthException extends Exception {
    public DigestAuthException(String message) {
        super(message);
    }
}
