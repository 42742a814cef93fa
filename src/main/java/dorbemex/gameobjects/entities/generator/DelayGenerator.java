/*
 * Spawns the entries of entityData one at a time in round-robin order. Entry 0 is spawned at once,
 * and after that one entry is spawned each time the timer reaches the delay. Each move first
 * advances the existing children through Generator.move, then runs the timer, then drops children
 * that are no longer alive.
 */
package dorbemex.gameobjects.entities.generator;

import com.badlogic.gdx.utils.Array;

import dorbemex.gameobjects.entities.factory.EntityFactory;

public class DelayGenerator extends Generator {

    private final float delay;
    private float timer;
    private int currentIndex;

    public DelayGenerator(Array<String> entityData, EntityFactory factory, float delay) {
        super(entityData, factory);
        // The delay argument is scaled by 60 because the timer is advanced by deltaFPS, so a delay
        // of 2 becomes 120 timer units.
        this.delay = delay * 60f;
        this.timer = 0f;
        generate(0);
        // Entry 0 is already spawned, so the next one is index 1; with a single entry, 1 % 1 gives
        // 0 and the same entry repeats.
        this.currentIndex = 1 % entityData.size;
    }

    @Override
    public void move(float deltaFPS) {
        super.move(deltaFPS);

        timer += deltaFPS;
        if (timer >= delay) {
            generate(currentIndex);
            currentIndex = (currentIndex + 1) % entityData.size;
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
