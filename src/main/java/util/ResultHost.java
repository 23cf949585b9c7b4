/*
 * What the screens ask of the activity that hosts them: the room the toolbar and the bottom bar
 * take, and notice of their views and of which screen is showing.
 */
package util;

import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

public interface ResultHost {
    int getViewOffset();

    int getBottomBarHeight();

    void onFragmentViewCreated(View view, ViewGroup adContainer, String tag);

    void onFragmentViewDestroyed(ViewGroup adContainer, String tag);

    void onFragmentResumed(Fragment fragment, boolean shown, String tag);
}
