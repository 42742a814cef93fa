/*
 * Builds level entities from JSON strings. The "class" field chooses the entity, and "x", "y" and
 * "data" are read differently for each class: as coordinates, sizes, arrays or plain strings. Tile
 * groups take their tiles from "data" entries of the form "x,y,code", which are decoded through
 * the TileFactory. Generators receive this factory and their child entity JSON, so they can create
 * entities later. Unknown classes, and StateReset after it resets LevelState, yield an entity that
 * does nothing.
 */
package dorbemex.gameobjects.entities.factory;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;

import dorbemex.game.Assets;
import dorbemex.game.DorbeMex;
import dorbemex.gameobjects.GameObject;
import dorbemex.gameobjects.Player;
import dorbemex.gameobjects.entities.BigCoin;
import dorbemex.gameobjects.entities.Button;
import dorbemex.gameobjects.entities.Coin;
import dorbemex.gameobjects.entities.Entity;
import dorbemex.gameobjects.entities.FloatingBlock;
import dorbemex.gameobjects.entities.Gate;
import dorbemex.gameobjects.entities.LooseBlock;
import dorbemex.gameobjects.entities.RiverBlock;
import dorbemex.gameobjects.entities.StateTileGroup;
import dorbemex.gameobjects.entities.TileGroup;
import dorbemex.gameobjects.entities.Water;
import dorbemex.gameobjects.entities.WaterLevelChange;
import dorbemex.gameobjects.entities.generator.DelayGenerator;
import dorbemex.gameobjects.entities.generator.GeneratedEntity;
import dorbemex.gameobjects.entities.generator.GroupDelayGenerator;
import dorbemex.gameobjects.entities.generator.RespawnGenerator;
import dorbemex.gameobjects.tiles.Tile;
import dorbemex.gameobjects.tiles.TileType;
import dorbemex.gameobjects.tiles.factory.TileFactory;
import dorbemex.level.LevelState;

public class EntityFactory {
    private final DorbeMex game;
    private final TileFactory tileFactory;
    private final JsonReader reader;

    public EntityFactory(TileFactory tileFactory, DorbeMex game) {
        this.game = game;
        this.tileFactory = tileFactory;
        this.reader = new JsonReader();
    }

