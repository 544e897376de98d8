/*
 * Pairs a display name with a code string.
 */
package com.lorvovik.virtuino;

public class ClassBluetoothPairSelect {
    String name = "";
    String code = "";

    public ClassBluetoothPairSelect(String name, String code) {
        this.name = name;
        this.code = code;
    }
}
