// Stand-in for TAB: where plug-ins register event handlers.
package me.neznamy.tab.api.event;

public interface EventBus {
    <E> void register(Class<E> type, EventHandler<E> handler);
}
