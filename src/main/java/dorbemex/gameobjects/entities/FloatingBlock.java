/*
 * Makes a block that bobs on the current water level and sinks while the player stands on it. When
 * the grounded player touches it, onPlayerCollision pushes sinkVelocity downward, passes that
 * speed to the player and sets playerOnBlock. move applies the velocity and, once the flag is
 * clear, speeds the block back up to its rest height of water level + waterOffset - 1, then
 * resumes bobbing. move clears playerOnBlock at its end, so the collision has to set it again
 * every frame for sinking to go on.
 */
package dorbemex.gameobjects.entities;

import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.utils.Array;

import dorbemex.game.Assets;
import dorbemex.game.DorbeMex;
import dorbemex.gameobjects.Player;
import dorbemex.gameobjects.tiles.Tile;
import dorbemex.level.LevelState;
import dorbemex.persistence.Settings;

public class FloatingBlock extends TileGroup {
	
	/**
	 * Negative sinkVelocity means down; both constants are per frame and scaled by deltaFPS.
	 */
	private final float SINK_ACCELERATION = 1/512f;				// The acceleration of a FloatingBlock as it sinks
	private final float MAX_SINK_SPEED = 0.05f;					// The maximum speed (in blocks per frame) a FloatingBlock can sink
	
	private float waterOffset;									// The height above the water level the FloatingBlock floats
	private float oscillationTimer;								// The timer used to oscillate the FloatingBlock when its floating
	
	private float sinkVelocity;									// The velocity of the FloatingBlock when it's sinking
	private boolean playerOnBlock;
			
	private final Sound splashSound;
	private boolean playSplash;
	private final Settings settings;
	
	/**
	 * Creates a FloatingBlock
	 * @param game DorbeMex instance of the game
	 */
	public FloatingBlock(DorbeMex game) {
		
		this.oscillationTimer = 0;
		
		this.sinkVelocity = 0;
		this.playerOnBlock = false;
		playSplash = true;
		splashSound = game.getAssets().get(Assets.SPLASH_SOUND);
		settings = game.getSettings();
		
	}
	
	public void initialise(float posX, float waterOffset) {
		this.waterOffset = waterOffset;
		this.setPosition(posX, 0);
	}

	@Override
	public void move(float deltaFPS) {
		
		this.oscillationTimer += deltaFPS;
		
		// At rest the block bobs by sin(PI * timer / 64) / 8, which is ±1/8 block over a 128-frame
		// cycle.
		if (this.sinkVelocity != 0 || this.playerOnBlock)	{
			this.changePosition(0, this.sinkVelocity * deltaFPS);
			if (!this.playerOnBlock) {
				this.sinkVelocity += this.SINK_ACCELERATION * deltaFPS;
				// Rising is capped at 2 * 0.05 = 0.1 blocks per frame, twice the sinking cap.
				if (this.sinkVelocity > this.MAX_SINK_SPEED * 2) 
					this.sinkVelocity = this.MAX_SINK_SPEED * 2;
				// Re-armed while rising, so the next landing splashes again.
				playSplash = true;
			}
			// Clamping at the rest height and zeroing the velocity hands control back to the
			// bobbing branch.
			if (this.position.y > LevelState.getCurrentWaterLevel() + this.waterOffset - 1) {
				this.position.y = LevelState.getCurrentWaterLevel() + this.waterOffset - 1;
				this.sinkVelocity = 0;
			}
	    }
		else
			this.setPosition(
					this.position.x, 
					LevelState.getCurrentWaterLevel() + this.waterOffset - 1 + (float) Math.sin(Math.PI * this.oscillationTimer / 64) / 8 
				);
		
		this.playerOnBlock = false;
	    
	}
	
	@Override
	public void checkTileCollisions(float deltaFPS, Array<Tile> tiles) {}
	
	@Override
	public void onPlayerCollision(float deltaFPS, Player player) {
		
		super.onPlayerCollision(deltaFPS, player);
		
		if (player.isOnGround()) {
				
			// On first touch, the block snaps from its bobbing spot to the rest height and carries
			// the player by the same amount.
			if (this.sinkVelocity == 0 && this.position.y > LevelState.getCurrentWaterLevel() - 1) {
				player.changePosition(0, (LevelState.getCurrentWaterLevel() + this.waterOffset - 1) - this.position.y);
				this.position.set(this.position.x, LevelState.getCurrentWaterLevel() + this.waterOffset - 1);
				if (LevelState.getCurrentWaterLevel() > LevelState.getTargetWaterLevel())
					player.changeVelocity(0, -LevelState.getWaterVelocity() * 1.5f);
			}
			this.sinkVelocity -= this.SINK_ACCELERATION * deltaFPS;
			if (this.sinkVelocity < -this.MAX_SINK_SPEED) 
				this.sinkVelocity = -this.MAX_SINK_SPEED;
			// Only downward speed reaches the player, so they sink with the block.
			if (this.sinkVelocity < 0)
				player.changeVelocity(0, this.sinkVelocity);
			
			if (this.playSplash) {
				this.playSplash = false;
				this.splashSound.play(this.settings.getSoundVolume());
			}
				
			this.playerOnBlock = true;
				
		}
		
	}

}
