import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Sprite and font: modules, frames, animations and palettes read from a text
 * entry (format: loadData). A module is drawn as a rectangle in
 * the current palette's colour; text is drawn with the system font.
 */
public class Sprite {

	/** Width of the widest line of the last measured text. */
	public static int textWidth;

	/** Line height of the last measured text. */
	public static int textHeight;

	/** Line table of wrapText: [0] = line count, then start/end per line. */
	public static short[] bounds;

	/** Number of palettes. */
	public int paletteCount;

	/** Number of modules. */
	public int moduleCount;

	/** Module remap tables: remap[table][module] = module. */
	public int[][] remap;

	private static final int STYLE_FILL = 0;
	private static final int STYLE_LINE = 1;
	private static final int STYLE_NONE = 2;

	private int[] colors = new int[0];
	private int[] moduleWidth = new int[0];
	private int[] moduleHeight = new int[0];
	private int[] moduleStyle = new int[0];
	/** Per frame: module, x, y of each element. */
	private int[][] frameData = new int[0][];
	/** Per animation: frame, duration of each step. */
	private int[][] animData = new int[0][];
	private int table = -1;
	private int palette;
	private Image[][] cache = new Image[0][];

	private Font font;
	private int fontSize = Font.SIZE_MEDIUM;
	private int fontStyle = Font.STYLE_PLAIN;
	private int lineHeight;
	private int lineSpacing;
	private int stride;
	private byte[] charTable;

	public Sprite() {
	}

	// ------------------------------------------------------------------
	// loading

	/** Parses a sprite entry (text, one item per line). */
	public void loadData(byte[] data, int offset) throws Exception {
		// ISO-8859-1 maps each byte to one char.
		String all = new String(data, offset, data.length - offset, "ISO-8859-1");
		Vector palettes = new Vector();
		Vector modules = new Vector();
		Vector frameList = new Vector();
		Vector anims = new Vector();
		Vector remaps = new Vector();
		int pos = 0;
		int length = all.length();
		int lineNumber = 0;
		while (pos < length) {
			int end = all.indexOf('\n', pos);
			if (end < 0) {
				end = length;
			}
			String line = all.substring(pos, end).trim();
			pos = end + 1;
			// Counted before blank and comment lines are skipped, so error messages give the line
			// of the entry.
			lineNumber++;
			if (line.length() == 0 || line.charAt(0) == '#') {
				continue;
			}
			int sp = 0;
			while (sp < line.length() && line.charAt(sp) > ' ') {
				sp++;
			}
			String key = line.substring(0, sp);
			String rest = line.substring(sp).trim();
			if (key.equals("palette")) {
				palettes.addElement(new Integer(parseColor(rest)));
			} else if (key.equals("module")) {
				String[] w = words(rest);
				int style = STYLE_FILL;
				if (w.length > 2) {
					if (w[2].equals("line")) {
						style = STYLE_LINE;
					} else if (w[2].equals("none")) {
						style = STYLE_NONE;
					} else if (!w[2].equals("fill")) {
						throw new Exception("sprite line " + lineNumber + ": bad module style " + w[2]);
					}
				}
				// Width and height are required; fewer words throw.
				modules.addElement(new int[] { Integer.parseInt(w[0]), Integer.parseInt(w[1]), style });
			} else if (key.equals("frame")) {
				int[] v = BaseCanvas.parseInts(rest);
				if (v.length % 3 != 0) {
					throw new Exception("sprite line " + lineNumber + ": frame needs module x y triples");
				}
				frameList.addElement(v);
			} else if (key.equals("anim")) {
				int[] v = BaseCanvas.parseInts(rest);
				if (v.length % 2 != 0) {
					throw new Exception("sprite line " + lineNumber + ": anim needs frame duration pairs");
				}
				anims.addElement(v);
			} else if (key.equals("remap")) {
				remaps.addElement(BaseCanvas.parseInts(rest));
			} else if (key.equals("font")) {
				String[] w = words(rest);
				// Needs four words: size, style, line height, spacing; an unknown size is medium
				// and any style but bold is plain.
				if (w[0].equals("small")) {
					fontSize = Font.SIZE_SMALL;
				} else if (w[0].equals("large")) {
					fontSize = Font.SIZE_LARGE;
				} else {
					fontSize = Font.SIZE_MEDIUM;
				}
				fontStyle = w[1].equals("bold") ? Font.STYLE_BOLD : Font.STYLE_PLAIN;
				lineHeight = Integer.parseInt(w[2]);
				lineSpacing = Integer.parseInt(w[3]);
				// Dropped so font() builds it with the new size and style.
				font = null;
			} else {
				throw new Exception("sprite line " + lineNumber + ": unknown keyword " + key);
			}
		}
		// At least one palette exists; white when none is given.
		if (palettes.size() == 0) {
			palettes.addElement(new Integer(0xFFFFFF));
		}
		colors = new int[palettes.size()];
		for (int i = 0; i < colors.length; i++) {
			colors[i] = ((Integer) palettes.elementAt(i)).intValue();
		}
		int n = modules.size();
		moduleWidth = new int[n];
		moduleHeight = new int[n];
		moduleStyle = new int[n];
		for (int i = 0; i < n; i++) {
			int[] m = (int[]) modules.elementAt(i);
			moduleWidth[i] = m[0];
			moduleHeight[i] = m[1];
			moduleStyle[i] = m[2];
		}
		frameData = new int[frameList.size()][];
		frameList.copyInto(frameData);
		animData = new int[anims.size()][];
		anims.copyInto(animData);
		// Without remap lines the previous remap is kept.
		if (remaps.size() > 0) {
			remap = new int[remaps.size()][];
			remaps.copyInto(remap);
		}
		paletteCount = colors.length;
		moduleCount = n;
		// All built module images are dropped.
		cache = new Image[paletteCount][];
	}

