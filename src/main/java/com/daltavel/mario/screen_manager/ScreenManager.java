package com.daltavel.mario.screen_manager;

import android.content.Context;
import android.content.res.Configuration;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.WindowManager;

import com.daltavel.mario.en.light.Panel;

/**
 * Classifies the device screen into local size and density buckets and caches its pixel dimensions
 * in static fields for game-wide use.
 */
public class ScreenManager
{
	private Context gameContext;

	/* Mac dinh man hinh dien thoai */
	private int screenSize = SCREEN_SIZE_SMALL;
	private int screenDensity = DENSITY_LOW;
	/**
	 * These are static but set by each constructor call, so the getters return 0 until a
	 * ScreenManager has been created.
	 */
	private static float screenWidth;
	private static float screenHeight;

	/* Cac hang so quy dinh kich thuoc man hinh */
	public static final int SCREEN_SIZE_SMALL = 0;
	public static final int SCREEN_SIZE_NORMAL = 1;
	public static final int SCREEN_SIZE_LARGE = 2;
	public static final int SCREEN_SIZE_XLARGE = 3;
	public static final int SCREEN_SIZE_UNKNOWN = 4;

	/* Cac mat do man hinh dchia la 4 trang thai */
	public static final int DENSITY_LOW = 0; // mat do 120 dpi
	public static final int DENSITY_MEDIUM = 1; // mat do 160 dpi
	public static final int DENSITY_HIGH = 2; // mat do 240 dpi
	public static final int DENSITY_XHIGH = 3; // mat do >240 dpi
	public static final int DENSITY_UNKNOW = 4; // chua biet mat do

	// constructor khoi dinh nhung thong tin qtrong
	public ScreenManager(Context context)
	{
		gameContext = context;
		WindowManager wm = (WindowManager) gameContext.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();

		/* Lay kich thuoc man hinh trong thiet bi */
		DisplayMetrics metrics = new DisplayMetrics();
		display.getMetrics(metrics);

		/* Xac dinh mat do cua man hinh dien thoai */
		if (metrics.densityDpi == DisplayMetrics.DENSITY_LOW)
			screenDensity = DENSITY_LOW;

		else if (metrics.densityDpi == DisplayMetrics.DENSITY_MEDIUM)
			screenDensity = DENSITY_MEDIUM;

		else if (metrics.densityDpi == DisplayMetrics.DENSITY_HIGH)
			screenDensity = DENSITY_HIGH;

		else if (metrics.densityDpi > DisplayMetrics.DENSITY_HIGH)
			screenDensity = DENSITY_XHIGH;

		else
			screenDensity = DENSITY_UNKNOW;

		/* Xac dinh loai man hinh neu la dien thoai man hinh se nho hon */
		int intScreenSize = context.getResources().getConfiguration().screenLayout
				& Configuration.SCREENLAYOUT_SIZE_MASK;

		if (intScreenSize == Configuration.SCREENLAYOUT_SIZE_LARGE)
			screenSize = SCREEN_SIZE_LARGE;
		else if (intScreenSize == Configuration.SCREENLAYOUT_SIZE_NORMAL)
			screenSize = SCREEN_SIZE_NORMAL;
		else if (intScreenSize == Configuration.SCREENLAYOUT_SIZE_SMALL)
			screenSize = SCREEN_SIZE_SMALL;
		else if (intScreenSize == Configuration.SCREENLAYOUT_SIZE_XLARGE)
			screenSize = SCREEN_SIZE_XLARGE;
		else
			screenSize = SCREEN_SIZE_XLARGE;

		// Cap nhat kich thuoc man hinh ra tham so chung
		screenWidth = metrics.widthPixels;
		screenHeight = metrics.heightPixels;

	}

	public int getScreenSize()
	{
		return screenSize;
	}

	public int getScreenDensity()
	{
		return screenDensity;
	}
	
