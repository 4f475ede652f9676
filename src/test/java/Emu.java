import java.awt.image.BufferedImage;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import org.microemu.DisplayAccess;
import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;
import org.microemu.MIDletContext;
import org.microemu.app.Common;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.app.util.DeviceEntry;
import org.microemu.app.util.MIDletThread;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.MutableImage;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;
import org.microemu.device.j2se.J2SEMutableImage;

/**
 * Runs the game's MIDlet in a headless MicroEmulator 2.0.4 (208x208, RMS in memory, game.jad's
 * settings), presses keys as a player does and reads the game's statics through the MIDlet's
 * class loader.
 */
public final class Emu {
	public static volatile boolean destroyed;
	public static volatile String lastPlatformRequest;
	private static NoUiDisplayComponent screen;
	private static MIDlet midlet;
	private static Display display;
	private static DisplayAccess access;

	public static MIDlet start() {
		return start("game.jad");
	}

	private static com.sun.net.httpserver.HttpServer server;

	/** Starts the server stand-in on a free port and the game with game.jad's settings pointed at it. */
	public static MIDlet startOnline() throws java.io.IOException {
		// Shuts down any earlier server and MIDlet before a new port is taken.
		stop();
		// Port 0 lets the system pick a free port, read back on the next line.
		server = StandInServer.start(0);
		int port = server.getAddress().getPort();
		String jad = new String(java.nio.file.Files.readAllBytes(java.nio.file.Paths.get("game.jad")), "UTF-8");
		java.nio.file.Path copy = java.nio.file.Paths.get("target", "test.jad");
		// Only the ":18080" text in the jad is replaced; the edited copy goes under target and
		// game.jad stays unchanged.
		java.nio.file.Files.write(copy, jad.replace(":18080", ":" + port).getBytes("UTF-8"));
		return start(copy.toString());
	}

	public static synchronized MIDlet start(String jad) {
		stopMidlet();
		// Headless AWT, so the run needs no display.
		System.setProperty("java.awt.headless", "true");
		org.microemu.log.Logger.setLocationEnabled(false);
		MIDletThread.graceTerminationPeriod = 200;
		destroyed = false;
		lastPlatformRequest = null;
		screen = new NoUiDisplayComponent();
		EmulatorContext ctx = new EmulatorContext() {
			final InputMethod im = new J2SEInputMethod();
			final DeviceDisplay dd = new J2SEDeviceDisplay(this);
			final FontManager fm = new J2SEFontManager();

			public DisplayComponent getDisplayComponent() {
				return screen;
			}

			public InputMethod getDeviceInputMethod() {
				return im;
			}

			public DeviceDisplay getDeviceDisplay() {
				return dd;
			}

			public FontManager getDeviceFontManager() {
				return fm;
			}

			public InputStream getResourceAsStream(String name) {
				return MIDletBridge.getCurrentMIDlet().getClass().getResourceAsStream(name);
			}

			public boolean platformRequest(String url) {
				return false;
			}
		};
		Common common = new Common(ctx) {
			// Records the URL the game asked for and answers that nothing was opened, so a test
			// can check the request without leaving the game.
			public boolean platformRequest(String url) {
				lastPlatformRequest = url;
				return false;
			}

			// Marks an exit the game made itself, so stopMidlet skips destroyApp and sync stops
			// waiting.
			public void notifyDestroyed(MIDletContext c) {
				destroyed = true;
				super.notifyDestroyed(c);
			}
		};
		// Memory record store and a 208x208 screen, so saved data never carries over between runs.
		List<String> args = new ArrayList<String>(Arrays.asList("--rms", "memory", "--resizableDevice", "208", "208",
				"GameMidlet", "--propertiesjad", jad));
		common.initParams(args, new DeviceEntry("Default device", null, "org/microemu/device/default/device.xml", true, false),
				J2SEDevice.class);
		common.initMIDlet(true);
		midlet = MIDletBridge.getCurrentMIDlet();
		// Fails at once if no MIDlet or another MIDlet started.
		if (midlet == null || !midlet.getClass().getName().equals("GameMidlet")) {
			throw new IllegalStateException("MIDlet did not start: " + midlet);
		}
		display = Display.getDisplay(midlet);
		access = MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
		// Returns only after the first events are handled.
		sync();
		return midlet;
	}

	public static boolean running() {
		return midlet != null;
	}

	/** Ends the game and the server stand-in. */
	public static synchronized void stop() {
		if (server != null) {
			server.stop(0);
			server = null;
		}
		stopMidlet();
	}

	/**
	 * Every step swallows its failures so a broken MIDlet cannot keep the next test from starting.
	 */
	private static void stopMidlet() {
		if (midlet == null) {
			return;
		}
		try {
			MIDletAccess a = MIDletBridge.getMIDletAccess(midlet);
			if (a != null && !destroyed) {
				a.destroyApp(true);
			}
		} catch (Throwable ignore) {
		}
		try {
			MIDletBridge.destroyMIDletContext(MIDletBridge.getMIDletContext(midlet));
		} catch (Throwable ignore) {
		}
		// Cleared even when teardown failed, so running() then reports false.
		midlet = null;
	}

