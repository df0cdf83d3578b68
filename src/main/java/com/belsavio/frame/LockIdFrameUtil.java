/*
 * Lock id field that copies the first length bytes of the given array into its payload and keeps
 * every input byte as an int.
 */
package com.belsavio.frame;

public class LockIdFrameUtil extends FrameUtil{
	private byte[] payload;
	private int [] LOCKID;
	private static String Name="LOCKID";
	
	private int offset=0xd0;
	
	public LockIdFrameUtil(int length, String name, byte[] LOCKID) {
		// The field is always named LOCKID, whatever name is passed in.
		super(length, Name);
		payload=super.getUtilBytes();
		
		if (this.LOCKID==null) {
			this.LOCKID=new int [LOCKID.length];
		}
		for(int i=0;i<LOCKID.length;i++){
			// Bytes widen with their sign, so 0x90 is stored as -112.
			this.LOCKID[i]=LOCKID[i];
			
		}
		for(int i =0;i<payload.length;i++){
			payload[i]=LOCKID[i];
			
		}
	}

	

	@Override
	public byte[] getUtilBytes() {
		return payload.length != 0 ? payload : null;
	}

	@Override
	public String toString() {
		return  new String(payload);
	}

	



}
