/*
 * Writes are grouped between beginBlock(key) and endBlock. Reads locate a key with findField and
 * then read a typed value. The three final reflection caches are supplied by the caller.
 */
package parcel;

import android.os.Parcelable;

import androidx.collection.ArrayMap;

import java.lang.reflect.Method;

/**
 * Writes values in keyed blocks and reads them back by key. The caches are shared with every copy.
 */
public abstract class BaseSerializer {
	public final ArrayMap<String, Method> methodCache;
	public final ArrayMap<String, Method> secondMethodCache;
	public final ArrayMap<String, Class> classCache;

	/**
	 * The maps are stored as given, so every serializer built from the same maps shares one cache.
	 */
	public BaseSerializer(ArrayMap<String, Method> methodCache, ArrayMap<String, Method> secondMethodCache, ArrayMap<String, Class> classCache) {
		this.methodCache = methodCache;
		this.secondMethodCache = secondMethodCache;
		this.classCache = classCache;
	}

	public abstract void beginBlock(int key);

	public abstract void endBlock();

	public abstract BaseSerializer copy();

	public abstract boolean findField(int key);

	public abstract boolean readBoolean();

	public abstract byte[] readByteArray();

	public abstract CharSequence readCharSequence();

	public abstract int readInt();

	public abstract <T extends Parcelable> T readParcelable();

	public abstract String readString();

	public abstract void writeBoolean(boolean v);

	public abstract void writeByteArray(byte[] array);

	public abstract void writeCharSequence(CharSequence s);

	public abstract void writeInt(int v);

	public abstract void writeParcelable(Parcelable p);

	public abstract void writeString(String s);
}
