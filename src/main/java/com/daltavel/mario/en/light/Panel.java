/*
 * Runs one level of a side-scrolling platform game on a SurfaceView, with doLogic and doDraw as
 * the per-frame entry points and a ViewThread started when the surface appears and joined when it
 * goes. update moves the player and each sprite of the loaded TileMap, and the collision helpers
 * resolve tiles, power tiles, falling bars, enemies, bullets and pickups. Movement is resolved one
 * axis at a time, X before Y, and each sprite scan holds the map lock. Level, board, resources and
 * the handler are static, so every Panel shares them. Winning, losing and replaying load maps
 * again and send results to WinActivity or LoseActivity.
 */
package com.daltavel.mario.en.light;

import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Point;
import android.os.Handler;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.daltavel.mario.dao.DatabaseUtil;
import com.daltavel.mario.map.TileMap;
import com.daltavel.mario.map.TileMapRenderer;
import com.daltavel.mario.screen_manager.ScreenManager;
import com.daltavel.mario.sound.LocalService;
import com.daltavel.mario.sprites.BigBoss;
import com.daltavel.mario.sprites.Bullet;
import com.daltavel.mario.sprites.Creature;
import com.daltavel.mario.sprites.DogHasGun;
import com.daltavel.mario.sprites.FallingBar;
import com.daltavel.mario.sprites.MovablePowerUp;
import com.daltavel.mario.sprites.Player;
import com.daltavel.mario.sprites.PowerTile;
import com.daltavel.mario.sprites.PowerUp;
import com.daltavel.mario.sprites.ProtectedCreature;
import com.daltavel.mario.sprites.Scissor;
import com.daltavel.mario.sprites.Sprite;

import java.util.Iterator;

/** Is view playgound of game. */
public class Panel extends SurfaceView implements SurfaceHolder.Callback
{
  /**
   * Static, so it stays the same across Panel instances; playNextLevel pre-increments it and the
   * Goal pickup compares it with the stored highest level.
   */
  public static int GAME_LEVEL;  // Level of game
  public static int GAME_BOARD;
  /**
   * Shared sprite and map resources. The constructor builds them only when null, so they survive a
   * new Panel until freeGameRes clears them.
   */
  private static GameRes gameRes;
  private static Handler handler;
  public static int screenSize;
  public static int screenDensity;
  public static boolean isMute = false;
  public static final int MODE_READY = 0;
  public static final int MODE_RUNING = 1;
  /**
   * Only ever moves to MODE_RUNING after setMode(MODE_READY) has loaded a fresh game; win, lose
   * and surface teardown set it back to MODE_READY.
   */
  public int mMode = MODE_READY;
  public static float mWidth;
  public static float mHeight;
  public float GRAVITY; // Gravity
  public Creature player; // Player
  public Creature boss;
  private TileMap map; // Store terrain, sprite, monster,player, etc
  private TileMapRenderer renderer; // Vẽ map + sprite
  private ViewThread mThread;  // Create game loop
  /**
   * The falling bar a creature last landed on from above; updateCreature uses it to keep the
   * player riding the bar, and update clears it when that bar leaves the screen.
   */
  private FallingBar fallingBar;
  /**
   * scoreStart, coinStart and playerType are a snapshot taken on death or before a new level;
   * replay restores the player from them.
   */
  private int scoreStart;
  private int coinStart;
  private int playerType;
  /**
   * Reused by getTileCollision for its result, so a returned Point is overwritten by the next call
   * and must be read first.
   */
  private Point pointCache = new Point();
  private GameActivity gameActivity;
  private boolean isGamePaused = false;
  
  
  /**
   * The context must be a GameActivity, because it is cast without a check and used for screen
   * data, selected level, HUD views and sound.
   */
  public Panel(Context context)
  {
    super(context);
    
    gameActivity = (GameActivity)context;
    
    
    // Register GameSurface to handle event
    getHolder().addCallback(this);
    
    // Initlise game thread
    mThread = new ViewThread(this);
    
    // Init handler
    handler = getHandler();
    
    // Get screen size
    screenSize = gameActivity.getScreenManager().getScreenSize();
    
    // Get screen density
    screenDensity = gameActivity.getScreenManager().getScreenDensity();
    
    // Get gravity
    GRAVITY = ScreenManager.getGravity();
    
    // Init game sprite resource
    if (gameRes == null)
      gameRes = new GameRes(getResources());    
    
    // Get mapLevel selected when click button on menu
    GAME_LEVEL = gameActivity.getSelectedLevel();
    
    GAME_BOARD = gameActivity.getSelectedBoard();
    
    // Set game state is ready
    setMode(MODE_READY);
  }
  
  /** Release resource when quit game */
  public static void freeGameRes()
  {
    gameRes = null;
  }
  
  public void setGamePause(boolean isGamePaused)
  {
    this.isGamePaused = isGamePaused;
  }
  
  public boolean isGamePaused(){
    return isGamePaused;
  }
  
  public TileMap getMap(){
    return map;
  }
  
