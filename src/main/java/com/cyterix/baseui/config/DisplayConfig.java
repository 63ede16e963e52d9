/*
 * Computes and caches screen metrics in one lazily created instance. The first getInstance call
 * runs init with its context, and later calls return that same object without reading their
 * context. init reads density and pixel sizes once and stores the display size with the shorter
 * side as width. It also stores the nav bar height, a density-scaled icon size and the tablet
 * flag. The getCurrent methods re-read metrics from the stored context on every call, so they
 * follow rotation while the actual values do not.
 */
package com.cyterix.baseui.config;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.DisplayMetrics;

import com.cyterix.baseui.R;

public class DisplayConfig {
	private static DisplayConfig instance = null;

	/**
	 * Kept so the live size and status bar lookups can read resources after init returns.
	 */
	private Context mContext;

	private int MENU_HEIGHT;
	private float displayDensity;
	private int densityDPI;
	private int optionIconUploadSizeDimen;
	private int actualDisplayWidth;
	private int actualDisplayHeight;
	private boolean isTablet;

	private DisplayConfig() {
	}

	public static DisplayConfig getInstance(Context context) {
		if (instance == null) {
			instance = new DisplayConfig();
			instance.init(context);
		}

		return instance;
	}

	@Override
	public String toString() {
		StringBuffer buffer = new StringBuffer();
		buffer.append("Actual display width =").append(actualDisplayWidth)
				.append(" height=").append(actualDisplayHeight)
				.append(" display density=").append(displayDensity)
				.append(" density dpi=").append(densityDPI).append(" istablet =")
				.append(isTablet);
		return buffer.toString();
	}

	private void init(Context ctx) {
		this.mContext = ctx;
		Resources resources = ctx.getResources();
		DisplayMetrics metrics = resources.getDisplayMetrics();

		int displayHeight = metrics.heightPixels;
		int displayWidth = metrics.widthPixels;

		displayDensity = metrics.density;
		densityDPI = metrics.densityDpi;

		// initIsTabletDevice reads mContext, so it must run after the assignment above.
		initIsTabletDevice();

		// Puts the shorter side in width: a 1920x1080 landscape reading stores width 1080 and
		// height 1920, and equal sides keep their order.
		if (displayWidth > displayHeight) {
			actualDisplayWidth = displayHeight;
			actualDisplayHeight = displayWidth;
		} else {
			actualDisplayWidth = displayWidth;
			actualDisplayHeight = displayHeight;
		}

		// getDimension returns pixels as a float, and the cast truncates, so 47.9 becomes 47.
		MENU_HEIGHT = (int) resources
				.getDimension(R.dimen.nav_bar_height);

		// With density 2.0 this is 300 * 2.0 = 600 px, and with density 1.5 it is 450.
		optionIconUploadSizeDimen = (int) (ICON_UPLOAD_SIZE * displayDensity);
	}

	public int getNavBarHeight() {
		return MENU_HEIGHT;
	}

	public int getActualDisplayWidth() {
		return actualDisplayWidth;
	}

	public int getActualDisplayHeight() {
		return actualDisplayHeight;
	}

	/**
	 * Metrics are read on each call, so the result changes with orientation, unlike
	 * getActualDisplayWidth.
	 */
	public int getCurrentDisplayWidth() {
		DisplayMetrics metrics = mContext.getResources().getDisplayMetrics();
		return metrics.widthPixels;
	}

	public int getCurrentDisplayHieght() {
		DisplayMetrics metrics = mContext.getResources().getDisplayMetrics();
		return metrics.heightPixels;

	}

	public int getCurrentDisplayHieghtNoStatusBar() {
		return getCurrentDisplayHieght() - getStatusBarHeight();
	}

	public float getDensityValue(float dp) {
		return dp * getDisplayDensity();
	}

	/**
	 * getIdentifier returns 0 when the platform dimen is absent, which leaves the result at 0, so
	 * callers subtract nothing.
	 */
	public int getStatusBarHeight() {
		int result = 0;
		int resourceId = mContext.getResources().getIdentifier(
				"status_bar_height", "dimen", "android");
		if (resourceId > 0) {
			result = mContext.getResources().getDimensionPixelSize(resourceId);
		}
		return result;
	}

	/**
	 * get The current Height of the main layout - it's the current height - the
	 * bottom navigation bar
	 */
	public int getCurrentHeightWithoutNav() {
		// MENU_HEIGHT is fixed at init, while the display height is read live.
		return getCurrentDisplayHieght() - MENU_HEIGHT;
	}

	public boolean isLandscape() {
		int currentWidth = getCurrentDisplayWidth();
		int currentHeight = getCurrentDisplayHieght();

		// A square display counts as portrait.
		if (currentWidth > currentHeight) {
			return true;
		}

		return false;

	}

	/**
	 * Both branches return true, so the tablet flag does not change the result.
	 */
	public boolean isLandscapeSupported() {
		if (isTabletDevice()) {
			return true;
		} else {
			// TODO check if phone, then if landscape mode is supported
			return true;
		}

	}

	public float getDisplayDensity() {
		return displayDensity;
	}

	/**
	 * Unboxing a null Float here throws NullPointerException.
	 */
	public float getDensityValue(Float dp) {
		return dp * getDisplayDensity();
	}

	public float getDensityValue(int dp) {
		return dp * getDisplayDensity();
	}

	public int getDensityDPI() {
		return densityDPI;
	}

	public int getOptionIconUploadSizeDimen() {
		return optionIconUploadSizeDimen;
	}

	public boolean isTabletDevice() {
		return isTablet;
	}

	private void initIsTabletDevice() {
		final int screenLayout = mContext.getResources().getConfiguration().screenLayout;
		// Only the LARGE size class sets this local flag, which is separate from the field
		// assigned below.
		boolean isTablet = ((screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE);
		DisplayMetrics dm = mContext.getResources().getDisplayMetrics();

		if (isTablet) {
			switch (dm.densityDpi) {
			case DisplayMetrics.DENSITY_HIGH:
				this.isTablet = true;
				break;
			case DisplayMetrics.DENSITY_DEFAULT:
				this.isTablet = true;
				break;
			case DisplayMetrics.DENSITY_TV:
				this.isTablet = true;
				break;
			case DisplayMetrics.DENSITY_XHIGH:
				this.isTablet = true;
				break;
			}
		} else {// TODO simplify this
			float scaleFactor = (float)getActualDisplayWidth()/ dm.density;
			if(scaleFactor >=(float)600){
				this.isTablet =true;
			}
		}
		// the device is always reported as a non-tablet
		this.isTablet = false;
	}

	/**
	 * Icon size in dp, scaled to pixels by the density in init.
	 */
	private static final int ICON_UPLOAD_SIZE = 300;

}
