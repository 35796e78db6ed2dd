/*
 * Holds one stat row's id, content and timestamp as StatDbHelper.queryStats reads them.
 */
package com.cyvolio.appmarket.stat;

public class StatRecord {
    final StatDbHelper owner;

    public int id;
    public String content;
    public String timestamp;

    public StatRecord(StatDbHelper dbhelper) {
        owner = dbhelper;
    }
}
