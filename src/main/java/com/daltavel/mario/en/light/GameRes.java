/*
 * Decodes each sprite image, scaled to the screen's tile size, and builds one prototype of each
 * sprite, wiring some of them to a single shared player. A level's text lines are turned into a
 * TileMap the size of the longest line by the line count. Digits become board tiles, and other
 * characters become clones of the prototypes, standing on the bottom of their cell centred across
 * it, and then the player and any boss are attached. Bullets, the gun effect, gun, mushroom and
 * goal live in static fields, so static getters can clone them without an instance. A GameRes must
 * therefore be built before those getters are used, and each new one replaces them.
 */
package com.daltavel.mario.en.light;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.daltavel.mario.map.TileMap;
import com.daltavel.mario.map.TileMapRenderer;
import com.daltavel.mario.screen_manager.ScreenManager;
import com.daltavel.mario.sprites.Action;
import com.daltavel.mario.sprites.ActionFire;
import com.daltavel.mario.sprites.ActionJump;
import com.daltavel.mario.sprites.ActionMoveLeft;
import com.daltavel.mario.sprites.ActionMoveRight;
import com.daltavel.mario.sprites.ActionStand;
import com.daltavel.mario.sprites.Animation;
import com.daltavel.mario.sprites.BigBoss;
import com.daltavel.mario.sprites.Bullet;
import com.daltavel.mario.sprites.Creature;
import com.daltavel.mario.sprites.Dog;
import com.daltavel.mario.sprites.DogHasGun;
import com.daltavel.mario.sprites.FallingBar;
import com.daltavel.mario.sprites.Fly;
import com.daltavel.mario.sprites.MeatEatingPlant;
import com.daltavel.mario.sprites.MovablePowerUp;
import com.daltavel.mario.sprites.MoveAndShootSprite;
import com.daltavel.mario.sprites.Player;
import com.daltavel.mario.sprites.PowerTile;
import com.daltavel.mario.sprites.PowerUp;
import com.daltavel.mario.sprites.ProtectedCreature;
import com.daltavel.mario.sprites.Scissor;
import com.daltavel.mario.sprites.Sprite;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

/**
 * Loads the game's art, keeps one prototype of each sprite and builds the maps of the levels.
 * <p>
 * A level is the text file assets/levels/board{B}_level{L}.txt, one character a cell:
 * <pre>
 * ' ' nothing                      '1'..'9' the board's tile drawable map_{B}_{n}
 * '@' where the player starts      'o' coin              '*' star
 * '?' power tile (gives a gun or a mushroom)             '!' power tile holding a star
 * '=' falling bar                  'x' scissor           'G' goal             'B' boss
 * 'a' yellow bird                  'b' yellow dog        'c' spider           'd' pink dog
 * 'e' pink bear                    'f' dog wearing a pot 'g' cactus with a gun
 * 'h' dog shooting fire bullets    'i' turtle shooting grey bullets           'j' flying dog
 * 'k' pink bird                    'l' flying bear       'm' bird with thorns
 * 'n' bird shooting fire bullets   'p' meat eating plant 'q' dog standing with a gun
 * </pre>
 */
public class GameRes {
	/**
	 * Package searched by tile for drawables named map_{board}_{n}.
	 */
	private static final String PACKAGE = "com.daltavel.mario.en.light";
	/**
	 * Frame durations given to the single-frame animations; dying and boss frames last three times
	 * as long.
	 */
	private static final int FRAME_TIME = 200;
	private static final int DYING_FRAME_TIME = 600;
	/**
	 * Set as the maximum life of each map's boss.
	 */
	private static final int BOSS_LIFE = 10;

	/**
	 * Static so the static getters can clone them; each constructor call sets them anew.
	 */
	private static Bullet jumpAbleBullet;
	private static Bullet normalBullet;
	private static GunEffect gunEffect;
	private static MovablePowerUp gun;
	private static MovablePowerUp mushroom;
	private static PowerUp.Goal goal;

