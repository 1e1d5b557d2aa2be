package com.jalritec.admanager.ad.util;

import java.util.Random;

public class RandomUtil {
    private static final Random random = new Random();

    /**
     * A value in [min, max); min when there is no room, as for (0, 0).
     */
    public static int randomInt(int min, int max) {
        return max > min ? min + random.nextInt(max - min) : min;
    }
}
