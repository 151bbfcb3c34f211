// Stand-in for the Material Design library's LayoutRipple, which no registry here serves: a
// clickable layout holding its content, whose touch feedback fades it while pressed, faster as the
// ripple speed grows.
package com.gc.materialdesign.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class LayoutRipple extends RelativeLayout {
    public int rippleSpeed = 10;

    public LayoutRipple(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
    }

    public void setRippleSpeed(int rippleSpeed) {
        this.rippleSpeed = rippleSpeed;
    }

    @Override
    public void setPressed(boolean pressed) {
        super.setPressed(pressed);
        animate().alpha(pressed ? 0.6f : 1f).setDuration(6000 / Math.max(1, rippleSpeed));
    }
}
