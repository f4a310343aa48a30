package com.valritia.productions.gardenworld.gzqzys;

public final class BuildConfig {
  public static final boolean DEBUG = false;
}
