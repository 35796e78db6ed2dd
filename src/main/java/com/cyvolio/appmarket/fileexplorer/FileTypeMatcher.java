/*
 * Sorts a path into a FileType. Directories are found first by asking the file system; other paths
 * are matched by comparing their ending against four extension lists.
 */
package com.cyvolio.appmarket.fileexplorer;

import java.io.File;

/**
 * 文件类型匹配器.
 *
 */
public class FileTypeMatcher {

  public static String[] DOC_EXTENSIONS = {
    ".txt", ".html", ".htm", ".xml", ".epub", ".pdf", ".log", ".c", ".cpp", ".h", ".xml",
  };
  
  public static String[] MUSIC_EXTENSIONS = {
    ".ogg", ".mp3",
  };
  
  
  public static String[] PICTURE_EXTENSIONS = {
    ".bmp", ".gif", ".jpeg", ".jpg", ".png",
  };
  
  public static String[] VIDEO_EXTENSIONS = {
    ".3gp", ".avi", ".m4u", ".m4v",
    ".mpe", ".mp4", ".mpeg", ".mpg4",
    ".mpg", ".rmvb", ".wmv", ".asf",
  };

  /**
   * Lists are tried in the order doc, music, video, picture, and the first match returns, so an
   * extension in two lists counts as the earlier one. Matching is case-sensitive: "song.mp3" gives
   * MUSIC, but "PHOTO.JPG" falls through to OTHER. Any name without a dot, or with an unlisted
   * extension, also gives OTHER.
   */
  public static FileType classify(final String path) {
    FileType type = FileType.OTHER;
    File file = new File(path);
    if (file.isDirectory()) {
      type = FileType.FOLDER;
    } else {
      int dotPos = path.lastIndexOf(".");
      if (dotPos != -1) {
        String ext = path.substring(dotPos);
        for (int i = 0; i < DOC_EXTENSIONS.length; i++) {
          if (path.endsWith(DOC_EXTENSIONS[i])) {
            return FileType.DOC;
          }
        }
        
        for (int i = 0; i < MUSIC_EXTENSIONS.length; i++) {
          if (path.endsWith(MUSIC_EXTENSIONS[i])) {
            return FileType.MUSIC;
          }
        }
        
        for (int i = 0; i < VIDEO_EXTENSIONS.length; i++) {
          if (path.endsWith(VIDEO_EXTENSIONS[i])) {
            return FileType.VIDEO;
          }
        }
        
        for (int i = 0; i < PICTURE_EXTENSIONS.length; i++) {
          if (path.endsWith(PICTURE_EXTENSIONS[i])) {
            return FileType.PICTURE;
          }
        }
      }
    }

    return type;
  }

}
