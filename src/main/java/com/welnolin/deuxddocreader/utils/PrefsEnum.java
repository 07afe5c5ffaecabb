/*
 * Names of preference entries for test instance, proxy, stored credentials and flash settings.
 */
package com.welnolin.deuxddocreader.utils;

public enum PrefsEnum {
	 TEST_INSTANCE, PROXY_ADDRESS, PROXY_PORT, USE_PROXY, PASSWORD_STORED, EMAIL_STORED,
	 FLASH_STATUS, FLASH_THRESHOLD;
}
