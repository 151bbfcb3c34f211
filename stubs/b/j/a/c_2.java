// Stand-in for AndroidX's DialogFragment (shrunk name b.j.a.c_2): hands on to the framework's
// android.app.DialogFragment, which calls onCancel when its dialog is cancelled.
package b.j.a;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Intent;
import android.os.Bundle;

public class c_2 extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return n(savedInstanceState);
    }

    /** Makes the dialog. */
    public Dialog n(Bundle savedInstanceState) {
        return super.onCreateDialog(savedInstanceState);
    }

    /** Dismisses the dialog. */
    public void n0() {
        dismiss();
    }

    /** Shows the dialog through the given manager under the tag. */
    public void a(i manager, String tag) {
        show(manager.manager, tag);
    }

    public d_2 g() {
        return (d_2) getActivity();
    }

    public final String a(int resId) {
        return getString(resId);
    }

    public void a(Intent intent) {
        startActivity(intent);
    }
}
