package app.state;

/**
 * The context that a Subject passes on to its observers during one update.
 */
public class UpdateContext {
}
