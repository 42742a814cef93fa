package dorbemex.gameobjects.entities;

import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;

import dorbemex.game.Assets;
import dorbemex.game.DorbeMex;
import dorbemex.gameobjects.Player;
import dorbemex.gameobjects.tiles.GroundTile;
import dorbemex.gameobjects.tiles.Tile;
import dorbemex.level.LevelState;
import dorbemex.persistence.Settings;

/**
 * A Button is pressed when the player stands on it, which activates its StateColor. It is drawn
 * down while that StateColor is on.
 */
public class Button extends Entity {
	
	private final LevelState.StateColor stateColor;						// The StateColor the button corresponds to
	
	private final TextureRegion downTexture;							// The texture of the button in the down position
	
	private final GroundTile buttonLeft;								// A GroundTile that takes up the left half of the button's hit box
	private final GroundTile buttonRight;								// A GroundTile that takes up the right half of the button's hit box
	
	private final Sound pressSound;
	private final Settings settings;
	
	/**
	 * Creates a Button
	 * @param texture A Texture containing frames for the top and bottom of the button
	 * @param stateColor The StateColor the button corresponds to
	 * @param posX The x position of the button
	 * @param posY The y position of the button
	 * @param game The DorbeMex instance of the game
	 */
	public Button(Texture texture, LevelState.StateColor stateColor, float posX, float posY, DorbeMex game) {
		
		super(new TextureRegion(texture, 0, 0, 16, 8));
		
		this.stateColor = stateColor;
		
		this.downTexture = new TextureRegion(texture, 0, 8, 16, 8);
		
		this.position.set(posX, posY);
		// 16x8 pixel frames at 8 pixels per block give a 2x1 block button. The two GroundTiles sit
		// one block apart to cover its halves.
		this.hitBox.set(0f, 0f, 2f, 1f);
		
		this.buttonLeft = new GroundTile(null, new Vector2(this.position));
		this.buttonRight = new GroundTile(null, new Vector2(this.position.x+1, this.position.y));
		
		this.pressSound = game.getAssets().get(Assets.BUTTON_PRESS_SOUND);
		this.settings = game.getSettings();
		
	}
	
	@Override
	public void draw(SpriteBatch batch) {
		
		if (LevelState.stateOn(this.stateColor))
			batch.draw(	this.downTexture, 
						this.position.x, this.position.y, 
						this.downTexture.getRegionWidth() / 8f, 
						this.downTexture.getRegionHeight() / 8f);
		else
			super.draw(batch);
			
	}

	@Override
	public void move(float deltaFPS) {}
	
	@Override
	public void checkTileCollisions(float deltaFPS, Array<Tile> tiles) {}
	
	@Override
	public void onPlayerCollision(float deltaFPS, Player player) {
		
		// The button acts as solid ground: the player is collided against both halves before the
		// press check.
		Array<Tile> button = new Array<Tile>();
		button.add(this.buttonLeft);
		button.add(this.buttonRight);
		
		player.checkTileCollisions(button);
		
		// Pressed when the player is on the ground and overlaps horizontally, or whenever the
		// player is not in GROUND jump mode.
		if (		player.isOnGround() && 
					((player.getHitBox().x + player.getHitBox().width > this.getHitBox().x && 
					player.getHitBox().x < this.getHitBox().x + this.getHitBox().width) ||
					player.getJumpMode() != Player.JumpMode.GROUND)	) {
		
			// The sound and the 0.5 block drop happen only on the first press. activateState runs
			// every frame the player stands on the button.
			if (!LevelState.stateOn(this.stateColor)) {
				this.pressSound.play(settings.getSoundVolume());
				player.setPosition(player.getPosition().x, player.getPosition().y - 0.5f);
			}
			
			LevelState.activateState(this.stateColor);
			
			// The halves are lowered 0.5 blocks to match the pressed sprite, so the player rests
			// on the lower surface.
			this.buttonLeft.setPosition(this.position.x, this.position.y - 0.5f);
			this.buttonRight.setPosition(this.position.x + 1f, this.position.y - 0.5f);
			
		}
		
	}

}
