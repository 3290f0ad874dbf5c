/*
 * Groups cloud events under one calendar day. The constructor turns a Unix-seconds string into a
 * yyyy-MM-dd day, and compareTime tests whether another timestamp falls on that same day. Detail
 * beans are appended to a list, and that list is returned directly without a copy. The image and
 * video getters build paths under baseDir/uid/day, creating the folders on demand.
 */
package com.peltanix.ui.bean;

import android.text.TextUtils;

import java.io.File;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class CloudEventBean implements Serializable {

	public String videoResourceID;
	public String imageResourceID;
	public String eventID;
	public int strCount;
	public String strDate;
	private String strUID;
	/**
	 * The getter returns this same list, so callers' changes show up here.
	 */
	private List<CloudEventDetailBean> detailBeanList;
	private File cachedFile;
	private String baseDir;
	
	public CloudEventBean(String strUID, String strDate, String eventID, String baseDir) {
		// The count starts at 1, and no code in this class changes it.
		this.strCount = 1;
		detailBeanList = new ArrayList<CloudEventDetailBean>();
		// 时间戳转化为格式化时间
		this.strUID = strUID;
		// strDate must be decimal seconds that fit in an int; otherwise parseInt throws
		// NumberFormatException.
		this.strDate = formatDate(strDate); 
		this.eventID = eventID;
		this.baseDir = baseDir;
	}
	
	private String formatDate(String strDate){
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		int timeStamp = Integer.parseInt(strDate);
		// Multiplying by 1000L widens to long first, so seconds up to Integer.MAX_VALUE do not
		// overflow. The format uses the default time zone.
		return sdf.format( new Date(timeStamp*1000L));
	}
	
	private File ensureDir(String subDirName) {
		// baseDir is joined with no separator, so it must end with one. For example, "/c/" with
		// uid "A" and subDir "image" gives "/c/A/<day>/image". The result of mkdirs is not
		// checked.
		String directory = baseDir + strUID + "/" + this.strDate + "/" + subDirName;
		File dir = new File(directory);

		if(!dir.exists()) {
			dir.mkdirs();
		}
		return dir;
	}
	
	public void addCloudEventDetailBean(CloudEventDetailBean detailBean){
		this.detailBeanList.add(detailBean);
	}
	
	public boolean compareTime(String timeStamp){
		if (this.strDate.equals(formatDate(timeStamp))){
			return true;
		}else{
			return false;
		}
	}
	
	public List<CloudEventDetailBean> getCloudEventDetailBeanList(){
		return this.detailBeanList;
	}
	
	public File getImagePath() {
		File imgDirPath = ensureDir("image");
		// cachedFile holds whichever path getter ran last.
		cachedFile = new File(imgDirPath, this.imageResourceID + ".jpeg");
		return cachedFile;
	}
	
	public String getStrDate() {
		long ts = System.currentTimeMillis()/1000L;
		// Returns "today" when the current time formats to the stored day in the default zone.
		if (this.strDate.equals(formatDate(ts+""))){
			return "today";
		}else{
			if (!TextUtils.isEmpty(this.strDate)){
				return this.strDate;
			}else{
				return "null";
			}
		}
	}

	public String getStrUID() {
		return strUID;
	}

	public File getVideoPath() {
		File imgDirPath = ensureDir("video");
		cachedFile = new File(imgDirPath, this.videoResourceID + ".mp4");
		return cachedFile;
	}

	public void setStrDate(String strDate) {
		// Null or empty input is stored as the literal "null", which never equals a formatted day
		// in compareTime.
		if(TextUtils.isEmpty(strDate))
			strDate = "null";
		this.strDate = strDate;
	}

	public void setStrUID(String strUID) {
		this.strUID = strUID;
	}

	@Override
	public String toString() {
		return "strDate = " + strDate + " , strCount = " + strCount+" , eventID = "+eventID+",imageID = "+imageResourceID+", videoID = "+videoResourceID;
	}
	
}
