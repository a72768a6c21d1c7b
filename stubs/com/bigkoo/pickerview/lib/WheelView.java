/*
 * Stand-in for the Android-PickerView library (com.bigkoo:pickerview 2.1.1, not served here): one
 * wheel, holding its adapter and the selected position.
 */
package com.bigkoo.pickerview.lib;

import com.bigkoo.pickerview.adapter.ArrayWheelAdapter;

public class WheelView {
    public ArrayWheelAdapter<?> adapter;
    public boolean cyclic = true;
    public int currentItem;

    public void setCyclic(boolean cyclic) {
        this.cyclic = cyclic;
    }

    public void setAdapter(ArrayWheelAdapter<?> adapter) {
        this.adapter = adapter;
        this.currentItem = 0;
    }

    public void setCurrentItem(int currentItem) {
        this.currentItem = currentItem;
    }

    public int getCurrentItem() {
        return currentItem;
    }
}
