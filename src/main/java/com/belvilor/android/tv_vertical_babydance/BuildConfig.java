package com.belvilor.android.tv_vertical_babydance;

public final class BuildConfig {
	public static final boolean DEBUG = true;
}
