// Stand-in for Fabric API's EventFactory: array-backed events whose invoker is rebuilt on each register.
package net.fabricmc.fabric.api.event;

import java.lang.reflect.Array;
import java.util.Arrays;
import java.util.Objects;
import java.util.function.Function;

public final class EventFactory {
    @SuppressWarnings("unchecked")
    public static <T> Event<T> createArrayBacked(Class<? super T> type, Function<T[], T> invokerFactory) {
        return new Event<T>() {
            private T[] handlers = (T[]) Array.newInstance(type, 0);

            {
                invoker = invokerFactory.apply(handlers);
            }

            // Listeners run in registration order; unlike Fabric, this stub offers no phases to
            // reorder them.
            @Override
            public synchronized void register(T listener) {
                Objects.requireNonNull(listener, "listener");
                handlers = Arrays.copyOf(handlers, handlers.length + 1);
                handlers[handlers.length - 1] = listener;
                invoker = invokerFactory.apply(handlers);
            }
        };
    }
}
