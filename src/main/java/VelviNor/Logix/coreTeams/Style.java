/*
 * Holds the plugin's color palette as mutable static hex strings, each paired with a parsed
 * TextColor, and builds chat messages from it. The palette starts from built-in defaults, and
 * configure replaces them with validated values from the config file. The formatters assemble
 * MiniMessage markup from the current hex strings, turn the prefix into small caps and add a
 * colored glyph, then parse the result. Every other class reads these statics directly, so
 * messages built before configure runs use the defaults.
 */
package VelviNor.Logix.coreTeams;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.TextColor;
import net.kyori.adventure.text.minimessage.MiniMessage;

import org.bukkit.configuration.file.FileConfiguration;

/** Configurable palette and small message formatter. */
public final class Style {

    /**
     * Hex strings are kept alongside the parsed colors because the MiniMessage formatters embed
     * them directly as tags such as <#7EA6C4>.
     */
    public static String HEX_TITLE = "#ECF3F7";
    public static String HEX_PRIMARY = "#7EA6C4";
    public static String HEX_ACCENT = "#9AAEBD";
    public static String HEX_MUTED = "#718392";
    public static String HEX_SUCCESS = "#79C49A";
    public static String HEX_ERROR = "#E37F83";
    public static String HEX_SEP = "#3F4C58";
    public static String HEX_TEXT = "#C8D4DE";
    public static String HEX_GOLD = "#D8B96A";

    /**
     * These initializers depend on the hex fields declared above them, which static initialization
     * in textual order guarantees are already set.
     */
    public static TextColor COLOR_TITLE = color(HEX_TITLE);
    public static TextColor COLOR_PRIMARY = color(HEX_PRIMARY);
    public static TextColor COLOR_ACCENT = color(HEX_ACCENT);
    public static TextColor COLOR_MUTED = color(HEX_MUTED);
    public static TextColor COLOR_SUCCESS = color(HEX_SUCCESS);
    public static TextColor COLOR_ERROR = color(HEX_ERROR);
    public static TextColor COLOR_GOLD = color(HEX_GOLD);

    private Style() {}

    /**
     * Each hex string has to be set before its TextColor is rebuilt from it. Separator and text
     * have no TextColor field, so only their strings change.
     */
    public static void configure(FileConfiguration config) {
        HEX_TITLE = configured(config, "visuals.theme.title", "#ECF3F7");
        HEX_PRIMARY = configured(config, "visuals.theme.primary", "#7EA6C4");
        HEX_ACCENT = configured(config, "visuals.theme.accent", "#9AAEBD");
        HEX_MUTED = configured(config, "visuals.theme.muted", "#718392");
        HEX_SUCCESS = configured(config, "visuals.theme.success", "#79C49A");
        HEX_ERROR = configured(config, "visuals.theme.danger", "#E37F83");
        HEX_SEP = configured(config, "visuals.theme.separator", "#3F4C58");
        HEX_TEXT = configured(config, "visuals.theme.text", "#C8D4DE");
        HEX_GOLD = configured(config, "visuals.theme.leadership", "#D8B96A");

        COLOR_TITLE = color(HEX_TITLE);
        COLOR_PRIMARY = color(HEX_PRIMARY);
        COLOR_ACCENT = color(HEX_ACCENT);
        COLOR_MUTED = color(HEX_MUTED);
        COLOR_SUCCESS = color(HEX_SUCCESS);
        COLOR_ERROR = color(HEX_ERROR);
        COLOR_GOLD = color(HEX_GOLD);
    }

    private static String configured(FileConfiguration config, String path, String fallback) {
        // A missing key gives the fallback, and a value that TextColor.fromHexString rejects, such
        // as "blue", also falls back. A valid value is upper-cased, so "#abcdef" is stored as
        // "#ABCDEF".
        String value = config.getString(path, fallback);
        return value != null && TextColor.fromHexString(value) != null ? value.toUpperCase() : fallback;
    }

    private static TextColor color(String hex) {
        TextColor parsed = TextColor.fromHexString(hex);
        // An unparsable string becomes white instead of null, so the color fields are never null.
        return parsed == null ? TextColor.color(0xFFFFFF) : parsed;
    }

