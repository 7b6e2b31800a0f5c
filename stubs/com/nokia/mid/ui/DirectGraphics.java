// Stand-in for the Nokia UI API's DirectGraphics (not served): the called members only.
package com.nokia.mid.ui;

import javax.microedition.lcdui.Image;

public interface DirectGraphics {
    int ROTATE_90 = 90;
    int ROTATE_180 = 180;
    int ROTATE_270 = 270;

    /** Draws the image turned counter-clockwise by manipulation degrees (0 = as it is). */
    void drawImage(Image img, int x, int y, int anchor, int manipulation);
}
