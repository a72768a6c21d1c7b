package callback.generic;

/**
 * Holds the receiver signature for results of type {@code T}.
 */
public interface Callbackable<T> {
	/**
	 * Receives a result.
	 */
	interface Receiver<T> {
		/**
		 * Called once per result delivered to this receiver.
		 */
		void onReceive(Result<T> result);
	}
}
