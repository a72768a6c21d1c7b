package app.encoding;

import com.google.firebase.encoders.ObjectEncoder;
import com.google.firebase.encoders.ValueEncoder;
import com.google.firebase.encoders.ValueEncoderContext;
import com.google.firebase.encoders.config.EncoderConfig;

import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/**
 * A mutable registry of object and value encoders keyed by type.
 */
public final class DataEncoderRegistry implements EncoderConfig {
  /** Encodes dates as ISO 8601 strings in UTC. */
  public static final class IsoDateEncoder implements ValueEncoder {
    /**
     * One formatter is shared by every encoder instance and every registry.
     */
    public static final DateFormat formatter;
    static {
      // Locale.US keeps the digits ASCII. A Date 1500 ms after the epoch formats as
      // "1970-01-01T00:00:01.500Z".
      formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
      // The literal 'Z' in the pattern is only correct because the zone is fixed to UTC here.
      formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
    }
    @Override
    public void encode(Object o, Object ctx) throws IOException {
      ((ValueEncoderContext) ctx).add(formatter.format((Date) o));
    }
  }

  public static final IsoDateEncoder ISO_DATE_ENCODER = new IsoDateEncoder();

  public final Map<Class<?>, ObjectEncoder<?>> encoders;
  public final Map<Class<?>, ValueEncoder<?>> valueEncoders;
  public ObjectEncoder<Object> fallbackEncoder;
  public boolean ignoreNullValues;

  public DataEncoderRegistry() {
    encoders = new HashMap<>();
    valueEncoders = new HashMap<>();
    // Any type with no registered encoder falls through to this, which throws.
    fallbackEncoder = FallbackEncoder.DEFAULT_INSTANCE;
    ignoreNullValues = false;

    // A type lives in exactly one of the two maps. Adding a value encoder drops any object encoder
    // for the same class, as registerEncoder does.
    valueEncoders.put(String.class, StringEncoder.INSTANCE);
    encoders.remove(String.class);

    valueEncoders.put(Boolean.class, BooleanEncoder.INSTANCE);
    encoders.remove(Boolean.class);

    valueEncoders.put(Date.class, ISO_DATE_ENCODER);
    encoders.remove(Date.class);
  }

  @Override
  public EncoderConfig registerEncoder(Class type, ObjectEncoder encoder) {
    // Keys are exact classes, so registering the same class again replaces the earlier encoder.
    encoders.put(type, encoder);
    valueEncoders.remove(type); // if there was a value encoder earlier, remove it.
    return this;
  }

  @Override
  public EncoderConfig registerEncoder(Class type, ValueEncoder encoder) {
    valueEncoders.put(type, encoder);
    encoders.remove(type);
    return this;
  }
}
