/*
 * Wraps one shared Random to give ints and floats below a maximum. The min overloads redraw until
 * the value is at least min.
 */
package com.norbemex.haiyan.edu.util;

import java.util.Random;

public class RandomUtil {

	private static Random random = new Random();

	/**
	 * 获取0-某值以内的随机整数
	 */
	public static int getNextInt(int max) {
		return random.nextInt(max);
	}

	public static int getNextInt(int min, int max) {
		// Draws from [0, max) and rejects draws below min, so the result lies in [min, max).
		int nRan = random.nextInt(max);
		while (nRan < min) {
			nRan = random.nextInt(max);
		}
		return nRan;
	}

	/**
	 * 获取0-某值以内的随机浮点数
	 */
	public static float getNextFloat(float max) {
		return random.nextFloat() * max;
	}

	public static float getNextFloat(float min, float max) {
		float ran = random.nextFloat() * max;
		while (ran < min) {
			ran = random.nextFloat() * max;
		}
		return ran;
	}
}
