package collection;

import androidx.collection.LongSparseArray;

public class CompactArray<E> extends LongSparseArray<E> {
}
