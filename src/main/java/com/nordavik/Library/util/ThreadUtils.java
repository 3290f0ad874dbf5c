/*
 * Picks a worker-thread count from the CPU count. It takes the larger of the number of cpuN
 * entries under /sys/devices/system/cpu and availableProcessors, then clamps the result to 1
 * through 4. For example, 8 cores give 4, and a failed directory listing leaves
 * availableProcessors alone.
 */
package com.nordavik.Library.util;

import java.io.File;
import java.io.FilenameFilter;
import java.util.regex.Pattern;

public class ThreadUtils {
	
	public static int calculateBestThreadCount() {  
	    File[] cpuInfo = null;  
	    try {  
	        File cpuInfoDir = new File("/sys/devices/system/cpu/");  
	        final Pattern cpuNamePattern = Pattern.compile("cpu[0-9]+");  
	        // listFiles returns null when the directory cannot be read, which leaves ret at 0
	        // below.
	        cpuInfo = cpuInfoDir.listFiles(new FilenameFilter() {  
	            @Override  
	                public boolean accept(File dir, String filename) {  
	                    return cpuNamePattern.matcher(filename).matches();  
	                }  
	            });  
	       } catch (Throwable ignored) {}  
	                  
	    int ret = 0;      
	    if (cpuInfo != null) {  
	        ret = cpuInfo.length;  
	    } 
	    
	    ret = Math.max(Runtime.getRuntime().availableProcessors(), ret);  
	    ret = Math.max(1, ret); 
	    return Math.min(4, ret); 
    } 


}
