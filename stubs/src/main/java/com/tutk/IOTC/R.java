// Stands in for the camera vendor's SDK (com.tutk.IOTC): its resource class, aliasing the app's app_name.
package com.tutk.IOTC;

public final class R {

    public static final class string {
        public static final int app_name = io.zendavel.joylite.R.string.app_name;
    }
}
