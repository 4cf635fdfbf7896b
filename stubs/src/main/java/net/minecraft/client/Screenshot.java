// Stand-in for Minecraft's Screenshot: nothing is rendered, so the capture holds the pixels set by paint (blank by default).
package net.minecraft.client;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.platform.NativeImage;
import java.util.function.Consumer;
import java.util.function.IntBinaryOperator;

public class Screenshot {
    private static IntBinaryOperator scene;

    /** Stand-in: the ARGB colour the game would have drawn at each framebuffer pixel (x, y); null gives a blank frame. */
    public static void paint(IntBinaryOperator pixels) {
        scene = pixels;
    }

    public static void takeScreenshot(RenderTarget target, Consumer<NativeImage> callback) {
        NativeImage image = new NativeImage(target.width, target.height, false);
        IntBinaryOperator pixels = scene;
        if (pixels != null) {
            for (int y = 0; y < target.height; y++) {
                for (int x = 0; x < target.width; x++) {
                    image.setPixel(x, y, pixels.applyAsInt(x, y));
                }
            }
        }
        callback.accept(image);
    }
}
