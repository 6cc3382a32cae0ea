/*
 * Applies NavigationAppBarListener's icon choices to an AppCompatActivity's support action bar. It
 * shows the up button only when an icon is given and sets that icon through the drawer toggle
 * delegate.
 */
package app.navigation;

import android.graphics.drawable.Drawable;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;

public class ToolbarNavListener extends NavigationAppBarListener {

    public final AppCompatActivity host;


    public ToolbarNavListener(AppCompatActivity host, AppBarConfiguration configuration) {
        // The arrow drawable is built from the action bar's themed context. The delegate is used
        // here with no null check.
        super(host.getDrawerToggleDelegate().getActionBarThemedContext(), configuration);
        this.host = host;
    }

    @Override
    public void setNavigationIcon(Drawable icon, int contentDescription) {
        // getSupportActionBar must not be null, since both branches call into it.
        ActionBar actionBar = host.getSupportActionBar();
        if (icon == null) {
            // A null icon comes only from a top-level destination with no drawer, so the up button
            // is hidden.
            actionBar.setDisplayHomeAsUpEnabled(false);
        } else {
            actionBar.setDisplayHomeAsUpEnabled(true);
            ActionBarDrawerToggle.Delegate delegate = host.getDrawerToggleDelegate();
            // The delegate sets the indicator on the action bar.
            if (delegate != null) {
                delegate.setActionBarUpIndicator(icon, contentDescription);
            }
        }
    }
}
