// Stand-in for AndroidX's AppCompatActivity, which no registry here serves.
package androidx.appcompat.app;

import androidx.fragment.app.FragmentActivity;

public class AppCompatActivity extends FragmentActivity {
}
