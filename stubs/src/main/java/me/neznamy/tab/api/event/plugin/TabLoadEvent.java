// Stand-in for TAB: fired when TAB has (re)loaded.
package me.neznamy.tab.api.event.plugin;

public interface TabLoadEvent {
}
