/*
 * A public, mutable wrapper around a single String value, with no logic of its own.
 */
package com.cyvolio.appmarket.query;

public class ValueHolder
{

    public String value;
}
