import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

/**
 * Static members: the sound manager (sounds = entries of a pack, two
 * channels: 0 music, 1 effects). Every media failure is caught: the game runs
 * without sound when there is no sound device.
 * Instances: the animation player of a Sprite (position, flags, animation).
 */
public class SoundPlayer {

	private static final int CHANNELS = 2;

	private static byte[][] soundData = new byte[0][];
	private static String[] soundTypes = new String[0];
	private static Player[] players = new Player[0];
	private static Player[] channelPlayers = new Player[CHANNELS];
	private static int[] channelSounds = { -1, -1 };
	private static int[] channelDelays = new int[CHANNELS];
	private static int[] channelLoops = new int[CHANNELS];
	private static int[] channelVolumes = new int[CHANNELS];

	/** Prepares `count` sound slots. */
	public static void init(int count) {
		// Closes the players of the previous set before the arrays are replaced; the old players
		// would otherwise stay open.
		release();
		soundData = new byte[count][];
		soundTypes = new String[count];
		players = new Player[count];
	}

	/** Loads entry id of the pack as sound id. */
	public static void load(String pack, int id) throws Exception {
		try {
			InputStream in = SoundPlayer.class.getResourceAsStream(pack + "/" + id);
			if (in == null) {
				System.out.println("sound not found: " + pack + "/" + id);
				return;
			}
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[1024];
			int n;
			// Stops on -1 (end of stream) and also on a read of 0 bytes.
			while ((n = in.read(buf)) > 0) {
				out.write(buf, 0, n);
			}
			in.close();
			byte[] data = out.toByteArray();
			soundData[id] = data;
			soundTypes[id] = typeOf(data);
			createPlayer(id);
		} catch (Throwable e) {
			System.out.println("sound " + id + " not loaded: " + e);
		}
	}

	private static String typeOf(byte[] d) {
		// Detected from the leading bytes; anything unrecognised, including data shorter than four
		// bytes, is handed to the platform as audio/mpeg.
		if (d.length >= 4 && d[0] == 'M' && d[1] == 'T' && d[2] == 'h' && d[3] == 'd') {
			return "audio/midi";
		}
		if (d.length >= 4 && d[0] == 'R' && d[1] == 'I' && d[2] == 'F' && d[3] == 'F') {
			return "audio/x-wav";
		}
		if (d.length >= 5 && d[0] == '#' && d[1] == '!' && d[2] == 'A' && d[3] == 'M' && d[4] == 'R') {
			return "audio/amr";
		}
		return "audio/mpeg";
	}

	/** Player of sound id, created (again) from its data if needed; null on failure. */
	private static Player createPlayer(int id) {
		if (id < 0 || id >= players.length || soundData[id] == null) {
			return null;
		}
		Player p = players[id];
		// A player the system has closed is not reused; it is built again from the kept bytes.
		if (p != null && p.getState() != Player.CLOSED) {
			return p;
		}
		// Cleared first so a failed creation leaves null in the slot rather than a closed player.
		players[id] = null;
		try {
			p = Manager.createPlayer(new ByteArrayInputStream(soundData[id]), soundTypes[id]);
			p.realize();
			p.prefetch();
			players[id] = p;
		} catch (Throwable e) {
			p = null;
		}
		return p;
	}

	/**
	 * Starts sound id on the channel, replacing what plays there. Volume 0
	 * starts nothing but records id; delay = frames to wait (updateSounds).
	 */
	public static void playSound(int channel, int id, int loops, int volume, int delay) {
		// Stopping first also cancels a pending delayed start on this channel.
		stop(channel);
		// Recorded even when nothing starts, so getChannelSound reports the last request.
		channelSounds[channel] = id;
		if (volume <= 0 || id < 0 || id >= players.length || soundData[id] == null) {
			return;
		}
		channelLoops[channel] = loops;
		channelVolumes[channel] = volume;
		// The start is left to updateSounds, which counts the delay down once per call.
		if (delay > 0) {
			channelDelays[channel] = delay;
			return;
		}
		start(channel);
	}

	private static void start(int channel) {
		Player p = createPlayer(channelSounds[channel]);
		if (p == null) {
			return;
		}
		try {
			if (p.getState() == Player.STARTED) {
				p.stop();
			}
			try {
				// A failed rewind is ignored so the sound still starts.
				p.setMediaTime(0);
			} catch (Throwable e) {
			}
			// MMAPI rejects a loop count of 0, so 0 plays once like 1; -1 loops forever.
			p.setLoopCount(channelLoops[channel] == 0 ? 1 : channelLoops[channel]);
			VolumeControl vc = (VolumeControl) p.getControl("VolumeControl");
			if (vc != null) {
				vc.setLevel(channelVolumes[channel]);
			}
			p.start();
			// Set only after start succeeded; any failure leaves the channel empty.
			channelPlayers[channel] = p;
		} catch (Throwable e) {
			channelPlayers[channel] = null;
		}
	}

	public static void stop(int channel) {
		channelDelays[channel] = 0;
		Player p = channelPlayers[channel];
		// Forgotten before stopping, so the channel is empty even if stop throws.
		channelPlayers[channel] = null;
		if (p == null) {
			return;
		}
		try {
			if (p.getState() == Player.STARTED) {
				p.stop();
			}
			p.setMediaTime(0);
		} catch (Throwable e) {
		}
	}

	public static void stopAll() {
		for (int c = 0; c < CHANNELS; c++) {
			stop(c);
		}
	}

