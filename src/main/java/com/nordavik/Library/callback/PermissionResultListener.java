/*
 * Callback that reports a permission name with its boolean result.
 */
package com.nordavik.Library.callback;

public interface PermissionResultListener {
    void permissionResult(String permission, boolean status);
}
