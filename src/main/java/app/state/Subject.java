/*
 * Holds a subject's sort order, progress state and a growable observer list, and pushes updates to
 * those observers. Observers register through addObserver, which skips duplicates. Each
 * notification pass, updateProgress or notifyObserversFrom, calls every registered observer once
 * and then sets observerCount to zero, so a registration lasts for one pass. reset restores fields
 * for reuse.
 */
package app.state;

import java.util.Arrays;

public class Subject implements Comparable<Subject> {
    public static int nextId = 1;

    public int type;
    public int order = -1;
    public int state;
    public boolean visited;
    public int observerCount;
    public int cursor = -1;
    public boolean started = false;
    public float progress;
    public int generation = 0;

    public float[] matrix = new float[9];
    public float[] savedMatrix = new float[9];
    public Observer[] observers = new Observer[16];

    @Override
    public int compareTo(Subject other) {
        // Sorts ascending by order; a subject that was never assigned an order keeps -1 and sorts
        // before subjects at 0 or above.
        return this.order - other.order;
    }

    public Subject(int type) {
        this.type = type;
    }

    public final void addObserver(Observer observer) {
        for (int i = 0; i < observerCount; i++) {
            if (observers[i] == observer) return;
        }
        // A full array doubles in size, for example the seventeenth observer grows capacity from
        // 16 to 32.
        if (observerCount >= observers.length) {
            observers = Arrays.copyOf(observers, observers.length * 2);
        }
        observers[observerCount++] = observer;
    }

    public final void removeObserver(Observer observer) {
        for (int i = 0, len = observerCount; i < len; i++) {
            if (observers[i] == observer) {
                // Later entries shift left one slot, so registration order is kept; an observer
                // that is not found leaves the list unchanged.
                for (; i < len - 1; i++) {
                    observers[i] = observers[i + 1];
                }
                observerCount--;
                return;
            }
        }
    }

    public void reset() {
        this.type = 5;
        this.state = 0;
        this.order = -1;
        cursor = -1;
        progress = 0.0f;
        started = false;
        for (int index = 0; index < observerCount; index++) {
            observers[index] = null;
        }
        observerCount = 0;
        generation = 0;
        visited = false;
        Arrays.fill(savedMatrix, 0.0f);
    }

    public void updateProgress(UpdateContext updateContext, float newProgress) {
        progress = newProgress;
        started = true;
        // The loop bound is taken on entry, so an observer that a callback appends during this
        // pass is not called in it.
        int observerCountSnapshot = observerCount;
        cursor = -1;
        for (int index = 0; index < observerCountSnapshot; index++) {
            observers[index].updateFromSubject(updateContext, this, false);
        }
        observerCount = 0;
    }

    public final void notifyObserversFrom(UpdateContext updateContext, Observer observer) {
        int observerCountSnapshot = observerCount;
        for (int index = 0; index < observerCountSnapshot; index++) {
            observers[index].updateFromObserver(updateContext, observer, false);
        }
        observerCount = 0;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder("");
        builder.append(order);
        return builder.toString();
    }
}
