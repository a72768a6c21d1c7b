package crash;

/**
 * Holds one object for a later step: a value slot filled in afterwards (built with a kind tag), or
 * the analytics logger that crash-origin events are sent through.
 */
public class CrashReportHolder {
    public final int kind;
    public final Object logger;
    public Object value;

    public CrashReportHolder(int kind) {
        this.kind = kind;
        this.logger = null;
    }

    public CrashReportHolder(Object logger) {
        this.kind = 0;
        this.logger = logger;
    }
}