  /** Draw the current state of the game to Canvas */
  public void doDraw(Canvas canvas)
  {
    // Nothing is drawn and the HUD is not refreshed while paused, so the last frame stays on the
    // surface.
    if(!isGamePaused())
    {
      // Draw map (include sprite) to canvas
      renderer.draw(canvas, map, (int)mWidth, (int)mHeight);
      // Android widgets may only be touched on the UI thread, so the HUD update is posted to the
      // view's handler rather than run on the drawing thread.
      getHandler().post(new Runnable()
      {
        public void run()
        {
          Player p = ((Player)player);
          gameActivity.getCoinTextview().setText(String.format("%d", p.getCoin()));
          gameActivity.getScoreTextview().setText(String.format("%d", p.getScore()));
          // %02d pads to two digits, so 3 lives shows as x03.
          gameActivity.getLifeTextview().setText("x"+String.format("%02d", p.getLife()));
          gameActivity.getLevelBtn().setText(Integer.toString(GAME_LEVEL));
          
          int buyBullet = p.getBuyBullet();
          // Bought bullets show as a prefix: 3 bought and 5 held gives "3+5"; with none bought it
          // is just "5".
          String strBuyBullet = (buyBullet==0) ? "" : buyBullet+"+";
          gameActivity.getNumBulletTextview().setText(strBuyBullet+Integer.toString(p.getNumBullet()));
          
          ProgressBar blood = gameActivity.getBloodProgressBar();
          TextView tvBlood = gameActivity.getBloodTextview();
          // The boss health bar appears only when a boss exists and is not in its normal-map mode;
          // otherwise both bar and text are hidden.
          if(boss != null && !((BigBoss)boss).isBossInNormalMap()){
            if(blood.getVisibility() == View.INVISIBLE) blood.setVisibility(View.VISIBLE);
            if(tvBlood.getVisibility() == View.INVISIBLE) tvBlood.setVisibility(View.VISIBLE);
            BigBoss b = (BigBoss)boss;
            // Integer percentage of remaining boss life: 7 of 20 gives 7*100/20 = 35. Once it
            // reaches 0 the bar and text are hidden again.
            blood.setProgress(b.getCurLife()*100/b.getMaxLife());
            tvBlood.setText(new StringBuilder().append(b.getCurLife()).append("/").append(b.getMaxLife()).toString());
            if(blood.getProgress() == 0){
              blood.setVisibility(View.INVISIBLE);
              tvBlood.setVisibility(View.INVISIBLE);
            }
          }
          else{
            if(blood.getVisibility() == View.VISIBLE) blood.setVisibility(View.INVISIBLE);
            if(tvBlood.getVisibility() == View.VISIBLE) tvBlood.setVisibility(View.INVISIBLE);
          }
          
          
          ImageView ivClock = gameActivity.getClockImageView();
          TextView tvClock = gameActivity.getTimeHasPowerTextview();
          int remainTime;
          String powerTime = "0";
          // A negative power time means no active power, and the clock then shows "0".
          long curTime = p.getPowerTime();
          if(curTime >= 0){
            // The cast applies to the difference before the integer division, so 4500 left gives
            // 4.
            remainTime = (int)(Player.TIME_HAS_POWER - curTime)/1000;
            if(tvClock.getVisibility() == View.INVISIBLE) tvClock.setVisibility(View.VISIBLE);
            if(ivClock.getVisibility() == View.INVISIBLE) ivClock.setVisibility(View.VISIBLE);
            
            powerTime = ""+remainTime;
          }
          // The clock icon and text stay visible even without an active power, because the
          // bought-time count is always shown.
          if(tvClock.getVisibility() == View.INVISIBLE) tvClock.setVisibility(View.VISIBLE);
          if(ivClock.getVisibility() == View.INVISIBLE) ivClock.setVisibility(View.VISIBLE);
          int buyTime = p.getBuyTime();
          // Bought time is shown as a prefix the same way as bullets: 2 bought and 4 seconds left
          // gives "2+4".
          String s = (buyTime==0)?"":buyTime+"+";
          tvClock.setText(s+powerTime);
        }
      });
    }
  }
  @Override
  public void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
  {
    // Dimensions come from the live surface and are passed to the renderer in doDraw.
    handler = getHandler();
    mWidth = width;
    mHeight = height;
  }
  
  @Override
  public void surfaceCreated(SurfaceHolder holder) {
    // start game thread
    if (!mThread.isAlive())
    {
      mThread = new ViewThread(this);
      mThread.start();
    }
  }
  
  @Override
  public void surfaceDestroyed(SurfaceHolder holder) {
    //  Finish and destroy game thread
    boolean retry = true;
    // Blocks until the game thread ends, retrying the join after any exception, so nothing draws
    // to the surface after it is gone.
    if (mThread.isAlive())
    {
      mMode = MODE_READY;
      while (retry) {
        try {
          mThread.join();
          retry = false;
        } catch (Exception e) {
          // retry until the thread has finished
        }
      }
    }
  }
  
  /** Update the game state here.*/
  public void doLogic(long elapsed)
  {
    if (!isGamePaused())
      update(elapsed);
  }
  
