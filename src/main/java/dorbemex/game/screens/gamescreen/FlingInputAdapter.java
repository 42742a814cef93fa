package dorbemex.game.screens.gamescreen;

import com.badlogic.gdx.InputAdapter;
import com.badlogic.gdx.math.Vector2;

import dorbemex.gameobjects.Player;
import dorbemex.persistence.Settings;
import dorbemex.ui.ArrowDrawer;

/**
 * Input Adapter class for handling the fling mechanic
 */
public class FlingInputAdapter extends InputAdapter {
    private final Player player;
    private final ArrowDrawer arrowDrawer;
    private final Settings settings;

    private final Vector2 startPos;
    private final Vector2 dragPos;
    
    private final boolean inTutorial;

    /**
     * Constructs an input adapter for the level
     *
     * @param player the player that gets flung
     * @param arrowDrawer arrow drawer for displaying jump trajectory
     * @param settings reference to the game's settings
     * @param inTutorial should the fling be forced into "screen pos - touched pos"
     */
    public FlingInputAdapter(Player player, ArrowDrawer arrowDrawer, Settings settings, boolean inTutorial) {
        this.player = player;
        this.arrowDrawer = arrowDrawer;
        this.settings = settings;
        this.inTutorial = inTutorial;

        this.startPos = new Vector2();
        this.dragPos = new Vector2();
    }

    @Override
    public boolean touchDown(int screenX, int screenY, int pointer, int button) {
        this.startPos.set(screenX, screenY);
        this.player.setShowJump(true);
        return true;
    }

    @Override
    public boolean touchDragged(int screenX, int screenY, int pointer) {
        this.dragPos.set(screenX, screenY);
        Vector2 deltaPos;

        if (this.settings.isPullToJump() || this.inTutorial) {
            // Screen y grows downward, so the y difference is flipped. In pull mode the fling
            // points opposite the drag; otherwise it follows the drag.
            deltaPos = new Vector2(this.startPos.x - this.dragPos.x, this.dragPos.y - this.startPos.y);
        } else {
            deltaPos = new Vector2(this.dragPos.x - this.startPos.x, this.startPos.y - this.dragPos.y);
        }

        // A new vector is built for each event because checkDragLength modifies its argument in
        // place.
        this.arrowDrawer.setArrowPos(this.checkDragLength(deltaPos));

        return true;
    }

    @Override
    public boolean touchUp(int screenX, int screenY, int pointer, int button) {
        this.player.setShowJump(false);
        Vector2 deltaPos;

        this.dragPos.set(screenX, screenY);

        if (this.settings.isPullToJump() || this.inTutorial) {
            deltaPos = this.checkDragLength(new Vector2(this.startPos.x - this.dragPos.x, this.dragPos.y - this.startPos.y));
        } else {
            deltaPos = this.checkDragLength(new Vector2(this.dragPos.x - this.startPos.x, this.startPos.y - this.dragPos.y));
        }

        // The clamped range of ±400 by 40..400 maps to a jump of ±12.5 by 1.25..12.5.
        this.player.jump(new Vector2(deltaPos.x / 32, deltaPos.y / 32));

        this.arrowDrawer.setArrowPos(new Vector2());
        return true;
    }

    /**
     * Checks the length of the player's drag to see if it is within the allowed range
     *
     * @param deltaPos the calculated delta of the drag
     * @return valid drag force
     */
    private Vector2 checkDragLength(Vector2 deltaPos) {
        // Sensitivity is applied before clamping, so the limits below hold in scaled units. The
        // tutorial ignores sensitivity.
        if (!this.inTutorial) deltaPos.scl(this.settings.getJumpSensitivity());

        switch (this.player.getJumpMode()) {
            // Against a wall, x is forced to at least 40 units in the given direction.
            case LEFT_WALL:
                if (deltaPos.x > -40) {
                    deltaPos.x = -40;
                }
                break;
            case RIGHT_WALL:
                if (deltaPos.x < 40) {
                    deltaPos.x = 40;
                }
                break;
            default:
                break;
        }

        if (deltaPos.x > 400) {
            deltaPos.x = 400;
        } else if (deltaPos.x < -400) {
            deltaPos.x = -400;
        }

        if (deltaPos.y > 400) {
            deltaPos.y = 400;
        }

        // y is at least 40, so every release jumps upward. A tap with no drag gives x 0 (or ±40 on
        // a wall) and y 40.
        if (deltaPos.y < 40) {
            deltaPos.y = 40;
        }

        return deltaPos;
    }
}
