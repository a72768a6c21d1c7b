/*
 * Singleton event handler whose handle throws NullPointerException on every call, from the first
 * check when the event is null and from the second otherwise.
 */
package material.callback;

import java.util.Objects;

import com.google.firebase.events.Event;
import com.google.firebase.events.EventHandler;

public final class NoOpListener implements EventHandler {
  public static final NoOpListener INSTANCE = new NoOpListener();

  @Override
  public final void handle(Event event) {
    Objects.requireNonNull(event);
    // always ends in a NullPointerException
    Objects.requireNonNull(null);
    throw null;
  }
}