	/** true while the channel's sound runs or waits for its delay. */
	public static boolean isPlaying(int channel) {
		if (channelDelays[channel] > 0) {
			return true;
		}
		Player p = channelPlayers[channel];
		try {
			return p != null && p.getState() == Player.STARTED;
		} catch (Throwable e) {
			return false;
		}
	}

	/** Id of the sound last started on the channel, -1 before any. */
	public static int getChannelSound(int channel) {
		return channelSounds[channel];
	}

	public static void unloadSound(int id) throws Exception {
		if (id < 0 || id >= players.length) {
			return;
		}
		for (int c = 0; c < CHANNELS; c++) {
			// Players are shared per sound, so every channel playing this one is stopped before it
			// is closed.
			if (channelPlayers[c] != null && channelPlayers[c] == players[id]) {
				stop(c);
			}
		}
		// After this createPlayer returns null for id until the sound is loaded again.
		close(players[id]);
		players[id] = null;
		soundData[id] = null;
	}

	private static void close(Player p) {
		if (p == null) {
			return;
		}
		try {
			p.close();
		} catch (Throwable e) {
		}
	}

	/** Frees every sound. */
	public static void release() {
		// Only the players are closed; soundData stays, so createPlayer can rebuild them on next
		// use.
		stopAll();
		for (int i = 0; i < players.length; i++) {
			close(players[i]);
			players[i] = null;
		}
	}

	/** Stops and rewinds every sound (players the system closed are made again); keeps getChannelSound. */
	public static void reset() {
		stopAll();
		for (int i = 0; i < players.length; i++) {
			Player p = players[i];
			if (p == null) {
				continue;
			}
			try {
				if (p.getState() == Player.CLOSED) {
					players[i] = null;
					// A failed rebuild leaves the slot null.
					createPlayer(i);
				} else {
					if (p.getState() == Player.STARTED) {
						p.stop();
					}
					p.setMediaTime(0);
				}
			} catch (Throwable e) {
			}
		}
	}

	/** Once per frame: starts delayed sounds, forgets finished ones. */
	public static void updateSounds() {
		for (int c = 0; c < CHANNELS; c++) {
			// A delay of 1 starts the sound on the next call; the channel counts as playing
			// meanwhile.
			if (channelDelays[c] > 0) {
				channelDelays[c]--;
				if (channelDelays[c] == 0) {
					start(c);
				}
				continue;
			}
			Player p = channelPlayers[c];
			try {
				// A player that is no longer STARTED has finished, so isPlaying turns false.
				if (p != null && p.getState() != Player.STARTED) {
					channelPlayers[c] = null;
				}
			} catch (Throwable e) {
				channelPlayers[c] = null;
			}
		}
	}

	// ------------------------------------------------------------------
	// animation player of a Sprite

	private Sprite sprite;
	private int x;
	private int y;
	private int flags;
	private int anim = -1;
	private int loops;
	private int loopsLeft;
	private int step;
	private int elapsed;
	private boolean done;

	public SoundPlayer() {
	}

	public SoundPlayer(Sprite s, int x, int y) {
		sprite = s;
		this.x = x;
		this.y = y;
	}

	public void setSprite(Sprite s) {
		sprite = s;
	}

	public void setPosition(int x, int y) {
		this.x = x;
		this.y = y;
	}

	public void setFlags(int flags) {
		this.flags = flags;
	}

	/** anim -1 = none; loops 1 = once, -1 = forever. The same animation again does not restart. */
	public void setAnimation(int anim, int loops) {
		// Same animation and loops: calling this every frame keeps the progress instead of
		// restarting.
		if (anim == this.anim && loops == this.loops) {
			return;
		}
		this.anim = anim;
		this.loops = loops;
		loopsLeft = loops;
		step = 0;
		elapsed = 0;
		done = false;
	}

	/** Advances by ms using the step durations (80 ms units). */
	public void update(int ms) {
		if (anim < 0 || sprite == null || done) {
			return;
		}
		elapsed += ms;
		// One call may pass several steps. Example: step durations 2 and 1 (160 and 80 ms), 250 ms
		// elapsed: two steps are taken and 10 ms remain.
		while (!done) {
			int d = getFrameDuration() * 80;
			// A duration of 0 or less counts as 80 ms so this loop cannot spin forever.
			if (d <= 0) {
				d = 80;
			}
			if (elapsed < d) {
				break;
			}
			elapsed -= d;
			advance(1);
		}
	}

	/** Moves steps steps on; a finite animation stops on its last step. */
	public void advance(int steps) {
		if (anim < 0 || sprite == null) {
			return;
		}
		int count = sprite.getFrameCount(anim);
		for (int i = 0; i < steps && !done; i++) {
			step++;
			if (step >= count) {
				// loops < 0 repeats forever; loops 0 ends after one pass like 1, since loopsLeft
				// goes to -1.
				if (loops < 0) {
					step = 0;
				} else if (--loopsLeft > 0) {
					step = 0;
				} else {
					// The last step stays shown once done.
					step = count > 0 ? count - 1 : 0;
					done = true;
				}
			}
		}
	}

	public void tick() {
		update(BaseCanvas.deltaTime);
	}

	/** Draws the current step on BaseCanvas.graphics. */
	public void draw() {
		if (anim < 0 || sprite == null) {
			return;
		}
		sprite.drawAnimationFrame(BaseCanvas.graphics, anim, step, x, y, flags);
	}

	public boolean isAnimDone() {
		return done;
	}

	public int getFrame() {
		return step;
	}

	/** Duration of the current step in 80 ms units. */
	public int getFrameDuration() {
		if (anim < 0 || sprite == null) {
			return 0;
		}
		return sprite.durationAt(anim, step);
	}
}
