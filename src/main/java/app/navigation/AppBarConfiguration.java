package app.navigation;

import drawer.DrawerContainer;

import java.util.HashSet;
import java.util.Set;

public final class AppBarConfiguration {
    public final Set<Integer> topLevelDestinationIds;
    public final DrawerContainer drawerLayout;

    /**
     * Only the ids and the drawer are kept. The callback and marker arguments are accepted and
     * dropped.
     */
    public AppBarConfiguration(Set<Integer> topLevelDestinationIds,
                                DrawerContainer drawerLayout,
                                Callback fallbackOnNavigateUpListener,
                                @SuppressWarnings("unused") ConfigMarker marker) {
        // The set is stored as passed, so later changes to it change the top-level checks.
        this.topLevelDestinationIds = topLevelDestinationIds;
        this.drawerLayout = drawerLayout;
    }

    public static final class Builder {
        public final Set<Integer> topLevelDestinationIds;
        public DrawerContainer drawerLayout;
        /**
         * Duplicate ids collapse into one entry. No ids gives an empty set, so no destination is
         * top level.
         */
        public Builder(int... topLevelDestinationIds) {
            this.topLevelDestinationIds = new HashSet<>();

            for (int topLevelDestinationId : topLevelDestinationIds) {
                this.topLevelDestinationIds.add(topLevelDestinationId);
            }
        }
    }

    public interface Callback {
    }
}