  /** Update the sprite state, collision check here.<br>
   * Collision check order:
   * <ul>
   * <li>Collision check X</li>
   * <li>Collision check Y</li>
   * <li>Update state or move this sprite</li>
   * <li>Collision check with Player</li>
   * </ul>
   * 
   * @param elapsedTime
   *          Time since last update
   */
  public void update(long elapsedTime)
  {
    // Player and boss are read from the map each tick, because death and level changes replace the
    // map.
    this.player = (Creature)map.getPlayer();
    this.boss = (Creature)map.getBoss();
    
    // If player is falling, apply gravity and move player
    if(player.getState() == Creature.STATE_DYING) {
      player.setVelocityY(player.getVelocityY() + GRAVITY * elapsedTime);
      player.setY(player.getY() + player.getVelocityY() * elapsedTime);
      player.update(elapsedTime);
    }
    
    // If player is still alive, update player
    if (player.getState() != Creature.STATE_DEAD)
    {
      // if player is alive and on map
      if (player.getState() == Creature.STATE_NORMAL)
      {
        // update player
        updateCreature(player, elapsedTime);
        
        // update animation
        player.update(elapsedTime);
      }
      
      // then update other sprites
      synchronized (map) 
      {
        // Removal goes through the iterator while the map lock is held, so the sprite list is not
        // changed under this loop or under the other lock-holding scans.
        Iterator i = map.getSprites();
        while (i.hasNext())
        {
          // get sprite
          Sprite sprite = (Sprite)i.next();
          
          // update creature
          if(sprite instanceof Creature)
          {
            Creature creature = (Creature)sprite;
            if (creature.getState() == Creature.STATE_DEAD)
            {
              // Dead creatures are dropped here; a sprite removed in this pass still gets the
              // update call at the end of the loop.
              i.remove();
            }
            else
            {
              updateCreature(creature, elapsedTime);
            }
          }
          else if(sprite instanceof Scissor)
          {
            if(sprite.getState() == Scissor.STATE_DEAD)
              i.remove();
          }
          else if(sprite instanceof FallingBar)
          {
            if(((FallingBar)sprite).isOutOfScreen()){
              // The bar the player was riding is forgotten once any falling bar leaves the screen.
              fallingBar = null;
              i.remove();
            }
          }
          else if(sprite instanceof PowerUp.Coin)
          {
            if(sprite.getState() == PowerUp.Coin.STATE_FINISH_ANIMATION)
              i.remove();
          }
          else if(sprite instanceof GunEffect)
          {
            if(((GunEffect)sprite).isFinishAnimation)
              i.remove();              
          }
          // update sprite's visual
          sprite.update(elapsedTime);
        }
      }
    }
    else if (player.getState() == Creature.STATE_DEAD)
    {
      // Once the dead player leaves the screen, music stops, the death sound plays and this thread
      // sleeps 2000 ms before the outcome is handled.
      if(((Player)player).isOutOfScreen()){
        if(gameActivity != null)
        {
          if(gameActivity.getServiceBinder() != null) gameActivity.getServiceBinder().stopMusic();
          gameActivity.playSound(LocalService.TypeSound.DIE);
          try {
            Thread.sleep(2000);
          } catch (Exception e) {}
        }
      }
      // With no lives left the lose screen opens; otherwise score, coins and type are saved for
      // replay, the player is reset and the map is reloaded.
      if (((Player)player).getCurLife() <= 0)
      {
        // open lose activity and send current score
        openLoseActivity();
      }
      else
      {
        // reset player state
        Player p = (Player)player;
        scoreStart = p.getScore();
        coinStart = p.getCoin();
        playerType = p.getType();
        p.reset();
        
        map = gameRes.reloadMap(getResources());
        // Background music restarts only when sound is on and the service binder exists.
        if(gameActivity != null && gameActivity.getServiceBinder() != null && gameActivity.isSoundOn)
          gameActivity.getServiceBinder().playBackgroundMusic(LocalService.TypeMusic.GAME_SCREEN);
      }
    }
  }
  
