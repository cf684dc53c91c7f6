package harness;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

import org.microemu.DisplayAccess;
import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;
import org.microemu.RecordStoreManager;
import org.microemu.app.Common;
import org.microemu.app.Headless;
import org.microemu.app.util.DeviceEntry;
import org.microemu.app.util.MIDletThread;
import org.microemu.device.DeviceFactory;
import org.microemu.device.InputMethod;
import org.microemu.device.ui.EventDispatcher;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEMutableImage;

/**
 * Runs one MIDlet of target/classes inside MicroEmulator 2.0.4 with no window (org.microemu.app.Headless,
 * a 240x320 device, record stores in memory), through MicroEmulator's MIDlet class loader. That loader gives the
 * MIDlet its own copies of the program's classes, so tests reach the program's state by class name
 * (get, set, call, field, invoke), never through a direct reference to a program class.
 * One MIDlet runs at a time; start() stops the previous one.
 */
public final class Emulator implements AutoCloseable {
    /** Device key codes; digits are '0'..'9' (48..57). */
    public static final int SOFT_LEFT = -6, SOFT_RIGHT = -7, FIRE = -5, UP = -1, DOWN = -2, LEFT = -3,
            RIGHT = -4, STAR = 42, POUND = 35;
    /** How long key() and tap() hold before releasing, and wait after, in ms. */
    public static long hold = 80;
    /** Default timeout of waitFor and waitFrames, in ms. */
    public static long timeout = 10000;

    /** The project's root (surefire sets basedir; else the working directory). */
    static final File BASEDIR = new File(System.getProperty("basedir", ".")).getAbsoluteFile();

    /**
     * The one running MIDlet. start() stops it first, and stop() clears it only when called on
     * this instance.
     */
    private static Emulator current;

    public final MIDlet midlet;
    /** The class loader that holds the MIDlet's copies of the program's classes. */
    public final ClassLoader loader;
    private final String midletClass;
    private final String[] appProperties;
    private final RecordStoreManager records;
    private final MIDletAccess access;
    private final DisplayAccess display;
    private final Set<Thread> before;
    private final DisplayComponent screen;
    /**
     * This is incremented by the repaint listener on an emulator thread and polled from the test
     * thread. It is volatile so that each poll sees the latest count.
     */
    private volatile int frames;

    private Emulator(MIDlet midlet, Set<Thread> before, String midletClass, String[] appProperties,
            RecordStoreManager records) {
        this.midlet = midlet;
        this.midletClass = midletClass;
        this.appProperties = appProperties;
        this.records = records;
        this.loader = midlet.getClass().getClassLoader();
        this.before = before;
        access = MIDletBridge.getMIDletAccess(midlet);
        display = access.getDisplayAccess();
        // This reads a private field of the device display to reach the component that paints the
        // screen.
        EmulatorContext context = (EmulatorContext) field(DeviceFactory.getDevice().getDeviceDisplay(), "context");
        screen = context.getDisplayComponent();
        // Every repaint counts as one frame. settle(), frames() and waitFrames() depend on this
        // counter.
        screen.addDisplayRepaintListener(image -> frames++);
    }

    /**
     * Starts a MIDlet class of target/classes with empty record stores. appProperties are name/value pairs
     * the MIDlet reads with getAppProperty (written to a JAD given to --propertiesjad), e.g. "SDK-Server", url.
     */
    public static Emulator start(String midletClass, String... appProperties) {
        return start(midletClass, appProperties, null);
    }

    /** Stops this MIDlet and starts it again with the same properties, keeping its record stores. */
    public Emulator restart() {
        stop();
        return start(midletClass, appProperties, records);
    }

    private static Emulator start(String midletClass, String[] appProperties, RecordStoreManager records) {
        if (current != null) current.stop();
        System.setProperty("java.awt.headless", "true");
        // Threads alive before the start. stop() ends only MIDletThreads that are not in this set.
        Set<Thread> before = new HashSet<Thread>(Thread.getAllStackTraces().keySet());
        List<String> args = new ArrayList<String>(Arrays.asList("--rms", "memory", "--resizableDevice", "240", "320",
                "--appclasspath", new File(BASEDIR, "target/classes").getAbsolutePath(), midletClass));
        // A JAD is written and passed only when there are properties. With none, the MIDlet's
        // getAppProperty sees only what the emulator supplies.
        if (appProperties.length > 0) {
            args.add("--propertiesjad");
            args.add(jad(midletClass, appProperties));
        }
        // What Headless.main does, with a hold on the emulator to keep the record stores across restart().
        Common common = (Common) field(new Headless(), "emulator");
        common.initParams(args, new DeviceEntry("Default device", null, "org/microemu/device/default/device.xml",
                true, false), J2SEDevice.class);
        // On restart this puts back the previous in-memory store, so the record stores survive. On
        // a first start, records is null and the stores begin empty.
        if (records != null) common.setRecordStoreManager(records);
        // This clears any MIDlet left over from an earlier run, so the check below cannot pass on
        // a stale one.
        MIDletBridge.setCurrentMIDlet(null);
        common.initMIDlet(true);
        MIDlet m = MIDletBridge.getCurrentMIDlet();
        // initMIDlet does not throw when loading fails, so success is judged by which MIDlet is
        // now current.
        if (m == null || !m.getClass().getName().equals(midletClass)) {
            throw new AssertionError(midletClass + " did not start; see the emulator's log above");
        }
        // The record store manager is kept so that restart() can hand it back.
        current = new Emulator(m, before, midletClass, appProperties, common.getRecordStoreManager());
        // start() returns only after the MIDlet has set something current. Until then, keys would
        // go nowhere.
        current.waitFor(midletClass + " shows a Displayable", () -> current.current() != null);
        return current;
    }

