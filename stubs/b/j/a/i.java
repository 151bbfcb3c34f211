// Stand-in for AndroidX's FragmentManager: hands on to the framework's android.app.FragmentManager.
package b.j.a;

import android.app.FragmentManager;

public class i {
    public final FragmentManager manager;

    public i(FragmentManager manager) {
        this.manager = manager;
    }

    /** Begins a transaction. */
    public o a() {
        return new o(manager.beginTransaction());
    }
}