	private Resources res;
	private int tileSize;
	/** Decoded images, so that each picture at each size is read once. */
	private HashMap<String, Bitmap> images = new HashMap<String, Bitmap>();
	/**
	 * The shared dead animation serves as both dying animations of every enemy; score also goes to
	 * the coin, the scissor and the power ups.
	 */
	private Animation dead;
	private Animation score;

	/**
	 * A single player for the whole run: each map with '@' resets and moves this same object
	 * instead of cloning it.
	 */
	private Player player;
	/**
	 * Prototype only; each map that has 'B' gets a clone.
	 */
	private BigBoss boss;
	private MovablePowerUp star;
	private PowerUp.Coin coin;
	private PowerTile powerTile;
	private FallingBar fallingBar;
	private Scissor scissor;
	/**
	 * Enemy prototypes; their class sets how they act, and some get setGun or setJaculiferous
	 * below.
	 */
	private Fly chimMauVang, choBietBay, chimMauHong, gauBietBay, chimCoGai, chimBanDanLua;
	private Dog choMauVang, nhen, choMauHong, gauMauHong, xuongRongCoSung, choBanDanLua;
	private ProtectedCreature choDoiXoong;
	private MoveAndShootSprite ruaBanDanXam;
	private MeatEatingPlant plant;
	private DogHasGun dogHasGun;

	/**
	 * Set by loadNextMap, so reloadMap can rebuild the same level and tile can name the board's
	 * drawables.
	 */
	private int curBoard;
	private int curLevel;

	public GameRes(Resources res) {
		this.res = res;
		// All sizes below derive from this value: with a tile size of 48, the player is 36 wide
		// and 48 or 96 high.
		tileSize = ScreenManager.getTileSize();
		dead = anim("dead", tileSize, tileSize, DYING_FRAME_TIME);
		score = anim("score", tileSize, tileSize / 2, FRAME_TIME);

		// Each argument is a separately built array; the bitmaps come from the cache, but each
		// Animation object is new.
		player = new Player(playerAnims(), playerAnims(), playerAnims(), playerAnims(), playerAnims(),
				playerAnims(), playerAnims(), playerAnims());
		boss = new BigBoss(bossAnims(), bossAnims(), bossAnims(), bossAnims(), bossAnims(), bossAnims(),
				bossAnims(), bossAnims(), bossAnims(), bossAnims(), anim("dead", 2 * tileSize, 2 * tileSize,
						DYING_FRAME_TIME));

		jumpAbleBullet = bullet("bullet_fire");
		// Only the fire bullet is made jump able; the grey one is not.
		jumpAbleBullet.setJumpAble(true);
		normalBullet = bullet("bullet_grey");
		gunEffect = new GunEffect(anim("gun_effect", tileSize / 2, tileSize / 2, FRAME_TIME));
		gun = powerUp("gun", MovablePowerUp.TYPE_GUN);
		mushroom = powerUp("mushroom", MovablePowerUp.TYPE_MUSHROOM);
		star = powerUp("star", MovablePowerUp.TYPE_SPECIAL_POWER);
		goal = new PowerUp.Goal(anim("goal", tileSize, 2 * tileSize, FRAME_TIME));
		coin = new PowerUp.Coin(anim("coin", tileSize / 2, tileSize / 2, FRAME_TIME), score);
		powerTile = new PowerTile(anim("power_tile", tileSize, tileSize, FRAME_TIME));
		fallingBar = new FallingBar(anim("falling_bar", 2 * tileSize, tileSize / 3, FRAME_TIME));
		scissor = new Scissor(anim("scissor", tileSize / 2, tileSize, FRAME_TIME), score);

		// Each enemy gets its picture twice as its moving animations, the shared dead twice and
		// score.
		chimMauVang = new Fly(enemy("chim_mau_vang"), enemy("chim_mau_vang"), dead, dead, score);
		choBietBay = new Fly(enemy("cho_biet_bay"), enemy("cho_biet_bay"), dead, dead, score);
		chimMauHong = new Fly(enemy("chim_mau_hong"), enemy("chim_mau_hong"), dead, dead, score);
		gauBietBay = new Fly(enemy("gau_biet_bay"), enemy("gau_biet_bay"), dead, dead, score);
		chimCoGai = new Fly(enemy("chim_co_gai"), enemy("chim_co_gai"), dead, dead, score);
		chimCoGai.setJaculiferous(true);
		chimBanDanLua = new Fly(enemy("chim_ban_dan_lua"), enemy("chim_ban_dan_lua"), dead, dead, score);
		chimBanDanLua.setGun(true);
		choMauVang = new Dog(enemy("cho_mau_vang"), enemy("cho_mau_vang"), dead, dead, score);
		nhen = new Dog(enemy("nhen"), enemy("nhen"), dead, dead, score);
		choMauHong = new Dog(enemy("cho_mau_hong"), enemy("cho_mau_hong"), dead, dead, score);
		gauMauHong = new Dog(enemy("gau_mau_hong"), enemy("gau_mau_hong"), dead, dead, score);
		xuongRongCoSung = new Dog(enemy("xuong_rong_co_sung"), enemy("xuong_rong_co_sung"), dead, dead, score);
		xuongRongCoSung.setGun(true);
		choBanDanLua = new Dog(enemy("cho_ban_dan_lua"), enemy("cho_ban_dan_lua"), dead, dead, score);
		choBanDanLua.setGun(true);
		choDoiXoong = new ProtectedCreature(enemy("cho_doi_xoong"), enemy("cho_doi_xoong"), dead, dead, score,
				enemy("cho_doi_xoong_attacked"));
		ruaBanDanXam = new MoveAndShootSprite(enemy("rua_ban_dan_xam"), enemy("rua_ban_dan_xam"),
				enemy("rua_shooting"), enemy("rua_shooting"), dead, dead, score);
		plant = new MeatEatingPlant(enemy("plant"), enemy("plant"), dead, dead, score);
		// These two prototypes hold the player, which is the same object that every map uses.
		plant.setPlayer(player);
		dogHasGun = new DogHasGun(enemy("dog_has_gun"), enemy("dog_has_gun"), dead, dead, score);
		dogHasGun.setPlayer(player);
	}

