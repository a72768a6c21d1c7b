/*
 * Orders CameraStream objects by startTime, newest first, so sorted clip lists show the latest
 * clip at the top.
 */
package com.pelvilor.manythingviewer.Activities;

import app.account.CameraStream;

import java.util.Comparator;

final class ClipDateComparator implements Comparator {
  private final ActivityCoverFlowStream stream;

  ClipDateComparator(ActivityCoverFlowStream activity) {
    stream = activity;
  }

  @Override
  public final int compare(Object o1, Object o2) {
    CameraStream p1 = (CameraStream) o1;
    CameraStream p2 = (CameraStream) o2;
    long x = p1.startTime;
    long y = p2.startTime;
    // Explicit comparisons avoid casting a long difference to int. Start times of 200 and 100
    // return -1, so 200 sorts first.
    return x > y ? -1 : (x < y ? 1 : 0);
  }
}
