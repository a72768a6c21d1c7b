/*
 * Gathers unrelated helpers behind two shared instances: a media DRM provider for ExoPlayer, a
 * component factory that returns the Firebase installations instance, and static string,
 * arithmetic and view helpers. DEFAULT and ALTERNATE are built the same way and hold no state, so
 * either serves any caller.
 */
package app.ui;

import android.content.Context;
import android.media.UnsupportedSchemeException;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.google.android.exoplayer2.drm.DummyExoMediaDrm;
import com.google.android.exoplayer2.drm.ExoMediaDrm;
import com.google.android.exoplayer2.drm.FrameworkMediaDrm;
import com.google.android.exoplayer2.drm.UnsupportedDrmException;
import com.google.firebase.installations.FirebaseInstallations;

import app.util.AppUtils;
import crashlytics.Component;
import crashlytics.ComponentContainer;
import hikvision.setup.RecorderSetup;

import java.util.UUID;

/**
 * Provides DRM instances, creates the Firebase installations component and holds shared
 * string and view helpers.
 */
public final class DrmFactory implements ExoMediaDrm.Provider, Component {
  public static final DrmFactory DEFAULT = new DrmFactory();

  public static final DrmFactory ALTERNATE = new DrmFactory();

  /**
   * Looks up the string resource label for context and sets it as the status of the given
   * RecorderSetup, then sets its progress to value.
   */
  public static void applyStyle(
          Context context, int label, RecorderSetup t, float value) {
    t.setStatus(AppUtils.getLocalizedString(context, label));
    t.setProgress(value);
  }

  @Override
  public ExoMediaDrm acquireExoMediaDrm(UUID uuid) {
    // Any failure to build a framework DRM, including an unsupported scheme, is logged and
    // answered with a DummyExoMediaDrm. Callers therefore get an instance back rather than an
    // exception.
    UnsupportedDrmException failure;
    try {
      return new FrameworkMediaDrm(uuid);
    } catch (UnsupportedSchemeException e) {
      failure = new UnsupportedDrmException(1, e);
    } catch (Exception e) {
      failure = new UnsupportedDrmException(2, e);
    }
    Log.e("FrameworkMediaDrm", "Failed to instantiate a FrameworkMediaDrm for uuid: " + uuid + ".");
    return new DummyExoMediaDrm();
  }

  /** Returns {@code (value - offset) * scale + base}. */
  public static float remap(float value, float offset, float scale, float base) {
    // Example: value 5, offset 1, scale 2 and base 3 give (5 - 1) * 2 + 3 = 11.
    return (value - offset) * scale + base;
  }

  /**
   * String.valueOf turns a null s into the text null, so a null counts as four characters;
   * lengthPlus("abc", 2) is 5.
   */
  public static int lengthPlus(String s, int extra) {
    return String.valueOf(s).length() + extra;
  }

  public static View setFontAndFind(int typeface, TextView view, View parent, int id) {
    view.setTypeface(AppUtils.getTypefaceForStyle(typeface));
    return parent.findViewById(id);
  }

  public static String concat(String prefix, androidx.fragment.app.Fragment fragment, String suffix) {
    // The fragment is rendered with its toString, and a null fragment becomes the text null.
    return prefix + fragment + suffix;
  }

  public static StringBuilder builderWithInt(String prefix, int value, String suffix) {
    return new StringBuilder().append(prefix).append(value).append(suffix);
  }

  public static StringBuilder buildPair(String first, String second) {
    return new StringBuilder().append(first).append(second);
  }

  /**
   * Maps 1 to HmacSHA1 and 2 to HmacSHA256; any other type throws a NullPointerException through
   * throw null.
   */
  public static String hmacAlgorithm(int type) {
    if (type == 1) {
      return "HmacSHA1";
    }
    if (type != 2) {
      throw null;
    }
    return "HmacSHA256";
  }

  /**
   * Maps token codes 1 to 10 to their names in order. Any other code returns the four-letter text
   * null, not a null reference.
   */
  public static String jsonTokenName(int token) {
    if (token == 1) {
      return "BEGIN_ARRAY";
    }
    if (token == 2) {
      return "END_ARRAY";
    }
    if (token == 3) {
      return "BEGIN_OBJECT";
    }
    if (token == 4) {
      return "END_OBJECT";
    }
    if (token == 5) {
      return "NAME";
    }
    if (token == 6) {
      return "STRING";
    }
    if (token == 7) {
      return "NUMBER";
    }
    if (token == 8) {
      return "BOOLEAN";
    }
    if (token == 9) {
      return "NULL";
    }
    if (token == 10) {
      return "END_DOCUMENT";
    }
    return "null";
  }

  /**
   * Uses the same convention: 1 is OK, 2 is BAD_CONFIG, and anything else is the text null.
   */
  public static String configResultName(int result) {
    if (result == 1) {
      return "OK";
    }
    if (result == 2) {
      return "BAD_CONFIG";
    }
    return "null";
  }

  /**
   * The container is not consulted; the shared Firebase installations instance is returned each
   * time.
   */
  @Override
  public Object create(ComponentContainer container) {
    return FirebaseInstallations.getInstance();
  }

}
