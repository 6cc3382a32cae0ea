package app.navigation;

import android.graphics.drawable.Drawable;

import support.ActivityDelegate;
import support.AppBar;
import support.HostActivity;

/**
 * Applies the navigation icon through the host's app bar and activity delegate.
 */
public class ToolbarNavListener extends NavigationAppBarListener {

    public final HostActivity host;


    public ToolbarNavListener(HostActivity host, AppBarConfiguration configuration) {
        // The themed context of the delegate is passed up, so the arrow drawable is built with it.
        super(((ActivityDelegate.ToggleDelegate) host.getActivityDelegate().getToggleDelegate()).this$0.getThemedContext(), configuration);
        this.host = host;
    }

    @Override
    public void setNavigationIcon(Drawable icon, int contentDescription) {
        AppBar actionBar = host.getAppBar();
        if (icon == null) {
            actionBar.setUpEnabled(false);
        } else {
            actionBar.setUpEnabled(true);
            ActivityDelegate delegate =
                    ((ActivityDelegate.ToggleDelegate) host.getActivityDelegate().getToggleDelegate()).this$0;
            // initAppBar runs before appBar is read. If appBar is still null, up stays enabled but
            // no indicator is set.
            delegate.initAppBar();
            AppBar actionBar2 = delegate.appBar;
            if (actionBar2 != null) {
                actionBar2.setUpIndicator(icon);
                actionBar2.setUpDescription(contentDescription);
            }
        }
    }
}
