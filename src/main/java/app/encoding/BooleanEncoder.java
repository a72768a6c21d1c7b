package app.encoding;

import com.google.firebase.encoders.ValueEncoder;
import com.google.firebase.encoders.ValueEncoderContext;

import java.io.IOException;

/**
 * Writes a Boolean as a boolean value.
 */
public final class BooleanEncoder implements ValueEncoder<Boolean> {
  public static final BooleanEncoder INSTANCE = new BooleanEncoder();

  @Override
  public void encode(Boolean value, ValueEncoderContext ctx) throws IOException {
    ctx.add(value);
  }
}
