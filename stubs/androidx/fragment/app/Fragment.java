// Stand-in for AndroidX's Fragment, which no registry here serves: hands on to the framework's
// android.app.Fragment.
package androidx.fragment.app;

public class Fragment extends android.app.Fragment {

    public final FragmentActivity requireActivity() {
        if (getActivity() == null) {
            throw new IllegalStateException("not attached to an activity");
        }
        return (FragmentActivity) getActivity();
    }
}
