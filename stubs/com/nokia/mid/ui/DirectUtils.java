// Stand-in for the Nokia UI API's DirectUtils (not served): DirectGraphics over a MIDP Graphics,
// rotating with Graphics.drawRegion and a Sprite transform.
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public class DirectUtils {
    public static DirectGraphics getDirectGraphics(final Graphics g) {
        return new DirectGraphics() {
            public void drawImage(Image img, int x, int y, int anchor, int manipulation) {
                int transform = manipulation == ROTATE_90 ? Sprite.TRANS_ROT270
                        : manipulation == ROTATE_180 ? Sprite.TRANS_ROT180
                        : manipulation == ROTATE_270 ? Sprite.TRANS_ROT90 : Sprite.TRANS_NONE;
                g.drawRegion(img, 0, 0, img.getWidth(), img.getHeight(), transform, x, y, anchor);
            }
        };
    }
}
