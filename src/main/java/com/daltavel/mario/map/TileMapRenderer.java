package com.daltavel.mario.map;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;

import com.daltavel.mario.screen_manager.ScreenManager;
import com.daltavel.mario.sprites.Creature;
import com.daltavel.mario.sprites.Sprite;

import java.util.Iterator;

/**
 * Draws a TileMap: the background, the tiles, the player and the sprites in view. The view follows
 * the player and stays inside the map; each creature wakes up as it comes into view.
 */
public class TileMapRenderer {

	/**
	 * Static, so every renderer and the static conversions share the last size set. Until
	 * setTileSize runs it is 0, and pixelsToTiles then throws ArithmeticException.
	 */
	private static int tileSize;
	private Bitmap background;
	private Rect screenRect = new Rect();

	/** Takes the tile size that fits this screen. */
	public void setTileSize() {
		tileSize = ScreenManager.getTileSize();
	}

	public static int getTileSize() {
		return tileSize;
	}

	/** Rounds to the nearest pixel first, as the sprites' positions are measured everywhere else. */
	public static int pixelsToTiles(float pixels) {
		// floorDiv keeps negative positions in negative tiles. With 24-pixel tiles, -1 gives tile
		// -1 and 23.6 rounds to 24, giving tile 1.
		return Math.floorDiv(Math.round(pixels), tileSize);
	}

	public static int tilesToPixels(int numTiles) {
		return numTiles * tileSize;
	}

	public void setBackground(Bitmap background) {
		this.background = background;
	}

	public void draw(Canvas g, TileMap map, int screenWidth, int screenHeight) {
		Sprite player = map.getPlayer();
		int mapWidth = tilesToPixels(map.getWidth());

		// the view follows the player, but never leaves the map
		int offsetX = screenWidth / 2 - Math.round(player.getX()) - tileSize;
		offsetX = Math.min(offsetX, 0);
		// Applied after the min. For a 64-tile map (1536 px) on a 480-pixel screen, the offset
		// stops at -1056. A map narrower than the screen gets a positive offset, lining its right
		// edge up with the screen's.
		offsetX = Math.max(offsetX, screenWidth - mapWidth);
		// Lines the map's bottom up with the screen's bottom; rows that don't fit are cut off at
		// the top.
		int offsetY = screenHeight - tilesToPixels(map.getHeight());

		if (background != null) {
			screenRect.set(0, 0, screenWidth, screenHeight);
			g.drawBitmap(background, null, screenRect, null);
		}

		int firstTileX = pixelsToTiles(-offsetX);
		// The extra column covers a tile only partly on screen. Columns past the map give null
		// from getTile and are skipped.
		int lastTileX = firstTileX + pixelsToTiles(screenWidth) + 1;
		for (int y = 0; y < map.getHeight(); y++) {
			for (int x = firstTileX; x <= lastTileX; x++) {
				Bitmap tile = map.getTile(x, y);
				if (tile != null) {
					g.drawBitmap(tile, tilesToPixels(x) + offsetX, tilesToPixels(y) + offsetY, null);
				}
			}
		}

		g.drawBitmap(player.getImage(), Math.round(player.getX()) + offsetX,
				Math.round(player.getY()) + offsetY, null);

		// Holds the map's lock so no sprite is added or removed while the list is being walked.
		synchronized (map) {
			Iterator<Sprite> i = map.getSprites();
			while (i.hasNext()) {
				Sprite sprite = i.next();
				int x = Math.round(sprite.getX()) + offsetX;
				int y = Math.round(sprite.getY()) + offsetY;
				g.drawBitmap(sprite.getImage(), x, y, null);

				// Only the sprite's left edge is tested, so a creature wakes once that edge is on
				// screen.
				if (sprite instanceof Creature && x >= 0 && x < screenWidth) {
					((Creature) sprite).wakeUp();
				}
			}
		}
	}
}
