/*
 * Mutable holder pairing a key and a value with a count and a label.
 */
package com.cyvolio.appmarket.query;

public class ItemRecord {
  public String key;
  public String value;
  public int count;
  public String label;
}
