/*
 * Holder whose four Object fields change meaning with kind. The int constructor gives kind 3 a
 * dependency graph, kind 4 array maps, and any other value three 256-entry pools plus a 32-slot
 * array. The other two constructors set kind 0, with trackers built on the application context,
 * and kind 1, with a service client, callback and component name. In the graph, edges maps each
 * node to its neighbour list and pool recycles lists, and visit performs a depth-first topological
 * sort that rejects cycles. Each method casts the fields to its own types, so callers must use
 * only the methods that match the kind.
 */
package app.graph;

import android.content.ComponentName;
import android.content.Context;
import android.util.SparseArray;

import androidx.collection.ArrayMap;
import androidx.collection.LongSparseArray;
import androidx.collection.SimpleArrayMap;
import androidx.core.util.Pools;

import java.util.ArrayList;
import java.util.HashSet;

import client.ServiceCallback;
import client.ServiceClient;
import pools.PoolSlot;
import androidx.work.impl.utils.taskexecutor.TaskExecutor;

public class DependencyGraph {
    /**
     * Set by getInstance, which is synchronized, so concurrent first calls build only one
     * instance.
     */
    public static DependencyGraph instance;

    // определяет, какой набор полей использует экземпляр
    public final int kind;
    public Object pool;
    public Object edges;
    public Object buffer;
    public Object slots;

    public DependencyGraph(int kind) {
        this.kind = kind;
        // Kinds 3 and 4 get their own field sets, and every other value falls through to the
        // pools.
        if (kind != 3) {
            if (kind != 4) {
                pool = new Pools.SimplePool<>(256);
                edges = new Pools.SimplePool<>(256);
                buffer = new Pools.SimplePool<>(256);
                slots = new PoolSlot[32];
                return;
            }
            pool = new ArrayMap<>();
            edges = new SparseArray<>();
            buffer = new LongSparseArray<>();
            slots = new ArrayMap<>();
            return;
        }
        pool = new Pools.SimplePool<>(10);
        edges = new SimpleArrayMap<>();
        buffer = new ArrayList<>();
        slots = new HashSet<>();
    }

    public DependencyGraph(Context context, TaskExecutor taskExecutor) {
        kind = 0;
        // The trackers get the application context, so they do not hold on to a shorter-lived
        // context such as an activity.
        Context appContext = context.getApplicationContext();
        pool = new PoolTracker(appContext, taskExecutor);
        edges = new EdgeTracker(appContext, taskExecutor);
        buffer = new BufferTracker(appContext, taskExecutor);
        slots = new SlotTracker(appContext, taskExecutor);
    }

    public DependencyGraph(ServiceClient client, ServiceCallback callback, ComponentName componentName) {
        kind = 1;
        pool = new Object();
        edges = client;
        buffer = callback;
        slots = componentName;
    }

    public static synchronized DependencyGraph getInstance(Context context, TaskExecutor taskExecutor) {
        if (instance == null) {
            instance = new DependencyGraph(context, taskExecutor);
        }
        return instance;
    }

    /**
     * Берет список из пула, если он доступен, иначе создает новый.
     */
    public ArrayList takeList() {
        // Requires pool to be a SimplePool, as it is for kind 3. An empty pool yields a new list.
        ArrayList list = (ArrayList) ((Pools.SimplePool) pool).acquire();
        return list == null ? new ArrayList<>() : list;
    }

    /**
     * Возвращает список в пул.
     */
    public void giveList(ArrayList arrayList) {
        // The list is cleared before release so a reused list never carries old entries.
        // SimplePool.release throws if this list is already pooled and drops it when the pool is
        // full.
        arrayList.clear();
        ((Pools.SimplePool) pool).release(arrayList);
    }

    /**
     * Добавляет вершину в граф. Если вершина уже там присутствует,
     * не делает ничего.
     */
    public void addNode(Object node) {
        // Requires edges to be a SimpleArrayMap, as for kind 3. A new node is stored with a null
        // neighbour list, and an existing node keeps its list.
        if (((SimpleArrayMap) edges).indexOfKey(node) < 0) {
            ((SimpleArrayMap) edges).put(node, null);
        }
    }

    /**
     * Depth-first search algorithm.
     */
    public void visit(Object node, ArrayList sorted, HashSet visited) {
        // Nodes already placed are skipped, so a shared dependency appears only once.
        if (sorted.contains(node)) {
            return;
        }
        // visited holds only the nodes on the current recursion path, so meeting one again means a
        // cycle. With A pointing to B and B back to A, the second visit to A throws.
        if (visited.contains(node)) {
            throw new RuntimeException("This graph contains cyclic dependencies");
        }
        visited.add(node);
        // Neighbours are visited before the node is added, so each node lands after all its
        // dependencies, and a node with no entry or a null list is a leaf. If A depends on B and B
        // on C, sorted becomes C, B, A.
        ArrayList neighbors = (ArrayList) ((SimpleArrayMap) edges).getOrDefault(node, null);
        if (neighbors != null) {
            for (int i = 0, size = neighbors.size(); i < size; i++) {
                visit(neighbors.get(i), sorted, visited);
            }
        }
        // The node leaves the path once finished, so another branch can reach it again without a
        // false cycle report.
        visited.remove(node);
        sorted.add(node);
    }
}
