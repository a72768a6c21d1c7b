/*
 * Stand-in for the Android-PickerView library (com.bigkoo:pickerview 2.1.1, not served here).
 */
package com.bigkoo.pickerview.listener;

public interface OnDismissListener {
    void onDismiss(Object o);
}
