// Stand-in for Lottie's LottieAnimationView, which no registry here serves: plays a plain spin and
// pulse of its placeholder image.
package com.airbnb.lottie;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class LottieAnimationView extends ImageView {

    public LottieAnimationView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void playAnimation() {
        setScaleX(0.5f);
        setScaleY(0.5f);
        animate().rotationBy(360f).scaleX(1f).scaleY(1f).setDuration(800);
    }
}
