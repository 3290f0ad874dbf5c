/*
 * Appends timestamped messages to a log file on external storage, or under the data directory when
 * no card is mounted. Constructing an SDLog chooses the folder and a file name stamped with the
 * creation time, and stores both in static fields. Every new instance therefore moves all later
 * writes, and getLogPath, to a fresh file. PutLog rewrites the whole file on each call, reading
 * the old contents and then writing them back followed by the new message.
 */
package com.nordavik.Library.util;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

public class SDLog {
	
	private static SDLog instance;

	/** Log File name*/
	public static String LOG_FILENAME = "log.txt";
	
	/** Log Path*/
	public static String LOG_PATH = "/sdcard/0_LOG/";
	
	private void createLogFile(){
    	// Replaces the initial static paths. The folder is created here, but the file itself only
    	// appears on the first PutLog.
    	LOG_PATH = getSDPath() + "/0_CrashLog/";
    	SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");    
    	Date curDate =  new Date(System.currentTimeMillis());   
    	String logTime = formatter.format(curDate);
    	LOG_FILENAME = "log_" + logTime + ".txt";
    	
    	File logFile = new File(LOG_PATH);
    	
    	if(!logFile.exists()){
    		logFile.mkdirs();
    	}
    	Log.e("WLLog", "create file  " + LOG_PATH + LOG_FILENAME);
    }
	
	public SDLog() {
		createLogFile();
		instance = this;
	}
	
	/**
	 * Lazily creates the shared instance. There is no synchronization, so two threads can each
	 * build one.
	 */
	public static SDLog getContext() {
		if (instance == null) {
			instance = new SDLog();
		}
		return instance;
	}

	public static String getLogFolder() {
	    return LOG_PATH;
	}
	
	public static String getLogPath() {
		return LOG_PATH + LOG_FILENAME;
	}
	
	public void PutLog(String message) {
		
		SimpleDateFormat formatter = new SimpleDateFormat("[HH:mm:ss] ");    
    	Date curDate =  new Date(System.currentTimeMillis()); 
    	
    	String writeMessage = formatter.format(curDate) + message;
        try {
	    	StringBuffer strData = new StringBuffer();
	    	try 
	    	{
	    		int len = 1024;
	    		byte[] readData = new byte[len];			
				// A missing file is not an error. FileNotFoundException leaves strData empty, and
				// the output stream below creates the file.
				FileInputStream inputStream = new FileInputStream(LOG_PATH + LOG_FILENAME);
				int readLen = 1;
				while( readLen > 0 ){
					readLen = inputStream.read(readData);
					if( readLen > 0 ){
						// A newline follows each chunk of up to 1024 bytes. Since writeMessage has
						// no trailing newline, this is also what separates the previous message
						// from the next one.
						strData.append( new String( readData, 0, readLen ) +"\n" );
					}
				}
				inputStream.close();			
	    	}  
	    	catch (FileNotFoundException e) {
			}
	    	
	    	// Opening without append truncates the file, which is why the old contents must be
	    	// read completely first.
	    	FileOutputStream outputstream = new FileOutputStream(LOG_PATH + LOG_FILENAME);
	    	if( strData.length() > 0 ){
	    		byte[] dataToWrite = strData.toString().getBytes(); 
	    		outputstream.write(dataToWrite);
	    	}
	    	byte[] dataToWrite = writeMessage.getBytes();  
	    	outputstream.write(dataToWrite);
	    	  	
	    	Log.e("WLLog", "write log  " + writeMessage);
	    	outputstream.close();
	    }
	    catch(Exception e) {
	    	e.printStackTrace();
	    }
    }
	
	/**
	 * Builds a new instance, so each call writes to its own newly timestamped file. It then clears
	 * the singleton, so the next getContext builds yet another.
	 */
	public static void PutLogWithOne(String mess){
		if(instance != null){
			instance = null;
		}
		instance = new SDLog();
		instance.PutLog(mess);
		instance = null;
	}
	
	public String getSDPath() { 
		File sdDir = null; 
		// Falls back to the internal data directory when external storage is not mounted.
		boolean sdCardExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);   //判断sd卡是否存在 
		if(sdCardExist) 
		{                               
			sdDir = Environment.getExternalStorageDirectory();//获取跟目录

		}
		else
		{
			sdDir = Environment.getDataDirectory();
		}
		return sdDir.toString(); 
	}
	
	
}
