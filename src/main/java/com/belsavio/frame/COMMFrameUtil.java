/*
 * Holds a single command byte, narrowed from an int.
 */
package com.belsavio.frame;

	public class COMMFrameUtil extends FrameUtil {
		private static String Tag = "COMM";
		private static String TAG;
		private int cmd;
		private byte[] payload;

		public COMMFrameUtil(int length, String name,int cmd) {
			super(length, name);			
			this.cmd = cmd;
			this.payload = super.getUtilBytes();
			// The byte is written only for a length-1 frame. The cast keeps the low eight bits, so
			// 0x1FF stores 0xFF.
			setCMD(cmd);
		}

		@Override
		public byte[] getUtilBytes() {
			return payload;
		}

		@Override
		public String toString() {
			// Concatenating the array adds its default Object string (type and hash code), not its
			// element values.
			return Tag + payload;
		}
		
		private void setCMD(int cmd){
			if (this.payload.length == 1) {
				this.payload[0] = (byte)cmd;
			}
		}



	}
