package app.account;

/**
 * Counts the event videos the user watched to the end or downloaded in this process.
 */
public class ShareCounter {

    public static int count = 0;
}
