/*
 * Bundles several unrelated callback implementations into one final class, with behaviour picked
 * by the int kind fixed at construction. The static block creates shared instances for kinds 0, 1
 * and 5 to 15. Only accept, onResult and k read kind. The largest path is k: kind 1 rebuilds a
 * MediaMetadata from the Bundle that MediaMetadata.a() writes, kind 2 builds a j1_2 from two
 * floats, kind 3 builds a z1_2.c_2 with a shuffle order, and any other kind builds a b3.p0_2. The
 * other methods ignore kind: d parses a JSON object into an a7.q_2, g reports the app's minimum
 * SDK, and apply turns an event into UTF-8 bytes.
 */
package media;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.JsonReader;

import dialog.MessageDialogFragment;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Map;
import java.util.Objects;

import app.cache.events.s_2;

import media.h_2;
import media.j1_2;
import media.k1_2;
import media.n1_2;
import media.o_2;
import media.p0_2;
import media.q0_2;
import media.z1_2;

// Shared implementation of several callbacks; kind selects the behaviour.
public final class ConverterFactory implements t3.n_2.a_2, h_2.a_2, t3.f_2, w2.g_2.a_2, e2.l_2, f3.j_2.a_2, y7.f_2.a_2, b7.a_2.a_3, k1.e_2, io.reactivex.functions.Consumer, MessageDialogFragment.OnResultListener {

   /**
    * CONSTRAINED (kind 1) is the instance MediaMetadata publishes as its CREATOR, so its k branch
    * is the one that decodes metadata Bundles.
    */
   public static final ConverterFactory INSTANCE_0;
   public static final ConverterFactory CONSTRAINED;
   public static final ConverterFactory INSTANCE_5;
   public static final ConverterFactory INSTANCE_6;
   public static final ConverterFactory INSTANCE_7;
   public static final ConverterFactory INSTANCE_8;
   public static final ConverterFactory INSTANCE_9;
   public static final ConverterFactory INSTANCE_10;
   public static final ConverterFactory INSTANCE_11;
   public static final ConverterFactory INSTANCE_12;
   public static final ConverterFactory INSTANCE_13;
   public static final ConverterFactory INSTANCE_14;
   public static final ConverterFactory INSTANCE_15;
   /**
    * Set once in the constructor; it decides which branch accept, onResult and k take. A kind
    * without its own case falls to that switch's default branch.
    */
   public final int kind;

   static {
      INSTANCE_0 = new ConverterFactory(0);
      CONSTRAINED = new ConverterFactory(1);
      INSTANCE_5 = new ConverterFactory(5);
      INSTANCE_6 = new ConverterFactory(6);
      INSTANCE_7 = new ConverterFactory(7);
      INSTANCE_8 = new ConverterFactory(8);
      INSTANCE_9 = new ConverterFactory(9);
      INSTANCE_10 = new ConverterFactory(10);
      INSTANCE_11 = new ConverterFactory(11);
      INSTANCE_12 = new ConverterFactory(12);
      INSTANCE_13 = new ConverterFactory(13);
      INSTANCE_14 = new ConverterFactory(14);
      INSTANCE_15 = new ConverterFactory(15);
   }

   public ConverterFactory(int kind) {
      this.kind = kind;
   }

   @Override
   public final Object apply(Object value) {
      a7.a0_2 event = (a7.a0_2) value;
      // Turns the a7.a0_2 into a String through e7.a_2.b.h and encodes it as UTF-8; an argument of
      // any other type fails the cast with ClassCastException.
      return e7.a_2.b.h(event).getBytes(Charset.forName("UTF-8"));
   }

   @Override
   public final void accept(Object value) {
      // Kind 4 treats the value as a d2.i_2.a_2 and calls its b(). Every other kind expects a
      // Throwable, so any other value type throws ClassCastException there.
      switch(this.kind) {
      case 4:
         ((d2.i_2.a_2)value).b();
         return;
      default:
         Throwable throwable = (Throwable)value;
         throwable.toString();
      }
   }

