// Stand-in for the game's RandomSource.
package net.minecraft.util;

import java.util.Random;

/**
 * A class here; the game's is an interface.
 */
public class RandomSource {

    private final Random random = new Random();

    public float nextFloat() {
        return random.nextFloat();
    }

    public int nextInt(int bound) {
        return random.nextInt(bound);
    }
}