    private static String jad(String midletClass, String... props) {
        StringBuilder sb = new StringBuilder("MIDlet-Name: test\nMIDlet-Vendor: test\nMIDlet-Version: 1.0\n");
        sb.append("MIDlet-1: test, , ").append(midletClass).append('\n');
        // Props are read in name/value pairs, and a trailing name with no value is dropped. For
        // example, ("SDK-Server", url) writes the line "SDK-Server: url".
        for (int i = 0; i + 1 < props.length; i += 2) {
            sb.append(props[i]).append(": ").append(props[i + 1]).append('\n');
        }
        try {
            File f = File.createTempFile("harness", ".jad");
            // The file has to exist while the emulator reads it, so it is removed only when the
            // JVM exits.
            f.deleteOnExit();
            try (OutputStream os = new FileOutputStream(f)) {
                os.write(sb.toString().getBytes("UTF-8"));
            }
            return f.getAbsolutePath();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /** Destroys the MIDlet and ends the threads it started. */
    @SuppressWarnings("deprecation")
    public void stop() {
        // Calling stop() twice, or on an Emulator that a later start() replaced, does nothing.
        if (current != this) return;
        current = null;
        // This skips destroyApp when the MIDlet has already called notifyDestroyed.
        if (!destroyed()) {
            try {
                // Exceptions from destroyApp are printed but not thrown, so the timers and threads
                // below still get ended.
                access.destroyApp(true);
            } catch (Throwable e) {
                e.printStackTrace();
            }
            MIDletBridge.destroyMIDletContext(MIDletBridge.getMIDletContext(midlet));
        }
        // The Display's timer and event dispatcher, and the input method's key-release timer
        // below, run threads of their own. They are cancelled so they do not outlive this MIDlet.
        Display d = display.getDisplay();
        ((Timer) field(d, "timer")).cancel();
        ((EventDispatcher) field(d, "eventDispatcher")).cancel();
        InputMethod input = DeviceFactory.getDevice().getInputMethod();
        input.dispose();
        ((Timer) field(input, "keyReleasedDelayTimer")).cancel();
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            // Only threads the MIDlet started are touched here, never the test's or the JVM's.
            if (before.contains(t) || !(t instanceof MIDletThread)) continue;
            t.interrupt();
            try {
                t.join(1000);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            // Thread.stop is the last resort for a thread still alive after the interrupt and one
            // second of join. It is deprecated, hence the SuppressWarnings.
            if (t.isAlive()) t.stop();
        }
    }

    public void close() {
        stop();
    }

    /** True once the MIDlet has called notifyDestroyed (or has been stopped). */
    public boolean destroyed() {
        // The MIDlet context is removed both by notifyDestroyed and by stop().
        return MIDletBridge.getMIDletContext(midlet) == null;
    }

    /** The current Displayable (an object of the MIDlet's class loader). */
    public Displayable current() {
        return display.getCurrent();
    }

    /** Class name of the current Displayable, or null. */
    public String currentName() {
        Displayable d = current();
        return d == null ? null : d.getClass().getName();
    }

    public void press(int keyCode) {
        display.keyPressed(keyCode);
    }

    public void release(int keyCode) {
        display.keyReleased(keyCode);
    }

    /** Presses and releases each key in turn, holding each for {@link #hold} ms and a frame. */
    public void key(int... keyCodes) {
        for (int k : keyCodes) {
            press(k);
            settle();
            release(k);
            settle();
        }
    }

    /** Pointer press and release at x,y (screen coordinates of the 240x320 display). */
    public void tap(int x, int y) {
        display.pointerPressed(x, y);
        settle();
        display.pointerReleased(x, y);
        settle();
    }

    /**
     * This sleeps hold ms, then waits up to one second for one more repaint, returning early if
     * the MIDlet has ended. Each key() therefore takes at least 2 * hold ms.
     */
    private void settle() {
        sleep(hold);
        int f = frames;
        long end = System.currentTimeMillis() + 1000;
        while (frames == f && !destroyed() && System.currentTimeMillis() < end) sleep(5);
    }

    /** Number of frames the display has painted since start. */
    public int frames() {
        return frames;
    }

    /** Waits until the display has painted n more frames. */
    public void waitFrames(int n) {
        // The target is fixed before waiting, so n counts frames painted from now on.
        int target = frames + n;
        waitFor(n + " frames", () -> frames >= target);
    }

    public void waitFor(String what, BooleanSupplier condition) {
        waitFor(what, timeout, condition);
    }

    /**
     * Polls condition every 20 ms until it holds; fails after millis. An exception thrown by the condition
     * (a field not yet set) counts as false and is the cause of the failure.
     */
    public void waitFor(String what, long millis, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + millis;
        Throwable last = null;
        while (true) {
            try {
                if (condition.getAsBoolean()) return;
                // A false result clears the earlier exception, so the failure's cause always comes
                // from the latest attempt.
                last = null;
            } catch (RuntimeException | AssertionError e) {
                last = e;
            }
            // The condition is checked before the deadline test, so it always gets one last try,
            // even with millis at 0.
            if (System.currentTimeMillis() > end) {
                AssertionError a = new AssertionError(what + ": not reached within " + millis + " ms (current: "
                        + currentName() + ")");
                if (last != null) a.initCause(last);
                throw a;
            }
            sleep(20);
        }
    }

    /** A copy of what the display shows now (240x320). */
    public BufferedImage screenshot() {
        BufferedImage img = (BufferedImage) ((J2SEMutableImage) screen.getDisplayImage()).getImage();
        // This draws into a new RGB image, so later painting cannot change the returned copy.
        // Alpha is dropped.
        BufferedImage copy = new BufferedImage(img.getWidth(), img.getHeight(), BufferedImage.TYPE_INT_RGB);
        copy.getGraphics().drawImage(img, 0, 0, null);
        return copy;
    }

    /** A program class, as the MIDlet's class loader has it. */
    public Class<?> type(String className) {
        try {
            // This initializes the class in the MIDlet's loader, so static initializers run there
            // and not in the test's copy.
            return Class.forName(className, true, loader);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** A static field of a program class, then fields of its value: get("unnamed.GameManager", "board.level"). */
    public Object get(String className, String path) {
        // The path is split at the first dot only. For "board.level", "board" is a static field
        // and "level" is read from its value.
        String[] names = path.split("\\.", 2);
        Object v = read(null, type(className), names[0]);
        return names.length == 1 ? v : field(v, names[1]);
    }

    /** Fields of an object, dot-separated ("a.b.c"), private ones too. */
    public static Object field(Object target, String path) {
        for (String name : path.split("\\.")) {
            if (target == null) throw new NullPointerException("null before ." + name + " in " + path);
            // The lookup uses each value's runtime class, so fields declared by subclasses are
            // found too.
            target = read(target, target.getClass(), name);
        }
        return target;
    }

    /** Sets a static field of a program class. */
    public void set(String className, String name, Object value) {
        try {
            find(type(className), name).set(null, value);
        } catch (IllegalAccessException e) {
            throw new AssertionError(e);
        }
    }

    /** Calls a static method of a program class (found by name and argument count). */
    public Object call(String className, String method, Object... args) {
        return invokeIn(type(className), null, method, args);
    }

    /** Calls a method on an object of the program (found by name and argument count). */
    public static Object invoke(Object target, String method, Object... args) {
        return invokeIn(target.getClass(), target, method, args);
    }

    /**
     * This runs the first method with a matching name and parameter count, searching the class and
     * then its superclasses. A null target allows only static methods. Arguments are unboxed by
     * Method.invoke, so an Integer fits an int parameter.
     */
    private static Object invokeIn(Class<?> c, Object target, String name, Object[] args) {
        for (Class<?> k = c; k != null; k = k.getSuperclass()) {
            for (Method m : k.getDeclaredMethods()) {
                if (!m.getName().equals(name) || m.getParameterTypes().length != args.length) continue;
                if (target == null && !Modifier.isStatic(m.getModifiers())) continue;
                try {
                    m.setAccessible(true);
                    return m.invoke(target, args);
                } catch (RuntimeException e) {
                    // IllegalArgumentException from mismatched argument types lands here, as does
                    // a failed setAccessible. Either way the search moves on.
                    continue; // another overload with as many parameters, or a JDK method out of reach
                } catch (ReflectiveOperationException e) {
                    // The InvocationTargetException is unwrapped, so the failure shows the
                    // method's own exception.
                    throw new AssertionError(name + " threw", e.getCause() != null ? e.getCause() : e);
                }
            }
        }
        throw new AssertionError("no method " + name + "/" + args.length + " in " + c.getName());
    }

    private static Object read(Object target, Class<?> c, String name) {
        try {
            return find(c, name).get(target);
        } catch (IllegalAccessException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * The subclass is searched first, so a field in the subclass hides a superclass field of the
     * same name.
     */
    private static Field find(Class<?> c, String name) {
        for (Class<?> k = c; k != null; k = k.getSuperclass()) {
            for (Field f : k.getDeclaredFields()) {
                if (f.getName().equals(name)) {
                    f.setAccessible(true);
                    return f;
                }
            }
        }
        throw new AssertionError("no field " + name + " in " + c.getName());
    }

    public static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            // The interrupt flag is restored, so callers further up can still see the interrupt.
            Thread.currentThread().interrupt();
        }
    }
}