  /** check and handles collisions for a Creature. If the Creature collides with a tile, try to move it away */
  private void updateCreature(Creature creature, long elapsedTime)
  {
    // The player's vertical velocity from before gravity is applied; if it was upward, the player
    // leaves the falling bar further down.
    final float initialCollVelY = ((creature instanceof Player) ? creature.getVelocityY() : 0);
    
    // apply gravity to a normal bullet, or to any other creature that is not flying
    if ((creature instanceof Bullet && creature.getState() == Creature.STATE_NORMAL) || (!(creature instanceof Bullet) && !creature.isFlying()))
      creature.setVelocityY(creature.getVelocityY() + GRAVITY * elapsedTime);
    
    if (creature.getState() == Creature.STATE_SCORE) // no vertical movement in this state
    {
      creature.setVelocityY(0);
    }
    // change x coordinate
    float dx = creature.getVelocityX();
    float oldX = creature.getX();
    // Worked step: velocity 0.2 px per ms over 20 ms moves the creature 4 px.
    float newX = oldX + dx * elapsedTime;
    Point tile = null;
    PowerTile powerTile = getPowerTileCollision(creature, newX, creature.getY());
    tile = getTileCollision(creature, newX, creature.getY());
    
    // On a solid tile the creature is snapped flush against it: moving right, its right edge meets
    // the tile's left pixel; moving left, its left edge meets the tile's right edge. A power tile
    // stops the move without snapping.
    if (tile != null || powerTile != null)
    {
      // throw away collision on left and right ends
      if(tile != null){
        if (dx > 0)
        {
          creature.setX(TileMapRenderer.tilesToPixels(tile.x) - creature.getWidth());
        }
        else if (dx < 0)
        {
          creature.setX(TileMapRenderer.tilesToPixels(tile.x + 1));
        }
      }
      
      creature.collideHorizontal();
    }
    // A falling bar only reverses horizontal motion; unlike tiles it does not cancel the X move
    // below.
    FallingBar f = getFallingBarCollision(creature, newX, creature.getY());
    if(f != null){
      creature.collideHorizontal();
    }
    
    // if no collision x, set new x cordinate
    if(tile == null && powerTile == null)
      creature.setX(newX);
      
    // The side-contact check comes right after the X move with canKill false, so a sideways touch
    // can hurt the player but never counts as a stomp.
    if (creature instanceof Player){
      checkPlayerCollision( (Player) creature, false,  powerTile);
    }
    if(creature instanceof Bullet)
    {
      checkBulletCollision((Bullet)creature);
    }
    // Change y coordinate
    float dy = creature.getVelocityY();
    float oldY = creature.getY();
    float newY = oldY + dy * elapsedTime;
    powerTile = getPowerTileCollision(creature, creature.getX(), newY);
    tile = getTileCollision(creature, creature.getX(), newY);
    // Vertical resolution is the same as horizontal: falling lands the creature on top of the tile
    // and rising puts it just under it. A rising BigBoss is given its new Y anyway, so it goes up
    // through tiles and power tiles.
    if (tile != null || powerTile != null)
    {
      if(tile != null)
      {
        if (dy > 0)
        {
          creature.setY(TileMapRenderer.tilesToPixels(tile.y) - creature.getHeight());
        }
        else if (dy < 0)
        {
          creature.setY(TileMapRenderer.tilesToPixels(tile.y + 1));
          if(creature instanceof BigBoss)
            creature.setY(newY);
        }
      }
      // kiem tra va cham cho creature khi food power
      else if(powerTile != null)
      {
        if (dy > 0)
        {
          // Landing on a power tile uses its getLowY value as the top edge.
          creature.setY(powerTile.getLowY() - creature.getHeight());
        }
        else if (dy < 0)
        {
          creature.setY(powerTile.getLowY() + powerTile.getHeight());
          if(creature instanceof BigBoss)
            creature.setY(newY);
        }
      }
      creature.collideVertical();
    }
    
    // A creature falling onto a bar sits on its top edge and marks it as the current bar; for the
    // player the bar also reacts and the riding flag is set.
    f = getFallingBarCollision(creature, creature.getX(), newY);
    if(f != null){
      if (dy > 0)
      {
        this.fallingBar = f;
        creature.setY(f.getY() - creature.getHeight());
      }
      else if (dy < 0)
      {
        creature.setY(f.getY() + f.getHeight());
      }
      creature.collideVertical();
      if(creature instanceof Player){
        f.collideWithPlayer();
        ((Player) player).setOnFallingBar(true);
      }
    }
    
    // With no tile hit vertically, a player or boss that is not jumping and has a vertical
    // velocity below 0.5 has it reset to 0, so it builds speed from zero again.
    if(tile == null)
    {
      if(creature instanceof Player)
      {
        if(creature.getVelocityY() < 0.5f && !((Player)player).isJumping())
          creature.setVelocityY(0);
      }
      else
      if(creature instanceof BigBoss)
      {
        if(creature.getVelocityY() < 0.5f && !((BigBoss)creature).isJumping())
          creature.setVelocityY(0);
      }
    }
    
    // if no collision y, set new y cordinate
    if (tile == null && powerTile == null && f == null)    
      creature.setY(newY);
    
    // The player stops riding when its X leaves the bar's span or it began the tick moving upward;
    // while it rides, vertical velocity stays 0.
    if(creature instanceof Player && fallingBar != null)
    {      
      if(creature.getX() < fallingBar.getX() || creature.getX() > fallingBar.getX() + fallingBar.getWidth())
        ((Player)creature).setOnFallingBar(false);
      if(initialCollVelY < 0)
        ((Player)creature).setOnFallingBar(false);
      
      if(((Player)creature).isOnFallingBar())
        creature.setVelocityY(0);
    }
    
    if(creature instanceof Player){
      // Snaps the player onto the bar's top each tick, so it moves with the bar.
      if(((Player)creature).isOnFallingBar() && fallingBar != null)
        creature.setY(fallingBar.getY() - creature.getHeight());
      
      // Y grows downward, as gravity adds to it, so a larger Y than at the start means the player
      // moved down this tick and may stomp what it lands on.
      boolean canKill = oldY < creature.getY();
      
      checkPlayerCollision((Player)creature, canKill,  powerTile); // check collision with creature             
    }
  }
  
