import java.util.Random;

final class RandomUtil {

    /**
     * A number of at most digits decimal digits, fixed by the seed.
     */
    static int randomBits(int seed, int digits) {
        int limit = 1;
        for (int i = 0; i < digits; i++) {
            limit *= 10;
        }
        return new Random(seed).nextInt(limit);
    }
}
