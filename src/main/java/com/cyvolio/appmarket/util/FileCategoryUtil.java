/*
 * Maps a file name to a FileCategory by its extension, and a category to a drawable icon.
 * getCategory takes the text after the last dot, lower-cases and trims it, and checks it against
 * the extension lists in a fixed order, returning the first match; with no match it tests whether
 * the path is an existing directory. getIconRes turns that category into the icon shown for it.
 */
package com.cyvolio.appmarket.util;

import com.cyvolio.appmarket.R;

import java.io.File;

public class FileCategoryUtil {
	static String pictureExtensions[] = { "png", "jpeg", "bmp", "jpg", "icon",
			"jpe", "gif", "jpeg2000" };
	static String videoExtensions[] = { "wmv", "asf", "asx", "rm", "rmvb",
			"mpg", "mpeg", "mpe", "3gp", "mov", "mp4", "m4v", "avi", "mkv",
			"flv", "f4v", "vob", "ts", "xv" };
	static String musicExtensions[] = { "wav", "midi", "cda", "mp3", "mp3pro",
			"wma", "sacd", "vqf", "ra", "rmx", "voc", "au", "aif", "snd",
			"aac", "flac", "ape" };
	static String bookExtensions[] = { "txt", "pdf", "doc", "docx", "xls",
			"xlsx", "ppt", "html", "htm", };
	static String apkExtensions[] = { "apk" };
	static String zipExtensions[] = { "zip", "rar", "7z", "7zip" };
	static String torrentExtensions[] = { "torrent" };
	static String exeExtensions[] = { "exe" };
	static String streamVideoExtensions[] = { "flv", "mp4", "3gp", "rmvb",
			"mkv", "avi", "mov", "wmv", "asf", "f4v", "m4v" };

	public static int getIconRes(FileCategory category) {
		int ret;
		// Any category not listed, such as torrent, exe or E_XLDIR_CATEGORY, gets
		// imagetype_file_other; a null category throws at this switch.
		switch (category) {
		case E_VIDEO_CATEGORY:
			ret = R.drawable.imagetype_file_video;
			break;
		case E_MUSIC_CATEGORY:
			ret = R.drawable.imagetype_file_music;
			break;
		case E_PICTURE_CATEGORY:
			ret = R.drawable.imagetype_file_picture;
			break;
		case E_SOFTWARE_CATEGORY:
			ret = R.drawable.imagetype_file_apk;
			break;
		case E_BOOK_CATEGORY:
			ret = R.drawable.imagetype_file_txt;
			break;
		case E_ZIP_CATEGORY:
			ret = R.drawable.imagetype_file_rar;
			break;
		default:
			ret = R.drawable.imagetype_file_other;
		}
		return ret;
	}

	public static FileCategory getCategory(String fileName) {
		FileCategory category = FileCategory.E_OTHER_CATEGORY;
		if (fileName == null)
			return category;

		// Without a dot, lastIndexOf gives -1 and the whole name is used: "Movie.MP4" yields
		// "mp4", while "/data/dl" stays "/data/dl" and "archive." yields an empty string that
		// matches nothing.
		String tmpExt = fileName.substring(
				fileName.lastIndexOf(".") + 1, fileName.length())
				.toLowerCase().trim();
		// The lists checked here share no entry, so the order of these loops does not change the
		// result.
		for (int i = 0; i < videoExtensions.length; i++) {
			if (tmpExt.compareTo(videoExtensions[i]) == 0) {
				return FileCategory.E_VIDEO_CATEGORY;
			}
		}
		for (int i = 0; i < musicExtensions.length; i++) {
			if (tmpExt.compareTo(musicExtensions[i]) == 0) {
				return FileCategory.E_MUSIC_CATEGORY;
			}
		}
		for (int i = 0; i < bookExtensions.length; i++) {
			if (tmpExt.compareTo(bookExtensions[i]) == 0) {
				return FileCategory.E_BOOK_CATEGORY;
			}
		}
		for (int i = 0; i < apkExtensions.length; i++) {
			if (tmpExt.compareTo(apkExtensions[i]) == 0) {
				return FileCategory.E_SOFTWARE_CATEGORY;
			}
		}

		for (int i = 0; i < zipExtensions.length; i++) {
			if (tmpExt.compareTo(zipExtensions[i]) == 0) {
				return FileCategory.E_ZIP_CATEGORY;
			}
		}
		for (int i = 0; i < pictureExtensions.length; i++) {
			if (tmpExt.compareTo(pictureExtensions[i]) == 0) {
				return FileCategory.E_PICTURE_CATEGORY;
			}
		}
		for (int i = 0; i < torrentExtensions.length; i++) {
			if (tmpExt.compareTo(torrentExtensions[i]) == 0) {
				return FileCategory.E_TORRENT_CATEGORY;
			}
		}
		for (int i = 0; i < exeExtensions.length; i++) {
			if (tmpExt.compareTo(exeExtensions[i]) == 0) {
				return FileCategory.E_EXE_CATEGORY;
			}
		}
		// Only reached when no extension matched, so a directory named "photos.jpg" is still
		// reported as a picture.
		File tmpFile = new File(fileName);
		if (tmpFile.exists() && tmpFile.isDirectory())
			return FileCategory.E_XLDIR_CATEGORY;
		
		return category;
	}
}
