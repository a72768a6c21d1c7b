package app.telemetry.events;

/**
 * It carries only the base log fields, with no name, under "startSession".
 */
public class StartSessionEvent extends telemetry.BaseLog {
    @Override
    public String getType() {
        return "startSession";
    }
}
