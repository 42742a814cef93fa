/*
 * Holds two 12-entry lists of colour strings and a table saying, for each hat cell on a 4 by 5
 * grid, whether that hat is drawn behind the frog.
 */
package dorbemex.utils;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.ObjectMap;

public class Customizations {
    public static final String[] PRIMARY_COLOURS = {
            "#59c135", "#1a7a3e", "#fffc40", "#fa6a0a", "#b4202a", "#bb7547",
            "#285cc4", "#249fde", "#793a80", "#e86a73", "#b3b9d1", "#6d758d"
    };
    public static final String[] SECONDARY_COLOURS = {
            "#9cdb43", "#d6f264", "#fef3c0", "#f9a31b", "#df3e23", "dba463",
            "#849be4", "#20d6c7", "#bc4a9b", "#f5a097", "#dae0ea", "#8b93af"
    };

    /**
     * Keyed by Vector2, whose equals and hashCode compare components, so a new Vector2 with the
     * same x and y finds an entry.
     */
    public static final ObjectMap<Vector2, Boolean> HAT_BEHIND = new ObjectMap<>();

    // Which hats are behind or in front of the frog?
    public static void initialise() {
        // Clearing first means repeated calls rebuild the same 20 entries.
        HAT_BEHIND.clear();
        for (int i = 0; i < 4; i++) {
            for (int j = 0; j < 5; j++) {
                HAT_BEHIND.put(new Vector2(i, j), true);
            }
        }

        // The two cells written again here replace their earlier true values, so they are the only
        // hats drawn in front.
        HAT_BEHIND.put(new Vector2(1, 1), false);
        HAT_BEHIND.put(new Vector2(3, 1), false);
    }
}
