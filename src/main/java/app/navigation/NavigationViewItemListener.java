package app.navigation;

import androidx.navigation.NavController;

import com.google.android.material.navigation.NavigationView;

/**
 * Only stores the controller and the view it serves. It adds no handling of its own.
 */
public class NavigationViewItemListener implements
            NavigationView.a_2 {
    public final NavController navController;
    public final NavigationView navigationView;

    public NavigationViewItemListener(NavController navController,
                               NavigationView navigationView) {
        this.navController = navController;
        this.navigationView = navigationView;
    }

}
