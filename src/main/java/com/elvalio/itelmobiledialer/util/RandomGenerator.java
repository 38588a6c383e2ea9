/*
 * One shared java.util.Random gives out int values spanning the whole int range.
 */
package com.elvalio.itelmobiledialer.util;

import java.util.Random;

public final class RandomGenerator {
	private static final Random random = new Random();

	public static int nextInt() {
		return random.nextInt();
	}
}