	private static int parseColor(String s) throws Exception {
		String w = s;
		int sp = 0;
		while (sp < w.length() && w.charAt(sp) > ' ') {
			sp++;
		}
		w = w.substring(0, sp);
		if (w.startsWith("#")) {
			w = w.substring(1);
		} else if (w.startsWith("0x") || w.startsWith("0X")) {
			w = w.substring(2);
		}
		// Parsed as long so eight digits do not overflow; only the low 24 bits stay, e.g. FF112233
		// gives 0x112233.
		return (int) (Long.parseLong(w, 16) & 0xFFFFFF);
	}

	private static String[] words(String s) {
		Vector v = new Vector();
		int i = 0;
		int n = s.length();
		while (i < n) {
			while (i < n && s.charAt(i) <= ' ') {
				i++;
			}
			int start = i;
			while (i < n && s.charAt(i) > ' ') {
				i++;
			}
			if (i > start) {
				v.addElement(s.substring(start, i));
			}
		}
		String[] w = new String[v.size()];
		v.copyInto(w);
		return w;
	}

	/** Font character table (kept only: text is drawn with the system font). */
	public void loadCharTable(byte[] table) throws Exception {
		charTable = table;
	}

	/** Palette block `index`: a text line "palette RRGGBB" sets palette index. */
	public void loadPalette(int index, byte[] data) throws Exception {
		String all = new String(data, "ISO-8859-1");
		int pos = 0;
		int length = all.length();
		while (pos < length) {
			int end = all.indexOf('\n', pos);
			if (end < 0) {
				end = length;
			}
			String line = all.substring(pos, end).trim();
			pos = end + 1;
			if (line.length() == 0 || line.charAt(0) == '#') {
				continue;
			}
			if (line.startsWith("palette")) {
				// The "palette" word is optional; only the first non-comment line is used.
				line = line.substring(7).trim();
			}
			setColor(index, parseColor(line));
			return;
		}
	}

	private void setColor(int index, int rgb) {
		// Grows the palette list; gaps take palette 0's colour. Example: 2 colours, index 4:
		// length 5, slots 2 and 3 copy colour 0.
		if (index >= colors.length) {
			int[] c = new int[index + 1];
			System.arraycopy(colors, 0, c, 0, colors.length);
			for (int i = colors.length; i < index; i++) {
				c[i] = colors.length > 0 ? colors[0] : 0xFFFFFF;
			}
			colors = c;
			paletteCount = colors.length;
		}
		colors[index] = rgb;
		if (index < cache.length) {
			// The palette's images were drawn in the old colour, so they are dropped.
			cache[index] = null;
		}
	}

