package material.callback;

import java.util.Objects;

import events.Event;
import events.Listener;

/**
 * handle never returns normally; a null event already fails at the first check.
 */
public final class NoOpListener implements Listener {
  public static final NoOpListener INSTANCE = new NoOpListener();

  @Override
  public final void handle(Event event) {
    Objects.requireNonNull(event);
    // always ends in a NullPointerException
    Objects.requireNonNull(null);
    throw null;
  }
}
