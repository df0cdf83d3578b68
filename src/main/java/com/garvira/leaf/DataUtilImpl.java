/*
 * Leaf that wraps the caller's byte array as given; getLength and getByte both read that array, so
 * a null array makes getLength throw NullPointerException.
 */
package com.garvira.leaf;

public class DataUtilImpl implements DataUtil {

	protected byte[] payload = null;
	protected String Tag = "DataUtil";

	protected int index = 0;

	public DataUtilImpl(String name, byte[] payload) {
		this.payload = payload;
	}

	@Override
	public void add(DataUtil mUtil) {
	}

	@Override
	public void remove(DataUtil mUtil) {
	}

	@Override
	public DataUtil getItems(int index) {
		return null;
	}

	@Override
	public String getName() {
		return Tag;
	}

	@Override
	public int getLength() {
		return payload.length;
	}

	@Override
	public byte[] getByte() {
		return payload;
	}

}
