/*
 * Resets every ButtonView of HomeFragment, but only when that fragment is the activity's current
 * one. The layout in use decides which container is walked: a "FILTER_GROUP0_LIST" layout uses
 * centerListContainer, and a "FILTER_GROUP0_IMAGE" layout uses centerMapContainer. Any other or
 * missing filter group resets nothing.
 */
package app.callbacks;

import android.view.View;
import android.widget.GridLayout;

import androidx.fragment.app.Fragment;

import app.ui.button.ButtonView;

import com.dravera.globussmarthouse.HomeFragment;
import com.dravera.globussmarthouse.MainActivity;

import home.Home;

public class RefreshHomeTask implements Runnable{
    public final MainActivity activity;
    @Override
    public void run() {
        // Any other current fragment, or none, makes the run a no-op.
        Fragment current = activity.getCurrentFragment();

            if ((current != null) && (current instanceof HomeFragment)) {
                HomeFragment homeFragment = ((HomeFragment) current);
                // The house is read through the fragment's own activity, which must be a
                // MainActivity.
                Home currHouse = ((MainActivity) homeFragment.getActivity()).currentHouse;
                if ((currHouse != null) && (currHouse.buttonObjs != null)) {
                    // In the list layout, buttons sit one level down, as children of the
                    // GridLayouts in centerListContainer. Direct non-grid children are skipped.
                    if ((currHouse.curFilterGroup != null) && (currHouse.curFilterGroup.brief.equals("FILTER_GROUP0_LIST"))) {
                        for (int i = 0; i < homeFragment.centerListContainer.getChildCount(); i++) {
                            View element = homeFragment.centerListContainer.getChildAt(i);
                            if ((element != null) && (element instanceof GridLayout)) {
                                for (int j = 0; j < ((GridLayout) element).getChildCount(); j++) {
                                    View child = ((GridLayout) element).getChildAt(j);
                                    // Grid children that are not ButtonViews are left as they are.
                                    if ((child != null) && (child instanceof ButtonView)) {
                                        ((ButtonView) child).reset();
                                    }
                                }
                            }
                        }
                    } else if ((currHouse.curFilterGroup != null) && (currHouse.curFilterGroup.brief.equals("FILTER_GROUP0_IMAGE"))) {
                        for (int i = 0; i < homeFragment.centerMapContainer.getChildCount(); i++) {
                            View element = homeFragment.centerMapContainer.getChildAt(i);
                            // In the image layout, buttons are direct children of
                            // centerMapContainer, so only one level is scanned.
                            if ((element != null) && (element instanceof ButtonView)) {
                                ((ButtonView) element).reset();
                            }
                        }
                    }
                }
            }
    }
    public RefreshHomeTask(MainActivity activity) {
        this.activity = activity;
    }
}
