// Stand-in for Minecraft's DefaultedRegistry: unknown ids give the default value, unknown values the default id.
package net.minecraft.core;

import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

public class DefaultedRegistry<T> extends MappedRegistry<T> {
    private final Identifier defaultKey;

    public DefaultedRegistry(Identifier defaultKey, ResourceKey<? extends Registry<T>> key) {
        super(key);
        this.defaultKey = defaultKey;
    }

    @Override public Identifier getKey(T value) {
        Identifier id = super.getKey(value);
        return id == null ? defaultKey : id;
    }

    @Override public T getValue(Identifier id) {
        T value = super.getValue(id);
        return value == null ? super.getValue(defaultKey) : value;
    }
}