   /**
    * Creates a new one-element array holding a fresh o2.c_2 on every call, so no two callers
    * receive the same array or element.
    */
   public final e2.h_2[] c() {
      return new e2.h_2[] {new o2.c_2()};
   }

   @Override
   public final Object d(JsonReader reader) throws IOException {
      // Expects the reader at the start of an object. Keys may come in any order, unknown keys are
      // skipped with skipValue, and a repeated key overwrites the earlier value.
      reader.beginObject();
      String name = null;
      Integer importance = null;
      a7.b0_2 frames = null;

      while(reader.hasNext()) {
         String nextName = reader.nextName();
         switch(nextName) {
         case "frames":
            // The loop relies on b7.a_2.a consuming exactly one array element per call, so that
            // hasNext and endArray stay in step.
            ArrayList arrayList = new ArrayList();
            reader.beginArray();

            while(reader.hasNext()) {
               arrayList.add(b7.a_2.a(reader));
            }

            reader.endArray();
            frames = new a7.b0_2(arrayList);
            break;
         case "name":
            name = reader.nextString();
            Objects.requireNonNull(name, "Null name");
            break;
         case "importance":
            importance = reader.nextInt();
            break;
         default:
            reader.skipValue();
            break;
         }
      }

      reader.endObject();
      // Collects the names of every absent required key before failing, so one exception reports
      // all of them. Example: {"name":"x"} leaves missing as " importance frames" and gives the
      // message "Missing required properties: importance frames".
      String missing;
      if(name == null) {
         missing = " name";
      } else {
         missing = "";
      }

      if(importance == null) {
         missing = g.StringConcat.concat(missing, " importance");
      }

      if(frames == null) {
         missing = g.StringConcat.concat(missing, " frames");
      }

      if(!missing.isEmpty()) {
         throw new IllegalStateException(g.StringConcat.concat("Missing required properties:", missing));
      }

      // The fourth constructor argument is null because no key read here supplies it.
      return new a7.q_2(name, importance, frames, null);
   }

   @Override
   public final void onResult(int result, MessageDialogFragment dialog) {
      // Every branch, including 13, 14 and the default, only dismisses the dialog; the result code
      // is never read.
      switch(this.kind) {
         case 13:
            dialog.dismiss();
            return;
         case 14:
            dialog.dismiss();
            return;
         default:
            dialog.dismiss();
      }
   }

   @Override
   public final String g(Object target) {
      // Returns the app's declared minSdkVersion as a decimal string. It returns "" when there is
      // no ApplicationInfo or when the device runs below API 24, where that field does not exist.
      // Example: a minimum of 21 gives "21" on API 30 but "" on API 23.
      Context context = (Context)target;
      ApplicationInfo info = context.getApplicationInfo();
      String version;
      if(info == null) {
         version = "";
      } else if(Build.VERSION.SDK_INT < 24) {
         version = "";
      } else {
         version = String.valueOf(info.minSdkVersion);
      }

      return version;
   }

   @Override
   public final void h(Object target) {
      // The target must be a k1_2.d_2; it receives the value o_2.d builds from a new p0_2(1) and
      // the int 1003.
      k1_2.d_2 listener = (k1_2.d_2)target;
      listener.i0(o_2.d(new p0_2(1), 1003));
   }

