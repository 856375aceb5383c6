import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

/**
 * Engine base class of the game screen: full-screen canvas, frame loop calling
 * update() on a 240x320 back buffer, keys, texts, packs, record store,
 * random numbers and drawing helpers.
 */
public abstract class BaseCanvas extends Canvas implements Runnable {

	/** Frame period in ms (25 frames per second). */
	private static final int FRAME_TIME = 40;

	/** Fraction bits of toFixed/fromFixed. */
	private static final int FIXED_BITS = 12;

	/** Number of key indices. */
	static final int KEY_COUNT = 20;

	/** Key states per index: <0 pressed this frame, >0 frames held, 0 up. */
	public static int[] keyStates;

	/** ms since the previous update(). */
	public static int deltaTime;

	/** Graphics of the back buffer during update(). */
	public static Graphics graphics;

	/** State run by update(). */
	public static int currentState;

	/** true during the first update() after the application came back. */
	public static boolean interrupted;

	/** Frames run so far. */
	public static int frameCounter;

	/** Data handed to the promotion stand-in (the MIDlet). */
	public static Object settingsData;

	private static MIDlet application;
	private static Image backBuffer;
	private static Graphics bufferGraphics;
	private static Thread loopThread;
	private static boolean running;
	private static boolean paused;
	private static boolean destroyed;
	private static boolean shuttingDown;
	private static long lastFrameTime;
	/**
	 * Set when the class loads; currentTime() counts from here, and its int cast wraps negative
	 * after about 24.8 days.
	 */
	private static long startTime = System.currentTimeMillis();

	// key codes mapped by mapKey
	private static int[] mappedCodes;
	private static int[] mappedIndices;
	private static boolean[] mappedByAction;
	private static int mappedCount;
	// events latched between frames
	private static boolean[] keyHeld;
	private static boolean[] keyLatched;
	private static boolean[] keyReleased;
	private static final Object keyLock = new Object();

	// texts
	private static String textPath = "";
	private static String encoding = "ISO-8859-1";
	private static String[] texts = new String[0];

	// packs
	private static String packName;

	private static Random random = new Random();

	/**
	 * All engine state is static, so constructing a canvas resets the shared frame, state and
	 * pause flags.
	 */
	public BaseCanvas(Object midlet, Object canvas) {
		application = (MIDlet) midlet;
		settingsData = midlet;
		setFullScreenMode(true);
		// The buffer is always 240x320 whatever the display size; paint() centres it.
		backBuffer = Image.createImage(screenWidth(), screenHeight());
		bufferGraphics = backBuffer.getGraphics();
		graphics = bufferGraphics;
		currentState = 0;
		frameCounter = 0;
		interrupted = false;
		running = false;
		paused = false;
		destroyed = false;
		shuttingDown = false;
		loopThread = null;
	}

	/** The per-frame state machine: updates and draws on graphics. */
	public abstract void update() throws Exception;

	/** Starts the frame loop (called by the MIDlet once the screen is shown). */
	void start() {
		// Only the constructor sets loopThread back to null, so later calls start nothing, even
		// after the loop has ended.
		if (loopThread != null) {
			return;
		}
		running = true;
		lastFrameTime = System.currentTimeMillis();
		loopThread = new Thread(this);
		loopThread.start();
	}

	/** Quits when the application manager destroys the MIDlet. */
	void shutdown() {
		// Set before onDestroy() so that it skips notifyDestroyed while the application manager is
		// already destroying the MIDlet.
		shuttingDown = true;
		running = false;
		Thread t = loopThread;
		// Waits up to 2 s for the current frame to end before resources are released; joining from
		// the loop thread itself would only stall for the whole timeout.
		if (t != null && t != Thread.currentThread()) {
			try {
				t.join(2000);
			} catch (InterruptedException e) {
			}
		}
		onDestroy();
	}

