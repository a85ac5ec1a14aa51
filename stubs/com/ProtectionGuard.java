package com;

import android.content.Context;

/**
 * Stand-in for the outside protection library that StartScreen starts first. It does nothing.
 */
public class ProtectionGuard {
    public static void init(Context context) {
    }
}
