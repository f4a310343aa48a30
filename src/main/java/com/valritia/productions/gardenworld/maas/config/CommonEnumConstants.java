/*
 * Gives each enum constant a relative path prefix, read through getValue; setValue replaces it for
 * every user of that constant in the process.
 */
package com.valritia.productions.gardenworld.maas.config;

import com.valritia.productions.gardenworld.maas.BaseApplication;

public class CommonEnumConstants {
	public enum FileBaseUrlEnum{
		SYS("client/maas/sys/"),
		IMCOMMUNICATE("client/maas/imcommunicate/"),
		CIRLEEXCHANGE("client/maas/cirleexchange/"),
		INFORMATION("client/maas/information/"),
		IMMESSAGE("client/maas/message/"),
		HEAD("client/maas/head/"),
		/**
		 * Evaluated when the enum class initializes, so BaseApplication.getInstance() must already
		 * return an instance then; it has no trailing slash.
		 */
		GROWRECORDPHOTO("client/"+BaseApplication.getInstance().getUniqueId());
		private String value;
		private FileBaseUrlEnum(String val){
			this.value = val;
		}
		public String getValue() {
			return value;
		}
		public void setValue(String value) {
			this.value = value;
		}
	}
}
