/*
 * Builds absolute paths for the app's media files on external storage and creates the needed
 * folders first, so callers can write straight to the returned path. Most builders start from
 * getSDFilePath, which is the storage root plus the app label. They then add a fixed folder
 * (Record, RecThumb, Snapshot, Preview or Location) and a subfolder per ID. Return values of
 * mkdirs are ignored and SecurityException is swallowed, so a returned path does not prove its
 * folder exists. File names join the ID with a millisecond timestamp, a fixed name or an index.
 */
package com.peltanix.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class PathUtil {

    /**
     * 获取设备唯一标识存放的文件路径
     */
    public static String getUdidPath() {
        // The file sits directly in the storage root, not under the app folder, and its leading
        // dot hides it from normal listings.
        return Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + ".udid.txt";
    }

    /**
     * 获取外部存储中以应用名称命名的根目录路径
     */
    public static String getSDFilePath(Context context) {
        java.lang.StringBuilder stringBuilder = new java.lang.StringBuilder();
        stringBuilder.append(Environment.getExternalStorageDirectory().getAbsolutePath()).append(File.separator);
        // The folder name comes from the label's string resource, so it follows whichever locale's
        // label the resources resolve to.
        stringBuilder.append(context.getString(context.getApplicationInfo().labelRes));
        return stringBuilder.toString();
    }

    /**
     * 获取临时缓存目录（外部存储已挂载时使用外部缓存目录，否则使用内部文件目录）
     */
    public static File getSDCacheDir(Context context) {
        final File cache;
        // The internal files directory is only used when external storage is not mounted.
        File firstCache = context.getFilesDir();
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            cache = new File(context.getExternalCacheDir() + "/temp");
        } else {
            cache = new File(firstCache + "/temp");
        }
        // The folder is created on demand. The returned File can still be missing if mkdirs fails,
        // because its result is not checked.
        if (!cache.exists()) {
            cache.mkdirs();
        }
        return cache;
    }

    /**
     * 获取云录像路径，返回 {视频路径, 缩略图路径}
     */

    public static String[] getCloudRecordPath(Context context, String ID,long recordTime) {

        // The "_c" suffix keeps cloud recordings apart from local ones made by getRecordPath,
        // which use the same folders. For example, ID "A1" with recordTime 1000 gives
        // Record/A1/A1_1000_c.mp4 and RecThumb/A1/A1_1000_c.thumb.
        String thumbFileName = ID + "_" + recordTime + "_c.thumb";
        String fileName = ID + "_" +recordTime + "_c.mp4";

        // Going by the code, thumbDir is the Record root and dir holds the videos. fileThumbDir is
        // the RecThumb root and fileDir holds the thumbnails.
        File thumbDir = new File(getSDFilePath(context) + "/Record/");
        File dir = new File(thumbDir.getAbsolutePath() + File.separator + ID);

        File fileThumbDir = new File(getSDFilePath(context) + "/RecThumb/");
        File fileDir = new File(fileThumbDir.getAbsolutePath() + File.separator + ID);
        // Each folder is created independently. A SecurityException is swallowed and the paths are
        // returned anyway.
        if (!thumbDir.exists()) {
            try {
                thumbDir.mkdirs();
            } catch (SecurityException se) {
            }
        }
        if (!dir.exists()) {
            try {
                dir.mkdirs();
            } catch (SecurityException se) {
            }
        }
        if (!fileThumbDir.exists()) {
            try {
                fileThumbDir.mkdirs();
            } catch (SecurityException se) {
            }
        }

        if (!fileDir.exists()) {
            try {
                fileDir.mkdirs();
            } catch (SecurityException se) {
            }
        }
        // Index 0 is the video path and index 1 is the thumbnail path.
        return new String[] {dir.getAbsolutePath() + File.separator+ fileName, fileDir.getAbsolutePath() + File.separator+ thumbFileName};
    }

    /**
     * Uses the same layout as getRecordPath's cloud variant, but stamps the files with the current
     * time and adds no "_c" suffix. The video and thumbnail share one timestamp, so they pair up
     * by name.
     */
    public static String[] getRecordPath(Context context, String ID) {
        long nowTime = System.currentTimeMillis();
        String thumbFileName = ID + "_" + nowTime + ".thumb";
        String fileName = ID + "_" +nowTime + ".mp4";

        File thumbDir = new File(getSDFilePath(context) + "/Record/");
        File dir = new File(thumbDir.getAbsolutePath() + File.separator + ID);

        File fileThumbDir = new File(getSDFilePath(context) + "/RecThumb/");
        File fileDir = new File(fileThumbDir.getAbsolutePath() + File.separator + ID);
        if (!thumbDir.exists()) {
            try {
                thumbDir.mkdirs();
            } catch (SecurityException se) {
            }
        }
        if (!dir.exists()) {
            try {
                dir.mkdirs();
            } catch (SecurityException se) {
            }
        }
        if (!fileThumbDir.exists()) {
            try {
                fileThumbDir.mkdirs();
            } catch (SecurityException se) {
            }
        }

        if (!fileDir.exists()) {
            try {
                fileDir.mkdirs();
            } catch (SecurityException se) {
            }
        }
        return new String[] {dir.getAbsolutePath() + File.separator+ fileName, fileDir.getAbsolutePath() + File.separator+ thumbFileName};

    }

    /**
     * 拍照路径
     */
    public static String getCapturePath(Context context, String ID) {
        // The millisecond timestamp keeps successive snapshots of the same ID apart.
        String fileName = ID + "_" + System.currentTimeMillis() + ".jpeg";
        File dir = new File(getSDFilePath(context) + "/Snapshot/");
        File filePath = new File(dir.getAbsolutePath() + File.separator + ID);
        if (!dir.exists()) {
            try {
                //按照指定的路径创建文件夹
                dir.mkdirs();
            } catch (SecurityException se) {
            }
        }
        if (!filePath.exists()) {
            try {
                //按照指定的路径创建文件夹
                filePath.mkdirs();
            } catch (SecurityException se) {
            }
        }
        return filePath.getAbsolutePath() + File.separator + fileName;
    }

    /**
     * 封面图（旧路径，位于缓存目录）
     */
    public static String getSnapshotOldPath(Context context, String ID) {
        // The name is just the ID inside getSDCacheDir's temp folder, so each ID has one cover
        // image there and a new one replaces the old.
        return getSDCacheDir(context).getPath() + File.separator + ID + ".jpeg";
    }

    /**
     * 封面图路径
     */
    public static String getSnapshotPath(Context context, String ID) {
        // The file name is fixed per ID, so writing a new cover overwrites the previous one.
        String fileName = ID + ".jpeg";
        File dir = new File(getSDFilePath(context) + "/Preview/");
        File filePath = new File(dir.getAbsolutePath() + File.separator + ID);
        if (!dir.exists()) {
            try {
                //按照指定的路径创建文件夹
                dir.mkdirs();
            } catch (SecurityException se) {
            }
        } else if (!dir.isDirectory()) {
            // If Preview exists as a plain file, it is deleted and recreated as a folder. These
            // two calls are outside any try block.
            dir.delete();
            dir.mkdirs();
        }
        if (!filePath.exists()) {
            try {
                //按照指定的路径创建文件夹
                filePath.mkdirs();
            } catch (SecurityException se) {
            }
        }
        return filePath.getAbsolutePath() + File.separator + fileName;
    }

    public static String getLocationPicPath(Context context, String ID){
        // Only builds the string and creates no folders. The trailing separator lets callers
        // append a file name directly.
        return getSDFilePath(context) + "/Location/" + File.separator + ID + File.separator;
    }

    public static String addLocationPicPath(Context context, String ID, String objectName, int index){
        // For index 2 and objectName "door", the name is "{LocationCol[2]}_door.jpeg", placed
        // under Location/ID.
        String fileName = "{LocationCol["+index+"]}"+"_" + objectName + ".jpeg";

        File snapShotDir = new File(getSDFilePath(context)+ "/Location/");
        File dir = new File(snapShotDir.getAbsolutePath() + File.separator + ID);
        if (!snapShotDir.exists()) {
            try {
                //按照指定的路径创建文件夹
                snapShotDir.mkdirs();
            } catch (SecurityException se) {
            }
        }
        if(!dir.exists()){
            try{
                dir.mkdirs();
            }catch (SecurityException se){
            }
        }
        return dir.getAbsolutePath() + File.separator + fileName;
    }


}
