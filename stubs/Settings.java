/**
 * Stand-in for the settings part of the "more games" promotion service (an ad
 * service that is not rebuilt): it only keeps what the game selects.
 */
public class Settings {

	/** Last value selected by the game. */
	public static String selected;

	public static void select(String value) {
		selected = value;
	}
}
