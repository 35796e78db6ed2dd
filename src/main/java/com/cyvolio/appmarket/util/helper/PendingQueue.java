/*
 * Process-wide set of archive paths whose install was deferred by PackageHelper. init must run
 * once before getInstance returns anything but null.
 */
package com.cyvolio.appmarket.util.helper;

import android.content.Context;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class PendingQueue {
	private static PendingQueue instance;
	private Context appContext;
	/**
	 * A HashSet, so adding a path twice keeps one entry.
	 */
	private Set pendingPackages;

	static {
		instance = null;
	}

	private PendingQueue(Context context) {
		this.pendingPackages = new HashSet();
		this.appContext = context;
	}

	public static PendingQueue getInstance() {
		return instance;
	}

	public static void init(Context context) {
		if (instance == null) {
			instance = new PendingQueue(context);
		}
	}

	public void addPending(String str) {
		this.pendingPackages.add(str);
	}

	/**
	 * Removes and returns one path in no defined order; null when empty.
	 */
	public String pollPending() {
		String str = null;
		if (this.pendingPackages.size() != 0) {
			Iterator it = this.pendingPackages.iterator();
			if (it.hasNext()) {
				str = (String) it.next();
			}
			if (str != null) {
				this.pendingPackages.remove(str);
			}
		}
		return str;
	}
}
