package dorbemex.persistence;

import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.ObjectMap;

/**
 * Three save slots, numbered 1 to 3, each stored as a JSON string under the preference keys
 * "file1" to "file3".
 */
public class SaveData {

    private final Preferences preferences;
    private final Json json;

    //Contains FileData objects representing a single save file, mapped by their number
    private final ObjectMap<Integer, FileData> fileData;

    //The index of the current open file (starts from 1)
    private int currentFile;

    public SaveData(Preferences preferences) {
        this.preferences = preferences;
        json = new Json();

        //Three save files
        fileData = new ObjectMap<>();
        fileData.put(1, new FileData());
        fileData.put(2, new FileData());
        fileData.put(3, new FileData());

        currentFile = 1;
    }

    //Load all save files from preferences, if any exist
    //Also applies the current level stats to the save data to record the player's current
    //progress at the level
    public void load() {
        if (preferences.contains("file1")) {
            // A stored slot replaces the default FileData completely.
            fileData.put(1, json.fromJson(FileData.class, preferences.getString("file1")));
        }
        if (preferences.contains("file2")) {
            fileData.put(2, json.fromJson(FileData.class, preferences.getString("file2")));
        }
        if (preferences.contains("file3")) {
            fileData.put(3, json.fromJson(FileData.class, preferences.getString("file3")));
        }

        //FileData for which there is no saved data keep their default values

        for (Integer fileNumber : fileData.keys()) {
            // An attempt that was in progress when last saved is recorded as uncleared. The change
            // only reaches storage on the next save.
            fileData.get(fileNumber).applyCurrentLevelStats();
        }
    }

    public void save() {
        preferences.putString("file1", json.toJson(fileData.get(1)));
        preferences.putString("file2", json.toJson(fileData.get(2)));
        preferences.putString("file3", json.toJson(fileData.get(3)));

        // Values put into Preferences are only written out by flush.
        preferences.flush();
    }

    public void setCurrentFile(int fileNumber) {
        currentFile = fileNumber;
    }

    public FileData getCurrentFile() {
        //If there is no file with the current number, return a new FileData object
        if (fileData.get(currentFile) == null) {
            // This FileData is not in the map, so changes to it are never saved.
            return new FileData();
        }
        return fileData.get(currentFile);
    }

    public ObjectMap<Integer, FileData> getFiles() {
        return fileData;
    }

    public void copyFile(int target, int destination) {
        // Deep copies slot target into slot destination. target must exist, and only destinations
        // 1 to 3 are written by save.
        fileData.put(destination, new FileData(fileData.get(target)));
    }
}
