package com.evvazo.alldo;

public final class BuildConfig {
	public final static boolean DEBUG = true;
}
