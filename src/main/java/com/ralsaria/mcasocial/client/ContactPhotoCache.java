/*
 * Caches square villager portraits as textures, keyed by villager UUID and grouped under a
 * per-world scope string. A call to get checks memory first, then schedules at most one background
 * disk read per id and registers the result on the client thread. When no photo exists or a
 * refresh is requested, shouldCapture throttles attempts, and capture screenshots the live
 * rendered model. processCapture then crops, rounds, checks, saves and registers that image. All
 * state is static, and ensureScope wipes it and releases textures whenever the world identity
 * changes.
 */
package com.ralsaria.mcasocial.client;

import com.mojang.blaze3d.platform.NativeImage;
import com.mojang.logging.LogUtils;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;

import net.minecraft.client.Minecraft;
import net.minecraft.client.Screenshot;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Util;

import org.slf4j.Logger;

final class ContactPhotoCache {
    private static final Logger LOGGER = LogUtils.getLogger();
    /**
     * Textures currently registered per id; an entry's texture is released when register replaces
     * it or ensureScope clears the map.
     */
    private static final Map<UUID, Photo> PHOTOS = new HashMap<>();
    /**
     * Ids whose disk read has not come back yet; shouldCapture refuses them so a capture does not
     * race the load.
     */
    private static final Set<UUID> LOADING = new HashSet<>();
    /**
     * Screenshots taken per id; at three, shouldCapture stops until requestRefresh or a successful
     * capture removes the count.
     */
    private static final Map<UUID, Integer> CAPTURE_ATTEMPTS = new HashMap<>();
    /**
     * Ids already looked up on disk in this scope, so get reads each file at most once.
     */
    private static final Set<UUID> DISK_CHECKED = new HashSet<>();
    private static final Set<UUID> REFRESH_PENDING = new HashSet<>();
    /**
     * Ids that have had their priming frame in capture; the next approved frame takes the
     * screenshot.
     */
    private static final Set<UUID> CAPTURE_PRIMED = new HashSet<>();
    /**
     * Ids with a screenshot requested whose processCapture has not finished.
     */
    private static final Set<UUID> CAPTURE_IN_FLIGHT = new HashSet<>();
    /**
     * Per-id earliest time in milliseconds for another capture, set five seconds ahead on each
     * approval.
     */
    private static final Map<UUID, Long> RETRY_AFTER = new HashMap<>();
    /**
     * Name-based UUID string for the current world; empty until the first ensureScope, and also
     * used as a directory name.
     */
    private static String scope = "";
    /**
     * Connection or level object, compared by identity so ensureScope can skip recomputing the
     * scope.
     */
    private static Object session;

    /**
     * Global capture throttle: 250 ms after an approval, 1000 ms after a success, reset to 0 after
     * priming.
     */
    private static long nextCaptureTime;

    private ContactPhotoCache() {
    }

    /**
     * Returns null both while the first disk read is pending and when no photo exists; once
     * DISK_CHECKED holds the id, a miss stays null without another read.
     */
    static Photo get(final UUID id) {
        if (id == null) {
            return null;
        }
        ensureScope();
        final Photo photo = PHOTOS.get(id);
        if (photo != null || !DISK_CHECKED.add(id)) {
            return photo;
        }
        // The scope is captured at request time so a result that arrives after a world change is
        // closed and dropped, not registered.
        final String loadScope = scope;
        final Path file = path(id);
        LOADING.add(id);
        CompletableFuture.supplyAsync(() -> readPhoto(id, file), Util.ioPool())
                .thenAccept(image -> Minecraft.getInstance().execute(() -> {
                    if (!scope.equals(loadScope)) {
                        if (image != null) {
                            image.close();
                        }
                        return;
                    }
                    LOADING.remove(id);
                    if (image != null) {
                        register(id, image);
                    }
                }));
        return null;
    }

