/*
 * Holds an ARGB pixel buffer whose alpha is stepped between two levels to fade it in or out, plus
 * static helpers that draw one rectangle of an Image by clipping, and that build a framed box from
 * a bordered image. reset sets the range and step, then fadeIn or fadeOut is called once per frame
 * to advance level and set alpha. drawClipped rewrites the buffer's alpha bytes only when alpha
 * differs from appliedAlpha, the value last written. drawTiledFrame draws every corner, edge and
 * fill tile through drawImageRegion.
 */
package util;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import unnamed.ScreenSize;

public final class FadeImage {
    private int[] pixels;
    private int width;
    private int height;
    /**
     * Set to -1 by reset so the next draw always rewrites the buffer's alpha.
     */
    private int appliedAlpha = 255;
    private int alpha = 255;
    private int maxLevel = 255;
    private int startLevel = 0;
    /**
     * Moves from startLevel toward maxLevel by step; fadeIn uses it directly as alpha, while
     * fadeOut uses 255 minus it.
     */
    private int level = 0;
    private int step = 25;

    public final void reset(int step, int from, int to) {
        this.startLevel = from;
        this.maxLevel = to;
        this.level = this.startLevel;
        this.appliedAlpha = -1;
        this.alpha = this.startLevel;
        this.step = step;
        // A zero step would never reach maxLevel, so it is raised to 1.
        if (this.step == 0) {
            this.step = 1;
        }
    }

    /**
     * The buffer starts all zero with alpha 0, so nothing is drawn until a fade raises alpha.
     */
    public FadeImage(int id, int width, int height) {
        this.width = width;
        this.height = height;
        int size = width * height;
        this.pixels = new int[size];
        for (int i = 0; i < size; ++i) {
            this.pixels[i] = 0;
        }
        this.alpha = 0;
        this.appliedAlpha = 0;
    }

    public final boolean isFaded() {
        return this.level >= this.maxLevel;
    }

    /**
     * Returns true only on the call that overshoots: with step 51 from 0, level reaches exactly
     * 255 on the fifth call and returns false, and the sixth call clamps and returns true.
     */
    public final boolean fadeIn() {
        this.level += this.step;
        if (this.level > this.maxLevel) {
            this.level = this.maxLevel;
            this.alpha = this.level;
            return true;
        }
        this.alpha = this.level;
        return false;
    }

    /**
     * Returns true as soon as level reaches maxLevel; reset(25, 0, 255) gives alpha 230, 205, and
     * so on down to 0.
     */
    public final boolean fadeOut() {
        this.level += this.step;
        if (this.level >= this.maxLevel) {
            this.level = this.maxLevel;
            this.alpha = 255 - this.level;
            return true;
        }
        this.alpha = 255 - this.level;
        return false;
    }

