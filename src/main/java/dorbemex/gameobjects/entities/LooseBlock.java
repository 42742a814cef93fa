package dorbemex.gameobjects.entities;

import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;

import dorbemex.game.Assets;
import dorbemex.game.DorbeMex;
import dorbemex.gameobjects.Player;
import dorbemex.gameobjects.tiles.Tile;
import dorbemex.gameobjects.tiles.TileType;
import dorbemex.persistence.Settings;

public class LooseBlock extends TileGroup {
	
	private boolean canFall;							// True if the block is coming loose and ready to fall
	private boolean falling;							// True if the block is falling
	private boolean hasLanded;							// True if the block has landed on a Tile
	
	private boolean playerOnBlock;						// True if the Player is on the LooseBlock
	private float playerOffBlockTimer;					// The length of time (in frames) the Player can spend off the block before it starts falling
	
	private float fallVelocity;							// The speed the block is falling in blocks/frame
	
	private final Sound crumbleSound;
	private final Settings settings;
	
	/**
	 * Creates a LooseBlock
	 * @param game The DorbeMex instance of the game
	 */
	public LooseBlock(DorbeMex game) {
		
		this.canFall = false;
		this.falling = false;
		this.hasLanded = false;
		
		this.playerOnBlock = false;
		this.playerOffBlockTimer = 0;
		
		this.fallVelocity = 0;
		
		this.crumbleSound = game.getAssets().get(Assets.CRUMBLE_SOUND);
		this.settings = game.getSettings();
		
	}

	@Override
	public void move(float deltaFPS) {
		
		if (!this.hasLanded) {
			
			// Falls once it has been stood on and the player has then been off it for the grace
			// time set in onPlayerCollision (1 frame).
			if (this.canFall && !this.playerOnBlock && this.playerOffBlockTimer <= 0)
				this.falling = true;
			
			if (this.falling) {
				this.changePosition(0, -this.fallVelocity * deltaFPS);
				// Accelerates by 1/32 block per frame. The 0.25 cap can be passed by one step for
				// a single frame before it is snapped back, e.g. 0.24 + 1/32 = 0.271.
				if (this.fallVelocity < 0.25f)
					this.fallVelocity += (1/32f) * deltaFPS;
				else
					this.fallVelocity = 0.25f;
			}
			
		}
		
		if (!this.playerOnBlock && this.playerOffBlockTimer >= 0)
			this.playerOffBlockTimer -= deltaFPS;
		
		this.playerOnBlock = false;
		
	}
	
	@Override
	public void checkTileCollisions(float deltaFPS, Array<Tile> tiles) {
		
		if (this.falling) {
			
			for (Tile tile : tiles)
				if (this.isCollidingWithRespectTo(tile, new Vector2(0, 0)) && tile.getType() != TileType.PLATFORM) {
					this.changePosition(0, tile.getPosition().y + tile.getHitBox().height - this.getHitBox().y);
					this.fallVelocity = 0;
					this.falling = false;
					this.hasLanded = true;
					break;
				}
			
		}
		
	}
	
	@Override
	public void onPlayerCollision(float deltaFPS, Player player) {
		
		super.onPlayerCollision(deltaFPS, player);
		
		// Kills a grounded player whose hit box lies below the falling block's.
		if (player.isOnGround() && this.falling && this.getHitBox().y > player.getHitBox().y)
			player.kill();
		
		if (	player.isOnGround() && 
				((player.getHitBox().x + player.getHitBox().width > this.getHitBox().x && 
				player.getHitBox().x < this.getHitBox().x + this.getHitBox().width) ||
				player.getJumpMode() != Player.JumpMode.GROUND)	) {
			
			// The first press drops block and player 0.25 blocks together so the player stays on
			// it, and plays the crumble once.
			if (!this.canFall) {
				this.changePosition(0, -0.25f);
				player.changePosition(0, -0.25f);
				this.canFall = true;
				this.crumbleSound.play(this.settings.getSoundVolume());
			}
			
			if (this.falling)
				player.changeVelocity(0, -this.fallVelocity);
			
			this.playerOnBlock = true;
			this.playerOffBlockTimer = 1;
			
		}
		
	}

}
