package dorbemex.persistence;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.TimeUtils;

import dorbemex.level.LevelStats;
import dorbemex.utils.Customizations;
import dorbemex.utils.LevelNames;

//Only serialise fields that will persist across levels in a single save file
public class FileData {

    //Gameplay data
    private long time;

    //Time in milliseconds of when incrementTime() was last called
    private transient long previousTime = TimeUtils.millis();

    /**
     * Transient fields are skipped by libGDX Json. After loading they take their constructor or
     * initializer values.
     */
    private transient boolean pauseTime = false;

    private int progress;

    private String primaryColour;
    private String secondaryColour;
    private int patternIndex;

    //Temporary pattern override, -1 when not in use
    private transient int tempPattern;

    //A vector of x and y coordinates of the hat in the hat tileset
    //(0, 4) is the default hat
    private final Vector2 currentHat;

    //For temporarily changing hat, same as tempPattern but for the hat
    private final Vector2 tempHat;

    private final ObjectMap<String, Integer> coins;
    private final Array<String> collectedBigCoins;

    private final Array<Boolean> unlockedPatterns;
    private final Array<Vector2> unlockedHats;

    //Stats of each level, mapped by level name
    private final ObjectMap<String, LevelData> levelData;

    //Temporary stats for the current level (one that the player is playing)
    //Empty name if no level is being currently played
    private String currentLevelName;
    private LevelStats currentLevelStats;

    private int version;
    private static final int CURRENT_VERSION = 0;

    //Empty constructor is used by libGDX to deserialize save data
    public FileData() {
        time = 0;

        // Progress starts at -1. updateProgress only advances it when the named level matches the
        // current progress.
        progress = -1;

        currentHat = new Vector2(0, 4);
        tempHat = new Vector2(0, 4);

        primaryColour = Customizations.PRIMARY_COLOURS[0];
        secondaryColour = Customizations.SECONDARY_COLOURS[0];
        patternIndex = 0;
        tempPattern = -1;

        coins = new ObjectMap<>();
        collectedBigCoins = new Array<>();

        coins.put("forest", 0);
        coins.put("river", 0);
        coins.put("sewers", 0);

        unlockedPatterns = new Array<>();
        unlockedPatterns.add(true);
        // 13 pattern slots, and only the first starts unlocked. unlockPattern needs an index from
        // 0 to 12, or Array.set throws.
        for (int i = 1; i < 13; i++) {
            unlockedPatterns.add(false);
        }

        unlockedHats = new Array<>();
        unlockedHats.add(new Vector2(0, 4));

        levelData = new ObjectMap<>();
        for (String level : LevelNames.LEVELS) {
            levelData.put(level, new LevelData());
        }

        resetCurrentLevelStats();

        version = CURRENT_VERSION;
    }

    //Create a clone of another FileData, used when copying save files
    public FileData(FileData other) {
        // The clone does not take the other file's in-progress level stats. They are reset below.
        currentHat = new Vector2();
        tempHat = new Vector2(0, 4);
        tempPattern = -1;
        time = other.getTime();
        progress = other.getProgress();
        primaryColour = other.getPrimaryColour();
        secondaryColour = other.getSecondaryColour();
        patternIndex = other.getPatternIndex();
        currentHat.set(other.getCurrentHat());
        coins = new ObjectMap<>();
        collectedBigCoins = new Array<>();
        coins.putAll(other.getCoins());
        collectedBigCoins.addAll(other.getCollectedBigCoins());
        unlockedPatterns = new Array<>();
        unlockedHats = new Array<>();
        unlockedPatterns.addAll(other.getUnlockedPatterns());
        unlockedHats.addAll(other.getUnlockedHats());
        levelData = new ObjectMap<>();
        for (String level : LevelNames.LEVELS) {
            // Every name in LevelNames.LEVELS must have data in the other file.
            levelData.put(level, new LevelData(other.getLevelData(level)));
        }
        resetCurrentLevelStats();

        version = CURRENT_VERSION;
    }

    public long getTime() {
        return time;
    }

    public int getDeaths() {
        int result = 0;

        for (String level : LevelNames.LEVELS) {
            // Every level in LevelNames.LEVELS must have an entry, or get returns null here.
            result += levelData.get(level).getTotalDeaths();
        }

        return result;
    }

    public LevelData getLevelData(String levelName) {
        return levelData.get(levelName);
    }

    //Adds the time elapsed since the last call, unless time is paused
    public void incrementTime() {
        long currentTime = TimeUtils.millis();
        // Adds wall-clock milliseconds since the previous call. previousTime advances even while
        // paused, so a paused gap is never counted.
        if (!pauseTime) time += currentTime - previousTime;
        previousTime = currentTime;
    }

