/*
 * A frame of the given length and name that adds nothing to the base class.
 */
package com.belsavio.frame;

public class DataFrame extends FrameUtil{

	public DataFrame(int Length, String name) {
		super(Length, name);
	}
}
