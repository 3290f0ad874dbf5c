/*
 * Holds the application IDs sent for the two push providers.
 */
package com.tutk.TPNS;

public abstract interface Configuration
{
  public static final String APPID_GOOGLE_PUSH = "YOUR_TPNS_APP_ID";
  public static final String APPID_JPUSH = "YOUR_TPNS_APP_ID";
}
