// Stand-in for blaze3d's NativeImage: ARGB pixels in an int[], PNG in and out through javax.imageio.
package com.mojang.blaze3d.platform;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Path;
import javax.imageio.ImageIO;

public final class NativeImage implements AutoCloseable {
    private final int width;
    private final int height;
    private int[] pixels;

    /**
     * useCalloc is ignored here, since a Java int array always starts zeroed, whereas blaze3d's
     * NativeImage leaves native memory unzeroed unless useCalloc is true.
     */
    public NativeImage(int width, int height, boolean useCalloc) {
        if (width <= 0 || height <= 0) {
            throw new IllegalArgumentException("Invalid texture size: " + width + "x" + height);
        }
        this.width = width;
        this.height = height;
        this.pixels = new int[width * height];
    }

    public static NativeImage read(InputStream input) throws IOException {
        BufferedImage source = ImageIO.read(input);
        if (source == null) {
            throw new IOException("Not a readable image");
        }
        NativeImage image = new NativeImage(source.getWidth(), source.getHeight(), false);
        source.getRGB(0, 0, image.width, image.height, image.pixels, 0, image.width);
        return image;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getPixel(int x, int y) {
        return pixels()[index(x, y)];
    }

    public void setPixel(int x, int y, int argb) {
        pixels()[index(x, y)] = argb;
    }

    public void copyFrom(NativeImage other) {
        if (other.width != width || other.height != height) {
            throw new IllegalArgumentException("Image sizes differ");
        }
        System.arraycopy(other.pixels(), 0, pixels(), 0, pixels.length);
    }

    public void writeToFile(Path file) throws IOException {
        BufferedImage out = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        out.setRGB(0, 0, width, height, pixels(), 0, width);
        if (!ImageIO.write(out, "png", file.toFile())) {
            throw new IOException("No PNG writer");
        }
    }

    @Override
    public void close() {
        pixels = null;
    }

    private int[] pixels() {
        if (pixels == null) {
            throw new IllegalStateException("Image is not allocated.");
        }
        return pixels;
    }

    private int index(int x, int y) {
        if (x < 0 || y < 0 || x >= width || y >= height) {
            throw new IllegalArgumentException("(" + x + ", " + y + ") outside of image bounds (" + width + ", " + height + ")");
        }
        return y * width + x;
    }
}
