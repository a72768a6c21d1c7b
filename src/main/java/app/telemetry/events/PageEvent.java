/*
 * A named event whose log type is "page"; it adds no fields.
 */
package app.telemetry.events;

public class PageEvent extends NamedEvent {
    @Override
    public String getType() {
        return "page";
    }
}
