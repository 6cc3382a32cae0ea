/*
 * Subclasses decide which work specs carry their constraint and how to read the tracker's state;
 * the tracker is a GraphNode fixed at construction.
 */
package work.constraints;

import androidx.work.impl.model.WorkSpec;
import app.graph.GraphNode;

/**
 * Decides from its tracker's state whether work that has this controller's constraint may run.
 */
public abstract class ConstraintController {
    public final GraphNode tracker;

    public ConstraintController(GraphNode tracker) {
        this.tracker = tracker;
    }

    public abstract boolean meetsConstraint(WorkSpec workSpec);

    // True when the tracked state keeps the work from running.
    public abstract boolean isSatisfiedBy(Object value);
}
