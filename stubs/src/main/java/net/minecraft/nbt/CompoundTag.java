// Stand-in for Minecraft's CompoundTag: a string-keyed map of tags with typed getters that fall back.
package net.minecraft.nbt;

import com.mojang.serialization.Codec;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

/**
 * put accepts a null tag here, unlike Minecraft's CompoundTag, which throws
 * IllegalArgumentException for it.
 */
public final class CompoundTag implements Tag {
    /** Identity codec: a CompoundTag encodes to itself. */
    public static final Codec<CompoundTag> CODEC = new Codec<>() {
        @Override public Tag encode(CompoundTag value) { return value; }
        @Override public CompoundTag decode(Tag tag) {
            if (tag instanceof CompoundTag c) return c;
            throw new IllegalArgumentException("Not a compound tag: " + tag);
        }
    };
    private static final Pattern SIMPLE_KEY = Pattern.compile("[A-Za-z0-9._+-]+");

    private final Map<String, Tag> tags = new LinkedHashMap<>();

    public Tag put(String key, Tag tag) { return tags.put(key, tag); }
    public void putInt(String key, int value) { put(key, IntTag.valueOf(value)); }
    public void putLong(String key, long value) { put(key, LongTag.valueOf(value)); }
    public void putBoolean(String key, boolean value) { put(key, ByteTag.valueOf((byte) (value ? 1 : 0))); }
    public void putString(String key, String value) { put(key, StringTag.valueOf(value)); }
    public void putIntArray(String key, int[] value) { put(key, new IntArrayTag(value)); }

    public Tag get(String key) { return tags.get(key); }
    public boolean contains(String key) { return tags.containsKey(key); }
    public Set<String> keySet() { return tags.keySet(); }

    public int getIntOr(String key, int fallback) { return get(key) instanceof NumericTag n ? n.intValue() : fallback; }
    public long getLongOr(String key, long fallback) { return get(key) instanceof NumericTag n ? n.longValue() : fallback; }
    public boolean getBooleanOr(String key, boolean fallback) {
        return get(key) instanceof NumericTag n ? n.byteValue() != 0 : fallback;
    }
    public String getStringOr(String key, String fallback) { return get(key) instanceof StringTag s ? s.value() : fallback; }
    public CompoundTag getCompoundOrEmpty(String key) { return get(key) instanceof CompoundTag c ? c : new CompoundTag(); }
    public ListTag getListOrEmpty(String key) { return get(key) instanceof ListTag l ? l : new ListTag(); }

    @Override public byte getId() { return TAG_COMPOUND; }

    @Override public boolean equals(Object o) { return o instanceof CompoundTag c && tags.equals(c.tags); }
    @Override public int hashCode() { return tags.hashCode(); }

    @Override public String toString() {
        StringBuilder b = new StringBuilder("{");
        tags.forEach((k, v) -> b.append(b.length() > 1 ? "," : "")
                .append(SIMPLE_KEY.matcher(k).matches() ? k : StringTag.quote(k)).append(':').append(v));
        return b.append('}').toString();
    }
}
