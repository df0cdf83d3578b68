/*
 * Holds an entry count as one byte. Both constructors fix the length at 1, whatever length is
 * passed.
 */
package com.belsavio.frame;

public class EntriesFrameUtil extends FrameUtil {
	private static String Tag = "ENTRIES";
	private int entries;
	private byte[] payload;

	public EntriesFrameUtil(int length, String name) {
		super(1, name);
		this.entries = entries;	
		this.payload = super.getUtilBytes();
		setentries(entries);
	}
	public EntriesFrameUtil(int entries) {
		super(1, "ENTRIES");
		this.entries = entries;	
		this.payload = super.getUtilBytes();
		// The cast keeps the low eight bits, so 300 would store 44.
		setentries(entries);
	}

	@Override
	public byte[] getUtilBytes() {
		return payload;
	}

	@Override
	public String toString() {
		// Concatenation prints the array's default Object string, not its bytes.
		return Tag + payload;
	}
	
	private void setentries(int entries){
		if (this.payload.length == 1) {
			this.payload[0] = (byte)entries;
		}
	}

}
