// Stand-in for Minecraft's DimensionDataStorage: one instance per type, stored as <dir>/<id path>.dat.
package net.minecraft.world.level.storage;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.saveddata.SavedDataType;

public class DimensionDataStorage {
    private final Path dataFolder;
    private final Map<Identifier, Entry<?>> cache = new LinkedHashMap<>();

    private record Entry<T extends SavedData>(SavedDataType<T> type, T data) {
        void save(Path file) throws IOException {
            CompoundTag root = new CompoundTag();
            root.put("data", type.codec().encode(data));
            Files.createDirectories(file.getParent());
            NbtIo.write(root, file);
        }
    }

    public DimensionDataStorage(Path dataFolder) {
        this.dataFolder = dataFolder;
    }

    private Path file(Identifier id) {
        return dataFolder.resolve(id.getPath() + ".dat");
    }

    @SuppressWarnings("unchecked")
    public <T extends SavedData> T computeIfAbsent(SavedDataType<T> type) {
        Entry<?> cached = cache.get(type.id());
        if (cached != null) return (T) cached.data();
        T data;
        Path file = file(type.id());
        if (Files.exists(file)) {
            try {
                // No data fixing is applied here, unlike Minecraft, which upgrades older saved
                // data through the type's DataFixTypes before decoding.
                data = type.codec().decode(NbtIo.read(file).get("data"));
            } catch (IOException error) {
                throw new UncheckedIOException("Cannot read " + file, error);
            }
        } else {
            data = type.constructor().get();
        }
        cache.put(type.id(), new Entry<>(type, data));
        return data;
    }

    /** Writes every loaded instance through its codec. */
    public void saveAndJoin() {
        // Every cached entry is written, whereas Minecraft writes only data marked dirty.
        for (Entry<?> entry : cache.values()) {
            try {
                entry.save(file(entry.type().id()));
            } catch (IOException error) {
                throw new UncheckedIOException("Cannot save " + entry.type().id(), error);
            }
        }
    }
}
