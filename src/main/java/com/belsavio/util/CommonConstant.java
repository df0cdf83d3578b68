/*
 * Holds one public mutable flag, isOpen, shared process-wide and starting false.
 */
package com.belsavio.util;

public class CommonConstant {

	public static boolean isOpen = false;

}