    public Entity create(String data) {
        JsonValue json = reader.parse(data);

        switch (json.get("class").asString()) {
            case "Button":
                // Any data value other than "g" or "b" gives a red button.
                switch (json.get("data").asString()) {
                    case "g":
                        return new Button(game.getAssets().get(Assets.GREEN_BUTTON), LevelState.StateColor.GREEN, json.get("x").asFloat(), json.get("y").asFloat(), game);
                    case "b":
                        return new Button(game.getAssets().get(Assets.BLUE_BUTTON), LevelState.StateColor.BLUE, json.get("x").asFloat(), json.get("y").asFloat(), game);
                    default:
                        return new Button(game.getAssets().get(Assets.RED_BUTTON), LevelState.StateColor.RED, json.get("x").asFloat(), json.get("y").asFloat(), game);
                }
            case "LooseBlock":
                LooseBlock looseBlock = new LooseBlock(game);
                addTilesToGroup(looseBlock, json.get("data").asStringArray());
                // Tiles are added before the group is positioned, so each tile's position is
                // recorded as an offset before setPosition moves it.
                looseBlock.setPosition(json.get("x").asFloat(), json.get("y").asFloat());
                return looseBlock;
            case "FloatingBlock":
                FloatingBlock floatingBlock = new FloatingBlock(game);
                addTilesToGroup(floatingBlock, json.get("data").asStringArray());
                floatingBlock.initialise(json.get("x").asFloat(), json.get("y").asFloat());
                return floatingBlock;
            case "RiverBlock":
                // RiverBlock reads x as an int and y as a float.
                RiverBlock riverBlock = new RiverBlock(json.get("x").asInt(), json.get("y").asFloat(), game);
                addTilesToGroup(riverBlock, json.get("data").asStringArray());
                riverBlock.initialise();
                return riverBlock;
            case "Gate":
                // For a gate, x holds a two-element position array and y holds three strings; the
                // third string is parsed as an int.
                String[] pos = json.get("x").asStringArray();
                String[] gateData = json.get("y").asStringArray();
                Gate gate = new Gate(gateData[0], gateData[1], Integer.parseInt(gateData[2]), Float.parseFloat(pos[0]), Float.parseFloat(pos[1]));
                addTilesToGroup(gate, json.get("data").asStringArray());
                // The same tile entries fill both tile sets; the active set takes each tile from
                // one row lower in the tileset.
                addActiveTilesToGroup(gate, json.get("data").asStringArray());
                gate.initialise();
                return gate;

            // x and y are used as the water's width and height
            case "Water":
                Texture image;
                // The sewers water texture is used whenever that asset is present; otherwise the
                // default water texture is used.
                if (game.getAssets().get(Assets.SEWERS_WATER) != null) {
                    image = game.getAssets().get(Assets.SEWERS_WATER);
                } else {
                    image = game.getAssets().get(Assets.WATER);
                }
                // In array form, data[0] and data[1] give the x,y position and data[2] gives the
                // animation delay. In string form, data is only the delay.
                if (json.get("data").isArray()) {
                    String[] waterData = json.get("data").asStringArray();
                    return new Water(json.get("x").asInt(), json.get("y").asInt(), this.game, image, waterData[2], Float.parseFloat(waterData[0]), Float.parseFloat(waterData[1]));
                } else {
                    return new Water(json.get("x").asInt(), json.get("y").asInt(), this.game, image, json.get("data").asString());
                }
            case "WaterLevelChange":
                // Only y is used, as the target level; data names the colour that activates the
                // change.
                return new WaterLevelChange(json.get("y").asFloat(), LevelState.StateColor.getColorFromString(json.get("data").asString()));
            case "StateReset":
                // Breaks out of the switch so the do-nothing entity below is returned.
                LevelState.resetStates();
                break;

            case "Coin":
                String theme;
                // The theme is the level name's text before its first digit from 1 to 3. For
                // example, "sewers2" gives "sewers"; any other prefix means sky.
                switch (game.getLevel().getLevelName().split("[1-3]")[0]) {
                    case "river":
                    {
                        theme = "river";
                        break;
                    }
                    case "sewers": {
                        theme = "sewers";
                        break;
                    }
                    default:
                    {
                        theme = "sky";
                    }
                }

                int themeIndex = 0;
                switch (theme) {
                    case "sky":
                        themeIndex = 0;
                        break;
                    case "river":
                        themeIndex = 1;
                        break;
                    case "sewers":
                        themeIndex = 2;
                        break;
                }

                // Each theme is an 8-pixel-wide, 48-high column of the coin sheet, so river starts
                // at x = 8 and sewers at x = 16.
                TextureRegion region = new TextureRegion(
                        game.getAssets().get(Assets.COINS),
                        8 * themeIndex, 0,
                        8, 48
                );

                return new Coin(region, json.get("x").asFloat(), json.get("y").asFloat(),
                        json.get("data").asInt(), game.getLevel().getStats(), game.getAssets(), game.getSettings());


            case "BigCoin":
                String bigCoinTheme;
                switch (game.getLevel().getLevelName().split("[1-3]")[0]) {
                    case "river":
                    {
                        bigCoinTheme = "river";
                        break;
                    }
                    case "sewers": {
                        bigCoinTheme = "sewers";
                        break;
                    }
                    default:
                    {
                        bigCoinTheme = "sky";
                    }
                }

                int bigCoinThemeIndex = 0;
                switch (bigCoinTheme) {
                    case "sky":
                        bigCoinThemeIndex = 0;
                        break;
                    case "river":
                        bigCoinThemeIndex = 1;
                        break;
                    case "sewers":
                        bigCoinThemeIndex = 2;
                        break;
                }

                // Big coins use 16 × 96 columns, so sewers starts at x = 32.
                TextureRegion bigCoinRegion = new TextureRegion(
                        game.getAssets().get(Assets.BIG_COINS),
                        16 * bigCoinThemeIndex, 0,
                        16, 96
                );

                return new BigCoin(bigCoinRegion, json.get("x").asFloat(), json.get("y").asFloat(),
                        json.get("data").asInt(), game.getLevel().getStats(), game.getSaveData().getCurrentFile(),
                        game.getLevel().getLevelName(), game.getAssets(), game.getSettings());


            case "DelayGenerator":
                // Generators get the child entity JSON strings and this factory; x is passed
                // through as a float.
                return new DelayGenerator(getEntityData(json.get("data")), this, json.get("x").asFloat());
            case "GroupDelayGenerator":
                return new GroupDelayGenerator(getEntityData(json.get("data")), this, json.get("x").asFloat());
            case "RespawnGenerator":
                return new RespawnGenerator(getEntityData(json.get("data")), this);

            default:
                break;
        }
        // Fallback that gives callers a non-null Entity which draws, moves and collides with
        // nothing.
        return new Entity(null) {
            @Override
            public void draw(SpriteBatch batch) {

            }

            @Override
            public void move(float delta) {

            }

            @Override
            public void onPlayerCollision(float deltaFPS, Player player) {

            }

            @Override
            public void checkTileCollisions(float deltaFPS, Array<Tile> tiles) {

            }
        };
    }

