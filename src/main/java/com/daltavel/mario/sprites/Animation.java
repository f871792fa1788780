package com.daltavel.mario.sprites;

import android.graphics.Bitmap;

import java.util.ArrayList;

/**
 * A looping series of timed frames (Bitmaps). Clones share the frames and keep their own time.
 */
public class Animation {

	private ArrayList<AnimFrame> frames;
	private int currFrameIndex;
	private long animTime;
	private long totalDuration;

	public Animation() {
		this(new ArrayList<AnimFrame>(), 0);
	}

	private Animation(ArrayList<AnimFrame> frames, long totalDuration) {
		this.frames = frames;
		this.totalDuration = totalDuration;
		start();
	}

	/** Adds an image that shows for duration milliseconds after the frames already added. */
	public synchronized void addFrame(Bitmap image, long duration) {
		totalDuration += duration;
		// End times add up: frames of 100 and 50 ms end at 100 and 150.
		frames.add(new AnimFrame(image, totalDuration));
	}

	/** Starts this animation over from the beginning. */
	public synchronized void start() {
		animTime = 0;
		currFrameIndex = 0;
	}

	/** Moves the animation on by elapsedTime, looping back to the first frame at the end. */
	public synchronized void update(long elapsedTime) {
		// With no frames, or only zero durations, the time stays at 0 and the first frame shows.
		if (totalDuration > 0) {
			setAnimationTime(animTime + elapsedTime);
		}
	}

	public synchronized Bitmap getImage() {
		return frames.isEmpty() ? null : frames.get(currFrameIndex).image;
	}

	public long getTotalDuration() {
		return totalDuration;
	}

	public long getAnimationTime() {
		return animTime;
	}

	public synchronized void setAnimationTime(long time) {
		// With a total of 150 ms, a time of 170 becomes 20 (frame 0) and 120 stays 120 (frame 1).
		animTime = (totalDuration > 0) ? time % totalDuration : 0;
		currFrameIndex = 0;
		// The size() - 1 bound keeps the index on the last frame. With no frames the loop never
		// runs and the index stays 0.
		while (currFrameIndex < frames.size() - 1 && animTime >= frames.get(currFrameIndex).endTime) {
			currFrameIndex++;
		}
	}

	@Override
	public Object clone() {
		// The same frames list is handed over, so a frame added to either one after cloning shows
		// in both. Time starts at 0 through the constructor.
		return new Animation(frames, totalDuration);
	}

	private static class AnimFrame {
		Bitmap image;
		long endTime;

		AnimFrame(Bitmap image, long endTime) {
			this.image = image;
			this.endTime = endTime;
		}
	}
}