    /** Uppercases the text and replaces latin letters with small-caps characters; other characters pass through. */
    public static String toSmallCaps(String input) {
        if (input == null) {
            return "";
        }

        StringBuilder sb = new StringBuilder();
        // Upper-casing first lets lowercase input use the same table. For example, "Team Browser"
        // becomes "ᴛᴇᴀᴍ ʙʀᴏᴡsᴇʀ", and the space passes through.
        for (char c : input.toUpperCase().toCharArray()) {
            switch (c) {
                case 'A' -> sb.append('ᴀ');
                case 'B' -> sb.append('ʙ');
                case 'C' -> sb.append('ᴄ');
                case 'D' -> sb.append('ᴅ');
                case 'E' -> sb.append('ᴇ');
                case 'F' -> sb.append('ꜰ');
                case 'G' -> sb.append('ɢ');
                case 'H' -> sb.append('ʜ');
                case 'I' -> sb.append('ɪ');
                case 'J' -> sb.append('ᴊ');
                case 'K' -> sb.append('ᴋ');
                case 'L' -> sb.append('ʟ');
                case 'M' -> sb.append('ᴍ');
                case 'N' -> sb.append('ɴ');
                case 'O' -> sb.append('ᴏ');
                case 'P' -> sb.append('ᴘ');
                case 'Q' -> sb.append('ǫ');
                case 'R' -> sb.append('ʀ');
                case 'S' -> sb.append('s');
                case 'T' -> sb.append('ᴛ');
                case 'U' -> sb.append('ᴜ');
                case 'V' -> sb.append('ᴠ');
                case 'W' -> sb.append('ᴡ');
                case 'X' -> sb.append('x');
                case 'Y' -> sb.append('ʏ');
                case 'Z' -> sb.append('ᴢ');
                default -> sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * The layout is a small-caps prefix in the primary color, then a separator glyph, then the
     * message in the text color. The message tag is never closed, so any markup inside the message
     * is parsed and applies to the rest of the line. Success, error and info follow the same
     * layout and differ only in the glyph and its color.
     */
    public static Component format(String prefix, String message) {
        return MiniMessage.miniMessage().deserialize(
                "<" + HEX_PRIMARY + ">" + toSmallCaps(prefix) + "</" + HEX_PRIMARY + "> "
                        + "<" + HEX_SEP + ">›</" + HEX_SEP + "> "
                        + "<" + HEX_TEXT + ">" + message);
    }

    public static Component success(String prefix, String message) {
        return MiniMessage.miniMessage().deserialize(
                "<" + HEX_PRIMARY + ">" + toSmallCaps(prefix) + "</" + HEX_PRIMARY + "> "
                        + "<" + HEX_SUCCESS + ">✓</" + HEX_SUCCESS + "> "
                        + "<" + HEX_TEXT + ">" + message);
    }

    public static Component error(String prefix, String message) {
        return MiniMessage.miniMessage().deserialize(
                "<" + HEX_PRIMARY + ">" + toSmallCaps(prefix) + "</" + HEX_PRIMARY + "> "
                        + "<" + HEX_ERROR + ">×</" + HEX_ERROR + "> "
                        + "<" + HEX_TEXT + ">" + message);
    }

    public static Component info(String prefix, String message) {
        return MiniMessage.miniMessage().deserialize(
                "<" + HEX_PRIMARY + ">" + toSmallCaps(prefix) + "</" + HEX_PRIMARY + "> "
                        + "<" + HEX_ACCENT + ">•</" + HEX_ACCENT + "> "
                        + "<" + HEX_TEXT + ">" + message);
    }

    public static Component leaderError(String leaderName) {
        // The leader's name is wrapped in a gold tag inside the message, which error then parses
        // together with the rest of the markup.
        return error("LEADER", "Only <" + HEX_GOLD + ">" + leaderName + "</" + HEX_GOLD + "> can perform this action.");
    }

    /**
     * Produces a small-caps title in the primary color followed by a dash in the separator color,
     * with no message part.
     */
    public static Component heading(String title) {
        return MiniMessage.miniMessage().deserialize(
                "<" + HEX_PRIMARY + ">" + toSmallCaps(title) + "</" + HEX_PRIMARY + "> <" + HEX_SEP + ">—</" + HEX_SEP + ">");
    }
}
