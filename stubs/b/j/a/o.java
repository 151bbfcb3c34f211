// Stand-in for AndroidX's FragmentTransaction (shrunk name b.j.a.o): hands on to the framework's
// android.app.FragmentTransaction.
package b.j.a;

import android.app.Fragment;
import android.app.FragmentTransaction;

public class o {
    public final FragmentTransaction transaction;

    public o(FragmentTransaction transaction) {
        this.transaction = transaction;
    }

    /** Replaces the fragment in the container with the given id. */
    public o b(int containerId, Fragment fragment) {
        transaction.replace(containerId, fragment);
        return this;
    }

    /** Commits the transaction. */
    public int a() {
        return transaction.commit();
    }
}
