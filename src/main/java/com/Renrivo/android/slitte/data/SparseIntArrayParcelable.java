/*
 * Copies a SparseIntArray into a subclass that is written to a Parcel as a count followed by
 * key-value int pairs, and read back through CREATOR in the same order.
 */
package com.Renrivo.android.slitte.data;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.SparseIntArray;

/** A SparseIntArray that can be kept in a Bundle. */
public class SparseIntArrayParcelable extends SparseIntArray implements Parcelable
	{
	public SparseIntArrayParcelable(SparseIntArray _array)
		{
		// Entries are copied one by one, so later changes to the source do not reach this copy.
		for (int i = 0; i < _array.size(); i++)
			put(_array.keyAt(i), _array.valueAt(i));
		}

	private SparseIntArrayParcelable(Parcel _in)
		{
		// Reads the count first, then the key before the value for each pair, mirroring
		// writeToParcel. For example, {3→7} travels as 1, 3, 7.
		int iSize = _in.readInt();
		for (int i = 0; i < iSize; i++)
			put(_in.readInt(), _in.readInt());
		}

	@Override
	public int describeContents()
		{
		return 0;
		}

	@Override
	public void writeToParcel(Parcel _dest, int _flags)
		{
		// The count must come first because the reading constructor needs it to know how many
		// pairs follow.
		_dest.writeInt(size());
		for (int i = 0; i < size(); i++)
			{
			_dest.writeInt(keyAt(i));
			_dest.writeInt(valueAt(i));
			}
		}

	public static final Parcelable.Creator<SparseIntArrayParcelable> CREATOR = new Parcelable.Creator<SparseIntArrayParcelable>()
		{
		@Override
		public SparseIntArrayParcelable createFromParcel(Parcel _in)
			{
			return new SparseIntArrayParcelable(_in);
			}

		@Override
		public SparseIntArrayParcelable[] newArray(int _size)
			{
			return new SparseIntArrayParcelable[_size];
			}
		};
	}
