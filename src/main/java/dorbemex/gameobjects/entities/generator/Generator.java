/*
 * Base for entities that own a list of generated children and pass each game-loop call on to them.
 * Subclasses call generate, which asks the factory to build a child from entityData at a given
 * index, initialises it and adds it to the entities list. The subclasses also decide when children
 * are spawned or removed. draw, move, tile checks and collision handling all loop over that shared
 * list.
 */
package dorbemex.gameobjects.entities.generator;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.utils.Array;

import dorbemex.gameobjects.GameObject;
import dorbemex.gameobjects.Player;
import dorbemex.gameobjects.entities.Entity;
import dorbemex.gameobjects.entities.factory.EntityFactory;
import dorbemex.gameobjects.tiles.Tile;

public abstract class Generator extends Entity {

    protected final Array<String> entityData;
    protected final Array<GeneratedEntity> entities;

    private final EntityFactory factory;

    public Generator(Array<String> entityData, EntityFactory factory) {
        // No texture region is passed, so what appears on screen comes only from the children
        // drawn in draw.
        super(null);
        this.factory = factory;
        this.entityData = entityData;
        this.entities = new Array<>();
    }

    @Override
    public void draw(SpriteBatch batch) {
        for (GeneratedEntity entity : entities) {
            entity.draw(batch);
        }
    }

    @Override
    public boolean isCollidingWith(GameObject gameObject) {
        for (GeneratedEntity entity : entities) {
            if (entity.isCollidingWith(gameObject)) return true;
        }
        return false;
    }

    @Override
    public void move(float deltaFPS) {
        for (GeneratedEntity entity : entities) {
            entity.move(deltaFPS);
        }
    }

    @Override
    public void onPlayerCollision(float deltaFPS, Player player) {
        for (GeneratedEntity entity : entities) {
            if (entity.isCollidingWith(player)) {
                entity.onPlayerCollision(deltaFPS, player);
            }
        }
    }

    @Override
    public void checkTileCollisions(float deltaFPS, Array<Tile> tiles) {
        for (GeneratedEntity entity : entities) {
            entity.checkTileCollisions(deltaFPS, tiles);
        }
    }

    /**
     * index must be a valid position in entityData. initialise runs before the child is added, so
     * a child is never updated in the frame it is built without first being set up.
     */
    protected void generate(int index) {
        GeneratedEntity result = factory.createGeneratedEntity(entityData.get(index));
        result.initialise();
        entities.add(result);
    }
}
