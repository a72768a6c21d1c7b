/*
 * An App Center log with no fields of its own, typed "startSession".
 */
package app.telemetry.events;

public class StartSessionEvent extends com.microsoft.appcenter.ingestion.models.AbstractLog {
    @Override
    public String getType() {
        return "startSession";
    }
}
