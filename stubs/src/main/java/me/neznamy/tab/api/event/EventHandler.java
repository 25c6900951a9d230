// Stand-in for TAB: an event handler.
package me.neznamy.tab.api.event;

public interface EventHandler<E> {
    void handle(E event);
}
