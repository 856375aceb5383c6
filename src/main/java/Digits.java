/**
 * Chip denominations: one chip column per decimal digit of an amount.
 */
public final class Digits {
	public static final int[] units = { 1, 10, 100, 1000, 10000, 100000, 1000000 };
}