	/** Extra horizontal pixels between characters (kept only). */
	public void setStride(int v) {
		stride = v;
	}

	/** Builds the images of palette `palette` for modules first..last (-1 = to the end). */
	public void buildCache(int palette, int first, int last, int flags) {
		if (palette < 0) {
			return;
		}
		// With no modules last becomes -1 and nothing is built.
		if (last < 0 || last >= moduleCount) {
			last = moduleCount - 1;
		}
		if (first < 0) {
			first = 0;
		}
		if (first > last) {
			return;
		}
		if (palette >= cache.length) {
			Image[][] c = new Image[palette + 1][];
			System.arraycopy(cache, 0, c, 0, cache.length);
			cache = c;
		}
		if (cache[palette] == null) {
			// Only empty slots are rendered; existing images are kept.
			cache[palette] = new Image[moduleCount];
		}
		for (int m = first; m <= last; m++) {
			if (cache[palette][m] == null) {
				cache[palette][m] = renderModule(m, palette);
			}
		}
	}

	private Image renderModule(int m, int p) {
		// Non-positive sizes become 1 because an image needs a positive size.
		int w = moduleWidth[m] > 0 ? moduleWidth[m] : 1;
		int h = moduleHeight[m] > 0 ? moduleHeight[m] : 1;
		Image img = Image.createImage(w, h);
		Graphics g = img.getGraphics();
		g.setColor(0);
		g.fillRect(0, 0, w, h);
		paintModule(g, m, p, 0, 0);
		return img;
	}

	/** Building done; the data stays, so later palettes can still be built. */
	public void build() {
	}

	public Image getModuleImage(int module, int palette) {
		if (palette < 0 || palette >= cache.length || cache[palette] == null || module < 0
				|| module >= cache[palette].length) {
			return null;
		}
		return cache[palette][module];
	}

	public void clearModuleImage(int palette, int module) {
		if (palette >= 0 && palette < cache.length && cache[palette] != null && module >= 0
				&& module < cache[palette].length) {
			cache[palette][module] = null;
		}
	}

	public int tableIndex() {
		return table;
	}

	public void setPalette(int p) {
		palette = p;
	}

	public int getPalette() {
		return palette;
	}

	// ------------------------------------------------------------------
	// frames and animations

	private int color(int p) {
		if (p >= 0 && p < colors.length) {
			return colors[p];
		}
		return colors.length > 0 ? colors[0] : 0xFFFFFF;
	}

	private int module(int m) {
		// With table -1 module indices are used as they are.
		if (table >= 0 && remap != null) {
			return remap[table][m];
		}
		return m;
	}

	/** {minX, minY, maxX, maxY} of the frame's elements (all 0 when empty). */
	private int[] box(int frame) {
		int[] f = frameData[frame];
		int[] b = new int[4];
		for (int i = 0; i < f.length; i += 3) {
			int m = module(f[i]);
			int x1 = f[i + 1];
			int y1 = f[i + 2];
			int x2 = x1 + moduleWidth[m];
			int y2 = y1 + moduleHeight[m];
			// The first element sets all four bounds; an empty frame gives all 0.
			if (i == 0 || x1 < b[0]) {
				b[0] = x1;
			}
			if (i == 0 || y1 < b[1]) {
				b[1] = y1;
			}
			if (i == 0 || x2 > b[2]) {
				b[2] = x2;
			}
			if (i == 0 || y2 > b[3]) {
				b[3] = y2;
			}
		}
		return b;
	}

	public int getFrameWidth(int frame) {
		int[] b = box(frame);
		return b[2] - b[0];
	}

	public int getFrameHeight(int frame) {
		int[] b = box(frame);
		return b[3] - b[1];
	}

	/** Bounding box {left, top, right, bottom} (inclusive) of the frame drawn at (x, y). */
	public void locate(int[] box, int frame, int x, int y, int flags) {
		int[] b = box(frame);
		// Mirroring negates and swaps the x range: left 2, right 10 becomes left -10, right -2.
		if ((flags & 1) != 0) {
			int left = -b[2];
			b[2] = -b[0];
			b[0] = left;
		}
		box[0] = x + b[0];
		box[1] = y + b[1];
		// The box is inclusive, so right and bottom are one less than the end.
		box[2] = x + b[2] - 1;
		box[3] = y + b[3] - 1;
	}

