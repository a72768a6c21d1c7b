/*
 * Stand-in for the BubbleLayout library (com.daasuu.bl, not served here): a FrameLayout that keeps
 * the side its arrow points to; it draws no bubble.
 */
package com.daasuu.bl;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class BubbleLayout extends FrameLayout {
    public ArrowDirection arrowDirection = ArrowDirection.BOTTOM;

    public BubbleLayout(Context context) {
        super(context);
    }

    public BubbleLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BubbleLayout setArrowDirection(ArrowDirection arrowDirection) {
        this.arrowDirection = arrowDirection;
        requestLayout();
        return this;
    }
}
