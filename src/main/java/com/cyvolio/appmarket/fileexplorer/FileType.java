/*
 * Categories the file matcher returns; the list adapter picks one row icon for each value.
 */
package com.cyvolio.appmarket.fileexplorer;

/**
 * 文件类型
 *
 *
 */
public enum FileType {
  DOC,
  FOLDER,
  MUSIC,
  OTHER,
  PICTURE,
  VIDEO,
}
