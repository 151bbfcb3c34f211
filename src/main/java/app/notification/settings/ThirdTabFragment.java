/*
 * Inflates the about layout and fills its title with the app name and its version text from
 * MainActivity.getVersionName. It then turns the privacy text into a tappable link to
 * MainActivity.siteUrl.
 */
package app.notification.settings;

import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import jp.gartenia.android.videoenhancerpro.R;
import jp.gartenia.android.videoenhancerpro.MainActivity;

/**
 * About screen: the app name, its version and the privacy-policy link.
 */
public class ThirdTabFragment extends Fragment {

    public static ThirdTabFragment newInstance() {
        return new ThirdTabFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment3, container, false);

        ((TextView) rootView.findViewById(R.id.title_text)).setText(getString(R.string.app_name));
        ((TextView) rootView.findViewById(R.id.version_text)).setText(MainActivity.getVersionName(getContext()));

        TextView privacyText = rootView.findViewById(R.id.privacy);
        // The anchor is built as an HTML string, with the te301 string as its visible text, so
        // that Html.fromHtml below turns it into a link span.
        String url = "<a href=\"" + MainActivity.siteUrl + "\">" + getString(R.string.te301) + "</a>";
        // Without LinkMovementMethod the span would be drawn, but tapping it would not open the
        // link.
        privacyText.setMovementMethod(LinkMovementMethod.getInstance());
        privacyText.setText(Html.fromHtml(url));

        return rootView;
    }
}
