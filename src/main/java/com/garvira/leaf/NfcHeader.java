/*
 * Composite frame that keeps child parts in insertion order; its length is the sum of theirs, and
 * its bytes are their bytes laid end to end.
 */
package com.garvira.leaf;

import java.util.ArrayList;

public class NfcHeader implements DataUtil {

	private String Tag = "NfcHeader";
	protected ArrayList<DataUtil> leafs = new ArrayList<DataUtil>();

	@Override
	public void add(DataUtil mUtil) {
		leafs.add(mUtil);
	}

	@Override
	public void remove(DataUtil mUtil) {

		// Removes only the first child that is equal.
		if (leafs.contains(mUtil))
			leafs.remove(mUtil);
	}

	@Override
	public DataUtil getItems(int index) {

		return leafs != null ? leafs.get(index) : null;
	}

	@Override
	public String getName() {
		return Tag;
	}

	public void toChildIndexString() {
		for (DataUtil item : leafs) {
			System.out.print("-->" + item.getName());
		}
	}

	@Override
	public int getLength() {
		int length = 0;
		for (DataUtil item : leafs) {
			length += item.getLength();
		}
		return length;
	}

	@Override
	public byte[] getByte() {
		// Example: NOB (1), NfcID (7) and COMM (1) give nine bytes, with the ID at offsets 1 to 7
		// and the command at offset 8.
		byte[] payload = new byte[getLength()];
		int mItemCurrentPosition = 0;

		for (DataUtil item : leafs) {
			if (item != null && item.getByte() != null) {
				System.arraycopy(item.getByte(), 0, payload,
						mItemCurrentPosition, item.getLength());
				mItemCurrentPosition += item.getLength();
			}
		}

		return payload;
	}

}
