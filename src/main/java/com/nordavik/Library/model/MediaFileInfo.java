/*
 * Pairs a media file's Uri with its File and with the file's name, which is taken from the path.
 */
package com.nordavik.Library.model;

import android.net.Uri;

import com.nordavik.Library.util.L;

import java.io.File;

/**
 * Description: 媒体文件信息
 * <p>
 */

public class MediaFileInfo {
    public Uri mediaUri;
    public File mediaFile;
    public String mediaName;

    public MediaFileInfo() {
    }

    /**
     * 根据File构造信息，文件名取路径最后一段
     * @param uri 文件的Uri
     * @param file 文件
     */
    public MediaFileInfo(Uri uri, File file) {
        mediaUri = uri;
        mediaFile = file;
        String s = file.toString();
        // Takes the text after the last "/", so "dir/a.jpg" gives "a.jpg"; split drops trailing
        // empty strings, so a path ending in "/" yields the segment before that slash.
        String[] split = s.split("/");
        mediaName = split[split.length-1];
        L.i("POSITION","len = " + split.length + " , name = " + mediaName + " , path = " +s );
    }
}
