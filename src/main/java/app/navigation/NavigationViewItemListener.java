/*
 * Serves as a NavigationView item listener. NavigationUI decides whether the item maps to a
 * destination, and its boolean is returned so the view knows whether the tap was handled.
 */
package app.navigation;

import android.view.MenuItem;
import android.view.ViewParent;

import androidx.annotation.NonNull;
import androidx.customview.widget.Openable;
import androidx.navigation.NavController;
import androidx.navigation.ui.NavigationUI;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

import com.google.android.material.navigation.NavigationView;

/**
 * Opens the destination of a tapped drawer item, then closes the drawer (or hides the bottom
 * sheet) that holds the view.
 */
public class NavigationViewItemListener implements
            NavigationView.OnNavigationItemSelectedListener {
    public final NavController navController;
    public final NavigationView navigationView;

    public NavigationViewItemListener(NavController navController,
                               NavigationView navigationView) {
        this.navController = navController;
        this.navigationView = navigationView;
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        // NavigationUI navigates to the destination that matches the item's id and reports false
        // when it cannot.
        boolean handled = NavigationUI.onNavDestinationSelected(item, navController);
        if (handled) {
            ViewParent parent = navigationView.getParent();
            // Only the direct parent is checked. A DrawerLayout, for example, implements Openable.
            if (parent instanceof Openable) {
                ((Openable) parent).close();
            } else {
                // Otherwise it walks up to the nearest view laid out by a CoordinatorLayout and
                // uses its behavior if that is a bottom sheet. If not, nothing is closed.
                BottomSheetBehavior behavior = NavigationUtils.findBottomSheetBehavior(navigationView);
                if (behavior != null) {
                    behavior.setState(BottomSheetBehavior.STATE_HIDDEN);
                }
            }
        }
        // On false, nothing was closed and the view treats the tap as not handled.
        return handled;
    }
}
