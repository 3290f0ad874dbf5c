/*
 * Describes one saved position by its device index, a name, a picture path and a save time kept as
 * a string, and sorts by that index.
 */
package com.nordavik.Library.model;

/**
 * Description: 定位点信息
 * <p>
 */

public class LocationInfo implements Comparable {
    private int devLocation;
    private String picturePath;
    private String locationName;
    private String saveTimeMillis;
    /**
     * The argument order is index, name, picture path, time, which differs from the order of the
     * fields.
     */
    public LocationInfo(int devLocation, String locationName, String picturePath, String saveTimeMillis) {
        this.devLocation = devLocation;
        this.locationName = locationName;
        this.picturePath = picturePath;
        this.saveTimeMillis = saveTimeMillis;
    }

    /**
     * 按预置位序号排序
     */
    @Override
    public int compareTo(Object o) {
        // Returns this index minus the other's, so 3 against 5 gives -2 and 3 sorts first; passing
        // anything but a LocationInfo throws ClassCastException.
        int k = ((LocationInfo)o).getmDevLocation();
        return this.devLocation - k;
    }

    public int getmDevLocation() {
        return devLocation;
    }

    public String getmLocationName() {
        return locationName;
    }

    public String getmPicturePath() {
        return picturePath;
    }

    public String getmSaveTimeMillis() {
        return saveTimeMillis;
    }

    public void setmDevLocation(int devLocation) {
        this.devLocation = devLocation;
    }

    public void setmLocationName(String locationName) {
        this.locationName = locationName;
    }

    public void setmPicturePath(String picturePath) {
        this.picturePath = picturePath;
    }

    public void setmSaveTimeMillis(String saveTimeMillis) {
        this.saveTimeMillis = saveTimeMillis;
    }

}