	private Animation anim(String name, int width, int height, long duration) {
		Animation a = new Animation();
		// Each Animation built here has a single frame.
		a.addFrame(loadImage("sprites/" + name + ".png", width, height), duration);
		return a;
	}

	private Animation enemy(String name) {
		return anim(name, tileSize, tileSize, FRAME_TIME);
	}

	private Bitmap loadImage(String path, int width, int height) {
		// For example, sprites/coin.png at 24 by 24 gets the key sprites/coin.png@24x24.
		String key = path + "@" + width + "x" + height;
		Bitmap image = images.get(key);
		if (image == null) {
			try {
				InputStream in = res.getAssets().open(path);
				try {
					// false turns off filtering while scaling.
					image = Bitmap.createScaledBitmap(BitmapFactory.decodeStream(in), width, height, false);
				} finally {
					in.close();
				}
			} catch (IOException e) {
				// A missing asset becomes an unchecked exception, so the constructor fails at
				// once.
				throw new IllegalStateException("missing image " + path, e);
			}
			// Reached only after a successful decode.
			images.put(key, image);
		}
		return image;
	}

	/** One animation for each player type: small, big, powered big, powered small, shrinking. */
	private Animation[] playerAnims() {
		// Three quarters of a tile wide; the small forms are one tile high and the big forms two.
		int w = tileSize * 3 / 4;
		return new Animation[] { anim("player_small", w, tileSize, FRAME_TIME),
				anim("player_big", w, 2 * tileSize, FRAME_TIME),
				anim("player_power_big", w, 2 * tileSize, FRAME_TIME),
				anim("player_power_small", w, tileSize, FRAME_TIME),
				anim("player_shrinking", w, tileSize, FRAME_TIME) };
	}

