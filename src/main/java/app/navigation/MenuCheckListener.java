package app.navigation;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.navigation.NavController;
import androidx.navigation.NavDestination;

import com.google.android.material.navigation.NavigationView;

import java.lang.ref.WeakReference;

public class MenuCheckListener implements NavController.OnDestinationChangedListener {

        /**
         * Weak so a destroyed view is not retained. Once cleared, the listener removes itself on
         * the next destination change.
         */
        public final WeakReference viewRef;
        public final NavController navController;

        public MenuCheckListener(WeakReference viewRef, NavController navController) {
            this.viewRef = viewRef;
            this.navController = navController;
        }
        @Override
        public void onDestinationChanged(NavController controller,
                      NavDestination destination, Bundle arguments) {
            NavigationView view = (NavigationView) this.viewRef.get();
            if (view == null) {
                navController.removeOnDestinationChangedListener(this);
            } else {
                Menu menu = view.getMenu();
                int i = 0;

                // Size is read once. The loop only checks or unchecks items and never adds or
                // removes any.
                for(int size = menu.size(); i < size; ++i) {
                    MenuItem item = menu.getItem(i);
                    int destId = item.getItemId();
                    boolean found;
                    NavDestination node = destination;

                    // An item is checked when it matches the destination or one of its parents
                    while(true) {
                        // found keeps the last comparison. It ends true only when the loop broke
                        // on a match, and false when the parent chain ran out.
                        int id = node.getId();
                        found = id == destId;
                        if (id == destId || node.getParent() == null) {
                            break;
                        }

                        node = node.getParent();
                    }

                    // Every item is set explicitly, so an item checked before is cleared when it
                    // no longer matches.
                    item.setChecked(found);
                }
            }
        }
}
