/*
 * Common interface for frame parts: leaves supply bytes, and composites also hold children.
 */
package com.garvira.leaf;

public interface DataUtil {
	public void add(DataUtil com);

	public void remove(DataUtil com);

	public DataUtil getItems(int index);

	public String getName();

	public int getLength();

	public byte[] getByte();
}
