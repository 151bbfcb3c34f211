// Stand-in for AndroidX's FragmentActivity, which no registry here serves: a plain Activity whose
// support fragment manager hands on to the framework's.
package androidx.fragment.app;

import android.app.Activity;

public class FragmentActivity extends Activity {

    public FragmentManager getSupportFragmentManager() {
        return new FragmentManager(getFragmentManager());
    }
}
