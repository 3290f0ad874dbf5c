/*
 * Callback that reports a created share code, or whether revoking a share worked.
 */
package com.nordavik.Library.callback;

public interface IShareDeviceListen {
    void shareSuccess(String shareCode);
    void revokeShare(boolean flag);
}