	/** One animation for each boss type: normal and being attacked. */
	private Animation[] bossAnims() {
		return new Animation[] { anim("boss", 2 * tileSize, 2 * tileSize, DYING_FRAME_TIME),
				anim("boss_attacked", 2 * tileSize, 2 * tileSize, DYING_FRAME_TIME) };
	}

	private Bullet bullet(String name) {
		Animation fly = anim(name, tileSize / 3, tileSize / 3, FRAME_TIME);
		Animation hit = anim("bullet_hit", tileSize / 3, tileSize / 3, FRAME_TIME);
		// The flying animation is passed twice, and so is the hit one.
		return new Bullet(fly, fly, hit, hit);
	}

	private MovablePowerUp powerUp(String name, int type) {
		// Power ups are three quarters of a tile square.
		Animation a = anim(name, tileSize * 3 / 4, tileSize * 3 / 4, FRAME_TIME);
		MovablePowerUp p = new MovablePowerUp(a, a, a, a, score);
		p.setType(type);
		return p;
	}

	public static Bullet getJumpAbleBullet() {
		// Each call returns a clone, never the prototype itself.
		return (Bullet) jumpAbleBullet.clone();
	}

	public static Bullet getNormalBullet() {
		return (Bullet) normalBullet.clone();
	}

	public static Sprite getGunEffect() {
		return (Sprite) gunEffect.clone();
	}

	/** A fresh gun, parked until a power tile makes it appear. */
	public static Sprite getGun() {
		return parked(gun);
	}

	/** A fresh mushroom, parked until a power tile makes it appear. */
	public static Sprite getMushroom() {
		return parked(mushroom);
	}

	private static Sprite parked(MovablePowerUp prototype) {
		MovablePowerUp power = (MovablePowerUp) prototype.clone();
		// reset is applied to the clone only, never to the prototype.
		power.reset();
		return power;
	}

	public static Sprite getGoal() {
		return (Sprite) goal.clone();
	}

	public Sprite getChimMauVang() {
		return (Sprite) chimMauVang.clone();
	}

	public Sprite getChoMauVang() {
		return (Sprite) choMauVang.clone();
	}

	public Sprite getNhen() {
		return (Sprite) nhen.clone();
	}

	public Sprite getChoMauHong() {
		return (Sprite) choMauHong.clone();
	}

	public Sprite getGauMauHong() {
		return (Sprite) gauMauHong.clone();
	}

	public Sprite getChoDoiXoong() {
		return (Sprite) choDoiXoong.clone();
	}

	/**
	 * These four getters take the map and set it on the clone, unlike the other enemy getters,
	 * whose map comes from addSprite during buildMap.
	 */
	public Sprite getXuongRongCoSung(TileMap map) {
		return onMap(xuongRongCoSung, map);
	}

	public Sprite getChoBanDanLua(TileMap map) {
		return onMap(choBanDanLua, map);
	}

	public Sprite getRuaBanDanXam(TileMap map) {
		return onMap(ruaBanDanXam, map);
	}

	public Sprite getChoBietBay() {
		return (Sprite) choBietBay.clone();
	}

	public Sprite getChimMauHong() {
		return (Sprite) chimMauHong.clone();
	}

	public Sprite getGauBietBay() {
		return (Sprite) gauBietBay.clone();
	}

	public Sprite getChimCoGai() {
		return (Sprite) chimCoGai.clone();
	}

	public Sprite getChimBanDanLua(TileMap map) {
		return onMap(chimBanDanLua, map);
	}

	private Creature onMap(Creature prototype, TileMap map) {
		Creature c = (Creature) prototype.clone();
		c.setTileMap(map);
		return c;
	}

	/** @return the background of the level; the shipped backgrounds take turns */
	public Bitmap getBackGround(int level, Resources res) {
		try {
			// Sorting makes the order fixed. level must be at least 1, or the index goes negative;
			// with three backgrounds, level 4 uses (4 - 1) % 3 = 0, the first again.
			String[] names = res.getAssets().list("backgrounds");
			Arrays.sort(names);
			// A background is four tiles wide and three high, and it goes through the same cache
			// as the sprites.
			return loadImage("backgrounds/" + names[(level - 1) % names.length], ScreenManager.getTileSize() * 4,
					ScreenManager.getTileSize() * 3);
		} catch (IOException e) {
			throw new IllegalStateException("no backgrounds", e);
		}
	}

