package dorbemex.gameobjects.entities;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.utils.Array;

import dorbemex.game.Assets;
import dorbemex.gameobjects.Animation;
import dorbemex.gameobjects.Player;
import dorbemex.gameobjects.tiles.Tile;
import dorbemex.level.LevelStats;
import dorbemex.persistence.Settings;

/**
 * A Coin is an object that when collected, adds one towards the number of coins collected for score.
 */
public class Coin extends Entity {
	
	private final int areaNumber;												// The area of the coin
	private final LevelStats levelStats;										// The LevelStats of the level
	
	private boolean collected;													// True if the coin has already been collected
	
	private final Assets assets;												// The Assets instance of the game
	private final Settings settings;											// The Settings instance of the game
	
	private final Animation animation;
	
	/**
	 * Creates a Coin
	 * @param texture A TextureRegion containing frames of animation for the coin
	 * @param posX The x position of the coin
	 * @param posY The y position of the coin
	 * @param area The area the coin is in
	 * @param stats The LevelStats of the level
	 * @param assets The Assets instance of the game
	 * @param settings The Settings instance of the game
	 */
	public Coin(	TextureRegion texture, float posX, float posY, int area, LevelStats stats,
					Assets assets, Settings settings) {
		
		// 8x8 pixel frames at 8 pixels per block make a one block coin that matches the 1x1 hit
		// box.
		super(new TextureRegion(texture, 0, 0, 8, 8));
		
		this.areaNumber = area;
		this.levelStats = stats;
		
		this.position.set(posX, posY);
		this.hitBox.set(0, 0, 1, 1);
		
		// Coins already recorded for this position and area start collected, so they are never
		// drawn or counted again.
		this.collected = stats.isCoinCollected(this.position, this.areaNumber);
		
		this.animation = new Animation(4f, true);
		this.assets = assets;
		this.settings = settings;
		
		// Frames are stacked vertically, one every 8 pixels of the texture's height.
		for (int loop=0; loop<texture.getRegionHeight(); loop += 8)
			this.animation.addFrame(new TextureRegion(texture, 0, loop, 8, 8));
		
	}

	@Override
	public void move(float deltaFPS) {
		// Animates even once collected; only drawing is skipped.
		this.animation.update(deltaFPS);
	}
	
	@Override 
	public void draw(SpriteBatch batch) {
		
		if (!this.collected)
			batch.draw(	this.animation.getCurrentFrame(), this.position.x, this.position.y, 
						this.animation.getCurrentFrame().getRegionWidth() / 8f, 
						this.animation.getCurrentFrame().getRegionHeight() / 8f);
		
	}
	
	@Override
	public void checkTileCollisions(float deltaFPS, Array<Tile> tiles) {}
	
	@Override
	public void onPlayerCollision(float deltaFPS, Player player) {
		
		if (!this.collected) {
			// The flag is set before scoring, so a repeated collision cannot count the coin twice.
			this.collected = true;
			this.assets.get(Assets.COIN_SOUND).play(this.settings.getSoundVolume());
			this.levelStats.collectCoin(this.position, this.areaNumber, 1);
		}
		
	}

}
