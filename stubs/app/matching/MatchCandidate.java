/*
 * Stand-in for ExoPlayer's MediaCodecInfo (the library is not served here). Only the members the code names.
 */
package app.matching;

public class MatchCandidate {
    public boolean matches(media.ResponseContext format) throws MatchRules.MatchException {
        return false;
    }
}
