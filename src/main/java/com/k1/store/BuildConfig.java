package com.k1.store;

public final class BuildConfig {
	  public final static boolean DEBUG = true;
	}