    public final void drawClipped(Graphics graphics, int x, int y, int anchor) {
        int regionWidth = this.width;
        int regionHeight = this.height;
        // the buffer is always drawn whole from the top-left corner
        int drawX = 0;
        int drawY = 0;
        int drawAnchor = 0;
        int sourceX = 0;
        int sourceY = 0;
        if (this.alpha != this.appliedAlpha) {
            // magenta stays transparent, every other pixel takes the current alpha
            int transparentColor = 16711935;
            int opaqueColor = -1;
            int count = this.pixels.length;
            for (int i = 0; i < count; ++i) {
                int pixelAlpha = 0;
                // Drops the alpha byte written by the previous pass and keeps only the colour.
                int rgb = this.pixels[i] & 0xFFFFFF;
                if (transparentColor == rgb) {
                    pixelAlpha = 0;
                } else if (opaqueColor == rgb) {
                    pixelAlpha = 255;
                } else if (this.alpha > 0) {
                    pixelAlpha = this.alpha;
                }
                // Puts the new alpha in the top byte: alpha 128 on colour 0x112233 gives
                // 0x80112233.
                this.pixels[i] = rgb + (pixelAlpha << 24);
            }
            this.appliedAlpha = this.alpha;
        }
        // A fully transparent buffer skips drawing entirely.
        if (this.alpha != 0) {
            if (drawAnchor == 0) {
                graphics.setClip(drawX, drawY, regionWidth, regionHeight);
                graphics.drawRGB(this.pixels, sourceX + this.width * sourceY, regionWidth, drawX, drawY, regionWidth, regionHeight, true);
                return;
            }
            int clipWidth = regionWidth > this.width ? this.width : regionWidth;
            int clipHeight = regionHeight > this.height ? this.height : regionHeight;
            int clipX = drawX;
            int clipY = drawY;
            int visibleWidth = clipWidth;
            int visibleHeight = clipHeight;
            if (sourceX > 0) {
                int rest = this.width - sourceX;
                visibleWidth = rest > clipWidth ? clipWidth : rest;
            }
            if (sourceY > 0) {
                int rest = this.height - sourceY;
                visibleHeight = rest > clipHeight ? clipHeight : rest;
            }
            // Anchor bits follow the Graphics constants: RIGHT (8) or HCENTER (1) moves the clip
            // left by all or half of the visible width, and BOTTOM (0x20) or VCENTER (2) moves it
            // up in the same way.
            if ((drawAnchor & 8) != 0) {
                clipX = drawX - visibleWidth;
            } else if ((drawAnchor & 1) != 0) {
                clipX = drawX - (visibleWidth >> 1);
            }
            if ((drawAnchor & 0x20) != 0) {
                clipY = drawY - visibleHeight;
            } else if ((drawAnchor & 2) != 0) {
                clipY = drawY - (visibleHeight >> 1);
            }
            graphics.setClip(clipX, clipY, visibleWidth, visibleHeight);
            graphics.drawRGB(this.pixels, sourceX + this.width * sourceY, visibleWidth, clipX, clipY, visibleWidth, visibleHeight, true);
        }
    }

    public static final void drawImage(Graphics graphics, Image image, int x, int y, int anchor) {
        FadeImage.drawImageRegion(graphics, image, x, y, 0, 0, image.getWidth(), image.getHeight(), anchor);
    }

    /**
     * Shows the sourceX, sourceY, width and height rectangle of the image at x, y by clipping the
     * target to that area and offsetting the whole image. With anchor 0, x 50 and sourceX 10, the
     * image is drawn at 40 so its column 10 lands at 50. The clip stays set afterwards.
     */
    public static final void drawImageRegion(Graphics graphics, Image image, int x, int y, int sourceX, int sourceY, int width, int height, int anchor) {
        if (anchor == 0) {
            graphics.setClip(x, y, width, height);
            graphics.drawImage(image, x - sourceX, y - sourceY, anchor);
            return;
        }
        int clipWidth = width > image.getWidth() ? image.getWidth() : width;
        int clipHeight = height > image.getHeight() ? image.getHeight() : height;
        int clipX = x;
        int clipY = y;
        int visibleWidth = clipWidth;
        int visibleHeight = clipHeight;
        int imageX = x - sourceX;
        int imageY = y - sourceY;
        // A region starting inside the image is cut to what remains: image width 40, sourceX 30,
        // width 20 leaves 10 visible.
        if (sourceX > 0) {
            int rest = image.getWidth() - sourceX;
            visibleWidth = rest > clipWidth ? clipWidth : rest;
        }
        if (sourceY > 0) {
            int rest = image.getHeight() - sourceY;
            visibleHeight = rest > clipHeight ? clipHeight : rest;
        }
        // With RIGHT, x is the region's right edge: for image width 40, x 100, sourceX 30 and
        // width 10, the clip spans 90 to 100 and imageX becomes 100, putting the image's left edge
        // at 60 and column 30 at 90.
        if ((anchor & 8) != 0) {
            clipX = x - visibleWidth;
            imageX += image.getWidth() - visibleWidth;
        } else if ((anchor & 1) != 0) {
            clipX = x - (visibleWidth >> 1);
            imageX += (image.getWidth() >> 1) - (visibleWidth >> 1);
        }
        if ((anchor & 0x20) != 0) {
            clipY = y - visibleHeight;
            imageY += image.getHeight() - visibleHeight;
        } else if ((anchor & 2) != 0) {
            clipY = y - (visibleHeight >> 1);
            imageY += (image.getHeight() >> 1) - (visibleHeight >> 1);
        }
        graphics.setClip(clipX, clipY, visibleWidth, visibleHeight);
        // drawImage reads imageX and imageY with the same anchor, which is why they were shifted
        // above.
        graphics.drawImage(image, imageX, imageY, anchor);
    }

