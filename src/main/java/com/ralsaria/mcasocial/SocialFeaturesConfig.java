/*
 * Keeps four server-wide feature settings in mutable static holders and reloads them from a
 * per-world properties file on every server start. Each start resets all four to built-in
 * defaults, then overwrites them from the file when it exists. If the file is missing, one holding
 * the defaults is written. Changes made through set are not written back to the file.
 */
package com.ralsaria.mcasocial;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.minecraft.world.level.storage.LevelResource;

public final class SocialFeaturesConfig {
    public static final Value<Boolean> IMPORTANT_MEMORIES = new Value<>(true);
    public static final Value<Boolean> RECIPROCAL_GIFTS = new Value<>(true);
    public static final Value<Boolean> GENERATED_KEEPSAKES = new Value<>(true);
    public static final Value<Double> RECIPROCAL_CHANCE = new Value<>(0.2D);

    private SocialFeaturesConfig() {
    }

    /**
     * Mutable holder with a fixed fallback. set accepts any value without validation, and reset
     * restores the fallback.
     */
    public static final class Value<T> {
        private final T fallback;
        private T value;

        private Value(T fallback) {
            this.fallback = fallback;
            value = fallback;
        }

        public T get() {
            return value;
        }

        public void set(T value) {
            this.value = value;
        }

        private void reset() {
            value = fallback;
        }
    }

    public static void register() {
        ServerLifecycleEvents.SERVER_STARTING.register(server -> {
            // Resetting first means a later server in the same process, or a start whose read
            // fails, begins from defaults rather than from the previous world's values.
            IMPORTANT_MEMORIES.reset();
            RECIPROCAL_GIFTS.reset();
            GENERATED_KEEPSAKES.reset();
            RECIPROCAL_CHANCE.reset();
            // The path is under the world folder, so each world has its own settings file.
            Path path = server.getWorldPath(LevelResource.ROOT)
                    .resolve("serverconfig/mcasocial-server.properties");
            Properties properties = new Properties();
            try {
                // With no file the properties stay empty, so every read below returns its
                // fallback.
                if (Files.exists(path)) {
                    try (BufferedReader reader = Files.newBufferedReader(path)) {
                        properties.load(reader);
                    }
                }
                IMPORTANT_MEMORIES.set(readBoolean(properties, "importantMemories", true));
                RECIPROCAL_GIFTS.set(readBoolean(properties, "reciprocalGifts", true));
                GENERATED_KEEPSAKES.set(readBoolean(properties, "generatedKeepsakes", true));
                // A non-numeric value is caught and leaves the reset default of 0.2, and NaN or
                // infinity is skipped. Finite values are clamped into 0 to 1, so 1.5 becomes 1.0
                // and -0.3 becomes 0.0.
                try {
                    double chance = Double.parseDouble(properties.getProperty("reciprocalGiftChance", "0.2"));
                    if (Double.isFinite(chance)) {
                        RECIPROCAL_CHANCE.set(Math.clamp(chance, 0.0D, 1.0D));
                    }
                } catch (NumberFormatException ignored) {
                }
                // The defaults file is created only when absent; an existing file with missing
                // keys is never filled in.
                if (!Files.exists(path)) {
                    properties.setProperty("importantMemories", "true");
                    properties.setProperty("reciprocalGifts", "true");
                    properties.setProperty("generatedKeepsakes", "true");
                    properties.setProperty("reciprocalGiftChance", "0.2");
                    Files.createDirectories(path.getParent());
                    try (BufferedWriter writer = Files.newBufferedWriter(path)) {
                        properties.store(writer, "MCA Social Expansion server permissions");
                    }
                }
            } catch (IOException error) {
                // Values set before a failed read or write remain; the rest keep their defaults.
                MCASocial.LOGGER.error("Cannot load social server settings from {}", path, error);
            }
        });
    }

    /**
     * Matching is case-insensitive on true and false only. Any other text, such as "yes" or "1",
     * returns the fallback.
     */
    private static boolean readBoolean(Properties properties, String key, boolean fallback) {
        String value = properties.getProperty(key);
        if (value == null) return fallback;
        return value.equalsIgnoreCase("true")
                ? true
                : value.equalsIgnoreCase("false") ? false : fallback;
    }
}
