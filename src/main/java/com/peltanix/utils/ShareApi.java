package com.peltanix.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.util.Locale;

public class ShareApi {

    private static volatile ShareApi mInstance = null;

    private ShareApi() {

    }

    private Uri toFileUri(Context context, String filepath) {

        Uri fileUri = null;

        try {

            File file = new File(filepath);
            if (!file.exists()) {
                // A missing file gives null, so ShareMediaByOther skips sharing on older API
                // levels.
                return null;
            }

            fileUri = Uri.fromFile(file);
        } catch (Exception e) {
        }

        return fileUri;
    }

    /**
     * 文件MimeType类型获取
     */
    public static String getMimeType(File file) {
        String extension = getFileExtension(file);
        if (extension == null) {
            return "file/*";
        }
        MimeTypeMap mime = MimeTypeMap.getSingleton();
        String type = mime.getMimeTypeFromExtension(extension);
        if (type == null || type.isEmpty()) {
            type = "file/*";
            return type;
        }

        return type;
    }

    public static ShareApi sharedInstance(){

        // The lock is taken on every call, not only when the instance is first created.
        synchronized(ShareApi.class){
            if(mInstance==null){
                mInstance = new ShareApi();
            }
        }

        return mInstance;
    }

    public void ShareMediaByOther(Context context,String imgPath,String content) {
        File file=new File(imgPath);
        if (context != null) {
            Intent shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_SEND);
            String type = getMimeType(file);
            Uri imgUri;
            if (Build.VERSION.SDK_INT >= 24) {
                // The authority must match a FileProvider declared as the package name plus
                // ".provider", or getUriForFile throws IllegalArgumentException. Since API 24,
                // passing file URIs to other apps raises FileUriExposedException.
                imgUri = FileProvider.getUriForFile(context, context.getPackageName() + ".provider", file);
            } else {
                imgUri = toFileUri(context, imgPath);
            }
            if (imgUri != null) {
                shareIntent.putExtra(Intent.EXTRA_STREAM, imgUri);
                shareIntent.setType(type);
                shareIntent.putExtra(Intent.EXTRA_TEXT, content);
                // NEW_TASK lets startActivity work when the context is not an Activity.
                shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(Intent.createChooser(shareIntent, content));
            }
        }

    }
    private static String getFileExtension(File file) {
        if (file == null || !file.exists() || file.isDirectory())
            return null;
        String fileName = file.getName();
        // For example, "clip.MP4" gives "mp4", while "name." or a name with no dot gives null.
        if (fileName.equals("") || fileName.endsWith("."))
            return null;
        int index = fileName.lastIndexOf(".");
        if (index != -1) {
            return fileName.substring(index + 1).toLowerCase(Locale.US);
        } else {
            return null;
        }
    }
}