  public PowerTile getPowerTileCollision(Creature sprite, float newX, float newY)
  {
    // Bullets that are not jumpable ignore power tiles and solid tiles.
    if (sprite instanceof Bullet && !((Bullet) sprite).isJumpAble()) return null;
    
    // check with each tile/sprite in map
    synchronized (map) 
    {
      Iterator i = map.getSprites();
      while (i.hasNext())
      {
        Sprite otherSprite = (Sprite)i.next();
        if (otherSprite instanceof PowerTile)
        {
          // The alive check is made only once a power tile is found, so a dead sprite still gets
          // null.
          if (!sprite.isAlive()) return null;          
          
          // Check collision between source and this sprite/tile
          int s1x = Math.round(newX);
          int s1y = Math.round(newY);
          int s2x = Math.round(otherSprite.getX());
          int s2y = Math.round(otherSprite.getY());
          // Overlap test on rounded pixel boxes with strict comparisons, so boxes that only share
          // an edge do not collide.
          boolean b = s1x < otherSprite.getWidth() + s2x && s2x < sprite.getWidth() + s1x
              && s1y < otherSprite.getHeight() + s2y && s2y < sprite.getHeight() + s1y;
              
          //return this sprite that collision with source sprite
          if (b)
          {
            // A sprite moving down whose current Y is already greater than the tile's Y is not
            // blocked; the first overlapping tile decides, even if later ones also overlap.
            if(sprite.getVelocityY() > 0 && sprite.getY() > otherSprite.getY()) return null;
            return (PowerTile)otherSprite;
          }
        }
      }
    }
    return null;
  }
  
  /**
   * Same rounded box test as getPowerTileCollision but for falling bars, with no direction rule
   * and no bullet exemption; returns the first overlap.
   */
  public FallingBar getFallingBarCollision(Creature sprite, float newX, float newY){
    // check with each tile/sprite in map
    synchronized (map) 
    {
      Iterator i = map.getSprites();
      while (i.hasNext())
      {
        Sprite otherSprite = (Sprite)i.next();
        if (otherSprite instanceof FallingBar)
        {
          if (!sprite.isAlive()) return null;          
          
          // Check collision between source and this sprite/tile
          int s1x = Math.round(newX);
          int s1y = Math.round(newY);
          int s2x = Math.round(otherSprite.getX());
          int s2y = Math.round(otherSprite.getY());
          boolean b = s1x < otherSprite.getWidth() + s2x && s2x < sprite.getWidth() + s1x
              && s1y < otherSprite.getHeight() + s2y && s2y < sprite.getHeight() + s1y;
              
          //return this sprite that collision with source sprite
          if (b)
          {
            return (FallingBar)otherSprite;
          }
        }
      }
    }
    return null;
  }
  
  /** get the first tile this creature collides with */
  public Point getTileCollision(Sprite sprite, float newX, float newY)
  {
    if (sprite instanceof Bullet && !((Bullet) sprite).isJumpAble()) return null;
    
    // Get the X and Y location in pixels
    float fromX = Math.min(sprite.getX(), newX);
    float fromY = Math.min(sprite.getY(), newY);
    float toX = Math.max(sprite.getX(), newX);
    float toY = Math.max(sprite.getY(), newY);
    
    // Get the grid coordinate
    int fromTileX = TileMapRenderer.pixelsToTiles(fromX);
    int fromTileY = TileMapRenderer.pixelsToTiles(fromY);
    int toTileX = TileMapRenderer.pixelsToTiles(toX + sprite.getWidth() - 1);
    int toTileY = TileMapRenderer.pixelsToTiles(toY + sprite.getHeight() - 1);
    
    // check each tile for a collision
    for (int x = fromTileX; x <= toTileX; x++)
    {
      for (int y = fromTileY; y <= toTileY; y++) 
      {
        // Columns left of 0 or at or past the map width count as solid, so the map's side edges
        // act as walls.
        if (x < 0 || x >= map.getWidth() || map.getTile(x, y) != null) 
        {
          // collision found, return the tile
          pointCache.set(x, y);
          return pointCache;
        }
      }
    }
    
    // no collision found
    return null;
  }
  
