package standin;

/** Stand-in host: what a host plug-in stand-in (PlaceholderAPI, voicechat, TAB) adds to the host. */
public interface HostExtension {
    default void serverStarted() {}

    default boolean console(String[] words) {
        return false;
    }
}
