/*
 * Public fields that a callee sets to return extra values.
 */
package com.bradero.analytics.implementation.util;

public class OutParam {
    public boolean boolValue;
    public int intValue;
    public float floatValue;
    public Object objectValue;
}
