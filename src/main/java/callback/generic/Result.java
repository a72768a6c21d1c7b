package callback.generic;

/**
 * Gives access to a value of type {@code T} once it is available.
 */
public interface Result<T> {
	T get();
}
