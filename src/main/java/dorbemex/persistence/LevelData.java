/*
 * Accumulates one level's record for a save file: whether it was ever cleared, total time and
 * deaths across all attempts, and best time and deaths from cleared attempts only, with -1 meaning
 * no best yet.
 */
package dorbemex.persistence;

import dorbemex.level.LevelStats;

public class LevelData {

    private boolean cleared;

    private long bestTime;
    private long totalTime;

    private int bestDeaths;
    private int totalDeaths;

    public LevelData() {
        cleared = false;

        bestTime = -1;
        totalTime = 0;

        bestDeaths = -1;
        totalDeaths = 0;
    }

    //Constructor for creation of a clone LevelData, used when copying save files
    public LevelData(LevelData other) {
        cleared = other.isCleared();

        bestTime = other.getBestTime();
        totalTime = other.getTotalTime();

        bestDeaths = other.getBestDeaths();
        totalDeaths = other.getTotalDeaths();
    }

    public void updateData(LevelStats levelStats, boolean levelComplete) {
        // Clearing latches: once true, a later failed attempt cannot reset it.
        if (!cleared) cleared = levelComplete;

        totalTime += levelStats.getTime();
        totalDeaths += levelStats.getDeaths();
        if (levelComplete) {
            // The -1 sentinel always loses, so the first cleared run sets the best; e.g. a best of
            // 5000 followed by a 6000 run stays 5000.
            if (levelStats.getTime() < bestTime || bestTime < 0) {
                bestTime = levelStats.getTime();
            }

            if (levelStats.getDeaths() < bestDeaths || bestDeaths < 0) {
                bestDeaths = levelStats.getDeaths();
            }
        }
    }

    public boolean isCleared() {
        return cleared;
    }

    public long getBestTime() {
        return bestTime;
    }

    public long getTotalTime() {
        return totalTime;
    }

    public int getBestDeaths() {
        return bestDeaths;
    }

    public int getTotalDeaths() {
        return totalDeaths;
    }
}