	public void run() {
		while (running) {
			long frameStart = System.currentTimeMillis();
			// While paused, lastFrameTime keeps following the clock, so the first deltaTime after
			// resuming is about one frame, not the length of the pause.
			if (paused) {
				lastFrameTime = frameStart;
				sleep(FRAME_TIME);
				continue;
			}
			// Wall-clock time including the previous sleep: about 40 at full speed, more when
			// frames overrun.
			deltaTime = (int) (frameStart - lastFrameTime);
			lastFrameTime = frameStart;
			frameCounter++;
			// Latched presses become -1 before update() and ageKeys() turns them into 1 after it,
			// so update() sees each press exactly once.
			applyKeyEvents();
			graphics = bufferGraphics;
			// Read before update(). An onResume() from the event thread during this frame sets
			// interrupted again, and only a flag already set here is cleared, so that resume is
			// still seen by the next update().
			boolean wasInterrupted = interrupted;
			try {
				// An exception from the state machine is printed and the loop goes on; a state
				// that keeps throwing runs again every frame.
				update();
			} catch (Throwable e) {
				e.printStackTrace();
			}
			ageKeys();
			// update() may end the game (onDestroy clears running); the loop stops without drawing
			// the released engine.
			if (!running) {
				break;
			}
			repaint();
			// Blocks until paint() has copied the back buffer, so the next update() never draws
			// into it while it is on its way to the screen.
			serviceRepaints();
			if (wasInterrupted) {
				interrupted = false;
			}
			long elapsed = System.currentTimeMillis() - frameStart;
			// Paces frames to 40 ms: a 15 ms frame sleeps 25 ms. A frame over budget only yields,
			// so the event and paint threads still get a turn.
			if (elapsed < FRAME_TIME) {
				sleep(FRAME_TIME - elapsed);
			} else {
				Thread.yield();
			}
		}
	}