	public int getFrameCount(int anim) {
		// Steps are frame/duration pairs.
		return animData[anim].length >> 1;
	}

	public int entryAt(int anim, int i) {
		return animData[anim][i << 1];
	}

	/** Duration of step i of animation anim, in 80 ms units. */
	int durationAt(int anim, int i) {
		return animData[anim][(i << 1) + 1];
	}

	public int elementCount(int frame) {
		return frameData[frame].length / 3;
	}

	public int elementType(int frame, int i) {
		return frameData[frame][i * 3];
	}

	public int elementX(int frame, int i) {
		return frameData[frame][i * 3 + 1];
	}

	public int elementY(int frame, int i) {
		return frameData[frame][i * 3 + 2];
	}

	private void paintModule(Graphics g, int m, int p, int x, int y) {
		int w = moduleWidth[m];
		int h = moduleHeight[m];
		if (w <= 0 || h <= 0 || moduleStyle[m] == STYLE_NONE) {
			return;
		}
		int c = color(p);
		g.setColor(c);
		if (moduleStyle[m] == STYLE_LINE) {
			// drawRect covers w+1 pixels, so w-1 keeps the outline inside the module.
			g.drawRect(x, y, w - 1, h - 1);
			return;
		}
		g.fillRect(x, y, w, h);
		// Halves each channel for the outline; the mask stops a bit spilling into the next
		// channel: 0xFF8040 gives 0x7F4020.
		g.setColor((c >> 1) & 0x7F7F7F);
		g.drawRect(x, y, w - 1, h - 1);
	}

	/** Draws one module with its top-left at (x, y) (bit 0 of flags: mirrored, right edge at x). */
	public void drawElement(Graphics g, int module, int x, int y, int flags) {
		int m = module(module);
		if ((flags & 1) != 0) {
			// Mirrored, the module's right edge is at x.
			x -= moduleWidth[m];
		}
		// Painting changes the colour; the caller's colour is restored.
		int color = g.getColor();
		paintModule(g, m, palette, x, y);
		g.setColor(color);
	}

	/** Draws frame `frame` with its origin at (x, y); bit 0 of flags mirrors it. */
	public void drawFrame(Graphics g, int frame, int x, int y, int flags) {
		int[] f = frameData[frame];
		int color = g.getColor();
		for (int i = 0; i < f.length; i += 3) {
			int m = module(f[i]);
			int ex = f[i + 1];
			if ((flags & 1) != 0) {
				// Mirrors the element around x: offset 4 with width 6 spans -10 to -4.
				ex = -ex - moduleWidth[m];
			}
			paintModule(g, m, palette, x + ex, y + f[i + 2]);
		}
		g.setColor(color);
	}

	public void drawAnimationFrame(Graphics g, int anim, int step, int x, int y, int flags) {
		drawFrame(g, entryAt(anim, step), x, y, flags);
	}

	// ------------------------------------------------------------------
	// text

	private Font font() {
		if (font == null) {
			font = Font.getFont(Font.FACE_SYSTEM, fontStyle, fontSize);
		}
		return font;
	}

	public int getLineHeight() {
		return lineHeight > 0 ? lineHeight : font().getHeight();
	}

	public int getLineSpacing() {
		return lineSpacing;
	}

	public int getTopPadding() {
		return lineSpacing;
	}

	public int getVerticalPadding() {
		return lineSpacing << 1;
	}

	private static boolean isEscape(String s, int i, int end) {
		// A backslash followed by a digit selects palette 0-9; any other backslash is plain text.
		return s.charAt(i) == '\\' && i + 1 < end && s.charAt(i + 1) >= '0' && s.charAt(i + 1) <= '9';
	}