    public GeneratedEntity createGeneratedEntity(String data) {
        JsonValue json = reader.parse(data);
        // Only RiverBlock can be generated. Any other class yields a placeholder that never
        // collides and reports isAlive as false.
        if ("RiverBlock".equals(json.get("class").asString())) {
            RiverBlock riverBlock = new RiverBlock(json.get("x").asInt(), json.get("y").asFloat(), game);
            addTilesToGroup(riverBlock, json.get("data").asStringArray());
            riverBlock.initialise();
            return riverBlock;
        } else {
            return new GeneratedEntity() {
                @Override
                public void draw(SpriteBatch batch) {

                }

                @Override
                public void move(float delta) {

                }

                @Override
                public boolean isCollidingWith(GameObject object) {
                    return false;
                }

                @Override
                public void onPlayerCollision(float deltaFPS, Player player) {

                }

                @Override
                public void checkTileCollisions(float deltaFPS, Array<Tile> tiles) {

                }

                @Override
                public boolean isAlive() {
                    return false;
                }

                @Override
                public void initialise() {

                }
            };
        }
    }

    private void addTilesToGroup(TileGroup group, String[] data) {
        for (String tileString : data) {
            // Each entry has the form "x,y,code", and x and y must be integers.
            String[] tileData = tileString.split(",");

            // The first two characters of the code map A = 0, B = 1 and so on to the tileset
            // column and row, and the third character selects the TileType. For example, "CB"
            // gives column 2, row 1.
            int tilesetX = tileData[2].charAt(0) - 65;
            int tilesetY = tileData[2].charAt(1) - 65;

            TileType type = TileType.getTypeFromChar(tileData[2].charAt(2));
            Vector2 pos = new Vector2(Integer.parseInt(tileData[0]), Integer.parseInt(tileData[1]));
            group.addTile(tileFactory.create(pos, tilesetX, tilesetY, type));
        }
    }

    private void addActiveTilesToGroup(StateTileGroup group, String[] data) {
        for (String tileString : data) {
            String[] tileData = tileString.split(",");

            int tilesetX = tileData[2].charAt(0) - 65;
            int tilesetY = tileData[2].charAt(1) - 65;

            TileType type = TileType.getTypeFromChar(tileData[2].charAt(2));
            Vector2 pos = new Vector2(Integer.parseInt(tileData[0]), Integer.parseInt(tileData[1]));
            // Adding 1 to the row means the active variant is taken from the tile directly below
            // the normal one in the tileset.
            group.addActiveTile(tileFactory.create(pos, tilesetX, tilesetY + 1, type));
        }
    }

    private Array<String> getEntityData(JsonValue data) {
        Array<String> result = new Array<>();
        for (int i = 0; i < data.size; i++) {
            // toString writes each child back out as JSON text, so a generator can pass it to this
            // factory again later.
            result.add(data.get(i).toString());
        }
        return result;
    }
}
