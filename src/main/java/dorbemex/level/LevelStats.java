/*
 * Tracks per-run statistics: elapsed play time, deaths, collected coins keyed by position and
 * area, big-coin ids and the summed coin value. initialise zeroes everything and restarts the
 * clock. Time grows by the wall-clock gap between consecutive incrementTime calls, counted only
 * when not paused. Only time and deaths are non-transient, so they are the only fields kept by
 * serialisation that honours the transient modifier.
 */
package dorbemex.level;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.TimeUtils;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.net.URISyntaxException;

public class LevelStats {

    private long time;
    private transient long previousTime;
    private int deaths;
    private final transient ObjectMap<Vector3, Boolean> collectedCoins;
    private final transient Array<String> collectedBigCoins;
    private transient int totalCoins;

    public LevelStats() {
        collectedCoins = new ObjectMap<>();
        collectedBigCoins = new Array<>();
        initialise();
    }

    public void initialise() {
        time = 0;
        previousTime = TimeUtils.millis();
        deaths = 0;
        collectedCoins.clear();
        collectedBigCoins.clear();
        totalCoins = 0;
    }

    public long getTime() {
        return time;
    }

    public int getDeaths() {
        return deaths;
    }

    public int getTotalCoins() {
        return totalCoins;
    }

    public Array<String> getCollectedBigCoins() {
        return collectedBigCoins;
    }

    /**
     * The key is Vector3(x, y, area), matched by value equality. A coin never recorded counts as
     * not collected.
     */
    public boolean isCoinCollected(Vector2 position, float areaNumber) {
        Vector3 coinLocation = new Vector3(position.x, position.y, areaNumber);
        if (collectedCoins.containsKey(coinLocation)) {
            return collectedCoins.get(coinLocation);
        }
        return false;
    }

    /**
     * For example, if previousTime is 1000 and the clock reads 1016, time grows by 16 when not
     * paused. When paused, time stays the same, but previousTime still moves to 1016, so the
     * paused span is never counted later.
     */
    public void incrementTime(boolean paused) {
        long currentTime = TimeUtils.millis();
        if (!paused) {
            time += (currentTime - previousTime);
        }
        previousTime = currentTime;

        try {
            // Every call overwrites time.txt in the parent directory of the code's location.
            // Failures are printed, not thrown.
            File jarDir = new File(getClass().getProtectionDomain().getCodeSource().getLocation().toURI()).getParentFile();
            File timeFile = new File(jarDir, "time.txt");

            try (FileWriter fw = new FileWriter(timeFile, false)) {
                fw.write(Long.toString(time));
            }
        } catch (IOException | URISyntaxException e) {
            e.printStackTrace();
        }
    }

    public void incrementDeaths() {
        deaths++;
    }

    /**
     * The coin value is added on every call, so collecting the same position twice counts it
     * twice.
     */
    public void collectCoin(Vector2 position, float areaNumber, int coinValue) {
        collectedCoins.put(new Vector3(position.x, position.y, areaNumber), true);
        totalCoins += coinValue;
    }

    /**
     * Ids are appended without a duplicate check.
     */
    public void collectBigCoin(String coinId) {
        collectedBigCoins.add(coinId);
    }
}