    /**
     * Runs on the IO pool and accepts only square images 8 to 256 pixels wide that pass
     * hasFaceDetail. Rejected or failed images are closed or discarded and yield null.
     */
    private static NativeImage readPhoto(final UUID id, final Path file) {
        if (!Files.isRegularFile(file)) {
            return null;
        }
        try (InputStream input = Files.newInputStream(file)) {
            NativeImage image = NativeImage.read(input);
            if (image.getWidth() < 8 || image.getWidth() > 256
                    || image.getHeight() != image.getWidth() || !hasFaceDetail(image)) {
                image.close();
                return null;
            }
            return image;
        } catch (final IOException | RuntimeException exception) {
            LOGGER.warn("Could not load MCA Social Expansion portrait for {}", id, exception);
            return null;
        }
    }

    /**
     * Approves at most one capture per 250 ms overall and one per id every 5 s. For example, at
     * now=10000 it returns true and sets RETRY_AFTER to 15000 and nextCaptureTime to 10250. It
     * refuses while the view is scrolled more than half a pixel, during loading, after three
     * attempts, or when a photo exists without a pending refresh.
     */
    static boolean shouldCapture(final UUID id, final float screenOffsetY) {
        if (id == null
                || Math.abs(screenOffsetY) > 0.5F
                || LOADING.contains(id)
                || CAPTURE_ATTEMPTS.getOrDefault(id, 0) >= 3
                || (PHOTOS.containsKey(id) && !REFRESH_PENDING.contains(id))) {
            return false;
        }

        final long now = Util.getMillis();
        if (CAPTURE_IN_FLIGHT.contains(id) || now < nextCaptureTime || now < RETRY_AFTER.getOrDefault(id, 0L)) {
            return false;
        }
        RETRY_AFTER.put(id, now + 5_000);
        nextCaptureTime = now + 250;
        return true;
    }

    static boolean isRefreshPending(final UUID id) {
        return id != null && REFRESH_PENDING.contains(id);
    }

    /**
     * Resets the per-id counters so fresh attempts are allowed; the old photo stays in PHOTOS
     * until a new capture replaces it.
     */
    static void requestRefresh(final UUID id) {
        ensureScope();
        REFRESH_PENDING.add(id);
        CAPTURE_ATTEMPTS.remove(id);
        CAPTURE_PRIMED.remove(id);
        RETRY_AFTER.remove(id);
    }

    /**
     * Converts GUI coordinates to framebuffer pixels. For example, at GUI scale 2, x=25 becomes 50
     * and size 38 becomes 76. Below 8 pixels nothing is captured.
     */
    static void capture(
            final UUID id, final GuiGraphicsExtractor graphics, final int x, final int y, final int size, final float screenOffsetY) {
        final Minecraft minecraft = Minecraft.getInstance();
        final double scale = minecraft.getWindow().getGuiScale();
        final int pixelX = (int) Math.round(x * scale);
        final int pixelY = (int) Math.round((y + screenOffsetY) * scale);
        final int pixelSize = (int) Math.round(size * scale);
        if (pixelSize < 8) {
            return;
        }

        // The first rendered frame only primes the capture; the screenshot is taken on a later frame.
        if (CAPTURE_PRIMED.add(id)) {
            // Clearing both timers lets shouldCapture approve the very next frame, which then
            // takes the screenshot.
            RETRY_AFTER.remove(id);
            nextCaptureTime = 0;
            return;
        }
        // Prevents a second screenshot for an id while one is still being processed.
        if (!CAPTURE_IN_FLIGHT.add(id)) {
            return;
        }
        // The attempt is counted before the result is known, so blank captures also use up one of
        // the three tries.
        CAPTURE_ATTEMPTS.merge(id, 1, Integer::sum);
        final String captureScope = scope;
        try {
            Screenshot.takeScreenshot(minecraft.gameRenderer.mainRenderTarget(), screen -> minecraft.execute(
                    () -> processCapture(id, captureScope, screen, pixelX, pixelY, pixelSize)));
        } catch (final RuntimeException exception) {
            // This is cleared only when takeScreenshot throws; otherwise the finally block in
            // processCapture clears it.
            CAPTURE_IN_FLIGHT.remove(id);
            LOGGER.warn("Could not capture MCA Social Expansion portrait for {}", id, exception);
        }
    }