    //Set whether to pause time
    public void setPaused(boolean paused) {
        if (!paused) {
            //previousTime has to be reset so that time spent paused is not counted
            previousTime = TimeUtils.millis();
        }
        pauseTime = paused;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public void updateProgress(String levelName) {
        if (levelName.equals(LevelNames.getLevelNameByProgress(progress))) {
            progress++;
        }
    }

    public String getPrimaryColour() {
        return primaryColour;
    }

    public void setPrimaryColour(String colour) {
        primaryColour = colour;
    }

    public String getSecondaryColour() {
        return secondaryColour;
    }

    public void setSecondaryColour(String colour) {
        secondaryColour = colour;
    }

    public int getPatternIndex() {
        return patternIndex;
    }

    public void setPatternIndex(int index) {
        patternIndex = index;
    }

    public int getTempPattern() {
        return tempPattern;
    }

    public void setTempPattern(int index) {
        tempPattern = index;
    }

    public Vector2 getCurrentHat() {
        return currentHat;
    }

    public void setTempHat(Vector2 tempHatPos) {
        tempHat.set(tempHatPos);
    }

    public Vector2 getTempHat() {
        return tempHat;
    }

    public void setCurrentHat(Vector2 hatPos) {
        currentHat.set(hatPos);
    }

    public ObjectMap<String, Integer> getCoins() {
        return coins;
    }

    public void changeCoins(String type, int amount) {
        // The total is capped at 999 but not floored, so a negative amount can take it below zero.
        // type must be an existing key ("forest", "river" or "sewers"), or get returns null and
        // unboxing throws.
        coins.put(type, Math.min(coins.get(type) + amount, 999));
    }

    public Array<String> getCollectedBigCoins() {
        return collectedBigCoins;
    }

    public void updateCollectedBigCoins(Array<String> coinIds) {
        for (String coinId : coinIds) {
            // Big coin ids are only added once, so size counts distinct coins.
            if (!collectedBigCoins.contains(coinId, false)) {
                collectedBigCoins.add(coinId);
            }
        }
    }

    public Array<Boolean> getUnlockedPatterns() {
        return unlockedPatterns;
    }

    public void unlockPattern(int patternIndex) {
        unlockedPatterns.set(patternIndex, true);
    }

    public void unlockHat(Vector2 hatPos) {
        // No duplicate check is made here. checkExtraHatUnlocks checks contains before calling it.
        unlockedHats.add(hatPos);
    }

    public Array<Vector2> getUnlockedHats() {
        return unlockedHats;
    }

    public void updateLevelData(String levelName, LevelStats stats, boolean cleared) {
        if (levelData.containsKey(levelName)) {
            levelData.get(levelName).updateData(stats, cleared);
        }
    }

    //Apply current level's stats, if a level is being played, to the corresponding
    //level data as an uncleared attempt
    public void applyCurrentLevelStats() {
        // Empty means no level is in progress. Stats are recorded as an uncleared attempt.
        if (!currentLevelName.isEmpty()) {
            updateLevelData(currentLevelName, currentLevelStats, false);
        }
        //Current level stats are reset so that they are not applied again
        resetCurrentLevelStats();
    }

    public void setCurrentLevelStats(String levelName, LevelStats levelStats) {
        currentLevelName = levelName;
        currentLevelStats = levelStats;
    }

    //Clears the current level's stats without applying them
    public void resetCurrentLevelStats() {
        currentLevelName = "";
        currentLevelStats = null;
    }

    //If the player has completed certain conditions, a hat is unlocked automatically.
    //If one was unlocked, it will return the index (between 0 and 3 inclusive) of the
    //unlock order. It returns -1 if there was no automatic unlock this time.
    public int checkExtraHatUnlocks() {
        //First check the game progress
        if (progress < LevelNames.LEVELS.length) {
            return -1;
        } else if (!unlockedHats.contains(new Vector2(0, 3), false)) {
            unlockHat(new Vector2(0, 3));
            setCurrentHat(new Vector2(0, 3));
            return 0;
        }

        //Check for Big Coins
        if (collectedBigCoins.size < 21) {
            return -1;
        } else if (!unlockedHats.contains(new Vector2(1, 3), false)) {
            unlockHat(new Vector2(1, 3));
            setCurrentHat(new Vector2(1, 3));
            return 1;
        }

        //Next check that all patterns and enough hats are unlocked
        for (Boolean unlocked : unlockedPatterns) {
            if (!unlocked) return -1;
        }
        // The 15 includes the default hat and any hats unlocked automatically above.
        if (unlockedHats.size < 15) {
            return -1;
        } else if (!unlockedHats.contains(new Vector2(2, 3), false)) {
            unlockHat(new Vector2(2, 3));
            setCurrentHat(new Vector2(2, 3));
            return 2;
        }

        //Finally check that no level has a best deaths count above 0
        for (LevelData data : levelData.values()) {
            // Levels never cleared keep a best deaths count of -1, so they do not block this
            // unlock.
            if (data.getBestDeaths() > 0) return -1;
        }
        if (!unlockedHats.contains(new Vector2(3, 3), false)) {
            unlockHat(new Vector2(3, 3));
            setCurrentHat(new Vector2(3, 3));
            return 3;
        }

        return -1;
    }
}
