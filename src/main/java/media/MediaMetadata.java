/*
 * Holds immutable media metadata. The constructor copies every field from a mutable Builder, and
 * buildUpon goes the other way so that a changed copy can be made. a() flattens the fields into a
 * Bundle keyed by each field's numeric id in base 36. CREATOR, set to
 * ConverterFactory.CONSTRAINED, rebuilds an instance from that Bundle through its kind-1 branch,
 * so the ids used on both sides must stay identical. Equality covers the descriptive fields, with
 * artwork bytes compared by content.
 */
package media;

import android.net.Uri;
import android.os.Bundle;

import java.util.Arrays;

import media.h_2;
import media.n1_2;

public final class MediaMetadata implements h_2 {
   /**
    * Built from a Builder with no fields set, so every field, extras included, is null.
    */
   public static final MediaMetadata EMPTY = new MediaMetadata.Builder().build();
   public final CharSequence albumArtist;
   public final CharSequence albumTitle;
   public final CharSequence artist;
   /**
    * Compared by content in equals and hashed by content in hashCode, not by reference.
    */
   public final byte[] artworkData;
   public final Uri artworkUri;
   public final Integer artworkDataType;
   public final Integer recordingDay;
   public final Integer recordingMonth;
   public final Integer recordingYear;
   public final Integer discNumber;
   public final CharSequence genre;
   public final Integer releaseDay;
   public final Integer releaseMonth;
   public final Integer releaseYear;
   public final CharSequence title;
   public final Integer totalDiscCount;
   public final n1_2 userRating;
   public final CharSequence writer;
   public final Bundle extras;
   public final CharSequence subtitle;
   public final Integer totalTrackCount;
   public final CharSequence station;
   public final CharSequence description;
   public final n1_2 overallRating;
   public final Integer folderType;
   public final Boolean isPlayable;
   public final CharSequence compilation;
   public final CharSequence composer;
   public final CharSequence displayTitle;
   public final Integer trackNumber;
   public final CharSequence conductor;
   /**
    * Not written by a() and not compared in equals; the constructor derives it from recordingYear.
    */
   @Deprecated
   public final Integer year;
   public static final h_2.a_2<MediaMetadata> CREATOR;

   /**
    * Assigns references without validation or copying, so the artwork array and extras Bundle are
    * the builder's own objects.
    */
   public MediaMetadata(MediaMetadata.Builder builder) {
      this.title = builder.title;
      this.artist = builder.artist;
      this.albumTitle = builder.albumTitle;
      this.albumArtist = builder.albumArtist;
      this.displayTitle = builder.displayTitle;
      this.subtitle = builder.subtitle;
      this.description = builder.description;
      this.userRating = builder.userRating;
      this.overallRating = builder.overallRating;
      this.artworkData = builder.artworkData;
      this.artworkDataType = builder.artworkDataType;
      this.artworkUri = builder.artworkUri;
      this.trackNumber = builder.trackNumber;
      this.totalTrackCount = builder.totalTrackCount;
      this.folderType = builder.folderType;
      this.isPlayable = builder.isPlayable;
      // The deprecated year mirrors the recording year.
      this.year = builder.recordingYear;
      this.recordingYear = builder.recordingYear;
      this.recordingMonth = builder.recordingMonth;
      this.recordingDay = builder.recordingDay;
      this.releaseYear = builder.releaseYear;
      this.releaseMonth = builder.releaseMonth;
      this.releaseDay = builder.releaseDay;
      this.writer = builder.writer;
      this.composer = builder.composer;
      this.conductor = builder.conductor;
      this.discNumber = builder.discNumber;
      this.totalDiscCount = builder.totalDiscCount;
      this.genre = builder.genre;
      this.compilation = builder.compilation;
      this.station = builder.station;
      this.extras = builder.extras;
   }

   /**
    * Encodes a field id as a base-36 string. Example: 10 becomes "a", 29 becomes "t", and 1000
    * becomes "rs" (27 * 36 + 28). The ids must match the ones ConverterFactory.k reads.
    */
   public static String toBundleKey(int field) {
      return Integer.toString(field, 36);
   }

