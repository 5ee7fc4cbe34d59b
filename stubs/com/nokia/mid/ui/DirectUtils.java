/*
 * Stand-in for the Nokia UI API DirectUtils (a device API that no registry serves): only the
 * members the game calls. Images it creates remember their Graphics, so that getPixels can read
 * them back through MIDP Image.getRGB.
 */
package com.nokia.mid.ui;

import java.util.Hashtable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class DirectUtils {
    private static final Hashtable images = new Hashtable();

    public static Image createImage(int width, int height, int argb) {
        Image image = Image.createImage(width, height);
        Graphics g = image.getGraphics();
        g.setColor(argb & 0xFFFFFF);
        g.fillRect(0, 0, width, height);
        images.put(g, image);
        return image;
    }

    public static DirectGraphics getDirectGraphics(final Graphics g) {
        return new DirectGraphics() {
            public void drawImage(Image img, int x, int y, int anchor, int manipulation) {
                g.drawImage(img, x, y, anchor == 0 ? Graphics.TOP | Graphics.LEFT : anchor);
            }

            public void drawPixels(short[] pixels, boolean transparency, int offset, int scanlength,
                                   int x, int y, int width, int height, int manipulation, int format) {
                int[] rgb = new int[width * height];
                for (int row = 0; row < height; row++) {
                    for (int col = 0; col < width; col++) {
                        int p = pixels[offset + row * scanlength + col] & 0xFFFF;
                        int a = (p >> 12) & 15, r = (p >> 8) & 15, gr = (p >> 4) & 15, b = p & 15;
                        rgb[row * width + col] = (a * 17 << 24) | (r * 17 << 16) | (gr * 17 << 8) | b * 17;
                    }
                }
                g.drawRGB(rgb, 0, width, x, y, width, height, transparency);
            }

            public void getPixels(short[] pixels, int offset, int scanlength,
                                  int x, int y, int width, int height, int format) {
                Image image = (Image) images.get(g);
                if (image == null) {
                    throw new IllegalArgumentException("not an image of DirectUtils.createImage");
                }
                int[] rgb = new int[width * height];
                image.getRGB(rgb, 0, width, x, y, width, height);
                for (int row = 0; row < height; row++) {
                    for (int col = 0; col < width; col++) {
                        int c = rgb[row * width + col];
                        pixels[offset + row * scanlength + col] = (short) (((c >>> 28) << 12)
                                | (((c >> 20) & 15) << 8) | (((c >> 12) & 15) << 4) | ((c >> 4) & 15));
                    }
                }
            }
        };
    }
}
