// Stand-in for AndroidX's ViewPager, which no registry here serves: the over-scroll library's helper
// has an overload for it, which the app never calls, so javac needs the type and nothing more.
package androidx.viewpager.widget;

import android.content.Context;
import android.view.ViewGroup;

public abstract class ViewPager extends ViewGroup {

    ViewPager(Context context) {
        super(context);
    }
}
