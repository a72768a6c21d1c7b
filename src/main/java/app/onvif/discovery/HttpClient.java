package app.onvif.discovery;

/**
 * The sending side of a probe that a ProbeReceiver works with; ProbeSender is the one kind.
 */
public interface HttpClient {
}
