/*
 * Produces MiniMessage gradient opening tags for teams from a seed, so the same seed gives the
 * same tag while the gradient list stays unchanged. A static list, filled through loadGradients,
 * decides the method: with entries, the seed picks one of them; when the list is empty, two random
 * vivid colours are generated. The class also wraps text in the fixed ocean and admin gradients.
 */
package VelviNor.Logix.coreTeams;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.minimessage.MiniMessage;

public class GradientUtils {
    private static List<String> loadedGradients = new ArrayList<>();

    /**
     * Copies a non-empty list. A null or empty list clears the current one, which switches
     * generation back to random colours.
     */
    public static void loadGradients(List<String> gradients) {
        if (gradients != null && !gradients.isEmpty()) {
            loadedGradients = new ArrayList<>(gradients);
        } else {
            loadedGradients.clear();
        }
    }

    /**
     * The generated tag is only an opening tag, so callers must append the text and "</gradient>".
     */
    public static String generateGradientTag(long seed) {
        if (!loadedGradients.isEmpty()) {
            Random r = new Random(seed);
            return loadedGradients.get(r.nextInt(loadedGradients.size()));
        }

        Random r = new Random(seed);
        Color c1 = generateVibrantColor(r);
        Color c2 = generateVibrantColor(r);
        
        String hex1 = String.format("#%02x%02x%02x", c1.getRed(), c1.getGreen(), c1.getBlue());
        String hex2 = String.format("#%02x%02x%02x", c2.getRed(), c2.getGreen(), c2.getBlue());
        
        return "<gradient:" + hex1 + ":" + hex2 + ">";
    }

    /**
     * Hue can be anything, but saturation stays within 0.7 to 1.0 and brightness within 0.8 to
     * 1.0, which keeps colours from looking dull or dark.
     */
    private static Color generateVibrantColor(Random r) {
        float h = r.nextFloat();
        float s = 0.7f + r.nextFloat() * 0.3f;
        float b = 0.8f + r.nextFloat() * 0.2f;
        return Color.getHSBColor(h, s, b);
    }

    public static Component createTeamDisplayName(String teamId, long seed) {
        String gradient = generateGradientTag(seed);
        // Wraps the team id in brackets, for example "[5]", inside the seeded gradient.
        String text = gradient + "[" + teamId + "]</gradient>";
        return MiniMessage.miniMessage().deserialize(text);
    }

    public static String getBoldOceanGradient(String text) {
        return "<gradient:#D62839:#BA324F:#175676:#4BA3C3:#CCE6F4>" + text + "</gradient>";
    }

    public static String getAdminGradient(String text) {
        return "<bold><gradient:#FF0000:#AA0000>♚ </gradient>" +
               "<gradient:#AA0000:#FF0000>" + text + "</gradient></bold>";
    }
}
