/*
 * Stand-in for the Android-PickerView library (com.bigkoo:pickerview 2.1.1, not served here): an
 * options picker that keeps its choices in memory and reports the chosen option to its listener.
 */
package com.bigkoo.pickerview;

import android.content.Context;

import com.bigkoo.pickerview.listener.OnDismissListener;
import com.bigkoo.pickerview.view.WheelOptions;

import java.util.ArrayList;

public class OptionsPickerView<T> {
    public final Context context;
    public final WheelOptions<T> wheelOptions = new WheelOptions<>();
    public OnOptionsSelectListener optionsSelectListener;
    public OnDismissListener onDismissListener;
    public boolean showing;

    public interface OnOptionsSelectListener {
        void onOptionsSelect(int options1, int option2, int options3);
    }

    public OptionsPickerView(Context context) {
        this.context = context;
    }

    public void setPicker(ArrayList<T> optionsItems) {
        wheelOptions.setPicker(optionsItems);
    }

    public void setOnoptionsSelectListener(OnOptionsSelectListener listener) {
        this.optionsSelectListener = listener;
    }

    public void setOnDismissListener(OnDismissListener listener) {
        this.onDismissListener = listener;
    }

    public void show() {
        showing = true;
    }

    public boolean isShowing() {
        return showing;
    }

    /**
     * Closes the picker, reporting the current choice to the select listener first.
     */
    public void dismiss() {
        if (!showing) {
            return;
        }
        showing = false;
        if (optionsSelectListener != null) {
            optionsSelectListener.onOptionsSelect(wheelOptions.wv_option1.getCurrentItem(),
                    wheelOptions.wv_option2.getCurrentItem(), wheelOptions.wv_option3.getCurrentItem());
        }
        if (onDismissListener != null) {
            onDismissListener.onDismiss(this);
        }
    }
}
