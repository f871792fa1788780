/*
 * Checks Animation's frame timing on two frames, a 1x1 bitmap shown for 100 ms and a 2x2 one for
 * 200 ms, a 300 ms loop.
 */
package com.daltavel.mario.sprites;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.graphics.Bitmap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AnimationTest {
  Bitmap first = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
  Bitmap second = Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888);

  Animation twoFrames() {
    Animation a = new Animation();
    a.addFrame(first, 100);
    a.addFrame(second, 200);
    return a;
  }

  @Test
  public void framesFollowTheirDurationsAndLoop() {
    Animation a = twoFrames();
    assertEquals(300, a.getTotalDuration());
    // A frame ends exactly at its duration: 99 ms shows the first, 100 the second, and 300 wraps
    // to time 0.
    a.update(99);
    assertSame(first, a.getImage());
    a.update(1);
    assertSame(second, a.getImage());
    a.update(199);
    assertSame(second, a.getImage());
    a.update(1);
    assertSame(first, a.getImage());
    assertEquals(0, a.getAnimationTime());
    // Another 650 ms wraps twice, 650 - 600 = 50, inside the first frame.
    a.update(650);
    assertEquals(50, a.getAnimationTime());
    assertSame(first, a.getImage());
  }

  @Test
  public void animationTimeCanBeSetAndStartRewinds() {
    Animation a = twoFrames();
    // 250 lies in the second frame's span, 100 to 300; start then rewinds to 0 and the first
    // frame.
    a.setAnimationTime(250);
    assertSame(second, a.getImage());
    assertEquals(250, a.getAnimationTime());
    a.start();
    assertEquals(0, a.getAnimationTime());
    assertSame(first, a.getImage());
  }

  @Test
  public void cloneSharesTheFramesAndKeepsItsOwnTime() {
    Animation a = twoFrames();
    // The copy returns the same bitmaps but keeps its own clock, staying at 0 while the original
    // moves to 150.
    Animation copy = (Animation) a.clone();
    a.update(150);
    assertSame(second, a.getImage());
    assertSame(first, copy.getImage());
    assertEquals(0, copy.getAnimationTime());
    assertEquals(300, copy.getTotalDuration());
  }
}
