// Stand-in for BottomNavigationViewEx, which no registry here serves: tints an item's icon or text,
// and keeps the animation and shifting switches, which this plain row does not animate.
package com.ittianyu.bottomnavigationviewex;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.widget.TextView;

import com.google.android.material.bottomnavigation.BottomNavigationView;

public class BottomNavigationViewEx extends BottomNavigationView {
    public boolean animation, shiftingMode, itemShiftingMode;

    public BottomNavigationViewEx(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void enableAnimation(boolean enable) {
        animation = enable;
    }

    public void enableItemShiftingMode(boolean enable) {
        itemShiftingMode = enable;
    }

    public void enableShiftingMode(boolean enable) {
        shiftingMode = enable;
    }

    /** Tints the icon of the item at index. */
    public void setIconTintList(int index, ColorStateList tint) {
        ((TextView) getChildAt(index)).setCompoundDrawableTintList(tint);
    }

    /** Colours the text of the item at index. */
    public void setTextTintList(int index, ColorStateList tint) {
        ((TextView) getChildAt(index)).setTextColor(tint);
    }
}
