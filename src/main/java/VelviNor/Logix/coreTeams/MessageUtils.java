/*
 * Thin static facade over Style's message builders. It adds a warning variant and a separate
 * prefix layout.
 */
package VelviNor.Logix.coreTeams;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.minimessage.MiniMessage;

/** Wrapper that forwards message calls to {@link Style}. */
public class MessageUtils {

    public static Component success(String prefix, String message) {
        return Style.success(prefix, message);
    }

    public static Component error(String prefix, String message) {
        return Style.error(prefix, message);
    }

    public static Component info(String prefix, String message) {
        return Style.info(prefix, message);
    }

    public static Component warning(String prefix, String message) {
        // Warning reuses the info layout and puts a yellow tag in front of the message, so the
        // message body is shown in yellow rather than the text color.
        return Style.info(prefix, "<yellow>" + message);
    }

    /**
     * Unlike Style's small-caps prefixes, this one is bold, upper-cased, in the title color and
     * followed by a "»" separator. The prefix is inserted into the MiniMessage markup as it
     * stands.
     */
    public static Component prefix(String prefix) {
        return MiniMessage.miniMessage().deserialize(
                "<bold><" + Style.HEX_TITLE + ">" + prefix.toUpperCase() + "</" + Style.HEX_TITLE + "></bold> "
                        + "<" + Style.HEX_SEP + ">»</" + Style.HEX_SEP + "> ");
    }
}
