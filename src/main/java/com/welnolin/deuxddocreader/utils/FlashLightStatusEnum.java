/*
 * Three flash modes: on, off and automatic.
 */
package com.welnolin.deuxddocreader.utils;

public enum FlashLightStatusEnum {
	ON, OFF, AUTO;
}
