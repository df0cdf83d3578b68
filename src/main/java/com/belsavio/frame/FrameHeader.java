/*
 * Builds the 9-byte header used by the request frames. It holds a byte from NobFrameUtils for the
 * frame length, a 7-byte NFC ID derived from the device ID, and a 1-byte command. The constructor
 * builds all three once and copies them into the payload at offsets 0, 1 and 8.
 */
package com.belsavio.frame;

import android.content.Context;

import com.belsavio.util.Utils;

public class FrameHeader extends FrameUtil{

	private static final String TAG = "HEARER";
	
	private NobFrameUtils headNob = null;
	private NfcIDFrameUtil headnfcid = null;
	private CMDFrameUtil headcmd = null;
	private byte[] payload = null;
	private String deviceID = null;
	
	/**
	 * The Length argument goes only to NobFrameUtils. The header itself is always 9 bytes.
	 */
	public FrameHeader(int Length, String name,Context context,byte[] cmd){
		super(9, "Header");
    	deviceID  = Utils.getDeviceId(context);    	
    	headNob = new NobFrameUtils(Length);
    	// When getDeviceId returns null, the NFC ID is built from a fixed seven-entry int array
    	// instead.
    	if (deviceID == null) {
    		this.headnfcid = new NfcIDFrameUtil(7, "NFcID",new int[]{1,1,1,1,1,1,1});
		}else {
			this.headnfcid = new NfcIDFrameUtil(7, "NFcID",deviceID);
		}
    	headcmd = new CMDFrameUtil(1,"CMD",cmd);
    	payload = super.getUtilBytes();
		System.arraycopy(headNob.getUtilBytes(), 0, payload, 0, 1);
		System.arraycopy(headnfcid.getUtilBytes(), 0, payload, 1, 7);
		System.arraycopy(headcmd.getUtilBytes(), 0, payload, 8, 1);	
	}

	@Override
	public byte[] getUtilBytes() {
		// Returns null only if the payload is missing or empty.
		return payload != null &&payload.length != 0? payload : null;
	}
	
	@Override
	public String toString(){
		return TAG + payload;
		
	}
}
