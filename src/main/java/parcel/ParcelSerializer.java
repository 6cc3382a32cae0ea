/*
 * Serializes fields into an Android Parcel as keyed blocks, each with a header of two ints: the
 * block size, then the key. beginBlock closes the open block and reserves a zero size slot, and
 * endBlock writes the real size into that slot. findField walks the headers from readPosition
 * toward dataEnd to reach a key. copy makes a nested serializer that shares the method and class
 * caches. Values go straight to Parcel calls: booleans as ints, byte arrays with a length prefix
 * and -1 for null.
 */
package parcel;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.SparseIntArray;

import androidx.collection.ArrayMap;

import java.lang.reflect.Method;

public class ParcelSerializer extends BaseSerializer {
	public final Parcel parcel;

	public final int dataStart;
	public final int dataEnd;

	public final String indent;

	/**
	 * Maps each key to the position of its block's size slot.
	 */
	public final SparseIntArray offsets = new SparseIntArray();
	/**
	 * -1 means no block has been opened yet.
	 */
	public int markedKey = -1;

	/**
	 * Position of the next block header to read; findField advances it by each block's size.
	 */
	public int readPosition = 0;
	public int currentKey = -1;

	@Override
	public void beginBlock(int key) {
		// Closing the previous block first means blocks follow one another and never nest within
		// one serializer.
		endBlock();
		markedKey = key;
		offsets.put(key, parcel.dataPosition());
		// The zero is a placeholder that endBlock overwrites.
		parcel.writeInt(0);
		parcel.writeInt(key);
	}

	public ParcelSerializer(Parcel parcel) {
		// Covers the parcel from its current position up to its data size.
		this(parcel, parcel.dataPosition(), parcel.dataSize(), "", new ArrayMap<>(), new ArrayMap<>(), new ArrayMap<>());
	}

	public ParcelSerializer(Parcel parcel, int dataStart, int dataEnd, String indent,
							ArrayMap<String, Method> methodCache, ArrayMap<String, Method> secondMethodCache, ArrayMap<String, Class> classCache) {
		super(methodCache, secondMethodCache, classCache);
		this.parcel = parcel;
		this.dataStart = dataStart;
		this.dataEnd = dataEnd;
		this.readPosition = dataStart;
		this.indent = indent;
	}

	// Writes the size of the block opened by beginBlock into its header.
	@Override
	public void endBlock() {
		// Size is measured from the size slot, header included. A header at 100 followed by one
		// int leaves the position at 112, so 12 is written, and readPosition + 12 lands on the
		// next header. markedKey stays set, so every write up to the next beginBlock counts toward
		// this block.
		if (markedKey >= 0) {
			int offset = offsets.get(markedKey);
			int pos = parcel.dataPosition();
			parcel.setDataPosition(offset);
			parcel.writeInt(pos - offset);
			parcel.setDataPosition(pos);
		}
	}

	@Override
	public BaseSerializer copy() {
		// Before any field is found the child keeps the parent's end; after findField it ends at
		// readPosition, the end of the found block. Indentation grows by two spaces per level.
		ParcelSerializer ps = new ParcelSerializer(parcel, parcel.dataPosition(), readPosition == dataStart ? dataEnd : readPosition, indent + "  ", methodCache, secondMethodCache, classCache);
		return ps;
	}

	@Override
	public boolean readBoolean() {
		// Any non-zero int reads as true, matching writeBoolean's 1 and 0.
		return parcel.readInt() != 0;
	}

	@Override
	public byte[] readByteArray() {
		byte[] array;
		int size = parcel.readInt();
		// A negative size, as written for null by writeByteArray, gives null.
		if (size < 0) {
			array = null;
		} else {
			array = new byte[size];
			// Parcel.readByteArray expects the length prefix that Parcel.writeByteArray wrote
			// after the explicit size, and checks it against the array length.
			parcel.readByteArray(array);
		}
		return array;
	}

	@Override
	public CharSequence readCharSequence() {
		// Pairs with TextUtils.writeToParcel in writeCharSequence.
		return TextUtils.CHAR_SEQUENCE_CREATOR.createFromParcel(parcel);
	}

	// Skips ahead block by block until the field with the given key is reached.
	@Override
	public boolean findField(int key) {
		int block;
		// Keys are compared as decimal strings, so 10 sorts before 9; blocks must be written in
		// that string order for the early exit to work. Looking for 3 from key 12 keeps going,
		// since "12" < "3"; reaching key 5 stops with false, since "5" > "3". After a header is
		// read the parcel sits just past it, at the field's value.
		while (readPosition < dataEnd) {
			if (currentKey == key) return true;
			if (String.valueOf(currentKey).compareTo(String.valueOf(key)) > 0) return false;
			parcel.setDataPosition(readPosition);
			block = parcel.readInt();
			currentKey = parcel.readInt();
			readPosition += block;
		}
		// At the end of the data, the last header read decides the result.
		return currentKey == key;
	}

	@Override
	public int readInt() {
		return parcel.readInt();
	}

	@Override
	public <T extends Parcelable> T readParcelable() {
		// The class loader of this serializer is used to create the Parcelable.
		return parcel.readParcelable(ParcelSerializer.class.getClassLoader());
	}

	@Override
	public String readString() {
		return parcel.readString();
	}

	@Override
	public void writeBoolean(boolean v) {
		parcel.writeInt(v ? 1 : 0);
	}

	@Override
	public void writeByteArray(byte[] array) {
		if (array != null) {
			parcel.writeInt(array.length);
			parcel.writeByteArray(array);
		} else {
			// -1 marks null, which readByteArray turns back into null.
			parcel.writeInt(-1);
		}
	}

	@Override
	public void writeCharSequence(CharSequence s) {
		TextUtils.writeToParcel(s, parcel, 0);
	}

	@Override
	public void writeInt(int v) {
		parcel.writeInt(v);
	}

	@Override
	public void writeParcelable(Parcelable p) {
		parcel.writeParcelable(p, 0);
	}

	@Override
	public void writeString(String s) {
		parcel.writeString(s);
	}


}
