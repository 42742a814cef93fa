/*
 * Holds the red, green and blue switch flags and the water levels in one lazily created instance,
 * which is reachable only through static methods, so all callers share the same state.
 * storeCurrentStates snapshots the three flags and the target water level, and
 * restorePreviousStates rolls back to that snapshot. activateState only turns a colour on. A flag
 * goes off again only through restorePreviousStates or resetStates.
 */
package dorbemex.level;

public class LevelState {

    private static LevelState instance;

    public enum StateColor {
        RED, GREEN, BLUE;

        /**
         * "g" maps to GREEN and "b" to BLUE. Any other string maps to RED, including "r" and
         * unknown text. A null argument throws NullPointerException in the string switch.
         */
        public static StateColor getColorFromString(String color) {
            switch (color) {
                case "g":
                    return GREEN;
                case "b":
                    return BLUE;
                default:
                    return RED;
            }
        }
    }

    private boolean redOn = false;
    private boolean greenOn = false;
    private boolean blueOn = false;

    private boolean previousRedOn = false;
    private boolean previousGreenOn = false;
    private boolean previousBlueOn = false;

    /**
     * Nothing here moves the current water level toward the target. The two values are set
     * independently.
     */
    private float targetWaterLevel;
    private float previousWaterLevel;

    private float currentWaterLevel;

    private LevelState() {

    }

    private static LevelState instance() {
        if (instance == null) {
            instance = new LevelState();
        }
        return instance;
    }

    public static boolean stateOn(StateColor color) {
        switch (color) {
            case GREEN:
                return instance().greenOn;
            case BLUE:
                return instance().blueOn;
            default:
                return instance().redOn;
        }
    }

    public static void activateState(StateColor color) {
        switch (color) {
            case GREEN:
                instance().greenOn = true;
                break;
            case BLUE:
                instance().blueOn = true;
                break;
            default:
                instance().redOn = true;
        }
    }

    /**
     * Only the target water level is rolled back. The current water level keeps its value.
     */
    public static void restorePreviousStates() {
        instance().redOn = instance().previousRedOn;
        instance().greenOn = instance().previousGreenOn;
        instance().blueOn = instance().previousBlueOn;

        instance().targetWaterLevel = instance().previousWaterLevel;
    }

    public static void storeCurrentStates() {
        instance().previousRedOn = instance().redOn;
        instance().previousGreenOn = instance().greenOn;
        instance().previousBlueOn = instance().blueOn;

        instance().previousWaterLevel = instance().targetWaterLevel;
    }

    /**
     * Clears the flags and their snapshots, but leaves all water levels untouched.
     */
    public static void resetStates() {
        instance().redOn = false;
        instance().greenOn = false;
        instance().blueOn = false;

        instance().previousRedOn = false;
        instance().previousGreenOn = false;
        instance().previousBlueOn = false;
    }

    public static float getTargetWaterLevel() {
        return instance().targetWaterLevel;
    }

    public static void setTargetWaterLevel(float waterLevel) {
        instance().targetWaterLevel = waterLevel;
    }

    public static float getCurrentWaterLevel() {
        return instance().currentWaterLevel;
    }

    public static void setCurrentWaterLevel(float waterLevel) {
        instance().currentWaterLevel = waterLevel;
    }

    /**
     * A fixed rate, independent of any state.
     */
    public static float getWaterVelocity() {
        return 0.04f;
    }
}
