/*
 * Builds frames directly from the app context and checks single bytes of them: the command value
 * in the header, and the length and end-time placement of the extended key frame. It also covers
 * Utils.hexStringToInt.
 */
package com.belsavio.frame;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.belsavio.AppCase;
import com.belsavio.util.Utils;

import org.junit.Test;

import java.util.Arrays;

/**
 * Frames that no tab builds today, and the hex parsing beside them.
 */
public class FrameTest extends AppCase {

	@Test
	public void commandsThreeAndFiveGetAHeaderWithTheirValue() {
		// Byte 8 of the header carries the command value passed to the constructor.
		assertEquals(3, new KegenFrameUtils(app, 3, 24).getUtilBytes()[8]);
		assertEquals(5, new LockKegenFrame(app, 5).getUtilBytes()[8]);
	}

	@Test
	public void theExtendedKeyFrameCarriesItsEndTime() {
		CychKeygenFrameUtils frame = new CychKeygenFrameUtils(app);
		// A null current time and a null custom id are accepted.
		frame.setCurrentTime(null);
		frame.setExLockID(new byte[] { 0x12, 0x34 });
		frame.setExCustomID(null);
		frame.setExEntries(2);
		frame.setExStartTime(2027, 2, 4, 5, 6);
		frame.setExEndTime(2027, 2, 5, 7, 8);
		byte[] bytes = frame.getUtilBytes();
		// The frame is 53 bytes. Bytes 46-50 equal the five-byte time frame built from the same
		// end values.
		assertEquals(53, bytes.length);
		byte[] end = FrameUtilFactory.createBeginTimeFrameUtil(2027, 2, 5, 7, 8).getUtilBytes();
		assertArrayEquals(end, Arrays.copyOfRange(bytes, 46, 51));
	}

	@Test
	public void hexStringsParseAsNumbers() throws Exception {
		assertEquals(10, Utils.hexStringToInt("a"));
		assertEquals(0x1F, Utils.hexStringToInt("1F"));
		// Surrounding spaces are ignored and lower-case digits are accepted.
		assertEquals(0xFF0, Utils.hexStringToInt(" ff0 "));
	}
}
