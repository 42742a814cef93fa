/*
 * Wraps a libGDX Preferences store for audio volumes, tutorials, the timer mode, millisecond
 * display and jump controls. The constructor fills in every missing key with a default, converts
 * the older on/off "music" and "sound" flags into float volumes, and then calls save. Music and
 * sound volumes are also cached in fields, which the setters update at once and save reloads from
 * storage. No setter flushes, so changes reach storage only when save is called. The timer mode is
 * stored as the integer 0, 1 or 2.
 */
package dorbemex.persistence;

import com.badlogic.gdx.Preferences;

/**
 * Wrapper class for accessing user preferences
 */
public class Settings {

    /**
     * Enum representing the different modes of timer operation
     */
    public enum TimerMode {OFF, LEVEL, FILE}

    /**
     * Cached volume that getMusicVolume returns without reading the preferences; setMusic sets it
     * and save reloads it from the stored value.
     */
    private float currentMusic;
    private float currentSound;
    private final Preferences preferences;

    public Settings(Preferences preferences) {
        this.preferences = preferences;

        // Initialise variables and default sets
        currentMusic = 0;
        currentSound = 0;
        // Conversion from the old boolean key: true becomes volume 1 and false becomes 0, and the
        // old key is then removed so this branch runs only once. With neither key present, the
        // default is full volume 1.
        if(!preferences.contains("musicVolume")) {
            // Handling when the old audio on/off settings are in the preferences
            if(preferences.contains("music")) {
                if(preferences.getBoolean("music", true)) {
                    preferences.putFloat("musicVolume", 1);
                }
                else {
                    preferences.putFloat("musicVolume", 0);
                }
                preferences.remove("music");
            }
            else {
                preferences.putFloat("musicVolume", 1);
            }
        }
        if(!preferences.contains("soundVolume")) {
            // Handling when the old audio on/off settings are in the preferences
            if(preferences.contains("sound")) {
                if(preferences.getBoolean("sound", true)) {
                    preferences.putFloat("soundVolume", 1);
                }
                else {
                    preferences.putFloat("soundVolume", 0);
                }
                preferences.remove("sound");
            }
            else {
                preferences.putFloat("soundVolume", 1);
            }
        }
        if(!preferences.contains("tutorials")) {
            preferences.putBoolean("tutorials", true);
        }
        // Stored as an integer: 0 is OFF, 1 is LEVEL and 2 is FILE, the same mapping that setTimer
        // writes.
        if(!preferences.contains("timer")) {
            preferences.putInteger("timer", 0);
        }
        if(!preferences.contains("useMillis")) {
            preferences.putBoolean("useMillis", false);
        }
        if(!preferences.contains("pullToJump")) {
            preferences.putBoolean("pullToJump", true);
        }
        if(!preferences.contains("jumpSensitivity")) {
            preferences.putFloat("jumpSensitivity", 1);
        }

        // Writes the defaults and converted values to storage and loads the two cached volumes.
        save();
    }
    /**
     * Persists every pending put, then refreshes the cached volumes, so anything written straight
     * into the preferences is picked up here.
     */
    public void save() {
        preferences.flush();

        // Lock in music and sound volumes from storage
        currentMusic = preferences.getFloat("musicVolume", 1);
        currentSound = preferences.getFloat("soundVolume", 1);
    }
    public float getMusicVolume() {
        return currentMusic;
    }
    public float getSoundVolume() {
        return currentSound;
    }
    public boolean tutorialsOn() {
        return preferences.getBoolean("tutorials", true);
    }
    public boolean timerOn() {
        // True for LEVEL (1) or FILE (2); any other stored integer counts as off.
        return preferences.getInteger("timer", 0) == 1 || preferences.getInteger("timer", 0) == 2;
    }
    public boolean useFileTime() {
        return preferences.getInteger("timer", 0) == 2;
    }
    public boolean useMilliseconds() {
        return preferences.getBoolean("useMillis", false);
    }
    public boolean isPullToJump() {
        return preferences.getBoolean("pullToJump", true);
    }
    public float getJumpSensitivity() {
        return preferences.getFloat("jumpSensitivity", 1);
    }

    /**
     * The getter sees the new volume at once, but it is only persisted by a later save.
     */
    public void setMusic(float volume) {
        this.currentMusic = volume;
        preferences.putFloat("musicVolume", volume);
    }
    public void setSound(float volume) {
        this.currentSound = volume;
        preferences.putFloat("soundVolume", volume);
    }
    public void setTutorials(boolean on) {
        preferences.putBoolean("tutorials", on);
    }
    /**
     * Turns the enum into the stored integer; timerOn and useFileTime read it back.
     */
    public void setTimer(TimerMode mode) {
        switch(mode) {
            case OFF:
                preferences.putInteger("timer", 0);
                break;
            case LEVEL:
                preferences.putInteger("timer", 1);
                break;
            case FILE:
                preferences.putInteger("timer", 2);
                break;
        }
    }
    public void setMilliseconds(boolean on) {
        preferences.putBoolean("useMillis", on);
    }
    public void setPullToJump(boolean pull) {
        preferences.putBoolean("pullToJump", pull);
    }
    public void setJumpSensitivity(float sensitivity) {
        preferences.putFloat("jumpSensitivity", sensitivity);
    }
}
