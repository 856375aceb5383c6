import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;

/** Runs GloftMIDP in MicroEmulator without a window (one game per test JVM) and presses its keys. */
final class Phone {
	/**
	 * Negative codes are the arrow, fire and soft keys; a char cast to int is a keypad key.
	 */
	static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;

	interface Condition {
		boolean holds();
	}

	static GameScreen start() throws Exception {
		// With the system class loader the MIDlet runs the same GameScreen class as the tests, so
		// both share one set of statics.
		Headless.main(new String[] { "--usesystemclassloader", "--device", "device/device.xml",
				"--propertiesjad", "device/poker.jad", "GloftMIDP" });
		waitFor("the game screen", new Condition() {
			public boolean holds() {
				return GameScreen.instance != null;
			}
		});
		return GameScreen.instance;
	}

	/** Starts the game and answers the sound question (no) and the title: the main menu is shown. */
	static GameScreen toMainMenu() throws Exception {
		start();
		return answerTitle();
	}

	/** From the main menu to the table of a quick-play game: a cash game, or the tournament the setup offers first. */
	static GameScreen toQuickPlayTable(boolean cash) throws Exception {
		final GameScreen game = toMainMenu();
		press(FIRE);
		if (cash) {
			// RIGHT switches the setup from the tournament it offers first to a cash game.
			press(RIGHT);
		}
		press(FIRE);
		press(FIRE);
		waitFor("the loading", new Condition() {
			public boolean holds() {
				return BaseCanvas.currentState == 13 && game.loadingStep == 24;
			}
		});
		press(FIRE);
		waitForState(16);
		return game;
	}

	/** Quits from the main menu (Quit, yes) and starts the MIDlet anew; its record store stays, as on a phone. */
	static GameScreen restart() throws Exception {
		press(UP);
		press(FIRE);
		press(DOWN);
		press(FIRE);
		waitForState(20);
		int frame;
		// Waits until the frame counter stays still for 300 ms, so the old game loop has stopped
		// before the MIDlet starts again.
		do {
			frame = BaseCanvas.frameCounter;
			Thread.sleep(300);
		} while (frame != BaseCanvas.frameCounter);
		// Cleared so the wait below sees the new instance and not the old one.
		GameScreen.instance = null;
		((Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);
		waitFor("the game screen", new Condition() {
			public boolean holds() {
				return GameScreen.instance != null;
			}
		});
		return answerTitle();
	}

	private static GameScreen answerTitle() throws Exception {
		GameScreen game = GameScreen.instance;
		waitForState(5);
		// FIRE keeps the sound question's default, no, and the next FIRE leaves the title.
		press(FIRE);
		waitForState(7);
		press(FIRE);
		waitForState(9);
		return game;
	}

	/**
	 * Plays until the statistics after the game: goes all-in (or calls an all-in), seats from..to kept at
	 * 10 chips; skips the opponents' intro and the tutorial, and answers "press a key" after a table reload.
	 */
	static void playAllIn(GameScreen game, int from, int to) throws Exception {
		while (BaseCanvas.currentState != 22) {
			if (BaseCanvas.currentState == 13 && game.loadingStep == 24) {
				press(FIRE);
			} else if (BaseCanvas.currentState != 16) {
				Thread.sleep(50);
			} else if (game.introShowing && game.playState == 1) {
				press(RIGHT_SOFT);
			} else if (game.playState == 18) {
				press(LEFT_SOFT);
			} else if (game.playState == 8 && game.table.currentSeat == 0 && game.pendingKind == -1) {
				for (int i = from; i <= to; i++) {
					if (game.table.seats[i] != null) {
						// Stacks of at most 10 chips make each all-in settle these seats quickly.
						game.table.seats[i].chips = Math.min(game.table.seats[i].chips, 10);
					}
				}
				if (game.actionType == 2) {
					press(UP);
					press(FIRE);
				} else if (game.actionType == 0) {
					press(game.player.actions[0] != 6 ? UP : LEFT);
				}
			} else if (game.playState >= 12) {
				press(FIRE);
			} else {
				Thread.sleep(50);
			}
		}
	}

	static void press(int keyCode) throws Exception {
		GameScreen.instance.keyPressed(keyCode);
		// The 120 ms pauses let the game loop see the key go down and then up.
		Thread.sleep(120);
		GameScreen.instance.keyReleased(keyCode);
		Thread.sleep(120);
	}

	static void press(char key) throws Exception {
		press((int) key);
	}

	static void waitForState(final int state) throws Exception {
		waitFor("state " + state, new Condition() {
			public boolean holds() {
				return BaseCanvas.currentState == state;
			}
		});
	}

	static void waitFor(String what, Condition c) throws Exception {
		// Gives up after 30 s, naming what was awaited and the state reached.
		long end = System.currentTimeMillis() + 30000;
		while (!c.holds()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for " + what + " (state " + BaseCanvas.currentState + ")");
			}
			Thread.sleep(20);
		}
	}
}
