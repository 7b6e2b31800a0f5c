// Plain stand-in for the Nokia UI API's DeviceControl (not served): the backlight is a device,
// so setting it does nothing here.
package com.nokia.mid.ui;

public class DeviceControl {
    public static void setLights(int light, int level) {
    }
}
