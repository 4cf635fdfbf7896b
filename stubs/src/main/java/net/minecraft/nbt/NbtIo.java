// Stand-in for Minecraft's NbtIo: reads and writes uncompressed binary NBT files (root compound, empty name).
package net.minecraft.nbt;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * Byte arrays and long arrays are not supported: readPayload throws an IOException for their type
 * ids, whereas Minecraft's NbtIo reads and writes both.
 */
public final class NbtIo {
    public static void write(CompoundTag tag, Path path) throws IOException {
        if (path.getParent() != null) Files.createDirectories(path.getParent());
        try (DataOutputStream out = new DataOutputStream(new BufferedOutputStream(Files.newOutputStream(path)))) {
            out.writeByte(Tag.TAG_COMPOUND);
            out.writeUTF("");
            writePayload(tag, out);
        }
    }

    /** Returns null when the file does not exist. */
    public static CompoundTag read(Path path) throws IOException {
        if (!Files.exists(path)) return null;
        try (DataInputStream in = new DataInputStream(new BufferedInputStream(Files.newInputStream(path)))) {
            if (in.readByte() != Tag.TAG_COMPOUND) throw new IOException("Root tag must be a compound: " + path);
            in.readUTF();
            return (CompoundTag) readPayload(Tag.TAG_COMPOUND, in);
        }
    }

    private static void writePayload(Tag tag, DataOutput out) throws IOException {
        switch (tag) {
            case ByteTag t -> out.writeByte(t.value());
            case ShortTag t -> out.writeShort(t.value());
            case IntTag t -> out.writeInt(t.value());
            case LongTag t -> out.writeLong(t.value());
            case FloatTag t -> out.writeFloat(t.value());
            case DoubleTag t -> out.writeDouble(t.value());
            case StringTag t -> out.writeUTF(t.value());
            case IntArrayTag t -> {
                out.writeInt(t.getAsIntArray().length);
                for (int v : t.getAsIntArray()) out.writeInt(v);
            }
            case ListTag t -> {
                byte type = t.isEmpty() ? Tag.TAG_END : t.get(0).getId();
                for (Tag e : t) {
                    if (e.getId() != type) throw new IOException("Mixed element types in list tag " + t);
                }
                out.writeByte(type);
                out.writeInt(t.size());
                for (Tag e : t) writePayload(e, out);
            }
            case CompoundTag t -> {
                for (String key : t.keySet()) {
                    Tag e = t.get(key);
                    out.writeByte(e.getId());
                    out.writeUTF(key);
                    writePayload(e, out);
                }
                out.writeByte(Tag.TAG_END);
            }
            default -> throw new IOException("Unsupported tag type " + tag.getId());
        }
    }

    private static Tag readPayload(byte type, DataInput in) throws IOException {
        return switch (type) {
            case Tag.TAG_BYTE -> ByteTag.valueOf(in.readByte());
            case Tag.TAG_SHORT -> ShortTag.valueOf(in.readShort());
            case Tag.TAG_INT -> IntTag.valueOf(in.readInt());
            case Tag.TAG_LONG -> LongTag.valueOf(in.readLong());
            case Tag.TAG_FLOAT -> FloatTag.valueOf(in.readFloat());
            case Tag.TAG_DOUBLE -> DoubleTag.valueOf(in.readDouble());
            case Tag.TAG_STRING -> StringTag.valueOf(in.readUTF());
            case Tag.TAG_INT_ARRAY -> {
                int[] data = new int[in.readInt()];
                for (int i = 0; i < data.length; i++) data[i] = in.readInt();
                yield new IntArrayTag(data);
            }
            case Tag.TAG_LIST -> {
                byte elementType = in.readByte();
                int size = in.readInt();
                ListTag list = new ListTag();
                for (int i = 0; i < size; i++) list.add(readPayload(elementType, in));
                yield list;
            }
            case Tag.TAG_COMPOUND -> {
                CompoundTag compound = new CompoundTag();
                for (byte t = in.readByte(); t != Tag.TAG_END; t = in.readByte()) {
                    String key = in.readUTF();
                    compound.put(key, readPayload(t, in));
                }
                yield compound;
            }
            default -> throw new IOException("Unsupported tag type " + type);
        };
    }
}