   @Override
   public Bundle a() {
      // Text fields, artwork bytes and the artwork Uri are put even when null. Numbers, the
      // playable flag, ratings and extras are put only when set, and the reader checks containsKey
      // for those, so an absent key means null rather than 0 or false.
      Bundle bundle = new Bundle();
      bundle.putCharSequence(toBundleKey(0), this.title);
      bundle.putCharSequence(toBundleKey(1), this.artist);
      bundle.putCharSequence(toBundleKey(2), this.albumTitle);
      bundle.putCharSequence(toBundleKey(3), this.albumArtist);
      bundle.putCharSequence(toBundleKey(4), this.displayTitle);
      bundle.putCharSequence(toBundleKey(5), this.subtitle);
      bundle.putCharSequence(toBundleKey(6), this.description);
      bundle.putByteArray(toBundleKey(10), this.artworkData);
      bundle.putParcelable(toBundleKey(11), this.artworkUri);
      bundle.putCharSequence(toBundleKey(22), this.writer);
      bundle.putCharSequence(toBundleKey(23), this.composer);
      bundle.putCharSequence(toBundleKey(24), this.conductor);
      bundle.putCharSequence(toBundleKey(27), this.genre);
      bundle.putCharSequence(toBundleKey(28), this.compilation);
      bundle.putCharSequence(toBundleKey(30), this.station);
      // Each rating is nested as its own Bundle produced by its a().
      if (this.userRating != null) {
         bundle.putBundle(toBundleKey(8), this.userRating.a());
      }

      if (this.overallRating != null) {
         bundle.putBundle(toBundleKey(9), this.overallRating.a());
      }

      if (this.trackNumber != null) {
         bundle.putInt(toBundleKey(12), this.trackNumber);
      }

      if (this.totalTrackCount != null) {
         bundle.putInt(toBundleKey(13), this.totalTrackCount);
      }

      if (this.folderType != null) {
         bundle.putInt(toBundleKey(14), this.folderType);
      }

      if (this.isPlayable != null) {
         bundle.putBoolean(toBundleKey(15), this.isPlayable);
      }

      if (this.recordingYear != null) {
         bundle.putInt(toBundleKey(16), this.recordingYear);
      }

      if (this.recordingMonth != null) {
         bundle.putInt(toBundleKey(17), this.recordingMonth);
      }

      if (this.recordingDay != null) {
         bundle.putInt(toBundleKey(18), this.recordingDay);
      }

      if (this.releaseYear != null) {
         bundle.putInt(toBundleKey(19), this.releaseYear);
      }

      if (this.releaseMonth != null) {
         bundle.putInt(toBundleKey(20), this.releaseMonth);
      }

      if (this.releaseDay != null) {
         bundle.putInt(toBundleKey(21), this.releaseDay);
      }

      if (this.discNumber != null) {
         bundle.putInt(toBundleKey(25), this.discNumber);
      }

      if (this.totalDiscCount != null) {
         bundle.putInt(toBundleKey(26), this.totalDiscCount);
      }

      if (this.artworkDataType != null) {
         bundle.putInt(toBundleKey(29), this.artworkDataType);
      }

      if (this.extras != null) {
         bundle.putBundle(toBundleKey(1000), this.extras);
      }

      return bundle;
   }

   /**
    * Returns a Builder preloaded from this instance, so individual fields can be changed and a new
    * instance built.
    */
   public MediaMetadata.Builder buildUpon() {
      return new MediaMetadata.Builder(this);
   }

   @Override
   public boolean equals(Object other) {
      if (this == other) {
         return true;
      } else if (other != null && MediaMetadata.class == other.getClass()) {
         MediaMetadata that = (MediaMetadata)other;
         // Compares each descriptive field through t3.e0_2.a and compares artworkData with
         // Arrays.equals. extras and year are not compared, so two instances that differ only in
         // extras are equal.
         return !(!t3.e0_2.a(this.title, that.title) || !t3.e0_2.a(this.artist, that.artist) || !t3.e0_2.a(this.albumTitle, that.albumTitle) || !t3.e0_2.a(this.albumArtist, that.albumArtist) || !t3.e0_2.a(this.displayTitle, that.displayTitle) || !t3.e0_2.a(this.subtitle, that.subtitle) || !t3.e0_2.a(this.description, that.description) || !t3.e0_2.a(this.userRating, that.userRating) || !t3.e0_2.a(this.overallRating, that.overallRating) || !Arrays.equals(this.artworkData, that.artworkData) || !t3.e0_2.a(this.artworkDataType, that.artworkDataType) || !t3.e0_2.a(this.artworkUri, that.artworkUri) || !t3.e0_2.a(this.trackNumber, that.trackNumber) || !t3.e0_2.a(this.totalTrackCount, that.totalTrackCount) || !t3.e0_2.a(this.folderType, that.folderType) || !t3.e0_2.a(this.isPlayable, that.isPlayable) || !t3.e0_2.a(this.recordingYear, that.recordingYear) || !t3.e0_2.a(this.recordingMonth, that.recordingMonth) || !t3.e0_2.a(this.recordingDay, that.recordingDay) || !t3.e0_2.a(this.releaseYear, that.releaseYear) || !t3.e0_2.a(this.releaseMonth, that.releaseMonth) || !t3.e0_2.a(this.releaseDay, that.releaseDay) || !t3.e0_2.a(this.writer, that.writer) || !t3.e0_2.a(this.composer, that.composer) || !t3.e0_2.a(this.conductor, that.conductor) || !t3.e0_2.a(this.discNumber, that.discNumber) || !t3.e0_2.a(this.totalDiscCount, that.totalDiscCount) || !t3.e0_2.a(this.genre, that.genre) || !t3.e0_2.a(this.compilation, that.compilation) || !t3.e0_2.a(this.station, that.station));
      } else {
         return false;
      }
   }

