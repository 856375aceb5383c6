/**
 * A playing card.
 */
public final class Item {
	/** Rank: 0 = deuce ... 12 = ace. */
	public int value;
	/** Suit: 1 spades, 2 hearts, 3 diamonds, 4 clubs. */
	public int suit;

	public Item(int value, int suit) {
		this.value = value;
		this.suit = suit;
	}
}
