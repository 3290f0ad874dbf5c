/*
 * Callback that signals, with no data, that a device was updated.
 */
package com.nordavik.Library.callback;

public interface IUpdateDeviceListen  {
    void updateDevice();
}
