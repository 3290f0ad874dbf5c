/*
 * Callback that reports whether adding a device succeeded, as one flag.
 */
package com.nordavik.Library.callback;

public interface IAddDeviceListen {
    void addDevice(boolean success);
}
