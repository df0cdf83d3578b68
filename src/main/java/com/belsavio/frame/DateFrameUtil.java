/*
 * Holds a one-byte day of the month in BCD form. The constructor converts the value once with
 * ByteConvert.HexToBcd and writes the result to the first byte of the buffer.
 */
package com.belsavio.frame;

import com.belsavio.util.ByteConvert;

	public class DateFrameUtil extends FrameUtil {
		private int offset = 0xD0;
		private byte[] payload;
		private int day;
		private String Name = "DAY";

		public DateFrameUtil(int Length, String name, int day) {
			super(Length, name);
			this.day = day;
			this.payload = super.getUtilBytes();
			convertHexToBCD(this.day);
		}

		@Override
		public byte[] getUtilBytes() {
			return payload.length != 0 ? payload : null;
		}

		private void convertHexToBCD(int day) {
			
			// Both branches write the converted value to byte 0, and any further bytes keep their
			// initial contents.
			if(payload.length == 1){
				payload[0] = (byte) bcdInt(this.day);
			}else {
				for(byte b :payload){
					
				}
				payload[0] = (byte) bcdInt(this.day);
				return;
				}
			}

		private int bcdInt(int value) {
			return ByteConvert.HexToBcd(value);
		}
		@Override
		public String toString() {
			return Name + super.toString();
		}
		
	}
