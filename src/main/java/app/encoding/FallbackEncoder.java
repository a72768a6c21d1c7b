package app.encoding;

import m7.g_2;

/**
 * Throws an encoding exception for any object it is asked to encode.
 */
public final class FallbackEncoder implements j7.e_2 {
  // Instances selected by tag.
  public static final FallbackEncoder DEFAULT_INSTANCE = new FallbackEncoder(0);
  public static final FallbackEncoder ALTERNATE_INSTANCE = new FallbackEncoder(1);

  public final int tag;

  public FallbackEncoder(int tag) {
    this.tag = tag;
  }

  @Override
  public void a(Object o, Object ctx) {
    // Tag 0 selects the first branch and any other tag falls to default. Both branches throw, so
    // this method never returns normally.
    switch (tag) {
      case 0:
        DataEncoderRegistry.IsoDateEncoder isoDateEncoder = DataEncoderRegistry.ISO_DATE_ENCODER;
        // A null object fails here before the encoding exception is built. Anonymous and local
        // classes have no canonical name, so the message then reads "null".
        throw new j7.c_2("Couldn't find encoder for type " + o.getClass().getCanonicalName());
      default:
        j7.e_2<Object> encoder = g_2.a_2.d;
        throw new j7.c_2("Couldn't find encoder for type " + o.getClass().getCanonicalName());
    }
  }
}
