package com.daltavel.mario.map;

import android.graphics.Bitmap;

import com.daltavel.mario.sprites.Sprite;

import java.util.Iterator;
import java.util.LinkedList;

/**
 * The tiles of a level, its sprites, its player and its boss. Adding and removing sprites lock
 * the map, as Panel does while it goes through them.
 */
public class TileMap {

	private Bitmap[][] tiles;
	private LinkedList<Sprite> sprites;
	private Sprite player;
	private Sprite boss;

	public TileMap(int width, int height) {
		// Indexed [x][y]: the first dimension is the width in tiles, the second the height.
		tiles = new Bitmap[width][height];
		sprites = new LinkedList<Sprite>();
	}

	public int getWidth() {
		return tiles.length;
	}

	public int getHeight() {
		// Reads column 0, so a map zero tiles wide throws here.
		return tiles[0].length;
	}

	/** @return the tile at x, y, or null where there is none or outside the map */
	public Bitmap getTile(int x, int y) {
		if (x < 0 || x >= getWidth() || y < 0 || y >= getHeight()) {
			return null;
		}
		return tiles[x][y];
	}

	public void setTile(int x, int y, Bitmap tile) {
		// Unlike getTile, this has no bounds check: outside the map it throws.
		tiles[x][y] = tile;
	}

	public Sprite getPlayer() {
		return player;
	}

	public void setPlayer(Sprite player) {
		this.player = player;
	}

	public Sprite getBoss() {
		return boss;
	}

	/** The boss is also one of the map's sprites, so it moves and collides with the others. */
	public void setBoss(Sprite boss) {
		this.boss = boss;
		addSprite(boss);
	}

	public synchronized void addSprite(Sprite sprite) {
		sprites.add(sprite);
	}

	public synchronized void removeSprite(Sprite sprite) {
		sprites.remove(sprite);
	}

	/** @return the sprites of this map, except the player; remove() works */
	public Iterator<Sprite> getSprites() {
		// The iterator takes no lock; hold the map's lock while using it, since addSprite and
		// removeSprite wait on that same lock.
		return sprites.iterator();
	}
}
