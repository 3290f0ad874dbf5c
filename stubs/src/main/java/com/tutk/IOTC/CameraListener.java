// Stands in for the camera vendor's SDK (com.tutk.IOTC): snapshot completion callback.
package com.tutk.IOTC;

public interface CameraListener {

    void OnSnapshotComplete();
}