  /** Checks for Player collision with other Sprites. If canKill is true, collisions with Creatures will kill them.*/
  public void checkPlayerCollision(Player player, boolean canKill, PowerTile powerTile)
  {
    // Only the first overlapping sprite that is not a power-up is handled, so one contact per
    // call.
    if (!player.isAlive()) return;
    
    // Kiem tra va cham voi bullet, scissor, hoac quanh~ khac
    Sprite collisionSprite = getSpriteCollision_IgnorePower(player);
    
    if(collisionSprite instanceof Bullet)
    {
      Bullet b = (Bullet)collisionSprite;
      // With power the bad-guy bullet is bounced and counted as a kill; without power, and while
      // the player is not in its shrinking state, it hurts the player. A player bullet touching
      // the player does nothing here.
      if( b.getType() == Bullet.TYPE_BAG_GUY && player.hasPower())
      {
        b.collideHorizontal();
        player.killBadGuy();
      }
      else
      if(b.getType() == Bullet.TYPE_BAG_GUY && !player.hasPower() && !player.isBecomeSmaller())
      {
        player.beAttack();
        if(!player.isAlive() && gameActivity != null){
          if(gameActivity.getServiceBinder() != null) gameActivity.getServiceBinder().stopMusic();
          gameActivity.playSound(LocalService.TypeSound.DIE);
        }
      }
    }
    else
    {
    
    
    // Touching a creature with power kills it, with a bounce when stomping. Without power, a stomp
    // protects, hurts, attacks or kills depending on the creature's kind, and a side touch hurts
    // the player.
    if(collisionSprite instanceof Creature)// va cham voi quanh~
    {
      Creature badguy = (Creature)collisionSprite;
      if (player.hasPower())
      {
        badguy.setState(Creature.STATE_DYING);
        if (canKill)
        {
          // kill them on impact
          player.setY(badguy.getY() - player.getHeight());
          // A bounce puts the player on the creature's top edge and starts a jump.
          player.jump(true);
        }
        player.killBadGuy();
      }
      else
      {
        if (canKill && !player.isBecomeSmaller())
        {
          // kill the badguy and make player bounce
          if(badguy instanceof ProtectedCreature){
            badguy.setState(Creature.STATE_USE_PROTECTION);
          }
          else if(badguy.isJaculiferous())
          {
            player.beAttack();
            
            if(!player.isAlive() && gameActivity != null){
              if(gameActivity.getServiceBinder() != null) gameActivity.getServiceBinder().stopMusic();
              gameActivity.playSound(LocalService.TypeSound.DIE);
            }
          }
          else if (badguy instanceof BigBoss){
            ((BigBoss)badguy).beAttack();
          }
          else {
            badguy.setState(Creature.STATE_DYING);
          }
          
          // The bounce and kill count follow every stomp, including on a jaculiferous creature
          // that just hurt the player.
          player.setY(badguy.getY() - player.getHeight());
          player.jump(true);
          
          player.killBadGuy();
        }
        else if(!canKill && !player.isBecomeSmaller())
        {
          player.beAttack();
          
          if(!player.isAlive() && gameActivity != null){
            if(gameActivity.getServiceBinder() != null) gameActivity.getServiceBinder().stopMusic();
            gameActivity.playSound(LocalService.TypeSound.DIE);
          }
        }
      }
    }
    else if(collisionSprite instanceof Scissor)
    {
      // With power a scissor in any state is turned into score.
      if(player.hasPower())
      {
        ((Scissor)collisionSprite).setState(Scissor.STATE_SCORE);
        player.killBadGuy();
      }
      else
      {
        // A scissor hurts only in its normal state.
        if(!player.isBecomeSmaller() && collisionSprite.getState() == Scissor.STATE_NORMAL)
        {
          player.beAttack();
          if(!player.isAlive() && gameActivity != null){
            if(gameActivity.getServiceBinder() != null) gameActivity.getServiceBinder().stopMusic();
            gameActivity.playSound(LocalService.TypeSound.DIE);
          }
        }
      }
    }
    
    else if(!(collisionSprite instanceof FallingBar))
    {
    
    // A power tile is hit only when the player is jumping and is at or below its bottom edge, i.e.
    // striking it from underneath.
    if(powerTile != null)
    {
      if (player.isJumping() && player.getY() >= powerTile.getY() + powerTile.getHeight())
      {
        powerTile.jump();
      }
    }
    
    }
    
    // Pickups are checked after the contact, except when the contact was a bullet, whose branch
    // returns before this point.
    Sprite powerUp = getPowerUpCollideWithMario();
    if (powerUp != null)
    {
      // player got power up
      getPowerUp(powerUp);
    }
    }
  }  
  
  public void checkBulletCollision(Bullet b)
  {
    Sprite collisionSprite = getSpriteCollision_IgnorePower(b);
    // Only player bullets affect others. After a hit, each such bullet moves to the target's
    // position and switches to its dying state.
    if(b.getType() == Bullet.TYPE_PLAYER){
      // The bullet branch comes first, so enemy bullets are removed outright as DEAD rather than
      // reaching the generic creature branch; a player bullet hitting another player bullet is
      // ignored.
      if(collisionSprite instanceof Bullet){
        if(((Bullet)collisionSprite).getType() != Bullet.TYPE_PLAYER){
          ((Creature)collisionSprite).setState(Creature.STATE_DEAD);
          b.setX(collisionSprite.getX());
          b.setY(collisionSprite.getY());
          b.setState(Creature.STATE_DYING);
        }
      }
      else if(collisionSprite instanceof BigBoss)
      {
        ((BigBoss)collisionSprite).beAttack();
        
        b.setX(collisionSprite.getX());
        b.setY(collisionSprite.getY());
        b.setState(Creature.STATE_DYING);
        
        ((Player)player).killBadGuy();
      }
      else if(collisionSprite instanceof Creature && !(collisionSprite instanceof Player))
      {
        if(!(collisionSprite instanceof Player)){
          ((Creature)collisionSprite).setState(Creature.STATE_SCORE);
          b.setX(collisionSprite.getX());
          b.setY(collisionSprite.getY());
          b.setState(Creature.STATE_DYING);
          
          ((Player)player).killBadGuy();
        }
      }
      else
      if(collisionSprite instanceof Scissor && collisionSprite.getState() == Scissor.STATE_NORMAL)
      {
        ((Scissor)collisionSprite).setState(Scissor.STATE_SCORE);
        
        b.setX(collisionSprite.getX());
        b.setY(collisionSprite.getY());
        b.setState(Creature.STATE_DYING);
        
        ((Player)player).killBadGuy();
      }
    }
  }
  
