/*
 * Holds a single command byte, taken from the first element of the given array.
 */
package com.belsavio.frame;

	public class CMDFrameUtil extends FrameUtil {
		private static String Tag = "CMD";
		private byte cmd;
		private byte[] payload;

		public CMDFrameUtil(int length, String name, byte[] cmd) {
			super(length, name);			
			this.cmd = cmd[0];
			this.payload = super.getUtilBytes();
			// The byte is written only when the frame length is 1. cmd[0] is read earlier, so an
			// empty array throws before this point.
			setCMD(cmd[0]);
		}

		@Override
		public byte[] getUtilBytes() {
			return payload;
		}

		@Override
		public String toString() {
			// Prints "CMD" followed by the bytes in list form, for example CMD[3].
			return Tag + java.util.Arrays.toString(payload);
		}
		
		private void setCMD(byte cmd){
			if (this.payload.length == 1) {
				this.payload[0] = cmd;
			}
		}

	}
