/*
 * Stand-in for the BubbleLayout library (com.daasuu.bl, not served here): the side a bubble's
 * arrow points to.
 */
package com.daasuu.bl;

public enum ArrowDirection {
    BOTTOM
}
