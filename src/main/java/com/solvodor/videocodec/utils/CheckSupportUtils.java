/*
 * Collects CPU facts. getCpuArchitecture parses /proc/cpuinfo into a three-slot array of vendor,
 * version or family number, and SIMD tag, and caches it. getNumberOfCPUCores counts the cpuN
 * entries in sysfs. openMediacodec is a public flag that Decoder switches on and off.
 */
package com.solvodor.videocodec.utils;

import android.os.Build;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;

public class CheckSupportUtils {
    static Object[] mArmArchitecture;
    public static boolean openMediacodec = true;

    public static Object[] getCpuArchitecture() {

        // The cached array is returned even if an earlier parse failed and left slots null.
        if (null != mArmArchitecture) {
            return mArmArchitecture;
        }

        // The array is cached before parsing, so a failed parse is never retried.
        mArmArchitecture = new Object[3];

        FileInputStream fstream = null;
        InputStreamReader streamReader = null;
        BufferedReader bufferedReader = null;
        try {
            String line;
            fstream = new FileInputStream("/proc/cpuinfo");
            streamReader = new InputStreamReader(fstream);
            bufferedReader = new BufferedReader(streamReader);

            while ((line = bufferedReader.readLine()) != null) {
                // Only lines with exactly one colon are used. A key with an empty value, such as
                // "Features :", splits to length 1 and is skipped.
                String[] items = line.split(":");
                if (items.length != 2) continue;

                String key = items[0].trim();
                String value = items[1].trim();

                if (key.compareTo("Processor") == 0) {
                    // For "ARMv7 Processor rev 10 (v7l)", beginIdx is 4 and the digit scan
                    // collects "7". If "ARMv" is absent, indexOf gives -1 and scanning starts at
                    // index 3.
                    int beginIdx = value.indexOf("ARMv") + 4;
                    int tmpValue;
                    String strVer = "";
                    for (int idx = beginIdx; idx < value.length(); idx++) {
                        String c = String.format("%s", value.charAt(idx));
                        if (c.matches("\\d")) {
                            strVer += c;
                        } else {
                            break;
                        }
                    }

                    // An empty digit string throws NumberFormatException. The catch below ends
                    // parsing, and the remaining lines are never read.
                    tmpValue = Integer.parseInt(strVer);
                    mArmArchitecture[0] = "ARM";
                    mArmArchitecture[1] = tmpValue;
                } else if (key.compareToIgnoreCase("Features") == 0) {
                    if (value.contains("neon")) {
                        mArmArchitecture[2] = "neon";
                    }
                } else if (key.compareToIgnoreCase("model name") == 0) {
                    // An Intel model name overwrites slot 0 and also replaces any "neon" tag in
                    // slot 2 with "atom".
                    if (value.contains("Intel")) {
                        mArmArchitecture[0] = "INTEL";
                        mArmArchitecture[2] = "atom";
                    }
                } else if (key.compareToIgnoreCase("cpu family") == 0) {
                    // The x86 family number fills the same version slot that an ARM Processor line
                    // would fill.
                    mArmArchitecture[1] = Integer.parseInt(value);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (bufferedReader != null) {
                    bufferedReader.close();
                }
                if (streamReader != null) {
                    streamReader.close();
                }
                if (fstream != null) {
                    fstream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return mArmArchitecture;
    }

    /**
     * Accepts "cpu" followed only by digits, such as cpu0 or cpu12, and bare "cpu". Names like
     * cpufreq and cpuidle are rejected.
     */
    private static final FileFilter CPU_FILTER = new FileFilter() {
        @Override
        public boolean accept(File pathname) {
            String path = pathname.getName();
            if (path.startsWith("cpu")) {
                for (int i = 3; i < path.length(); i++) {
                    if (path.charAt(i) < '0' || path.charAt(i) > '9') {
                        return false;
                    }
                }
                return true;
            }
            return false;
        }
    };

    public static int getNumberOfCPUCores() {
        // API level 10 and below report one core without probing.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD_MR1) {
            return 1;
        }

        int cores;

        try {
            File dir = new File("/sys/devices/system/cpu/");
            File[] files = dir.listFiles(CPU_FILTER);
            // listFiles returns null when the directory cannot be read. The resulting
            // NullPointerException is caught, and the count falls back to 2.
            cores = files.length;
        } catch (SecurityException | NullPointerException e) {
            cores = 2;
        }

        return cores;
    }
}
