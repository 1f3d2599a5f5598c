package com.evverel.voetbalapp.lib;

public final class Manifest
{
  public static final class permission
  {
    /**
     * Generated constant; its prefix matches BuildConfig.APPLICATION_ID.
     */
    public static final String C2D_MESSAGE = "com.evverel.eredivisieinfo.permission.C2D_MESSAGE";
  }
}
