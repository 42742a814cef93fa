/*
 * Checks two rules on a throwaway Level and Player built on the render thread: which respawn point
 * becomes current when an area is entered in each direction, and when checkTransitionCollisions
 * hands back a transition. The respawn cases re-enter one single-area level with a new direction
 * each time; each transition case places a fresh player at a position and velocity and expects the
 * transition itself or null.
 */
package dorbemex.level;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;

import dorbemex.GameHarness;
import dorbemex.game.DorbeMex;
import dorbemex.gameobjects.Player;
import dorbemex.level.area.Area;
import dorbemex.level.area.Direction;
import dorbemex.level.area.Transition;

import org.junit.jupiter.api.Test;

/** The rules that the level files rest on: respawn points and transitions. */
class LevelRulesTest {

    @Test
    void theRespawnPointIsPickedByTheDirectionTheAreaIsEnteredIn() throws Exception {
        DorbeMex game = GameHarness.start();
        GameHarness.run(() -> {
            Level level = new Level(game);
            level.reset();
            Area area = new Area();
            area.addRespawnPoint(5, 3);
            area.addRespawnPoint(2, 3);
            area.addRespawnPoint(2, 9);
            area.addRespawnPoint(30, 3);
            area.addRespawnPoint(10, 1);
            area.addRespawnPoint(10, 20);
            level.setArea(0, area);
            // Entering rightward picks the point with the smallest x; (2, 3) and (2, 9) both have
            // x 2.
            level.changeArea(0, Direction.RIGHT);
            // Ties keep the earlier point.
            assertEquals(new Vector2(2, 3), level.getRespawnPoint());
            // Re-entering the area already current still picks again by direction; leftward picks
            // the largest x, 30.
            level.changeArea(0, Direction.LEFT);
            assertEquals(new Vector2(30, 3), level.getRespawnPoint());
            // Upward picks the smallest y, 1.
            level.changeArea(0, Direction.UP);
            assertEquals(new Vector2(10, 1), level.getRespawnPoint());
            // Downward picks the largest y, 20.
            level.changeArea(0, Direction.DOWN);
            assertEquals(new Vector2(10, 20), level.getRespawnPoint());
            level.reset();
            assertEquals(new Vector2(0, 0), level.getRespawnPoint());
        });
    }

    @Test
    void aTransitionIsTakenOnlyWhenMovingTowardIt() throws Exception {
        DorbeMex game = GameHarness.start();
        GameHarness.run(() -> {
            // Each row holds a transition, a state {x, y, dx, dy} that must return it, or null
            // where there is none, and a state that must return null; in the first four rows the
            // two states differ only in the sign of the velocity.
            Object[][] cases = {
                    {new Transition(1, 39, 3, 20, 0, Direction.RIGHT), new float[]{38.5f, 3, 0.1f, 0}, new float[]{38.5f, 3, -0.1f, 0}},
                    {new Transition(0, 1, 3, 20, 0, Direction.LEFT), new float[]{-0.5f, 3, -0.1f, 0}, new float[]{-0.5f, 3, 0.1f, 0}},
                    {new Transition(1, 0, 22, 40, 0, Direction.UP), new float[]{5, 21.5f, 0, 0.2f}, new float[]{5, 21.5f, 0, -0.2f}},
                    {new Transition(1, 0, 0, 40, 0, Direction.DOWN), new float[]{5, -1, 0, -0.2f}, new float[]{5, -1, 0, 0.2f}},
                    // Moving right but still more than one unit away from the transition's x.
                    {new Transition(1, 39, 3, 20, 0, Direction.RIGHT), null, new float[]{37.5f, 3, 0.1f, 0}}};
            for (Object[] c : cases) {
                Array<Transition> transitions = new Array<>(new Transition[]{(Transition) c[0]});
                // assertSame requires the very instance passed in. In the first row the frog at x
                // 38.5 is half a unit short of x 39 and moving right, so it is taken; the last
                // row's 37.5 is 1.5 short.
                if (c[1] != null) assertSame(c[0], move(game, (float[]) c[1]).checkTransitionCollisions(transitions, 40));
                assertNull(move(game, (float[]) c[2]).checkTransitionCollisions(transitions, 40));
            }
        });
    }

    /**
     * A new Player per state, so no position or velocity from an earlier case carries over.
     */
    private static Player move(DorbeMex game, float[] state) {
        Player player = new Player(game.getAssets(), game.getSettings(), game.getSaveData());
        player.setPosition(state[0], state[1]);
        player.changeVelocity(state[2], state[3]);
        return player;
    }
}
