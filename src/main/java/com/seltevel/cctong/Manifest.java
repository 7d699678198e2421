/*
 * Holds the app's custom permission name as a constant.
 */
package com.seltevel.cctong;

public final class Manifest {
  public static final class permission {
    /** 声明 JPush 相关的权限 */
    public static final String JPUSH_MESSAGE = "com.seltevel.cctong.permission.JPUSH_MESSAGE";
  }
}
