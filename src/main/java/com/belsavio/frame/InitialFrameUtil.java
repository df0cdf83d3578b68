/*
 * Assembles the 25-byte initialisation frame: a FrameHeader built with Utils.CMD_INI, followed by
 * sub-fields in the order they are added. The constructor always adds a timestamp and a two-byte
 * lock id. setCustomId, setSuperIdHigh and setWeekday each append one more field, so a repeated
 * call adds its bytes again. getUtilBytes copies the header's first nine bytes and then each field
 * back to back, so the total must fit in 25 bytes.
 */
package com.belsavio.frame;

import android.content.Context;

import com.belsavio.util.Utils;

import java.util.ArrayList;

public class InitialFrameUtil extends FrameUtil{
	private ArrayList<FrameUtil> mPayloadFrame = new ArrayList<FrameUtil>();

	private static final String TAG="Initial";
	private FrameHeader mHeader;
	private FrameUtilFactory mfaFactory = new FrameUtilFactory();
	/**
	 * Uses super.getUtilBytes() because the override needs mHeader, which is still null while
	 * fields are initialised.
	 */
	private byte[] payload = super.getUtilBytes();

	public InitialFrameUtil(Context mContext,byte[] lockid) {
		super(25,TAG);
		//header which is 9 bytes in length
		mHeader = new FrameHeader(25,"clockRequestHeader", mContext,Utils.CMD_INI);

		//temp to store a time stamp
		mPayloadFrame.add(mfaFactory.createFrameUtil(FrameUtilFactory.TimeStamp));

		//temp to store the value of the lockID
        if (lockid.length==2) {
        	// The lock id is forced to two bytes: longer input keeps its first two, a single byte
        	// is padded with 0x00, and an empty array becomes two zeros.
        	mPayloadFrame.add(FrameUtilFactory.createLockIDFrameUtil(FrameUtilFactory.LockId, lockid));
        } else if (lockid.length>2) {
			mPayloadFrame.add(FrameUtilFactory.createLockIDFrameUtil(FrameUtilFactory.LockId, cutOutByte(lockid, 2, 0)));
		} else if (lockid.length==1) {
			byte[] mlock={lockid[0],0x00};
			mPayloadFrame.add(FrameUtilFactory.createLockIDFrameUtil(FrameUtilFactory.LockId,mlock));
		}else {
			byte[] temp={0,0};
			mPayloadFrame.add(FrameUtilFactory.createLockIDFrameUtil(FrameUtilFactory.LockId, temp));
		}
	

	}
	

	public void setCustomId(byte[] values){
		mPayloadFrame.add(FrameUtilFactory.createCustomId(values));
	}
	
	/**
	 * 设置高优先级ID
	 */
	public void setSuperIdHigh(byte[] values){
		// Passes Utils.cutOutByte2(values, 7, 4) on to createSuperId, which returns null when
		// given fewer than three bytes.
		byte[] cutValue = Utils.cutOutByte2(values, 7, 4);
		mPayloadFrame.add(FrameUtilFactory.createSuperId(cutValue));
	}

	public void setWeekday(int day) {
		
		// Stores day minus one, e.g. 3 becomes 2.
		byte[] temp={(byte)(day-1)};
		mPayloadFrame.add(FrameUtilFactory.createFrameUtils(1,temp));
		
	}
	
	@Override
	public byte[] getUtilBytes() {
		
		// Rebuilds into the same array on every call, so bytes past the last field keep whatever
		// was there before.
		System.arraycopy(mHeader.getUtilBytes(), 0, payload, 0, 9);

		int i = 0;
		for (FrameUtil mFrame : mPayloadFrame) {
			System.arraycopy(mFrame.getUtilBytes(), 0, payload, i + 9, mFrame.getLength());
			i += mFrame.getLength();
		}

		
		return payload.length != 0 ? payload : null;
	}

	@Override
	public String toString() {
		
		return new String(payload);

	}
	
	
	
	
	//抽取截流位
		public static byte[] cutOutByte(byte []b,int j,int offset){
			
			byte cuttedBytes[]=null ;
			// Empty input or a j of zero returns null; otherwise b must hold offset + j bytes,
			// e.g. j 2 and offset 0 copies b[0] and b[1].
			if (b.length!=0&&j!=0) {
				 cuttedBytes=new byte[j];
				for(int i=0;i<j;i++){
		
					cuttedBytes[i]=b[i+offset];
				}

			}
			return cuttedBytes;
		}
	



}
