package dorbemex.gameobjects.entities;

import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;

import dorbemex.game.Assets;
import dorbemex.game.DorbeMex;
import dorbemex.gameobjects.Player;
import dorbemex.gameobjects.entities.generator.GeneratedEntity;
import dorbemex.gameobjects.tiles.Tile;
import dorbemex.gameobjects.tiles.TileType;
import dorbemex.level.LevelState;
import dorbemex.persistence.Settings;

/**
 * A RiverBlock is a block that carries the player towards the left. It will sink with the player as soon as it is 
 * completely onscreen
 *
 */
public class RiverBlock extends TileGroup implements GeneratedEntity {
	
	/**
	 * 3/40 block per frame to the left. A standing player is given the same ground velocity.
	 */
	private final float VELOCITY = 3f/40f;			// The velocity of the RiverBlock and floating Player
	
	private final int startX;						// The x position the RiverBlock starts at before it starts moving
	private final float waterOffset;				// The height above the water level the RiverBlock floats
	private int areaWidth;							// The width of the area of the RiverBlock
	private float oscillationTimer;					// The timer used to oscillate the RiverBlock when its floating
	
	private boolean invulnerable;					// True if the player can stand on the RiverBlock without it sinking (ie. if it's still onscreen)
	private boolean sinking;						// True if the player is on the RiverBlock and it's sinking
	private float sinkVelocity;						// The velocity of the RiverBlock when it's sinking
			
	private final Sound splashSound;
	private final Settings settings;
	private boolean playSplash;
	private boolean playerOnBlock;
	
	/**
	 * Creates a RiverBlock
	 * @param startX The x position of the RiverBlock before it starts moving
	 * @param waterOffset The height above the water level the RiverBlock floats
	 * @param game The DorbeMex instance of the game
	 */
	public RiverBlock(int startX, float waterOffset, DorbeMex game) {
		
		this.startX = startX;
		this.waterOffset = waterOffset;
		this.areaWidth = 0;
		
		playSplash = true;
		playerOnBlock = false;
		splashSound = game.getAssets().get(Assets.SPLASH_SOUND);
		settings = game.getSettings();
		
	}
	
	@Override
	public void move(float deltaFPS) {
		
		// Only initialise ends sinking. The velocity falls by 1/512 per frame down to -0.05.
		if (this.sinking) {
			this.sinkVelocity -= (1/512f) * deltaFPS;
			if (this.sinkVelocity < -0.05f) 
				this.sinkVelocity = -0.05f;
			this.changePosition(0, this.sinkVelocity * deltaFPS);
		}
		else {
			this.oscillationTimer += deltaFPS;
			// Drifts left while bobbing around water + offset - 1 by sin(pi*t/64)/8.
			this.setPosition(
					this.position.x - this.VELOCITY * deltaFPS, 
					LevelState.getCurrentWaterLevel() + this.waterOffset - 1 + (float) Math.sin(Math.PI * this.oscillationTimer / 64) / 8 
				);
		}
		
		// The splash re-arms after any frame in which the player was off the block.
		if (!this.playerOnBlock)
			this.playSplash = true;
		
		this.playerOnBlock = false;
		
	}
	
	@Override
	public void checkTileCollisions(float deltaFPS, Array<Tile> tiles) {
		
		// Computed on the first call, and again while it is still 0, from the right edge of the
		// rightmost tile.
		if (this.areaWidth <= 0)
			for (Tile tile : tiles)
				if (tile.getHitBox().x + tile.getHitBox().width > this.areaWidth)
					this.areaWidth = (int) (tile.getPosition().x + tile.getHitBox().width);
		
		for (Tile tile : tiles)
			if (this.isCollidingWithRespectTo(tile, new Vector2(0, this.getHitBox().height)) && tile.getType() != TileType.PLATFORM) {
				
				// While invulnerable, hitting a tile neither sinks nor moves the block. Otherwise
				// it sinks and, unless the tile is BACKGROUND, is pushed out to the tile's right
				// edge.
				if (!this.invulnerable) {
					
					this.sinking = true;
					
					if (tile.getType() != TileType.BACKGROUND)
						this.changePosition(tile.getPosition().x + tile.getHitBox().width - this.getHitBox().x, 0);
					
				}
				
				// Returning skips the invulnerability update for this frame.
				return;
				
			}
		
		// The block can sink once its x drops below the area width.
		if (this.position.x < this.areaWidth)
			this.invulnerable = false;
		
	}
	
	@Override
	public void onPlayerCollision(float deltaFPS, Player player) {
		
		super.onPlayerCollision(deltaFPS, player);
		
		if (player.isOnGround()) {
			
			// While the water is falling, the player is pulled down at 1.5 times the water speed.
			if (LevelState.getCurrentWaterLevel() > LevelState.getTargetWaterLevel())
				player.changeVelocity(0, -LevelState.getWaterVelocity() * 1.5f);
			
			// While sinking, the player is moved and pushed down with the block instead of being
			// carried left.
			if (this.sinking) {
				player.changePosition(0, this.sinkVelocity * deltaFPS);
				player.changeVelocity(0, this.sinkVelocity);
			}
			else
				player.setGroundVelocity(-this.VELOCITY);
			
			if (playSplash) {
				this.splashSound.play(this.settings.getSoundVolume());
				playSplash = false;
			}
				
			this.playerOnBlock = true;
				
		}
		
	}
	
	@Override
	public void initialise() {
		this.setPosition(this.startX, 0);
		this.oscillationTimer = 0;
		this.invulnerable = true;
		this.sinking = false;
		this.sinkVelocity = 0;
	}
	
	@Override
	public boolean isAlive() {
		// Dead once its top edge is at or below y 0, i.e. it has sunk out.
		return (this.getHitBox().y + this.getHitBox().height > 0);
	}

}
