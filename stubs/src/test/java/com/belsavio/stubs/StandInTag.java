package com.belsavio.stubs;

import android.content.Intent;
import android.nfc.INfcTag;
import android.nfc.NdefMessage;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.Ndef;
import android.nfc.tech.TagTechnology;
import android.os.Bundle;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

/**
 * Stand-in for a writable NDEF tag, a device that is not rebuilt here: its tag service answers the
 * connect and write calls that android.nfc.tech.Ndef makes and keeps the message written, or
 * refuses every write when made to fail.
 */
public class StandInTag implements InvocationHandler {

	private static final int ERROR_IO = -1;

	private final boolean fails;
	/** what the phone wrote, null until then */
	public NdefMessage written;

	public StandInTag(boolean fails) {
		this.fails = fails;
	}

	/**
	 * The tag comes near the phone.
	 */
	public Intent present() {
		Bundle ndef = new Bundle();
		ndef.putInt(Ndef.EXTRA_NDEF_MAXLENGTH, 1024);
		ndef.putInt(Ndef.EXTRA_NDEF_CARDSTATE, Ndef.NDEF_MODE_READ_WRITE);
		ndef.putInt(Ndef.EXTRA_NDEF_TYPE, Ndef.TYPE_2);
		INfcTag service = (INfcTag) Proxy.newProxyInstance(INfcTag.class.getClassLoader(),
				new Class<?>[] { INfcTag.class }, this);
		Tag tag = new Tag(new byte[] { 4, 1, 2, 3, 4, 5, 6 },
				new int[] { TagTechnology.NFC_A, TagTechnology.NDEF },
				new Bundle[] { new Bundle(), ndef }, 1, 0L, service);
		return new Intent(NfcAdapter.ACTION_TAG_DISCOVERED).putExtra(NfcAdapter.EXTRA_TAG, tag);
	}

	@Override
	public Object invoke(Object proxy, Method method, Object[] args) {
		if (method.getName().equals("ndefWrite")) {
			if (fails) {
				return ERROR_IO;
			}
			written = (NdefMessage) args[1];
		}
		// Other calls always succeed here, while a real tag service fails them once the tag has
		// left.
		Class<?> type = method.getReturnType();
		return type == boolean.class ? Boolean.TRUE : type == int.class ? Integer.valueOf(0) : null;
	}
}