    private static void processCapture(
            final UUID id, final String captureScope, final NativeImage screen, final int pixelX, final int pixelY, final int pixelSize) {
        // try-with-resources closes the screenshot on every path, including the early returns.
        try (screen) {
            if (!scope.equals(captureScope)) {
                return;
            }
            // Drops crops that fall outside the framebuffer, such as a portrait partly off screen.
            if (pixelX < 0 || pixelY < 0 || pixelX + pixelSize > screen.getWidth() || pixelY + pixelSize > screen.getHeight()) {
                return;
            }
            // Nearest-neighbour downsampling to at most 128 pixels. For example, pixelSize 152
            // gives stored 128, and column 64 samples pixelX+64*152/128 = pixelX+76.
            final int storedSize = Math.min(128, pixelSize);
            final NativeImage storedImage = new NativeImage(storedSize, storedSize, false);
            for (int row = 0; row < storedSize; ++row) {
                for (int column = 0; column < storedSize; ++column) {
                    // Corner pixels are made fully transparent so the stored photo keeps the
                    // rounded shape.
                    if (outsideRoundedCorner(column, row, storedSize)) {
                        storedImage.setPixel(column, row, 0);
                        continue;
                    }
                    final int color = screen.getPixel(
                            pixelX + column * pixelSize / storedSize,
                            pixelY + row * pixelSize / storedSize);
                    storedImage.setPixel(column, row, color);
                }
            }
            if (!hasFaceDetail(storedImage)) {
                storedImage.close();
                return;
            }
            // savePhoto writes and closes its own copy on the pool thread, so storedImage stays
            // intact for the texture registered next.
            savePhoto(id, storedImage);
            register(id, storedImage);
            REFRESH_PENDING.remove(id);
            CAPTURE_ATTEMPTS.remove(id);
            CAPTURE_PRIMED.remove(id);
            nextCaptureTime = Util.getMillis() + 1_000;
        } catch (final RuntimeException exception) {
            LOGGER.warn("Could not capture MCA Social Expansion portrait for {}", id, exception);
        } finally {
            // Runs on every path, including a scope mismatch, so the id can be captured again.
            CAPTURE_IN_FLIGHT.remove(id);
        }
    }

    private static void savePhoto(final UUID id, final NativeImage image) {
        final Path file = path(id);
        final NativeImage copy = new NativeImage(image.getWidth(), image.getHeight(), false);
        copy.copyFrom(image);
        Util.ioPool().execute(() -> {
            try (copy) {
                Files.createDirectories(file.getParent());
                copy.writeToFile(file);
            } catch (final IOException | RuntimeException exception) {
                LOGGER.warn("Could not save MCA Social Expansion portrait for {}", id, exception);
            }
        });
    }

    /**
     * Clamps the point into the square inset by the radius and treats it as outside when its
     * squared distance to that point exceeds radius². For size 128 the radius is round(19.2)=19.
     * Pixel (0,0) clamps to (19,19): 361+361=722>361, so it is cut. Pixel (19,0) gives exactly
     * 361, so it is kept.
     */
    private static boolean outsideRoundedCorner(final int x, final int y, final int size) {
        final int radius = Math.max(2, Math.round(size * 0.15F));
        final int cornerX = x < radius ? radius : x >= size - radius ? size - radius - 1 : x;
        final int cornerY = y < radius ? radius : y >= size - radius ? size - radius - 1 : y;
        final int dx = x - cornerX;
        final int dy = y - cornerY;
        return dx * dx + dy * dy > radius * radius;
    }

