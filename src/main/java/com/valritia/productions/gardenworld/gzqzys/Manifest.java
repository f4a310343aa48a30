/*
 * Holds a single permission name string constant inside a nested permission class.
 */
package com.valritia.productions.gardenworld.gzqzys;

public final class Manifest {
  public static final class permission {
    public static final String gzqzys = "getui.permission.GetuiService.com.valritia.productions.gardenworld.gzqzys";
  }
}
