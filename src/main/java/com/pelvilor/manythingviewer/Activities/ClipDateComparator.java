package com.pelvilor.manythingviewer.Activities;

import com.pelvilor.manythingviewer.Classes.ClassPublicClip;

import java.util.Comparator;

/**
 * Sorts clips newest first by timestamp.
 */
final class ClipDateComparator implements Comparator {
  private final ActivityCoverFlowStream stream;

  ClipDateComparator(ActivityCoverFlowStream activity) {
    stream = activity;
  }

  @Override
  public final int compare(Object o1, Object o2) {
    ClassPublicClip p1 = (ClassPublicClip) o1;
    ClassPublicClip p2 = (ClassPublicClip) o2;
    long x = p1.timestamp;
    long y = p2.timestamp;
    // Comparing rather than subtracting keeps long timestamps from overflowing an int. For
    // example, 200 sorts before 100.
    return x > y ? -1 : (x < y ? 1 : 0);
  }
}