	/** Width of s[start..end): palette escapes and line breaks have no width. */
	private int width(String s, int start, int end) {
		Font f = font();
		int w = 0;
		int run = start;
		for (int i = start; i < end; i++) {
			char c = s.charAt(i);
			if (isEscape(s, i, end) || c == '\n' || c == '\r') {
				w += f.substringWidth(s, run, i - run);
				if (c == '\\') {
					i++;
				}
				run = i + 1;
			}
		}
		w += f.substringWidth(s, run, end - run);
		return w;
	}

	/** Palette in effect at position pos of s, starting from palette p. */
	private static int paletteAt(String s, int pos, int p) {
		for (int i = 0; i < pos; i++) {
			if (isEscape(s, i, pos)) {
				// Scans from the start of s, so a palette set on an earlier line carries over.
				p = s.charAt(i + 1) - '0';
				i++;
			}
		}
		return p;
	}

	/** Draws s[start..end) with its top-left at (x, y), starting in palette p. */
	private void drawRun(Graphics g, String s, int start, int end, int x, int y, int p) {
		Font f = font();
		g.setFont(f);
		// Centres the font vertically when the line height from the entry differs from the font's.
		y += (getLineHeight() - f.getHeight()) >> 1;
		int run = start;
		// Runs to end inclusive so the last run is drawn too.
		for (int i = start; i <= end; i++) {
			boolean stop = i == end;
			if (!stop) {
				char c = s.charAt(i);
				stop = isEscape(s, i, end) || c == '\n' || c == '\r';
			}
			if (stop) {
				if (i > run) {
					g.setColor(color(p));
					g.drawSubstring(s, run, i - run, x, y, Graphics.TOP | Graphics.LEFT);
					x += f.substringWidth(s, run, i - run);
				}
				if (i < end && s.charAt(i) == '\\') {
					p = s.charAt(i + 1) - '0';
					i++;
				}
				run = i + 1;
			}
		}
	}

	/** Draws one line of s[start..end) placed by the anchor. */
	private void drawLine(Graphics g, String s, int start, int end, int x, int y, int anchor, int p) {
		int w = width(s, start, end);
		if ((anchor & Graphics.HCENTER) != 0) {
			x -= w >> 1;
		} else if ((anchor & Graphics.RIGHT) != 0) {
			x -= w;
		}
		int h = getLineHeight();
		if ((anchor & Graphics.VCENTER) != 0) {
			y -= h >> 1;
		} else if ((anchor & Graphics.BOTTOM) != 0) {
			y -= h;
		}
		int color = g.getColor();
		drawRun(g, s, start, end, x, y, p);
		g.setColor(color);
	}

	/** Draws one line in the current palette; anchors incl. VCENTER (BASELINE = TOP). */
	public void drawString(Graphics g, String s, int x, int y, int anchor) {
		drawLine(g, s, 0, s.length(), x, y, anchor, palette);
	}

	/** Sets textWidth (widest line) and textHeight (line height). */
	public void measure(String s) {
		int max = 0;
		int start = 0;
		int n = s.length();
		// <= n so text ending in a line break counts an empty last line; textHeight is one line,
		// not the block.
		while (start <= n) {
			int end = s.indexOf('\n', start);
			if (end < 0) {
				end = n;
			}
			int w = width(s, start, end);
			if (w > max) {
				max = w;
			}
			start = end + 1;
		}
		textWidth = max;
		textHeight = getLineHeight();
	}

	/** Height of a block of n lines. */
	private int blockHeight(int n) {
		// Spacing lies only between lines: 3 lines of 12 with spacing 2 gives 40.
		return n > 0 ? n * (getLineHeight() + lineSpacing) - lineSpacing : 0;
	}

	private static int blockTop(int y, int h, int anchor) {
		if ((anchor & Graphics.VCENTER) != 0) {
			return y - (h >> 1);
		}
		if ((anchor & Graphics.BOTTOM) != 0) {
			return y - h;
		}
		return y;
	}

