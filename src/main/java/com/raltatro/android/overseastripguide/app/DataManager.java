/*
 * Declares an empty class with only a do-nothing no-argument constructor.
 */
package com.raltatro.android.overseastripguide.app;

public class DataManager {

    public DataManager() {

    }
}
