// Stand-in for AndroidX's FragmentActivity (shrunk name b.j.a.d_2), which no registry here serves:
// a plain Activity whose g() hands out its fragment manager.
package b.j.a;

import android.app.Activity;

public class d_2 extends Activity {

    public i g() {
        return new i(getFragmentManager());
    }
}