	/** Builds the map of the level; past the board's last level file, its first level again. */
	public TileMap loadNextMap(Resources res, int board, int level) {
		// Stored before reading, so tile names the right board while buildMap runs.
		curBoard = board;
		curLevel = level;
		ArrayList<String> lines;
		try {
			lines = readLevel(res, board, level);
		} catch (IOException e) {
			// Any failure reading the requested level falls back to level 1 and records it, so a
			// board with five level files asked for level 6 plays level 1, and reloadMap repeats
			// level 1.
			curLevel = 1;
			try {
				lines = readLevel(res, board, 1);
			} catch (IOException noLevel) {
				// With no readable level 1 either, loading ends in an unchecked exception.
				throw new IllegalStateException("no level file for board " + board, noLevel);
			}
		}
		return buildMap(lines);
	}

	/** Builds the current level's map again. */
	public TileMap reloadMap(Resources res) {
		// Uses the level actually loaded last, which after a fallback is 1.
		return loadNextMap(res, curBoard, curLevel);
	}

	private ArrayList<String> readLevel(Resources res, int board, int level) throws IOException {
		BufferedReader reader = new BufferedReader(new InputStreamReader(
				res.getAssets().open("levels/board" + board + "_level" + level + ".txt")));
		ArrayList<String> lines = new ArrayList<String>();
		try {
			String line;
			while ((line = reader.readLine()) != null) {
				lines.add(line);
			}
		} finally {
			reader.close();
		}
		return lines;
	}

	private TileMap buildMap(ArrayList<String> lines) {
		int width = 0;
		for (String line : lines) {
			// The widest line sets the width, so shorter lines leave their trailing cells empty;
			// the first line is row y = 0.
			width = Math.max(width, line.length());
		}
		// TileMap is sized in cells: the longest line by the number of lines.
		TileMap map = new TileMap(width, lines.size());
		boolean hasGoal = false;
		BigBoss mapBoss = null;
		for (int y = 0; y < lines.size(); y++) {
			String line = lines.get(y);
			for (int x = 0; x < line.length(); x++) {
				char ch = line.charAt(x);
				if (ch >= '1' && ch <= '9') {
					// ch - '0' turns '3' into 3, which names the drawable map_{board}_3.
					map.setTile(x, y, tile(ch - '0'));
				} else if (ch == '@') {
					// The shared player is reset and moved, so if '@' appears twice, the last one
					// wins; with no '@', the player keeps its old position.
					player.reset();
					place(player, x, y);
				} else if (ch == 'B') {
					// mapBoss is overwritten, so only the last 'B' counts; the boss is not added
					// as a sprite but set on the map after the scan.
					mapBoss = (BigBoss) boss.clone();
					place(mapBoss, x, y);
				} else if (ch == '!') {
					// '!' puts a power tile and a star in the same cell; the star's start is set
					// to one tile height above the tile, it is reset there, and then it is tied to
					// the tile.
					PowerTile tile = (PowerTile) addSprite(map, powerTile, x, y);
					MovablePowerUp power = (MovablePowerUp) addSprite(map, star, x, y);
					power.setOrginal_X(tile.getX());
					power.setOrginal_Y(tile.getY() - tile.getHeight());
					power.reset();
					tile.setPower(power);
				} else if (ch != ' ') {
					// Whether the level has a goal is kept for the boss below; an unknown
					// character makes prototype throw.
					hasGoal |= (ch == 'G');
					addSprite(map, prototype(ch), x, y);
				}
			}
		}
		// Done after the scan, so the player joins the new map even when the level has no '@'.
		player.setTileMap(map);
		map.setPlayer(player);
		if (mapBoss != null) {
			mapBoss.setTileMap(map);
			mapBoss.setGameRes(this);
			// Each boss clone gets a list of its own from bossActions.
			mapBoss.setActions(bossActions());
			mapBoss.setMaxLife(BOSS_LIFE);
			mapBoss.setSpeedX(BigBoss.SPEED_MEDIUM);
			// hasGoal tells the boss whether it shares its level with a goal.
			mapBoss.setBossInNormalMap(hasGoal);
			map.setBoss(mapBoss);
		}
		return map;
	}

