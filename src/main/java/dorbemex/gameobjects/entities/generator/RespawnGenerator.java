/*
 * Spawns one child per entityData entry once and never removes any. When every child has died,
 * move calls initialise on all of them to bring the whole set back, and then moves them.
 */
package dorbemex.gameobjects.entities.generator;

import com.badlogic.gdx.utils.Array;

import dorbemex.gameobjects.entities.factory.EntityFactory;

public class RespawnGenerator extends Generator {

    public RespawnGenerator(Array<String> entityData, EntityFactory factory) {
        super(entityData, factory);
        for (int i = 0; i < this.entityData.size; i++) {
            generate(i);
        }
    }

    @Override
    public void move(float deltaFPS) {
        // respawn stays true only if no child is alive; with an empty list the check passes, but
        // there is nothing to reinitialise.
        boolean respawn = true;

        for (GeneratedEntity entity : entities) {
            if (entity.isAlive()) respawn = false;
        }

        if (respawn) {
            for (GeneratedEntity entity : entities) {
                entity.initialise();
            }
        }
        // This runs after the respawn step, so revived children move in that same frame.
        super.move(deltaFPS);
    }
}
