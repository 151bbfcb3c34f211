// Stand-in for the over-scroll decorator helper (shrunk name h.a.a.a.a.g_2), which no registry here
// serves: hands on to the framework's own over-scroll glow.
package h.a.a.a.a;

import android.view.View;
import android.widget.ScrollView;

public class g_2 {

    public static void a(ScrollView scrollView) {
        scrollView.setOverScrollMode(View.OVER_SCROLL_ALWAYS);
    }
}
