/*
 * Holds the top-level destination ids and an optional drawer for NavigationAppBarListener. Builder
 * collects the ids from varargs into a HashSet, and its drawerLayout field is assigned directly.
 */
package app.navigation;

import androidx.customview.widget.Openable;

import java.util.HashSet;
import java.util.Set;

public final class AppBarConfiguration {
    /**
     * The set is stored as passed, and listeners read it through this reference.
     */
    public final Set<Integer> topLevelDestinationIds;
    public final Openable drawerLayout;

    /**
     * Only the ids and the drawer are kept. The callback argument is accepted and dropped.
     */
    public AppBarConfiguration(Set<Integer> topLevelDestinationIds,
                                Openable drawerLayout,
                                Callback fallbackOnNavigateUpListener) {
        this.topLevelDestinationIds = topLevelDestinationIds;
        this.drawerLayout = drawerLayout;
    }

    public static final class Builder {
        public final Set<Integer> topLevelDestinationIds;
        public Openable drawerLayout;
        public Builder(int... topLevelDestinationIds) {
            // Duplicates collapse. For example, Builder(1, 2, 2) yields {1, 2}.
            this.topLevelDestinationIds = new HashSet<>();

            for (int topLevelDestinationId : topLevelDestinationIds) {
                this.topLevelDestinationIds.add(topLevelDestinationId);
            }
        }
    }

    /**
     * Has no methods. It only types the constructor parameter, which is not stored.
     */
    public interface Callback {
    }
}