   @Override
   public final h_2 k(Bundle bundle) {
      int bundleType = this.kind;
      int i;
      switch(bundleType) {
         case 1:
            // Reads back the keys MediaMetadata.a() writes, each key being the field id in base 36
            // via toBundleKey. Text fields are read unconditionally and come back null when their
            // key is absent.
            MediaMetadata.Builder builder = new MediaMetadata.Builder();
            builder.title = bundle.getCharSequence(MediaMetadata.toBundleKey(0));
            builder.artist = bundle.getCharSequence(MediaMetadata.toBundleKey(1));
            builder.albumTitle = bundle.getCharSequence(MediaMetadata.toBundleKey(2));
            builder.albumArtist = bundle.getCharSequence(MediaMetadata.toBundleKey(3));
            builder.displayTitle = bundle.getCharSequence(MediaMetadata.toBundleKey(4));
            builder.subtitle = bundle.getCharSequence(MediaMetadata.toBundleKey(5));
            builder.description = bundle.getCharSequence(MediaMetadata.toBundleKey(6));
            byte[] artworkData = bundle.getByteArray(MediaMetadata.toBundleKey(10));
            Integer artworkDataType;
            // Integer values are read only when their key exists, so an absent key leaves the
            // builder field null rather than 0; the same pattern follows for every numeric field
            // below.
            if(bundle.containsKey(MediaMetadata.toBundleKey(29))) {
               artworkDataType = a1.d_2.l(29, bundle);
            }else {
               artworkDataType = null;
            }

            // Clones the byte array so the built metadata does not share it with the Bundle it was
            // read from.
            if(artworkData != null) {
               artworkData = artworkData.clone();
            }else {
               artworkData = null;
            }

            builder.artworkData = artworkData;
            builder.artworkDataType = artworkDataType;
            builder.artworkUri = (Uri)bundle.getParcelable(MediaMetadata.toBundleKey(11));
            builder.writer = bundle.getCharSequence(MediaMetadata.toBundleKey(22));
            builder.composer = bundle.getCharSequence(MediaMetadata.toBundleKey(23));
            builder.conductor = bundle.getCharSequence(MediaMetadata.toBundleKey(24));
            builder.genre = bundle.getCharSequence(MediaMetadata.toBundleKey(27));
            builder.compilation = bundle.getCharSequence(MediaMetadata.toBundleKey(28));
            builder.station = bundle.getCharSequence(MediaMetadata.toBundleKey(30));
            builder.extras = bundle.getBundle(MediaMetadata.toBundleKey(1000));
            // A rating is restored only when its key holds a non-null nested Bundle, which is
            // decoded through k on n1_2.o cast to s_2.
            if(bundle.containsKey(MediaMetadata.toBundleKey(8))) {
               Bundle ratingBundle = bundle.getBundle(MediaMetadata.toBundleKey(8));
               if(ratingBundle != null) {
                  builder.userRating = (n1_2)((s_2)n1_2.o).k(ratingBundle);
               }
            }

            if(bundle.containsKey(MediaMetadata.toBundleKey(9))) {
               Bundle ratingBundle = bundle.getBundle(MediaMetadata.toBundleKey(9));
               if(ratingBundle != null) {
                  builder.overallRating = (n1_2)((s_2)n1_2.o).k(ratingBundle);
               }
            }

            if(bundle.containsKey(MediaMetadata.toBundleKey(12))) {
               builder.trackNumber = a1.d_2.l(12, bundle);
            }

            if(bundle.containsKey(MediaMetadata.toBundleKey(13))) {
               builder.totalTrackCount = a1.d_2.l(13, bundle);
            }

            if(bundle.containsKey(MediaMetadata.toBundleKey(14))) {
               builder.folderType = a1.d_2.l(14, bundle);
            }

            if(bundle.containsKey(MediaMetadata.toBundleKey(15))) {
               // The containsKey check keeps an absent flag null, because getBoolean alone would
               // report false.
               builder.isPlayable = bundle.getBoolean(MediaMetadata.toBundleKey(15));
            }

            if(bundle.containsKey(MediaMetadata.toBundleKey(16))) {
               builder.recordingYear = a1.d_2.l(16, bundle);
            }

            if(bundle.containsKey(MediaMetadata.toBundleKey(17))) {
               builder.recordingMonth = a1.d_2.l(17, bundle);
            }

            if(bundle.containsKey(MediaMetadata.toBundleKey(18))) {
               builder.recordingDay = a1.d_2.l(18, bundle);
            }

            if(bundle.containsKey(MediaMetadata.toBundleKey(19))) {
               builder.releaseYear = a1.d_2.l(19, bundle);
            }

            if(bundle.containsKey(MediaMetadata.toBundleKey(20))) {
               builder.releaseMonth = a1.d_2.l(20, bundle);
            }

            if(bundle.containsKey(MediaMetadata.toBundleKey(21))) {
               builder.releaseDay = a1.d_2.l(21, bundle);
            }

            if(bundle.containsKey(MediaMetadata.toBundleKey(25))) {
               builder.discNumber = a1.d_2.l(25, bundle);
            }

            if(bundle.containsKey(MediaMetadata.toBundleKey(26))) {
               builder.totalDiscCount = a1.d_2.l(26, bundle);
            }

            return builder.build();
         case 2:
            // Both floats fall back to 1.0 when their key is missing, so an empty Bundle yields
            // new j1_2(1.0F, 1.0F).
            float pitch = bundle.getFloat(j1_2.b(0), 1.0F);
            float speed = bundle.getFloat(j1_2.b(1), 1.0F);
            return new j1_2(pitch, speed);
         case 3:
            m6.u_2 playlist = z1_2.b(z1_2.d_2.I, g3.c_2.u(bundle, z1_2.t(0)));
            m6.u_2 mediaItemMetadata = z1_2.b(z1_2.b_2.v, g3.c_2.u(bundle, z1_2.t(1)));
            int[] shuffleOrder = bundle.getIntArray(z1_2.t(2));
            int[] shuffleOrder_u = shuffleOrder;
            // Without a stored order, the length comes from field r of the playlist cast to
            // m6.i0_2. Example: r = 3 gives {0, 1, 2}.
            if(shuffleOrder == null) {
               i = ((m6.i0_2)playlist).r;
               shuffleOrder_u = new int[i];

               // Without a stored order, use the identity order.
               for(bundleType = 0; bundleType < i; ++bundleType) {
                  shuffleOrder_u[bundleType] = bundleType;
               }
            }

            return new z1_2.c_2(playlist, mediaItemMetadata, shuffleOrder_u);
         default:
            // A missing list becomes m6.i0_2.s and a missing title becomes "", so neither argument
            // passed to b3.p0_2 is null.
            ArrayList<Bundle> trackRefBundles = bundle.getParcelableArrayList(b3.p0_2.c(0));
            m6.s_2 trackRefs;
            if(trackRefBundles == null) {
               trackRefs = m6.i0_2.s;
            }else {
               trackRefs = t3.b_2.a(q0_2.V, trackRefBundles);
            }

            String trackTitle = bundle.getString(b3.p0_2.c(1), "");
            q0_2[] trackRefs_u = (q0_2[])trackRefs.toArray(new q0_2[0]);
            b3.p0_2 sampleText = new b3.p0_2(trackTitle, trackRefs_u);
            return sampleText;
      }
   }

   @Override
   public final e2.h_2[] m(Uri uri, Map headers) {
      // The uri and headers are ignored; each call returns a new array from c().
      return this.c();
   }

   @Override
   public final boolean a(int version, final int id0, final int id1, int id2, int id3) {
      // Returns true in two cases. In the first, the first three ids are 67, 79, 77 and either id3
      // is 77 or version is 2. In the second, they are 77, 76, 76 and either id3 is 84 or version
      // is 2. Because && binds tighter than ||, version only relaxes the check on id3. Example:
      // a(2, 67, 79, 77, 0) is true, while a(3, 67, 79, 77, 0) is false.
      return id0 != 67 || id1 != 79 || id2 != 77 || id3 != 77 && version != 2 ? (id0 == 77 && id1 == 76 && id2 == 76 ? id3 == 84 || version == 2 : false) : true;
   }
}