    public static void drawTiledFrame(Graphics graphics, int color, Image image, int x, int y, int width, int height) {
        int size;
        int offset;
        // Without an image the box is a plain fill, drawn under a full-screen clip.
        if (image == null) {
            graphics.setColor(color);
            graphics.setClip(0, 0, ScreenSize.width, ScreenSize.height);
            graphics.fillRect(x, y, width, height);
            return;
        }
        int imageWidth = image.getWidth();
        int imageHeight = image.getHeight();
        // The inner tile is the image minus its 10-pixel border on each side; the image must
        // exceed 20 pixels in each direction, or the tiling loops never advance.
        int tileWidth = imageWidth - 20;
        int tileHeight = imageHeight - 20;
        int right = x + width;
        int bottom = y + height;
        // the image's 10 pixel border forms the frame, its middle fills the inside
        offset = 10;
        while (offset < height - 10) {
            int column = 10;
            while (column < width - 10) {
                // The last tile in a row is trimmed: width 100 and tileWidth 30 give columns 10,
                // 40 and 70, and the one at 70 is 20 wide.
                int partWidth = column + tileWidth > width - 10 ? width - 10 - column : tileWidth;
                int partHeight = offset + tileHeight > height - 10 ? height - 10 - offset : tileHeight;
                // Anchor 20 is TOP|LEFT, so each tile's top-left corner sits at the given point.
                FadeImage.drawImageRegion(graphics, image, x + column, y + offset, 10, 10, partWidth, partHeight, 20);
                column += tileWidth;
            }
            offset += tileHeight;
        }
        offset = 10;
        while (offset < height - 10) {
            size = offset + tileHeight > height - 10 ? height - 10 - offset : tileHeight;
            FadeImage.drawImageRegion(graphics, image, x, y + offset, 0, 10, 10, size, 20);
            offset += tileHeight;
        }
        offset = 10;
        while (offset < height - 10) {
            size = offset + tileHeight > height - 10 ? height - 10 - offset : tileHeight;
            // Anchor 24 is TOP|RIGHT, so the right edge strip ends exactly at x + width.
            FadeImage.drawImageRegion(graphics, image, right, y + offset, imageWidth - 10, 10, 10, size, 24);
            offset += tileHeight;
        }
        offset = 10;
        while (offset < width - 10) {
            size = offset + tileWidth > width - 10 ? width - 10 - offset : tileWidth;
            FadeImage.drawImageRegion(graphics, image, x + offset, y, 10, 0, size, 10, 20);
            offset += tileWidth;
        }
        offset = 10;
        while (offset < width - 10) {
            size = offset + tileWidth > width - 10 ? width - 10 - offset : tileWidth;
            // Anchor 36 is BOTTOM|LEFT, so the bottom strip ends exactly at y + height.
            FadeImage.drawImageRegion(graphics, image, x + offset, bottom, 10, imageHeight - 10, size, 10, 36);
            offset += tileWidth;
        }
        // Corners are drawn last, over the ends of the edge strips; the final one uses 40,
        // BOTTOM|RIGHT.
        FadeImage.drawImageRegion(graphics, image, x, y, 0, 0, 10, 10, 20);
        FadeImage.drawImageRegion(graphics, image, right, y, imageWidth - 10, 0, 10, 10, 24);
        FadeImage.drawImageRegion(graphics, image, x, bottom, 0, imageHeight - 10, 10, 10, 36);
        FadeImage.drawImageRegion(graphics, image, right, bottom, imageWidth - 10, imageHeight - 10, 10, 10, 40);
    }
}
