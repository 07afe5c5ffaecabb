/*
 * Reports the device maker and model, the fixed OS name "Android" and the OS release as three
 * key-value result fields, through one shared instance.
 */
package com.welnolin.deuxddocreader.utils;

import android.os.Build;

import com.welnolin.deuxddocreader.bean.request.ResultField;

import java.util.ArrayList;
import java.util.List;

public final class DeviceInfoUtils {

  private DeviceInfoUtils() {
  }

  /**
   * Device model and OS information.
   *
   * @return a list of resultFields
   */
  public List<ResultField> getDeviceInfo() {
    // A new list is built on each call, always in the order model, OS, OSVersion.
    List<ResultField> deviceInfo = new ArrayList<>();
    deviceInfo.add(new ResultField("model", Build.MANUFACTURER + " " + Build.MODEL));
    deviceInfo.add(new ResultField("OS", "Android"));
    deviceInfo.add(new ResultField("OSVersion", Build.VERSION.RELEASE));

    return deviceInfo;
  }

  public static final DeviceInfoUtils INSTANCE = new DeviceInfoUtils();
}