	/** The boss's looping chain: moving, standing, jumping, and firing bullets and creatures. */
	private ArrayList<Action> bossActions() {
		// A new list on each call, so two maps' bosses never share one chain.
		ArrayList<Action> actions = new ArrayList<Action>();
		actions.add(new ActionMoveLeft(1500));
		actions.add(new ActionFire(ActionFire.TYPE_DAN_LUA));
		actions.add(new ActionStand(500));
		actions.add(new ActionJump());
		actions.add(new ActionFire(ActionFire.TYPE_BAGGUY_CHO_MAU_VANG));
		actions.add(new ActionMoveRight(1500));
		actions.add(new ActionFire(ActionFire.TYPE_DAN_XAM));
		actions.add(new ActionStand(500));
		actions.add(new ActionFire(ActionFire.TYPE_BAGGUY_CHIM_MAU_VANG));
		return actions;
	}

	private Sprite prototype(char ch) {
		switch (ch) {
		case 'o': return coin;
		case '*': return star;
		case 'G': return goal;
		case '?': return powerTile;
		case '=': return fallingBar;
		case 'x': return scissor;
		case 'a': return chimMauVang;
		case 'b': return choMauVang;
		case 'c': return nhen;
		case 'd': return choMauHong;
		case 'e': return gauMauHong;
		case 'f': return choDoiXoong;
		case 'g': return xuongRongCoSung;
		case 'h': return choBanDanLua;
		case 'i': return ruaBanDanXam;
		case 'j': return choBietBay;
		case 'k': return chimMauHong;
		case 'l': return gauBietBay;
		case 'm': return chimCoGai;
		case 'n': return chimBanDanLua;
		case 'p': return plant;
		case 'q': return dogHasGun;
		// Any character not listed, including a tab, stops the build with an exception.
		default: throw new IllegalArgumentException("unknown level character '" + ch + "'");
		}
	}

	/** Adds a fresh copy of the prototype to the map, with what it needs, on the bottom of its cell. */
	private Sprite addSprite(TileMap map, Sprite prototype, int x, int y) {
		// Each placed sprite is a clone, so prototypes never join a map.
		Sprite sprite = (Sprite) prototype.clone();
		place(sprite, x, y);
		// Creatures get the map, and power tiles get the map and the player; other sprites, such
		// as coins and the goal, get neither.
		if (sprite instanceof Creature) {
			((Creature) sprite).setTileMap(map);
		} else if (sprite instanceof PowerTile) {
			((PowerTile) sprite).setPlayer(player);
			((PowerTile) sprite).setTileMap(map);
		}
		map.addSprite(sprite);
		return sprite;
	}

	private void place(Sprite sprite, int x, int y) {
		// x is the cell's left pixel plus half the spare width, so a sprite 12 pixels narrower
		// than a tile sits 6 pixels in; y is the next row's top minus the sprite's height, so it
		// stands on the cell's bottom.
		sprite.setX(TileMapRenderer.tilesToPixels(x) + (TileMapRenderer.getTileSize() - sprite.getWidth()) / 2);
		sprite.setY(TileMapRenderer.tilesToPixels(y + 1) - sprite.getHeight());
	}

	private Bitmap tile(int n) {
		String name = "map_" + curBoard + "_" + n;
		// Cached under the bare drawable name, which includes the board, so each board's tiles are
		// kept apart.
		Bitmap tile = images.get(name);
		if (tile == null) {
			int id = res.getIdentifier(name, "drawable", PACKAGE);
			tile = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(res, id), tileSize, tileSize, false);
			images.put(name, tile);
		}
		return tile;
	}
}
