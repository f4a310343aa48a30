/*
 * Application subclass that adds nothing, inheriting all startup and shared-state behaviour from
 * BaseApplication.
 */
package com.valritia.productions.gardenworld.gzqzys;

import com.valritia.productions.gardenworld.maas.BaseApplication;

public class GzqzysApplication extends BaseApplication {
}
