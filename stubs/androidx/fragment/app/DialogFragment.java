// Stand-in for AndroidX's DialogFragment: hands on to the framework's android.app.DialogFragment,
// which calls onCancel when its dialog is cancelled.
package androidx.fragment.app;

public class DialogFragment extends android.app.DialogFragment {

    public void show(FragmentManager manager, String tag) {
        show(manager.manager, tag);
    }

    public final FragmentActivity requireActivity() {
        if (getActivity() == null) {
            throw new IllegalStateException("not attached to an activity");
        }
        return (FragmentActivity) getActivity();
    }
}