	/** Draws s split at line breaks (no wrapping), the block placed by the anchor. */
	public void drawMultilineString(Graphics g, String s, int x, int y, int anchor) {
		int n = s.length();
		int count = 1;
		for (int i = 0; i < n; i++) {
			if (s.charAt(i) == '\n') {
				count++;
			}
		}
		// Each line is anchored at its top; vertical placement is done once for the whole block.
		int lineAnchor = (anchor & (Graphics.HCENTER | Graphics.RIGHT | Graphics.LEFT)) | Graphics.TOP;
		y = blockTop(y, blockHeight(count), anchor);
		int start = 0;
		while (start <= n) {
			int end = s.indexOf('\n', start);
			if (end < 0) {
				end = n;
			}
			drawLine(g, s, start, end, x, y, lineAnchor, paletteAt(s, start, palette));
			y += getLineHeight() + lineSpacing;
			start = end + 1;
		}
	}

	/**
	 * Breaks s at line breaks and to fit width; stores the table in bounds
	 * ([0] = line count, then start and end of each line) and returns it.
	 */
	public short[] wrapText(String s, int width) {
		Vector starts = new Vector();
		Vector ends = new Vector();
		int n = s.length();
		int start = 0;
		while (start < n) {
			int end = s.indexOf('\n', start);
			if (end < 0) {
				end = n;
			}
			Font f = font();
			int lineStart = start;
			int w = 0;
			int lastSpace = -1;
			for (int i = start; i < end; i++) {
				if (isEscape(s, i, end)) {
					i++;
					continue;
				}
				char c = s.charAt(i);
				if (c == ' ') {
					lastSpace = i;
				}
				w += f.charWidth(c);
				// Breaks only on overflow, never before the first character of a line and never at
				// a space, so spaces may overhang the width.
				if (w > width && i > lineStart && c != ' ') {
					// Cuts at the last space of this line, or mid-word before the overflowing
					// character.
					int cut = lastSpace > lineStart ? lastSpace : i;
					starts.addElement(new Integer(lineStart));
					ends.addElement(new Integer(cut));
					lineStart = lastSpace > lineStart ? lastSpace + 1 : i;
					// Leading spaces of the next line are dropped.
					while (lineStart < end && s.charAt(lineStart) == ' ') {
						lineStart++;
					}
					lastSpace = -1;
					// Measuring restarts at the new line start, so the overflowing character is
					// counted again.
					i = lineStart - 1;
					w = 0;
				}
			}
			// Keeps the rest of the line, and an empty line between two line breaks as one empty
			// entry; nothing follows a final line break.
			if (lineStart < end || lineStart == start) {
				starts.addElement(new Integer(lineStart));
				ends.addElement(new Integer(end));
			}
			start = end + 1;
		}
		int count = starts.size();
		short[] table = bounds;
		// The shared table is reused when large enough, so an earlier result is overwritten and
		// may be longer than needed; [0] gives the count. Positions above 32767 do not fit a
		// short.
		if (table == null || table.length < 1 + 2 * count) {
			table = new short[1 + 2 * count];
		}
		table[0] = (short) count;
		for (int i = 0; i < count; i++) {
			table[1 + 2 * i] = (short) ((Integer) starts.elementAt(i)).intValue();
			table[2 + 2 * i] = (short) ((Integer) ends.elementAt(i)).intValue();
		}
		bounds = table;
		return table;
	}

	/**
	 * Draws lineCount lines (-1 or more than there are = all) of s from line
	 * firstLine, using the line table of wrapText; the block placed by the anchor.
	 */
	public void drawTextBlock(Graphics g, String s, short[] lines, int x, int y, int firstLine, int lineCount, int anchor) {
		int total = lines[0];
		if (firstLine < 0) {
			firstLine = 0;
		}
		int count = total - firstLine;
		if (lineCount >= 0 && lineCount < count) {
			count = lineCount;
		}
		if (count <= 0) {
			return;
		}
		int lineAnchor = (anchor & (Graphics.HCENTER | Graphics.RIGHT | Graphics.LEFT)) | Graphics.TOP;
		y = blockTop(y, blockHeight(count), anchor);
		int n = s.length();
		for (int i = firstLine; i < firstLine + count; i++) {
			int start = lines[1 + 2 * i];
			int end = lines[2 + 2 * i];
			// Positions are clamped to s, so a table from a longer string does not throw.
			if (end > n) {
				end = n;
			}
			if (start > end) {
				start = end;
			}
			drawLine(g, s, start, end, x, y, lineAnchor, paletteAt(s, start, palette));
			y += getLineHeight() + lineSpacing;
		}
	}
}