  /** @return the first sprite colliding with the given sprite, or null */
  public Sprite getSpriteCollision(Sprite sprite)
  {
    synchronized (map)
    {
      Iterator i = map.getSprites();
      while (i.hasNext())
      {
        Sprite otherSprite = (Sprite)i.next();
        if (isCollision(sprite, otherSprite))
        {
          return otherSprite;
        }
      }
    }
    return null;
  }
  
  private Sprite getSpriteCollision_IgnorePower(Sprite sprite)
  {
    synchronized (map)
    {
      Iterator i = map.getSprites();
      while (i.hasNext())
      {
        Sprite otherSprite = (Sprite)i.next();
        // Power-ups are skipped so that touching one never counts as an enemy contact.
        if (isCollision(sprite, otherSprite) && (!(otherSprite instanceof PowerUp) && !(otherSprite instanceof MovablePowerUp)))
        {
          return otherSprite;
        }
      }
    }
    return null;
  }
  
  private Sprite getPowerUpCollideWithMario()
  {
    synchronized (map)
    {
      Iterator i = map.getSprites();
      while (i.hasNext())
      {
        Sprite otherSprite = (Sprite)i.next();
        // Always tests against the player field, whatever sprite triggered the check.
        if ((otherSprite instanceof PowerUp || otherSprite instanceof MovablePowerUp) && isCollision(this.player, otherSprite))
        {
          return otherSprite;
        }
      }
    }
    return null;
  }
  
  /** Gets whether two sprites collide. */
  public boolean isCollision(Sprite s1, Sprite s2)
  {
    if (s1 == s2)
    {
      return false;
    }
    
    // if either sprite is a non-alive Creature, return false
    if (s1 instanceof Creature && !((Creature)s1).isAlive())
    {
      return false;
    }
    if (s2 instanceof Creature && !((Creature)s2).isAlive())
    {
      return false;
    }
    
    // a coin that is no longer uncollected - no collision
    if(s2 instanceof PowerUp.Coin && s2.getState() != PowerUp.Coin.STATE_NORMAL)
      return false;
    
    // get the pixel location of the sprites
    int s1x = Math.round(s1.getX());
    int s1y = Math.round(s1.getY());
    int s2x = Math.round(s2.getX());
    int s2y = Math.round(s2.getY());
    
    // A DogHasGun's box is shifted by a twentieth of its size toward the bottom right: 40 px wide
    // moves it 2 px right.
    if(s2 instanceof DogHasGun){
      s2x += s2.getWidth()/20;
      s2y += s2.getHeight()/20;
    }
    // Check collision between source and this sprite/tile
    return s1x < s2.getWidth() + s2x && s2x < s1.getWidth() + s1x && s1y < s2.getHeight() + s2y
        && s2y < s1.getHeight() + s1y;
  }
  
  /** Gets the power up the specified sprite has collided with and "eats" it. */
  public void getPowerUp(Sprite powerUp)
  {
    if(powerUp instanceof PowerUp.Coin){
      PowerUp.Coin c = (PowerUp.Coin)powerUp;
      // A coin counts only while in its normal state, so overlapping it on later ticks does not
      // count it again; the coin sound plays on every call.
      if(c.getState() == PowerUp.Coin.STATE_NORMAL){
        ((Player)player).eatCoin();
        c.setState(PowerUp.Coin.STATE_SCORE);
      }
      if(gameActivity != null)
        gameActivity.playSound(LocalService.TypeSound.EAT_COIN);
    }
    else if(powerUp instanceof MovablePowerUp)
    {
      ((Player)player).eatPower();
      ((MovablePowerUp)powerUp).setState(Creature.STATE_SCORE);
      
      int type = ((MovablePowerUp)powerUp).getType();
      // Each movable power-up adds the general power and one type-specific effect; other types get
      // only the general one.
      if(type == MovablePowerUp.TYPE_MUSHROOM)
        ((Player)player).getMushroom();
      else
        if(type == MovablePowerUp.TYPE_GUN)
          ((Player)player).getGun();
        else
          if(type == MovablePowerUp.TYPE_SPECIAL_POWER)
            ((Player)player).getSpecialPower();
      
      if(gameActivity != null)
        this.gameActivity.playSound(LocalService.TypeSound.EAT_STAR);
    }
    else if(powerUp instanceof PowerUp.Goal)
    {
    	// remove goal
    	map.removeSprite(powerUp);
    	// Unlocks the next level only when this one is the highest reached: stored 3 while playing
    	// 3 stores 4, while playing 2 leaves 3.
    	DatabaseUtil db = DatabaseUtil.getInstance(getContext());
    	int maxLevel = db.getLevel(GAME_BOARD);
    	if(maxLevel <= GAME_LEVEL) db.updateLevel(GAME_BOARD,GAME_LEVEL+1);
        try 
        {
            // Holds the calling thread for a second before the win screen opens.
            Thread.sleep(1000);
            openWinActivity();
        } 
        catch (InterruptedException e)
        {
            e.printStackTrace();
        }
      
    }
  }
  
