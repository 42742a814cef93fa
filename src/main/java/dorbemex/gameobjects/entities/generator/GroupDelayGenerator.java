/*
 * Spawns a whole set of entities at once, one for each entityData entry. It does this once in the
 * constructor and again every time the timer reaches the delay. Each move advances the existing
 * children, runs the timer, and then drops children that are no longer alive.
 */
package dorbemex.gameobjects.entities.generator;

import com.badlogic.gdx.utils.Array;

import dorbemex.gameobjects.entities.factory.EntityFactory;

public class GroupDelayGenerator extends Generator {

    private final float delay;
    private float timer;

    public GroupDelayGenerator(Array<String> entityData, EntityFactory factory, float delay) {
        super(entityData, factory);
        // The delay is scaled by 60 because the timer grows by deltaFPS; for example, 1.5 becomes
        // 90 timer units.
        this.delay = delay * 60f;
        this.timer = 0f;

        for (int i = 0; i < this.entityData.size; i++) {
            generate(i);
        }
    }

    @Override
    public void move(float deltaFPS) {
        super.move(deltaFPS);

        timer += deltaFPS;
        if (timer >= delay) {
            // Children from earlier waves that are still alive stay in the list, so waves can
            // overlap.
            for (int i = 0; i < entityData.size; i++) {
                generate(i);
            }
            timer = 0f;
        }

        // Backwards, so a removal does not shift the next entity past the loop.
        for (int i = entities.size - 1; i >= 0; i--) {
            if (!entities.get(i).isAlive()) {
                entities.removeIndex(i);
            }
        }
    }
}
