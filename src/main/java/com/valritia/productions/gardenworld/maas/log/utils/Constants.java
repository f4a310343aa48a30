/*
 * Holds a single mutable, globally shared debug flag, off by default.
 */
package com.valritia.productions.gardenworld.maas.log.utils;

public class Constants {
	public static boolean DEBUG = false;
}