  /** set game state */
  public void setMode(int newMode)
  {
    // MODE_READY is only a transient value here: a new game is built and the mode moves to running
    // before returning.
    mMode = newMode;
    switch (newMode) 
    {
    case MODE_READY:
      initNewGame();
      mMode = MODE_RUNING;
      break;
    case MODE_RUNING:
    	mMode = MODE_RUNING;
      break;
    default:
      break;
    }
  }
  /**
   * Builds a new renderer and map for the selected board and level and resets the player to a
   * small figure with full lives, no bullets, score or coins, and bought items read from the
   * database.
   */
  public void initNewGame()
  {
    renderer = new TileMapRenderer();
    renderer.setTileSize();
    
    map = gameRes.loadNextMap(getResources(), GAME_BOARD, GAME_LEVEL);
    renderer.setBackground(gameRes.getBackGround(GAME_LEVEL, getResources()));
    DatabaseUtil db = DatabaseUtil.getInstance(gameActivity);
    
    player = (Player)map.getPlayer();
    ((Player)player).setBuyBullet(db.getBuyBullet());
    ((Player)player).setBuyTime(db.getBuyTime());
    ((Player)player).setType(Player.TYPE_SMALL);
    ((Player)player).setLife(Player.NUM_LIFE);
    ((Player)player).setBullet(0);
    ((Player)player).setScore(0);
    ((Player)player).setCoin(0);
  }
  
  /**
   * Restarts the current level with the score, coins and type saved on death or level start;
   * bought counts are read again from the database.
   */
  public void replay()
  {
    DatabaseUtil db = DatabaseUtil.getInstance(gameActivity);
    Player p = (Player)player;
    p.setBuyBullet(db.getBuyBullet());
    p.setBuyTime(db.getBuyTime());
    p.setCoin(coinStart);
    p.setScore(scoreStart);
    p.setType(playerType);
    p.setBullet(0);
    map = gameRes.loadNextMap(getResources(), GAME_BOARD, GAME_LEVEL);
    mMode = MODE_RUNING;
  }
  
  /**
   * Saves the current score, coins and type as the new replay point, then loads the following
   * level and its background.
   */
  public void playNextLevel()
  {
    DatabaseUtil db = DatabaseUtil.getInstance(gameActivity);
    Player p = (Player)player;
    p.setBuyBullet(db.getBuyBullet());
    p.setBuyTime(db.getBuyTime());
    scoreStart = p.getScore();
    coinStart = p.getCoin();
    playerType = p.getType();
    
    map = gameRes.loadNextMap(getResources(), GAME_BOARD, ++GAME_LEVEL);
    
    renderer.setBackground(gameRes.getBackGround(GAME_LEVEL, getResources()));
    mMode = MODE_RUNING;
  }
  
  /** Return current Handler*/
  public static Handler getCurHandler()
  {
    return handler;
  }
  
  /**
   * Writes bought bullets and time back only when the player used some: stored 5 and held 3 stores
   * 3; a negative count is never stored.
   */
  private void openWinActivity()
  {
    gameActivity.getServiceBinder().stopMusic();
    Player p = (Player)player;
    DatabaseUtil db = DatabaseUtil.getInstance(gameActivity);    
    int playerBullet = p.getBuyBullet();
    int dbBullet = db.getBuyBullet();
    if(playerBullet < dbBullet && playerBullet >= 0) db.updateBuyBullet(playerBullet);
    int playerTime = p.getBuyTime();
    int dbTime = db.getBuyTime();
    if(playerTime < dbTime && playerTime >= 0) db.updateBuyTime(playerTime);
    
    // Sends score and coins separately to WinActivity, with request code 1 for the returned
    // result.
    Intent in = new Intent(gameActivity, WinActivity.class);
    in.putExtra("score",p.getScore());
    in.putExtra("coin", p.getCoin());
    gameActivity.startActivityForResult(in, 1);
    mMode = MODE_READY;
  }
  
  private void openLoseActivity()
  {
    gameActivity.getServiceBinder().stopMusic();
    Player p = (Player)player;
    DatabaseUtil db = DatabaseUtil.getInstance(gameActivity);    
    int playerBullet = p.getBuyBullet();
    int dbBullet = db.getBuyBullet();
    if(playerBullet < dbBullet && playerBullet >= 0) db.updateBuyBullet(playerBullet);
    int playerTime = p.getBuyTime();
    int dbTime = db.getBuyTime();
    if(playerTime < dbTime && playerTime >= 0) db.updateBuyTime(playerTime);
    
    Intent in = new Intent(gameActivity, LoseActivity.class);
    // Sends score and coins as one total, so 1200 points and 35 coins give 1235, along with the
    // level reached.
    in.putExtra("totalscore", p.getScore()+p.getCoin());
    in.putExtra("level", GAME_LEVEL);
    gameActivity.startActivityForResult(in, 1);
    mMode = MODE_READY;
  }
}
