/*
 * Stand-in for the Nokia UI API DirectGraphics (a device API that no registry serves): only the
 * members the game calls, drawing through MIDP Graphics. Pixels are 16-bit 4444 ARGB.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Image;

public interface DirectGraphics {
    void drawImage(Image img, int x, int y, int anchor, int manipulation);

    void drawPixels(short[] pixels, boolean transparency, int offset, int scanlength,
                    int x, int y, int width, int height, int manipulation, int format);

    void getPixels(short[] pixels, int offset, int scanlength,
                   int x, int y, int width, int height, int format);
}