	private static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
		}
	}

	protected void paint(Graphics g) {
		// On a 240x320 display both offsets are 0 and only the buffer is drawn; on a larger one
		// the border is cleared to black first.
		int x = (getWidth() - screenWidth()) >> 1;
		int y = (getHeight() - screenHeight()) >> 1;
		if (x > 0 || y > 0) {
			g.setColor(0);
			g.fillRect(0, 0, getWidth(), getHeight());
		}
		g.drawImage(backBuffer, x, y, Graphics.TOP | Graphics.LEFT);
	}

	protected void hideNotify() {
		// paused guards against a repeated hide, and after onDestroy() no pause or resume runs.
		if (!paused && !destroyed) {
			onPause();
		}
	}

	protected void showNotify() {
		if (paused && !destroyed) {
			onResume();
		}
	}

	public void onResume() {
		paused = false;
		// interrupted stays true for exactly one update(); lastFrameTime is reset so that update's
		// deltaTime leaves out the time spent hidden.
		interrupted = true;
		lastFrameTime = System.currentTimeMillis();
	}

	public void onPause() {
		paused = true;
		// Keys held while hidden may never get their release event, so their states are dropped
		// here.
		clearKeys();
		SoundPlayer.stopAll();
	}

	public void onDestroy() {
		// Runs once. When called from shutdown() it skips notifyDestroyed; when called from the
		// game it ends the MIDlet.
		if (destroyed) {
			return;
		}
		destroyed = true;
		running = false;
		release();
		if (!shuttingDown) {
			application.notifyDestroyed();
		}
	}

	/** Frees the engine's resources; called once when the game ends. */
	protected void release() {
		texts = new String[0];
		packName = null;
		SoundPlayer.release();
	}

	// ------------------------------------------------------------------
	// screen and drawing

	public static int screenWidth() {
		return 240;
	}

	public static int screenHeight() {
		return 320;
	}

	public static void setColor(int rgb) {
		graphics.setColor(rgb & 0xFFFFFF);
	}

	public static void fillRect(int x, int y, int w, int h) {
		graphics.fillRect(x, y, w, h);
	}

	public static void drawRect(int x, int y, int w, int h) {
		graphics.drawRect(x, y, w, h);
	}

	public static void drawLine(int x1, int y1, int x2, int y2) {
		graphics.drawLine(x1, y1, x2, y2);
	}

	public static void drawImage(Image img, int x, int y, int anchor) {
		graphics.drawImage(img, x, y, anchor);
	}

	public static void drawRegion(Image img, int sx, int sy, int w, int h, int transform, int dx, int dy, int anchor) {
		graphics.drawRegion(img, sx, sy, w, h, transform, dx, dy, anchor);
	}

	public static void setClipRect(int x, int y, int w, int h) {
		graphics.setClip(x, y, w, h);
	}

	public static void releaseImage(Image img) {
		// the caller drops its reference; nothing else holds the image
	}

	public static void collectGarbage() {
		System.gc();
	}

	public static void resetKeysAndTiming() {
		clearKeys();
		lastFrameTime = System.currentTimeMillis();
	}

	// ------------------------------------------------------------------
	// keys

	public static void initKeys() {
		// Must run before any isKey or clearKey call, which index these arrays without a null
		// check; until mappedCodes exists, keyIndex() ignores every key.
		synchronized (keyLock) {
			keyStates = new int[KEY_COUNT];
			keyHeld = new boolean[KEY_COUNT];
			keyLatched = new boolean[KEY_COUNT];
			keyReleased = new boolean[KEY_COUNT];
			mappedCodes = new int[32];
			mappedIndices = new int[32];
			mappedByAction = new boolean[32];
			mappedCount = 0;
		}
	}

	/**
	 * Maps a key code to a key index. byAction: the key also answers to codes
	 * that have no mapping of their own but the same game action.
	 */
	public static void mapKey(boolean byAction, int keyCode, int index) {
		synchronized (keyLock) {
			// When full, capacity doubles (32, 64, ...), and the three arrays keep the same
			// length.
			if (mappedCount == mappedCodes.length) {
				int[] codes = new int[mappedCount * 2];
				int[] indices = new int[mappedCount * 2];
				boolean[] actions = new boolean[mappedCount * 2];
				System.arraycopy(mappedCodes, 0, codes, 0, mappedCount);
				System.arraycopy(mappedIndices, 0, indices, 0, mappedCount);
				System.arraycopy(mappedByAction, 0, actions, 0, mappedCount);
				mappedCodes = codes;
				mappedIndices = indices;
				mappedByAction = actions;
			}
			// A key code mapped twice keeps its first index, because keyIndex() stops at the first
			// match.
			mappedCodes[mappedCount] = keyCode;
			mappedIndices[mappedCount] = index;
			mappedByAction[mappedCount] = byAction;
			mappedCount++;
		}
	}

	/** Key index of a key code, -1 if it is not mapped. */
	private int keyIndex(int keyCode) {
		if (mappedCodes == null) {
			return -1;
		}
		for (int i = 0; i < mappedCount; i++) {
			if (mappedCodes[i] == keyCode) {
				return mappedIndices[i];
			}
		}
		// Exact codes come first. Only codes with no mapping of their own fall back to their game
		// action, matched against byAction entries in mapping order.
		int action;
		try {
			action = getGameAction(keyCode);
		} catch (Exception e) {
			return -1;
		}
		// 0 means the code has no game action; without this check it would match every byAction
		// entry whose own code also has none.
		if (action == 0) {
			return -1;
		}
		for (int i = 0; i < mappedCount; i++) {
			if (mappedByAction[i]) {
				try {
					if (getGameAction(mappedCodes[i]) == action) {
						return mappedIndices[i];
					}
				} catch (Exception e) {
				}
			}
		}
		return -1;
	}

	protected void keyPressed(int keyCode) {
		int i = keyIndex(keyCode);
		if (i < 0) {
			return;
		}
		synchronized (keyLock) {
			keyHeld[i] = true;
			// Latched as well as held, so a press and release that both fall between two frames
			// still give one frame of "pressed".
			keyLatched[i] = true;
		}
	}

	protected void keyRepeated(int keyCode) {
		int i = keyIndex(keyCode);
		if (i < 0) {
			return;
		}
		synchronized (keyLock) {
			keyHeld[i] = true;
			// Auto-repeat triggers a new press only after the key's state was cleared (clearKey or
			// clearKeys) while the key stayed held.
			if (keyStates[i] == 0) {
				keyLatched[i] = true;
			}
		}
	}

	protected void keyReleased(int keyCode) {
		int i = keyIndex(keyCode);
		if (i < 0) {
			return;
		}
		synchronized (keyLock) {
			if (!keyHeld[i]) {
				// '#' or '*' typed with Shift: when Shift is let go first, MicroEmulator names the
				// release by the key's digit ('3', '8'), so it ends the held '#' or '*' here
				releaseHeld(KEY_POUND);
				releaseHeld(KEY_STAR);
			}
			keyHeld[i] = false;
		}
	}

	/**
	 * Runs with keyLock already held by keyReleased().
	 */
	private void releaseHeld(int keyCode) {
		int i = keyIndex(keyCode);
		if (i >= 0) {
			keyHeld[i] = false;
		}
	}

	/** Frame boundary: the presses latched since the last frame become "pressed". */
	private static void applyKeyEvents() {
		// Frames can run before initKeys(); there is then no key state to update.
		if (keyStates == null) {
			return;
		}
		synchronized (keyLock) {
			for (int i = 0; i < KEY_COUNT; i++) {
				if (keyLatched[i]) {
					keyLatched[i] = false;
					keyStates[i] = -1;
				}
			}
		}
	}

	/** After update(): pressed -> held, held -> +1, released -> 0. */
	private static void ageKeys() {
		if (keyStates == null) {
			return;
		}
		synchronized (keyLock) {
			for (int i = 0; i < KEY_COUNT; i++) {
				// Cleared first, so a release is reported for exactly one update(): the one after
				// it happened.
				keyReleased[i] = false;
				if (keyStates[i] == 0) {
					continue;
				}
				// While held the state goes -1 in the first update(), then 1, 2, 3, ... A key
				// pressed and let go within one frame still gets -1 for one update() and is
				// reported released in the next.
				if (keyHeld[i]) {
					keyStates[i] = keyStates[i] < 0 ? 1 : keyStates[i] + 1;
				} else {
					keyStates[i] = 0;
					keyReleased[i] = true;
				}
			}
		}
	}

	public static boolean isKeyPressed(int i) {
		return keyStates[i] < 0;
	}

	public static boolean isKeyDown(int i) {
		return keyStates[i] != 0;
	}

	public static boolean isKeyReleased(int i) {
		return keyReleased[i];
	}

	public static void clearKey(int i) {
		synchronized (keyLock) {
			// keyHeld is left as it is, so a key still held stays at 0 until it is pressed again
			// or auto-repeats.
			keyStates[i] = 0;
			keyLatched[i] = false;
			keyReleased[i] = false;
		}
	}

	public static void clearKeys() {
		if (keyStates == null) {
			return;
		}
		synchronized (keyLock) {
			for (int i = 0; i < KEY_COUNT; i++) {
				keyStates[i] = 0;
				keyLatched[i] = false;
				keyReleased[i] = false;
			}
		}
	}

	/** Lowest key index pressed this frame, -1 if none. */
	public static int getPressedKey() {
		// Index 0 is never reported.
		for (int i = 1; i < KEY_COUNT; i++) {
			if (keyStates[i] < 0) {
				return i;
			}
		}
		return -1;
	}

	// ------------------------------------------------------------------
	// resources

	private static byte[] readResource(String name) throws Exception {
		InputStream in = BaseCanvas.class.getResourceAsStream(name);
		if (in == null) {
			throw new Exception("resource not found: " + name);
		}
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[1024];
			int n;
			// Stops at the end of the stream; a read returning 0 also ends the copy.
			while ((n = in.read(buf)) > 0) {
				out.write(buf, 0, n);
			}
			return out.toByteArray();
		} finally {
			in.close();
		}
	}

	public static void setTextPath(String path) {
		textPath = path;
	}

	public static void setEncoding(String enc) {
		encoding = enc;
	}

	/**
	 * Loads chunk `chunk` of the language file textPath + lang: a line "[c]"
	 * starts chunk c, then lines "id=text" ("\n" = line break, "\\" = backslash).
	 */
	public static void loadText(String lang, int chunk) throws Exception {
		byte[] data = readResource(textPath + lang);
		String all = new String(data, encoding);
		String[] table = new String[0];
		int current = -1;
		int pos = 0;
		int length = all.length();
		while (pos < length) {
			int end = all.indexOf('\n', pos);
			if (end < 0) {
				end = length;
			}
			String line = all.substring(pos, end);
			pos = end + 1;
			// Trailing \r is stripped, so files with \r\n line ends give the same texts as \n
			// files.
			if (line.length() > 0 && line.charAt(line.length() - 1) == '\r') {
				line = line.substring(0, line.length() - 1);
			}
			if (line.startsWith("[") && line.endsWith("]")) {
				try {
					current = Integer.parseInt(line.substring(1, line.length() - 1).trim());
				} catch (NumberFormatException e) {
					// A header that is not a number skips every line up to the next valid header.
					// A chunk may appear several times; its entries add up, and a repeated id
					// keeps its last text.
					current = -1;
				}
				continue;
			}
			if (current != chunk) {
				continue;
			}
			int eq = line.indexOf('=');
			// A line with no '=' or with nothing before it is ignored; the text itself may contain
			// '='.
			if (eq <= 0) {
				continue;
			}
			int id;
			try {
				id = Integer.parseInt(line.substring(0, eq).trim());
			} catch (NumberFormatException e) {
				continue;
			}
			if (id < 0) {
				continue;
			}
			// The table grows to the largest id + 1, and absent ids stay null: a chunk holding
			// only id 500 gives 501 entries.
			if (id >= table.length) {
				String[] t = new String[id + 1];
				System.arraycopy(table, 0, t, 0, table.length);
				table = t;
			}
			table[id] = unescape(line.substring(eq + 1));
		}
		// texts is replaced only after the whole file has been parsed; a missing resource or an
		// unknown encoding throws and keeps the previous texts.
		texts = table;
	}

	private static String unescape(String s) {
		if (s.indexOf('\\') < 0) {
			return s;
		}
		StringBuffer sb = new StringBuffer(s.length());
		int n = s.length();
		for (int i = 0; i < n; i++) {
			char c = s.charAt(i);
			// A backslash before any other character, or at the very end, is kept as it is.
			if (c == '\\' && i + 1 < n) {
				char d = s.charAt(i + 1);
				if (d == 'n') {
					sb.append('\n');
					i++;
					continue;
				}
				if (d == '\\') {
					sb.append('\\');
					i++;
					continue;
				}
			}
			sb.append(c);
		}
		return sb.toString();
	}

	/** Text `id` of the loaded chunk, null if there is none. */
	public static String getString(int id) {
		// Local copy, so a loadText() or release() swapping texts cannot change the array between
		// the length check and the read.
		String[] table = texts;
		if (id < 0 || id >= table.length) {
			return null;
		}
		return table[id];
	}

	public static void openPack(String name) throws Exception {
		packName = name;
	}

	public static void closePack() throws Exception {
		packName = null;
	}

	/** Bytes of entry i of the open pack (resource pack + "/" + i). */
	public static byte[] readPackEntry(int i) throws Exception {
		if (packName == null) {
			throw new Exception("no pack open");
		}
		return readResource(packName + "/" + i);
	}

	/**
	 * Entry i of the open pack as an object: first word bytes, ints, bytes2,
	 * ints2 or text; "#" lines are comments.
	 */
	public static Object readObject(int i) throws Exception {
		byte[] data = readPackEntry(i);
		// ISO-8859-1 maps each byte to one char, so char positions equal byte positions; this lets
		// a text entry be cut out of data at pos.
		String all = new String(data, "ISO-8859-1");
		Vector lines = new Vector();
		int pos = 0;
		int length = all.length();
		String type = null;
		while (pos < length) {
			int end = all.indexOf('\n', pos);
			if (end < 0) {
				end = length;
			}
			String line = all.substring(pos, end);
			pos = end + 1;
			if (line.length() > 0 && line.charAt(line.length() - 1) == '\r') {
				line = line.substring(0, line.length() - 1);
			}
			// The first line that is neither blank nor "#" names the type. For bytes and ints the
			// rest of that line already holds numbers; for bytes2 and ints2 the rows start on the
			// next line.
			if (type == null) {
				String t = line.trim();
				if (t.length() == 0 || t.charAt(0) == '#') {
					continue;
				}
				int sp = 0;
				while (sp < t.length() && t.charAt(sp) > ' ') {
					sp++;
				}
				type = t.substring(0, sp);
				if (type.equals("text")) {
					// Raw bytes after the type line, with comment and blank lines included;
					// anything after "text" on its own line is dropped.
					int start = pos < length ? pos : length;
					byte[] text = new byte[data.length - start];
					System.arraycopy(data, start, text, 0, text.length);
					return text;
				}
				line = t.substring(sp);
				if (type.equals("bytes2") || type.equals("ints2")) {
					continue;
				}
			}
			String t = line.trim();
			if (t.length() == 0 || t.charAt(0) == '#') {
				continue;
			}
			lines.addElement(t);
		}
		if (type == null) {
			throw new Exception("empty object entry " + packName + "/" + i);
		}
		// All lines are joined into one list. bytes keeps the low 8 bits, so 200 becomes -56.
		if (type.equals("bytes") || type.equals("ints")) {
			StringBuffer sb = new StringBuffer();
			for (int k = 0; k < lines.size(); k++) {
				sb.append(lines.elementAt(k)).append(' ');
			}
			int[] values = parseInts(sb.toString());
			if (type.equals("ints")) {
				return values;
			}
			return toBytes(values);
		}
		if (type.equals("bytes2")) {
			// One row per non-comment line; rows may differ in length.
			byte[][] rows = new byte[lines.size()][];
			for (int k = 0; k < rows.length; k++) {
				rows[k] = toBytes(parseInts((String) lines.elementAt(k)));
			}
			return rows;
		}
		if (type.equals("ints2")) {
			int[][] rows = new int[lines.size()][];
			for (int k = 0; k < rows.length; k++) {
				rows[k] = parseInts((String) lines.elementAt(k));
			}
			return rows;
		}
		throw new Exception("unknown object type " + type + " in " + packName + "/" + i);
	}

	private static byte[] toBytes(int[] values) {
		byte[] b = new byte[values.length];
		for (int k = 0; k < values.length; k++) {
			b[k] = (byte) values[k];
		}
		return b;
	}

	/** Whitespace separated decimal (or 0x hexadecimal) numbers. */
	static int[] parseInts(String s) {
		int count = 0;
		int n = s.length();
		int[] values = new int[16];
		int i = 0;
		while (i < n) {
			while (i < n && s.charAt(i) <= ' ') {
				i++;
			}
			if (i >= n) {
				break;
			}
			int start = i;
			while (i < n && s.charAt(i) > ' ') {
				i++;
			}
			String word = s.substring(start, i);
			int v;
			if (word.startsWith("0x") || word.startsWith("0X")) {
				// Parsed as a long, so 0xFFFFFFFF gives -1 after the cast. Decimal words outside
				// the int range throw NumberFormatException.
				v = (int) Long.parseLong(word.substring(2), 16);
			} else if (word.startsWith("-0x") || word.startsWith("-0X")) {
				v = -(int) Long.parseLong(word.substring(3), 16);
			} else {
				v = Integer.parseInt(word);
			}
			if (count == values.length) {
				int[] t = new int[count * 2];
				System.arraycopy(values, 0, t, 0, count);
				values = t;
			}
			values[count++] = v;
		}
		// Trimmed to the count; an empty or blank string gives an empty array.
		int[] result = new int[count];
		System.arraycopy(values, 0, result, 0, count);
		return result;
	}

	// ------------------------------------------------------------------
	// record store

	/** Content of the store's record, null if the store does not exist or is empty. */
	public static byte[] loadRecord(String store) {
		RecordStore rs = null;
		try {
			rs = RecordStore.openRecordStore(store, false);
			// The store is meant to hold a single record; an empty store reads as no data.
			if (rs.getNumRecords() == 0) {
				return null;
			}
			RecordEnumeration en = rs.enumerateRecords(null, null, false);
			int id = en.nextRecordId();
			en.destroy();
			return rs.getRecord(id);
		} catch (Exception e) {
			return null;
		} finally {
			if (rs != null) {
				try {
					rs.closeRecordStore();
				} catch (Exception e) {
				}
			}
		}
	}

	/** Replaces the store's record with data (creates the store if needed). */
	public static void saveRecord(String store, byte[] data) {
		RecordStore rs = null;
		try {
			rs = RecordStore.openRecordStore(store, true);
			if (rs.getNumRecords() == 0) {
				rs.addRecord(data, 0, data.length);
			} else {
				RecordEnumeration en = rs.enumerateRecords(null, null, false);
				int id = en.nextRecordId();
				en.destroy();
				rs.setRecord(id, data, 0, data.length);
			}
		} catch (Exception e) {
			// Failures are only printed; the caller is not told that nothing was saved.
			e.printStackTrace();
		} finally {
			if (rs != null) {
				try {
					rs.closeRecordStore();
				} catch (Exception e) {
				}
			}
		}
	}

	public static int readInt(byte[] b, int off) {
		// Little-endian: bytes 01 02 00 00 give 513. writeInt stores the same order.
		return (b[off] & 0xFF) | (b[off + 1] & 0xFF) << 8 | (b[off + 2] & 0xFF) << 16 | (b[off + 3] & 0xFF) << 24;
	}

	public static void writeInt(byte[] b, int off, int v) {
		b[off] = (byte) v;
		b[off + 1] = (byte) (v >> 8);
		b[off + 2] = (byte) (v >> 16);
		b[off + 3] = (byte) (v >> 24);
	}

	// ------------------------------------------------------------------
	// numbers and time

	/** Random int in [min, max); min when max <= min. */
	public static int randomInt(int min, int max) {
		// This test also keeps the bound of nextInt positive; max - min must fit in an int.
		// randomInt(-3, 4) gives -3..3.
		if (max <= min) {
			return min;
		}
		return min + random.nextInt(max - min);
	}

	public static void setSeed(long seed) {
		random.setSeed(seed);
	}

	/** Deterministic non-negative mix of x. */
	public static int scramble(int x) {
		// Xorshift steps 13, 17 and 5. 0 maps to 0, and clearing the sign bit keeps the result in
		// 0..2^31-1.
		x ^= x << 13;
		x ^= x >>> 17;
		x ^= x << 5;
		return x & 0x7FFFFFFF;
	}

	public static int toFixed(int v) {
		// 12 fraction bits: toFixed(3) = 12288. Overflows for |v| >= 2^19.
		return v << FIXED_BITS;
	}

	public static int fromFixed(int v) {
		// The arithmetic shift rounds toward minus infinity: fromFixed(-1) = -1, fromFixed(6144) =
		// 1.
		return v >> FIXED_BITS;
	}

	/** ms since the application started. */
	public static int currentTime() {
		return (int) (System.currentTimeMillis() - startTime);
	}
}
