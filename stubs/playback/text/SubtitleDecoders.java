/*
 * Stand-in for ExoPlayer's SubtitleDecoderFactory (the library is not served here). Only the members the code names.
 */
package playback.text;

public interface SubtitleDecoders {
    SubtitleDecoders DEFAULT_FACTORY = new Builtin();

    boolean supports(playback.core.TrackFormat format);

    Object create(playback.core.TrackFormat format);

    class Builtin implements SubtitleDecoders {
        @Override
        public boolean supports(playback.core.TrackFormat format) {
            return false;
        }

        @Override
        public Object create(playback.core.TrackFormat format) {
            throw new IllegalArgumentException("No subtitle decoder here");
        }
    }
}