	/** Waits until the key events sent so far are handled and the screen is repainted. */
	public static void sync() {
		final CountDownLatch done = new CountDownLatch(1);
		// callSerially runs after the events already queued, so the count-down marks them handled.
		display.callSerially(new Runnable() {
			public void run() {
				done.countDown();
			}
		});
		try {
			// At most 100 waits of 50 ms, about 5 s; it returns early once the game exits, since
			// its event thread may then never run the callback.
			for (int i = 0; i < 100 && !done.await(50, TimeUnit.MILLISECONDS); i++) {
				if (destroyed) {
					return;
				}
			}
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
		if (done.getCount() > 0) {
			// Still counting after about 5 s means the event thread is blocked.
			throw new AssertionError("MIDlet event thread stuck");
		}
		if (!destroyed) {
			// Repaints only a live MIDlet.
			access.serviceRepaints();
		}
	}

	/** Lets the game's loop run for about ms milliseconds. */
	public static void frames(int ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
		sync();
	}

	/** Presses and releases a key (codes: arrows -1..-4, FIRE -5, soft keys -6/-7, '0'..'9', '*', '#'), then lets a few frames pass. */
	public static void tap(int key) {
		access.keyPressed(key);
		// The press is handled before time passes, so the key is seen down for 120 ms, then 120 ms
		// more pass after release.
		sync();
		frames(120);
		access.keyReleased(key);
		frames(120);
	}

	public static void press(int key) {
		access.keyPressed(key);
		sync();
	}

	public static void release(int key) {
		access.keyReleased(key);
		sync();
	}

	public static Class<?> cls(String name) throws ClassNotFoundException {
		// The game's statics live in the classes of the MIDlet's loader, so names are resolved
		// there and initialized if needed.
		return Class.forName(name, true, midlet.getClass().getClassLoader());
	}

	public static Object get(String cls, String name) throws Exception {
		java.lang.reflect.Field f = cls(cls).getDeclaredField(name);
		// Game members are not public, so access is opened first.
		f.setAccessible(true);
		return f.get(null);
	}

	public static int getInt(String cls, String name) throws Exception {
		// Widens any numeric field, byte, short or int, through Number.
		return ((Number) get(cls, name)).intValue();
	}

	public static void set(String cls, String name, Object value) throws Exception {
		java.lang.reflect.Field f = cls(cls).getDeclaredField(name);
		f.setAccessible(true);
		f.set(null, value);
	}

	/**
	 * Calls a static method of the game (arguments of primitive wrapper types are unwrapped), through a
	 * method handle: after 15 reflective calls Java generates an accessor class that the MIDlet's loader refuses.
	 */
	public static Object call(String cls, String name, Object... args) throws Exception {
		// The first method with that name and argument count wins; overloads of the same arity are
		// not told apart.
		for (java.lang.reflect.Method m : cls(cls).getDeclaredMethods()) {
			if (m.getName().equals(name) && m.getParameterTypes().length == args.length) {
				m.setAccessible(true);
				try {
					return java.lang.invoke.MethodHandles.lookup().unreflect(m).invokeWithArguments(args);
				} catch (Exception | Error e) {
					throw e;
				} catch (Throwable t) {
					throw new RuntimeException(t);
				}
			}
		}
		throw new NoSuchMethodException(cls + "." + name);
	}

	/** From the title: 开始游戏, the empty slot, 0 skips the intro, the opening tips are closed. */
	public static Object newGame() throws Exception {
		frames(300);
		tap('5');
		frames(500);
		tap(-5);
		frames(500);
		tap(-5);
		frames(500);
		tap('0');
		return settle();
	}

	/** Closes the messages and tips in play; returns the hero. */
	public static Object settle() throws Exception {
		frames(300);
		// Up to 200 rounds: FIRE closes an open message or dialog, otherwise it waits 100 ms for
		// the next tip.
		for (int i = 0; i < 200 && !(getInt("GameState", "state") == 4 && tipsDone()); i++)
			if (Boolean.TRUE.equals(get("GameState", "showMessage")) || Boolean.TRUE.equals(get("GameState", "dialogOpen")))
				tap(-5);
			else
				frames(100);
		if (getInt("GameState", "state") != 4 || !tipsDone()) {
			throw new AssertionError("not in play");
		}
		return get("GameState", "player");
	}

	public static boolean tipsDone() throws Exception {
		byte[] queue = (byte[]) get("FrameManager", "tipQueue");
		return getInt("FrameManager", "pendingTip") < 0 && queue[0] + queue[1] + queue[2] == -3
				&& !Boolean.TRUE.equals(get("GameState", "showMessage")) && !Boolean.TRUE.equals(get("GameState", "dialogOpen"));
	}

	/** The class name of what the MIDlet shows now. */
	public static String current() {
		return access.getCurrent().getClass().getName();
	}

	/** An int field of what the MIDlet shows now. */
	public static int currentInt(String name) throws Exception {
		Object shown = access.getCurrent();
		// Only fields declared on the shown object's own class are found, not inherited ones.
		java.lang.reflect.Field f = shown.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return ((Number) f.get(shown)).intValue();
	}

	/** A copy of the 208x208 screen. */
	public static BufferedImage screenshot() {
		MutableImage img = screen.getDisplayImage();
		// Copied into a new ARGB image so later frames drawn by the emulator do not change the
		// result.
		BufferedImage src = (BufferedImage) ((J2SEMutableImage) img).getImage();
		BufferedImage copy = new BufferedImage(src.getWidth(), src.getHeight(), BufferedImage.TYPE_INT_ARGB);
		copy.getGraphics().drawImage(src, 0, 0, null);
		return copy;
	}
}