   @Override
   public int hashCode() {
      // Hashes exactly the fields equals compares, with the artwork array hashed by content, so
      // equal instances get equal hash codes.
      return Arrays.hashCode(new Object[]{this.title, this.artist, this.albumTitle, this.albumArtist, this.displayTitle, this.subtitle, this.description, this.userRating, this.overallRating, Arrays.hashCode(this.artworkData), this.artworkDataType, this.artworkUri, this.trackNumber, this.totalTrackCount, this.folderType, this.isPlayable, this.recordingYear, this.recordingMonth, this.recordingDay, this.releaseYear, this.releaseMonth, this.releaseDay, this.writer, this.composer, this.conductor, this.discNumber, this.totalDiscCount, this.genre, this.compilation, this.station});
   }

   static {
      // Pairs a() with ConverterFactory kind 1, whose k reads the same keys back, giving a Bundle
      // round trip.
      CREATOR = ConverterFactory.CONSTRAINED;
   }

   /**
    * Mutable staging object whose public fields callers set directly. build does not reset them,
    * so one builder can produce several instances that share its array and Bundle references.
    */
   public static final class Builder {

      public CharSequence title;
      public CharSequence artist;
      public CharSequence albumTitle;
      public CharSequence albumArtist;
      public CharSequence displayTitle;
      public CharSequence subtitle;
      public CharSequence description;
      public n1_2 userRating;
      public n1_2 overallRating;
      public byte[] artworkData;
      public Integer artworkDataType;
      public Uri artworkUri;
      public Integer trackNumber;
      public Integer totalTrackCount;
      public Integer folderType;
      public Boolean isPlayable;
      public Integer recordingYear;
      public Integer recordingMonth;
      public Integer recordingDay;
      public Integer releaseYear;
      public Integer releaseMonth;
      public Integer releaseDay;
      public CharSequence writer;
      public CharSequence composer;
      public CharSequence conductor;
      public Integer discNumber;
      public Integer totalDiscCount;
      public CharSequence genre;
      public CharSequence compilation;
      public CharSequence station;
      public Bundle extras;

      public Builder() {
      }

      public MediaMetadata build() {
         return new MediaMetadata(this);
      }

      // Keeps existing artwork of type 3 unless the new artwork is of type 3 too.
      public MediaMetadata.Builder setArtworkData(byte[] data, int artworkDataType) {
         // Example: existing type-3 artwork with a new type 4 leaves the builder unchanged, while
         // no existing artwork or a new type 3 replaces it with a clone of data. data must be
         // non-null because it is cloned.
         if (this.artworkData != null && !t3.e0_2.a(artworkDataType, 3) && t3.e0_2.a(this.artworkDataType, 3)) {
            return this;
         } else {
            this.artworkData = data.clone();
            this.artworkDataType = artworkDataType;
            return this;
         }
      }

      /**
       * Starts from an existing instance's values and shares its artwork array and extras Bundle
       * instead of copying them; a later setArtworkData call replaces the array with a clone.
       */
      public Builder(MediaMetadata metadata) {
         this.title = metadata.title;
         this.artist = metadata.artist;
         this.albumTitle = metadata.albumTitle;
         this.albumArtist = metadata.albumArtist;
         this.displayTitle = metadata.displayTitle;
         this.subtitle = metadata.subtitle;
         this.description = metadata.description;
         this.userRating = metadata.userRating;
         this.overallRating = metadata.overallRating;
         this.artworkData = metadata.artworkData;
         this.artworkDataType = metadata.artworkDataType;
         this.artworkUri = metadata.artworkUri;
         this.trackNumber = metadata.trackNumber;
         this.totalTrackCount = metadata.totalTrackCount;
         this.folderType = metadata.folderType;
         this.isPlayable = metadata.isPlayable;
         this.recordingYear = metadata.recordingYear;
         this.recordingMonth = metadata.recordingMonth;
         this.recordingDay = metadata.recordingDay;
         this.releaseYear = metadata.releaseYear;
         this.releaseMonth = metadata.releaseMonth;
         this.releaseDay = metadata.releaseDay;
         this.writer = metadata.writer;
         this.composer = metadata.composer;
         this.conductor = metadata.conductor;
         this.discNumber = metadata.discNumber;
         this.totalDiscCount = metadata.totalDiscCount;
         this.genre = metadata.genre;
         this.compilation = metadata.compilation;
         this.station = metadata.station;
         this.extras = metadata.extras;
      }
   }
}
