/*
 * Two callbacks for one update: one when a Subject sends it, one when another Observer relays it.
 */
package app.state;

/**
 * Told by a Subject when its progress is updated or another observer notifies through it.
 */
public interface Observer {
    void updateFromSubject(UpdateContext updateContext, Subject subject, boolean removeFromSubject);

    void updateFromObserver(UpdateContext updateContext, Observer observer, boolean removeFromObserver);
}
