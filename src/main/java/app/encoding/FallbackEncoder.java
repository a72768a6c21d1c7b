/*
 * Rejects every object: both instances throw EncodingException naming the object's canonical class
 * name. The tag only picks which switch branch throws, and the two messages are identical.
 */
package app.encoding;

import com.google.firebase.encoders.EncodingException;
import com.google.firebase.encoders.ObjectEncoder;

/**
 * Throws an encoding exception for any object it is asked to encode.
 */
public final class FallbackEncoder implements ObjectEncoder {
  // Instances selected by tag.
  public static final FallbackEncoder DEFAULT_INSTANCE = new FallbackEncoder(0);
  /**
   * Tag 1. Any tag other than 0 takes the default branch.
   */
  public static final FallbackEncoder ALTERNATE_INSTANCE = new FallbackEncoder(1);

  public final int tag;

  public FallbackEncoder(int tag) {
    this.tag = tag;
  }

  @Override
  public void encode(Object o, Object ctx) {
    switch (tag) {
      case 0:
        DataEncoderRegistry.IsoDateEncoder isoDateEncoder = DataEncoderRegistry.ISO_DATE_ENCODER;
        // o must be non-null; a null makes getClass throw NullPointerException instead.
        throw new EncodingException("Couldn't find encoder for type " + o.getClass().getCanonicalName());
      default:
        ObjectEncoder<Object> encoder = ALTERNATE_INSTANCE;
        throw new EncodingException("Couldn't find encoder for type " + o.getClass().getCanonicalName());
    }
  }
}
