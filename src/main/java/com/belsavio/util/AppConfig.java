/*
 * Holds two compile-time boolean switches, both fixed to false.
 */
package com.belsavio.util;

public class AppConfig {
	public static final boolean IsDebug = false;
	//是否有合作商标志
	static final boolean hasCorperationSign = false;
}
