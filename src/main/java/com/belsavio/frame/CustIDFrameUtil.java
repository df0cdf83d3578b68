/*
 * Holds a customer ID, copied byte by byte from the given array into the base buffer.
 */
package com.belsavio.frame;

	public class CustIDFrameUtil extends FrameUtil {

		private byte[] payload;
		private int hour;
		private String Name = "HOUR";
		

		public CustIDFrameUtil(int length, String name, byte[] custid) {
			super(length, name);
			this.payload = super.getUtilBytes();
			// Copies exactly length bytes, so custid must hold at least that many or this throws.
			for(int i = 0;i<length;i++)
				payload[i] = custid[i];
		}

		@Override
		public String toString() {
			// Prefixes the base class's text with Name.
			return Name + super.toString();
		}

		@Override
		public byte[] getUtilBytes() {
			return payload.length != 0 ? payload : null;
		}
	}
