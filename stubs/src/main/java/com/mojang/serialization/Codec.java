// Stand-in for DataFixerUpper's Codec: a two-way mapping between a value and an NBT tag.
package com.mojang.serialization;

import java.util.function.Function;
import net.minecraft.nbt.Tag;

public interface Codec<A> {
    Tag encode(A value);

    A decode(Tag tag);

    default <S> Codec<S> xmap(Function<? super A, ? extends S> to, Function<? super S, ? extends A> from) {
        Codec<A> self = this;
        return new Codec<>() {
            @Override public Tag encode(S value) { return self.encode(from.apply(value)); }
            @Override public S decode(Tag tag) { return to.apply(self.decode(tag)); }
        };
    }
}
