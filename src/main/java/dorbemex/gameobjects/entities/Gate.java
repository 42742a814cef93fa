package dorbemex.gameobjects.entities;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;

import dorbemex.gameobjects.Player;
import dorbemex.gameobjects.tiles.Tile;
import dorbemex.level.LevelState;

public class Gate extends StateTileGroup {
	
	/**
	 * The direction the Gate opens
	 */
	private enum Direction {
		LEFT,
		RIGHT,
		UP, 
		DOWN,
		IN,
		OUT
	};
	
	private final Direction direction;								// The direction the Gate will open
	private final int distance;										// The distance in blocks the Gate will move as it is opening
	
	private final Vector2 startPos;									// The initial position of the Gate
	
	/**
	 * Creates a Gate
	 * @param color The name of the StateColor of the Gate
	 * @param direction The direction the Gate opens
	 * @param distance The number of blocks the Gate moves as it is opening
	 * @param startX The initial x position of the Gate
	 * @param startY The initial y position of the Gate
	 */
	public Gate(String color, String direction, int distance, float startX, float startY) {
		
		this.stateColor = LevelState.StateColor.getColorFromString(color);
		
		switch (direction) {
		
		case "l":
			this.direction = Direction.LEFT;
			break;
			
		case "r":
			this.direction = Direction.RIGHT;
			break;
			
		case "u":
			this.direction = Direction.UP;
			break;
			
		case "d":
			this.direction = Direction.DOWN;
			break;
			
		case "i":
			this.direction = Direction.IN;
			break;
			
		case "o":
		// Any unrecognised letter falls through to OUT.
		default:
			this.direction = Direction.OUT;
			break;
		
		}
			
		this.distance = distance;
		
		this.startPos = new Vector2(startX, startY);
		
	}
	
	public void initialise() {
		this.setPosition(this.startPos.x, this.startPos.y);
	}
	
	@Override
	public void draw(SpriteBatch batch) {
		// IN gates vanish once active and OUT gates appear once active. All other directions are
		// always drawn. onPlayerCollision uses the same test, so only visible gates are solid.
		if ((!this.isActive() || this.direction != Direction.IN) && (this.isActive() || this.direction != Direction.OUT))
			super.draw(batch);
	}
	
	@Override
	public void move(float deltaFPS) {
		
		if (this.isActive()) {		
			
			// 5/8 block per frame. Each case clamps at startPos plus or minus distance, so the
			// gate stops exactly distance blocks away.
			final float VELOCITY = 10f / 16f;
			
			switch (this.direction) {
				
			case LEFT:
				this.changePosition(-VELOCITY * deltaFPS, 0);
				if (this.position.x < this.startPos.x - this.distance)
					this.setPosition(this.startPos.x - this.distance, this.position.y);
				break;
				
			case RIGHT:
				this.changePosition(VELOCITY * deltaFPS, 0);
				if (this.position.x > this.startPos.x + this.distance)
					this.setPosition(this.startPos.x + this.distance, this.position.y);
				break;
				
			case UP:
				this.changePosition(0, VELOCITY * deltaFPS);
				if (this.position.y > this.startPos.y + this.distance)
					this.setPosition(this.position.x, this.startPos.y + this.distance);
				break;
				
			case DOWN:
				this.changePosition(0, -VELOCITY * deltaFPS);
				if (this.position.y < this.startPos.y - this.distance)
					this.setPosition(this.position.x, this.startPos.y - this.distance);
				break;
				
			// IN and OUT never move; they only toggle visibility and collision.
			case IN:
			case OUT:
				break;
				
			}
			
		}
		
	}
	
	@Override
	public int getPriority() {
		return -1;
	}

	@Override
	public void checkTileCollisions(float deltaFPS, Array<Tile> tiles) {}
	
	@Override
	public void onPlayerCollision(float deltaFPS, Player player) {
		if ((!this.isActive() || this.direction != Direction.IN) && (this.isActive() || this.direction != Direction.OUT))
			super.onPlayerCollision(deltaFPS, player);
	}

}