	/**
	 * Tra ve trong luc phu thuoc vao man hinh
	 * */
	public static float getGravity()
	{
		float gravity = 0.0025f;
		int density = Panel.screenDensity;
		int screenSize = Panel.screenSize;

		if (density == DENSITY_LOW)
		{
			if (screenSize == SCREEN_SIZE_SMALL)
				gravity = 0.0011f;
			else if (screenSize == SCREEN_SIZE_NORMAL)
				gravity = 0.0011f;
			else if (screenSize == SCREEN_SIZE_LARGE)
				gravity = 0.0020f;
			else if (screenSize == SCREEN_SIZE_XLARGE)
				gravity = 0.003f;
		}
		else
		if (density == DENSITY_MEDIUM)
		{
			if (screenSize == SCREEN_SIZE_SMALL)
				gravity = 0.001f;
			else if (screenSize == SCREEN_SIZE_NORMAL)
				gravity = 0.0015f;
			else if (screenSize == SCREEN_SIZE_LARGE)
				gravity = 0.002f;
			else if (screenSize == SCREEN_SIZE_XLARGE)
				gravity = 0.003f;
		}
		else
		if (density == DENSITY_HIGH)
		{
			if (screenSize == SCREEN_SIZE_SMALL)
				gravity = 0.002f;
			else if (screenSize == SCREEN_SIZE_NORMAL)
				gravity = 0.002f;
			else if (screenSize == SCREEN_SIZE_LARGE)
				gravity = 0.002f;
			else if (screenSize == SCREEN_SIZE_XLARGE)
				gravity = 0.002f;
		}
		else
		if (density == DENSITY_XHIGH)
		{
			if (screenSize == SCREEN_SIZE_SMALL)
				gravity = 0.002f;
			else if (screenSize == SCREEN_SIZE_NORMAL)
				gravity = 0.002f;
			else if (screenSize == SCREEN_SIZE_LARGE)
				gravity = 0.002f;
			else if (screenSize == SCREEN_SIZE_XLARGE)
				gravity = 0.002f;
		}

		return gravity;
	}

	/**
	 * Chuyen don vi tu dp sang pixel de chay tren nhieu do phan giai
	 *  */
	public float dp2pixel(float dp)
	{
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, gameContext
				.getResources().getDisplayMetrics());
	}

	/**
	 * Tra ve kich thuoc man hinh
	 * */
	public static float getScreenWidth()
	{
		return screenWidth;
	}

	public static float getScreenHeight()
	{
		return screenHeight;
	}

	/**
	 * Tra ve kich thuoc kich thuoc Tile Tool
	 * 
	 * @return int
	 * */
	public static int getTileSize()
	{
		int density = Panel.screenDensity;
		int screenSize = Panel.screenSize;
		int tileSize = 0;

		if (density == DENSITY_LOW)
		{
			if (screenSize == SCREEN_SIZE_SMALL)
				tileSize = 18;
			else if (screenSize == SCREEN_SIZE_NORMAL)
				tileSize = 18;
			else if (screenSize == SCREEN_SIZE_LARGE)
				tileSize = 38;
			else if (screenSize == SCREEN_SIZE_XLARGE)
				tileSize = 46;
		}
		else
		if (density == DENSITY_MEDIUM)
		{
			if (screenSize == SCREEN_SIZE_SMALL)
				tileSize = 18;
			else if (screenSize == SCREEN_SIZE_NORMAL)
				tileSize = 24;
			else if (screenSize == SCREEN_SIZE_LARGE)
				tileSize = 38;
			else if (screenSize == SCREEN_SIZE_XLARGE)
				tileSize = 48;
		}
		else
		if (density == DENSITY_HIGH)
		{
			if (screenSize == SCREEN_SIZE_SMALL)
				tileSize = 36;
			else if (screenSize == SCREEN_SIZE_NORMAL)
				tileSize = 38;
			else if (screenSize == SCREEN_SIZE_LARGE)
				tileSize = 56;
			else if (screenSize == SCREEN_SIZE_XLARGE)
				tileSize = 80;
		}
		else
		if (density == DENSITY_XHIGH)
		{
			if (screenSize == SCREEN_SIZE_SMALL)
				tileSize = 30;
			else if (screenSize == SCREEN_SIZE_NORMAL)
				tileSize = 48;
			else if (screenSize == SCREEN_SIZE_LARGE)
				tileSize = 54;
			else if (screenSize == SCREEN_SIZE_XLARGE)
				tileSize = 80;
		}

		return tileSize;
	}
}
