/*
 * Stand-in for the Android-PickerView library (com.bigkoo:pickerview 2.1.1, not served here): the
 * three option wheels of an options picker.
 */
package com.bigkoo.pickerview.view;

import com.bigkoo.pickerview.adapter.ArrayWheelAdapter;
import com.bigkoo.pickerview.lib.WheelView;

import java.util.ArrayList;

public class WheelOptions<T> {
    public final WheelView wv_option1 = new WheelView();
    public final WheelView wv_option2 = new WheelView();
    public final WheelView wv_option3 = new WheelView();
    public ArrayList<T> mOptions1Items;
    public ArrayList<ArrayList<T>> mOptions2Items;
    public ArrayList<ArrayList<ArrayList<T>>> mOptions3Items;
    public boolean linkage;

    public void setPicker(ArrayList<T> options1Items) {
        mOptions1Items = options1Items;
        wv_option1.setAdapter(new ArrayWheelAdapter<>(options1Items));
        wv_option1.setCurrentItem(0);
    }
}
