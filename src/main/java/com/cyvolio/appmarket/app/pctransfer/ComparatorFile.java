/*
 * Orders files newest first by last-modified time, for sorting the received-file list.
 */
package com.cyvolio.appmarket.app.pctransfer;

import java.io.File;
import java.util.Comparator;

public class ComparatorFile implements Comparator<File> {

	final TransferActivity activity;
	
	public ComparatorFile(TransferActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public int compare(File file1, File file2) {
		// 按修改时间倒序
		long diff = file2.lastModified() - file1.lastModified();
		// Reduces the long difference to its sign, because casting it to int could overflow.
		return diff > 0 ? 1 : (diff < 0 ? -1 : 0);
	}

	
}
