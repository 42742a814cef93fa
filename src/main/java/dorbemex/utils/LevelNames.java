/*
 * Maps between a progress index and a level name using a fixed order of nine names, three for each
 * area.
 */
package dorbemex.utils;

public class LevelNames {
    public static final String[] LEVELS = {
            "forest1", "forest2", "forest3", "river1", "river2", "river3", "sewers1", "sewers2", "sewers3"
    };

    public static String getLevelNameByProgress(int progress) {
        // An index outside 0 to 8 gives an empty string instead of throwing.
        if (progress < 0 || progress >= LEVELS.length) {
            return "";
        }
        return LEVELS[progress];
    }

    public static int getProgressByLevelName(String levelName) {
        for (int i = 0; i < LEVELS.length; i++) {
            if (LEVELS[i].equals(levelName)) {
                return i;
            }
        }
        // An unknown or null name falls back to 0, the same index as "forest1".
        return 0;
    }
}