    // Rejects blank or nearly uniform captures by checking color variety in the central area.
    private static boolean hasFaceDetail(final NativeImage image) {
        // Samples only the central 60% (rows and columns size/5 up to 4*size/5, for example
        // 25..101 for 128). The image must have at least five distinct full pixel values and a
        // span of at least 32 in one channel, reading bits 16-23, 8-15 and 0-7.
        final int size = image.getWidth();
        final Set<Integer> colors = new HashSet<>();
        int minRed = 255;
        int minGreen = 255;
        int minBlue = 255;
        int maxRed = 0;
        int maxGreen = 0;
        int maxBlue = 0;
        for (int y = size / 5; y < size * 4 / 5; ++y) {
            for (int x = size / 5; x < size * 4 / 5; ++x) {
                final int color = image.getPixel(x, y);
                colors.add(color);
                final int red = (color >>> 16) & 255;
                final int green = (color >>> 8) & 255;
                final int blue = color & 255;
                minRed = Math.min(minRed, red);
                minGreen = Math.min(minGreen, green);
                minBlue = Math.min(minBlue, blue);
                maxRed = Math.max(maxRed, red);
                maxGreen = Math.max(maxGreen, green);
                maxBlue = Math.max(maxBlue, blue);
            }
        }
        return colors.size() >= 5
                && Math.max(maxRed - minRed, Math.max(maxGreen - minGreen, maxBlue - minBlue)) >= 32;
    }

    /**
     * Each id always maps to the same identifier, so the previous texture is released before the
     * new one is registered under it.
     */
    private static Photo register(final UUID id, final NativeImage image) {
        final Identifier texture = Identifier.fromNamespaceAndPath("mcasocial", "portrait/" + id);
        final Photo previous = PHOTOS.remove(id);
        if (previous != null) {
            Minecraft.getInstance().getTextureManager().release(previous.texture());
        }
        Minecraft.getInstance().getTextureManager()
                .register(texture, new DynamicTexture(() -> "MCA Social portrait " + id, image));
        final Photo photo = new Photo(texture, image.getWidth());
        PHOTOS.put(id, photo);
        return photo;
    }

    /**
     * Resolves to gameDirectory/mcasocial/portraits/<scope>/<uuid>.png, so photos are separated
     * per world.
     */
    private static Path path(final UUID id) {
        return Minecraft.getInstance().gameDirectory.toPath()
                .resolve("mcasocial").resolve("portraits").resolve(scope).resolve(id + ".png");
    }

    /**
     * The fast path applies when the same session object is present and a scope is already set.
     * Otherwise the scope is derived from "server:" plus the IP, "world:" plus the level name, or
     * "unknown". If that matches the current scope, only session is updated. Any other result
     * releases all textures and clears every set, map and timer.
     */
    private static void ensureScope() {
        final Minecraft minecraft = Minecraft.getInstance();
        final Object currentSession = minecraft.getConnection() != null
                ? minecraft.getConnection() : minecraft.level;
        if (session == currentSession && !scope.isEmpty()) {
            return;
        }

        final String world;
        if (minecraft.getCurrentServer() != null) {
            world = "server:" + minecraft.getCurrentServer().ip;
        } else if (minecraft.getSingleplayerServer() != null) {
            world = "world:" + minecraft.getSingleplayerServer().getWorldData().getLevelName();
        } else {
            world = "unknown";
        }
        final String current = UUID.nameUUIDFromBytes(world.getBytes(StandardCharsets.UTF_8)).toString();
        if (scope.equals(current)) {
            session = currentSession;
            return;
        }

        PHOTOS.values().forEach(photo -> minecraft.getTextureManager().release(photo.texture()));
        PHOTOS.clear();
        LOADING.clear();
        CAPTURE_ATTEMPTS.clear();
        DISK_CHECKED.clear();
        REFRESH_PENDING.clear();
        CAPTURE_PRIMED.clear();
        CAPTURE_IN_FLIGHT.clear();
        RETRY_AFTER.clear();
        nextCaptureTime = 0;
        scope = current;
        session = currentSession;
    }

    /**
     * Texture identifier plus the square side length in pixels, used as texture size when
     * blitting.
     */
    record Photo(Identifier texture, int pixelSize) {
    }
}
