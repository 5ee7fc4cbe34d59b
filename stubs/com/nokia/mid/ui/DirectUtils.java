/*
 * Stand-in for the Nokia UI API DirectUtils (a device API that no registry serves): only the
 * members the game calls. MIDP mutable images are opaque, so an image it creates keeps its own ARGB
 * pixels (alpha included) beside its Graphics: drawImage composites into them and getPixels reads them.
 */
package com.nokia.mid.ui;

import java.util.Map;
import java.util.WeakHashMap;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class DirectUtils {
    private static final Map images = new WeakHashMap();

    public static Image createImage(int width, int height, int argb) {
        Image image = Image.createImage(width, height);
        Graphics g = image.getGraphics();
        // The image is filled with the colour without its alpha, unlike the Nokia createImage,
        // which gives an image with that ARGB fill; here the alpha is kept only in the side array.
        g.setColor(argb & 0xFFFFFF);
        g.fillRect(0, 0, width, height);
        int[] pixels = new int[width * height];
        for (int i = 0; i < pixels.length; i++) {
            pixels[i] = argb;
        }
        images.put(image, pixels);
        return image;
    }

    /** The image that g draws into (MicroEmulator's Graphics knows it), or null. */
    private static Image imageOf(Graphics g) {
        return g instanceof org.microemu.device.DisplayGraphics
                ? ((org.microemu.device.DisplayGraphics) g).getImage() : null;
    }

    public static DirectGraphics getDirectGraphics(final Graphics g) {
        return new DirectGraphics() {
            public void drawImage(Image img, int x, int y, int anchor, int manipulation) {
                // manipulation is ignored, so the flips and rotations that the Nokia method
                // applies are not drawn.
                g.drawImage(img, x, y, anchor == 0 ? Graphics.TOP | Graphics.LEFT : anchor);
                Image target = imageOf(g);
                int[] pixels = target == null ? null : (int[]) images.get(target);
                if (pixels != null) {
                    int w = target.getWidth(), h = target.getHeight();
                    int iw = img.getWidth(), ih = img.getHeight();
                    int[] src = new int[iw * ih];
                    img.getRGB(src, 0, iw, 0, 0, iw, ih);
                    for (int row = 0; row < ih; row++) {
                        for (int col = 0; col < iw; col++) {
                            int c = src[row * iw + col];
                            if ((c >>> 24) != 0 && x + col >= 0 && x + col < w && y + row >= 0 && y + row < h) {
                                pixels[(y + row) * w + x + col] = c;
                            }
                        }
                    }
                }
            }

            // format and manipulation are both ignored: every pixel is read as 4444 ARGB and drawn
            // unflipped, whereas the Nokia method honours both.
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
                // Clipped here: a device clips drawPixels, MicroEmulator's drawRGB does not. It also
                // writes clear pixels onto an opaque image as colour, so only the runs that show are drawn.
                int left = Math.max(x, g.getClipX()), top = Math.max(y, g.getClipY());
                int right = Math.min(x + width, g.getClipX() + g.getClipWidth());
                int bottom = Math.min(y + height, g.getClipY() + g.getClipHeight());
                for (int row = top; row < bottom; row++) {
                    int col = left;
                    while (col < right) {
                        int start = col;
                        while (col < right && (!transparency || (rgb[(row - y) * width + col - x] >>> 24) != 0)) {
                            col++;
                        }
                        if (col > start) {
                            g.drawRGB(rgb, (row - y) * width + start - x, width, start, row, col - start, 1, false);
                        }
                        col++;
                    }
                }
            }

            public void getPixels(short[] pixels, int offset, int scanlength,
                                  int x, int y, int width, int height, int format) {
                Image target = imageOf(g);
                int[] rgb = target == null ? null : (int[]) images.get(target);
                if (rgb == null) {
                    throw new IllegalArgumentException("not an image of DirectUtils.createImage");
                }
                int w = target.getWidth();
                for (int row = 0; row < height; row++) {
                    for (int col = 0; col < width; col++) {
                        int c = rgb[(y + row) * w + x + col];
                        pixels[offset + row * scanlength + col] = (short) (((c >>> 28) << 12)
                                | (((c >> 20) & 15) << 8) | (((c >> 12) & 15) << 4) | ((c >> 4) & 15));
                    }
                }
            }
        };
    }
}
