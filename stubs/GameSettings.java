import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Stand-in for the "more games" promotion service (an ad service that is not
 * rebuilt): it answers that the service is offered here, so the game shows its
 * menu row and promotion screen; its page is a plain one saying so, with its keys
 * and a way back. Nothing is ever bought or unlocked here.
 */
public class GameSettings {

	/** Image of the promotion; the game quits when it is set (never set here). */
	public static Image cachedImage;

	/** Whether the service's entries can be selected (menu row, promotion screen): offered. */
	public static boolean unlocked = true;

	/** Whether the service's menu row is shown: offered. */
	public static boolean showExtraItems = true;

	/** Data given by the game at start-up (the MIDlet). */
	private static Object data;

	/** Key action of the game for fire / left soft key (select). */
	private static final int ACTION_SELECT = 25;

	/** Key action of the game for the right soft key (back). */
	private static final int ACTION_BACK = 26;

	public static void setup(Object settingsData) {
		data = settingsData;
	}

	/** Draws the stand-in page on the whole 240x320 screen. */
	public static void paint(Graphics g) {
		int w = 240;
		int h = 320;
		g.setClip(0, 0, w, h);
		g.setColor(0x000000);
		g.fillRect(0, 0, w, h);
		g.setColor(0xFFFFFF);
		Font big = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE);
		Font small = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
		g.setFont(big);
		g.drawString("PLUS DE JEUX", w >> 1, 40, Graphics.HCENTER | Graphics.TOP);
		g.setFont(small);
		int y = 100;
		int lh = small.getHeight() + 4;
		g.drawString("Page de remplacement du", w >> 1, y, Graphics.HCENTER | Graphics.TOP);
		g.drawString("service de promotion", w >> 1, y + lh, Graphics.HCENTER | Graphics.TOP);
		g.drawString("\u00ab plus de jeux \u00bb.", w >> 1, y + 2 * lh, Graphics.HCENTER | Graphics.TOP);
		g.drawString("Aucun jeu propos\u00e9 ici.", w >> 1, y + 4 * lh, Graphics.HCENTER | Graphics.TOP);
		g.setColor(0xFFD000);
		g.drawString("Touche OK ou soft gauche : retour", w >> 1, 250, Graphics.HCENTER | Graphics.TOP);
		g.drawString("Soft droite : retour", w >> 1, 250 + lh, Graphics.HCENTER | Graphics.TOP);
		g.setColor(0xFFFFFF);
		g.drawString("OK", 4, h - 2, Graphics.LEFT | Graphics.BOTTOM);
		g.drawString("Retour", w - 4, h - 2, Graphics.RIGHT | Graphics.BOTTOM);
	}

	/** Key action of the frame (0 = none) -> true when the page is left. */
	public static boolean handleKey(int action) {
		return action == ACTION_SELECT || action == ACTION_BACK;
	}
}
