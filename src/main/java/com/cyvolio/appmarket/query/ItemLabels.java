/*
 * Mutable holder for three display strings, with no behavior or checks.
 */
package com.cyvolio.appmarket.query;

public class ItemLabels {
  public String title;
  public String subtitle;
  public String summary;
}
