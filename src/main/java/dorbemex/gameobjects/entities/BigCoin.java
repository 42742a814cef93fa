package dorbemex.gameobjects.entities;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.utils.Array;

import dorbemex.game.Assets;
import dorbemex.gameobjects.Animation;
import dorbemex.gameobjects.Player;
import dorbemex.gameobjects.tiles.Tile;
import dorbemex.level.LevelStats;
import dorbemex.persistence.FileData;
import dorbemex.persistence.Settings;

/**
 * A BigCoin is a special coin that when collected, awards the player a lot of score. It also only counts
 * towards collecting a coin for score if the player is on the ground.
 */
public class BigCoin extends Entity {
	
	/**
	 * The coin's ID is built from the level name, the area and the position, so every BigCoin of a
	 * level counts as its own coin in the save file.
	 */
	private final int areaNumber;													// The area the BigCoin is in
	private final LevelStats levelStats;											// The LevelStats of the current level
	private final FileData fileData;												// The FileData of the current save file
	private final String coinId;													// A unique ID for the coin
	
	private boolean collectOnGround;												// True if the coin will be collected as soon as the player lands on the ground
	private boolean collected;														// True if the coin has already been collected
	
	private final Assets assets;													// The Assets instance of the current game
	private final Settings settings;												// The Settings instance of the current game
	private Player player;															// The player
	
	private final Animation animation;
	
	/**
	 * Creates a BigCoin
	 * @param texture A TextureRegion containing animation frames for the coin
	 * @param posX The x position of the coin
	 * @param posY The y position of the coin
	 * @param area The area the coin is in
	 * @param stats The LevelStats of the level
	 * @param fileData The FileData of the save file
	 * @param levelName The name of the level containing the coin
	 * @param assets The Assets instance of the game
	 * @param settings The Settings instance of the game
	 */
	public BigCoin(TextureRegion texture, float posX, float posY, int area, LevelStats stats, 
			FileData fileData, String levelName, Assets assets, Settings settings) {
		
		super(new TextureRegion(texture, 0, 0, 16, 16));
		
		this.areaNumber = area;
		this.levelStats = stats;
		this.fileData = fileData;
		
		this.coinId = levelName + ":" + area + ":" + posX + ":" + posY;
		
		this.position.set(posX, posY);
		// 16x16 pixel frames drawn at 8 pixels per block make a 2x2 block coin, which matches this
		// hit box.
		this.hitBox.set(0f, 0f, 2f, 2f);
		
		this.collected = stats.isCoinCollected(this.position, this.areaNumber);
		this.collectOnGround = false;
		
		this.assets = assets;
		this.settings = settings;
		
		this.animation = new Animation(4f, true);
		// Frames are stacked vertically in the texture, one every 16 pixels of its height.
		for (int loop=0; loop<texture.getRegionHeight(); loop += 16)
			this.animation.addFrame(new TextureRegion(texture, 0, loop, 16, 16));
		
	}

	@Override
	public void move(float deltaFPS) {
		
		this.animation.update(deltaFPS);
		
		if (this.collectOnGround) {
			
			this.animation.update(deltaFPS);
			
			// Touching the coin only arms it. Collection waits until a live player stands on the
			// ground in GROUND jump mode, and the coin stays armed across frames until then.
			if (	this.player != null && !this.collected &&
					this.player.isOnGround() &&
					this.player.getJumpMode() == Player.JumpMode.GROUND &&
					!this.player.isDead()) {
				
				this.collected = true;
				this.collectOnGround = false;
				assets.get(Assets.COIN_SOUND).play(settings.getSoundVolume());
				// A coin already in the save file is worth 3. A first collection is worth 10 and
				// records the ID.
				if (this.fileData.getCollectedBigCoins().contains(this.coinId, false))
					this.levelStats.collectCoin(this.position, this.areaNumber, 3);
				else {
					this.levelStats.collectCoin(this.position, this.areaNumber, 10);
					this.levelStats.collectBigCoin(this.coinId);
				}
				
			}
			
		}
		
	}
	
	@Override 
	public void draw(SpriteBatch batch) {
		
		if (!this.collected) {
			
			if (!this.fileData.getCollectedBigCoins().contains(this.coinId, false)) {
				batch.draw(
						this.animation.getCurrentFrame(), this.position.x, this.position.y, 
						this.animation.getCurrentFrame().getRegionWidth() / 8f, 
						this.animation.getCurrentFrame().getRegionHeight() / 8f);
			}
			else {
				// Coins already in the save file are drawn at half alpha. The colour is reset
				// afterwards so later draws are unaffected.
				batch.setColor(1f, 1f, 1f, 0.5f);
				batch.draw(
						this.animation.getCurrentFrame(), this.position.x, this.position.y, 
						this.animation.getCurrentFrame().getRegionWidth() / 8f, 
						this.animation.getCurrentFrame().getRegionHeight() / 8f);
				batch.setColor(1f, 1f, 1f, 1f);
			}
			
		}
		
	}
	
	@Override
	public void checkTileCollisions(float deltaFPS, Array<Tile> tiles) {}
	
	@Override
	public void onPlayerCollision(float deltaFPS, Player player) {
		
		// Ignored once collected, so a collected coin cannot be armed again.
		if (!this.collected) {
			this.collectOnGround = true;
			this.player = player;
		}
		
	}

}
