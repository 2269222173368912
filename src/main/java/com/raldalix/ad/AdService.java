/*
 * Holds one process-wide debug switch, off until something sets it.
 */
package com.raldalix.ad;

public class AdService {
    public static boolean debug = false;
}
