// Stand-in for AndroidX's Fragment, which no registry here serves: hands on to the framework's
// android.app.Fragment under the shrunk member names the app calls.
package androidx.fragment.app;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class Fragment extends android.app.Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return a(inflater, container, savedInstanceState);
    }

    /** Makes the fragment's view. */
    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    @Override
    public void onPause() {
        super.onPause();
        U();
    }

    @Override
    public void onResume() {
        super.onResume();
        V();
    }

    /** Runs on pause. */
    public void U() {
    }

    /** Runs on resume. */
    public void V() {
    }

    public Context n() {
        return getContext();
    }

    public b.j.a.d_2 g() {
        return (b.j.a.d_2) getActivity();
    }

    public final String a(int resId) {
        return getString(resId);
    }

    public void a(Intent intent) {
        startActivity(intent);
    }
}
