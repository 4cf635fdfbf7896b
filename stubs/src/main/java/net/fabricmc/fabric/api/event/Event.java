// Stand-in for Fabric API's Event: listeners are registered in order and reached through invoker().
package net.fabricmc.fabric.api.event;

public abstract class Event<T> {
    protected volatile T invoker;

    /** Calls every registered listener, combined by the event's invoker factory. */
    public final T invoker() {
        return invoker;
    }

    public abstract void register(T listener);
}
