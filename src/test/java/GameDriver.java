import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

import org.microemu.app.Headless;

/**
 * Starts the real MIDlet once per test run in MicroEmulator's headless host, and drives it the
 * way the host does: keys and menu choices run on the display's serial queue, between frames.
 */
final class GameDriver {
    /** The Skateboard states seen while the MIDlet started, each once, in order. */
    static final ArrayList<Byte> startStates = new ArrayList<Byte>();

    static synchronized void start() throws Exception {
        if (!startStates.isEmpty())
            return;
        System.setProperty("java.awt.headless", "true");
        Headless.main(new String[] { "--rms", "memory", "--appclassloader", "system", "Skateboard" });
        long end = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < end) {
            if (Skateboard.instance != null) {
                byte state = (Byte) get(Skateboard.instance, "state");
                if (startStates.isEmpty() || startStates.get(startStates.size() - 1) != state)
                    startStates.add(state);
                if (state == 3 && current() instanceof List)
                    return;
            }
            Thread.sleep(1);
        }
        throw new AssertionError("the menu never showed; states seen: " + startStates);
    }

    static Object get(Object owner, String name) {
        try {
            Field f = owner.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return f.get(owner);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    static <T> T onGame(Callable<T> job) throws Exception {
        FutureTask<T> task = new FutureTask<T>(job);
        Display.getDisplay(Skateboard.instance).callSerially(task);
        return task.get(20, TimeUnit.SECONDS);
    }

    /** Presses and releases each key; to be called on the game thread. */
    static void keys(int... codes) {
        for (int code : codes) {
            MainCanvas.instance.keyPressed(code);
            MainCanvas.instance.keyReleased(code);
        }
    }

    static void press(final int... codes) throws Exception {
        onGame(() -> {
            keys(codes);
            return null;
        });
    }

    static void waitFor(String what, BooleanSupplier condition) throws Exception {
        long end = System.currentTimeMillis() + 60000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end)
                throw new AssertionError("timed out waiting for " + what);
            Thread.sleep(2);
        }
    }

    static Displayable current() {
        return Display.getDisplay(Skateboard.instance).getCurrent();
    }

    static void showing(final Displayable screen) throws Exception {
        waitFor("a screen to show", () -> current() == screen);
    }

    static MenuScreen menu() {
        return (MenuScreen) get(Skateboard.instance, "menu");
    }

    static byte state() {
        return (Byte) get(Skateboard.instance, "state");
    }

    static ParkScreen level() {
        return (ParkScreen) get(Skateboard.instance, "level");
    }

    static Park park() {
        return (Park) get(Skateboard.instance, "career");
    }

    /** Chooses an entry of the List on show, as the List does when the user selects it. */
    static void choose(final int index) throws Exception {
        onGame(() -> {
            List list = (List) current();
            list.setSelectedIndex(index, true);
            menu().commandAction(List.SELECT_COMMAND, list);
            return null;
        });
    }

    /** Leaves whatever is on show for the main menu: back out of the park, pause, then quit. */
    static void toMenu() throws Exception {
        for (int i = 0; i < 20 && state() != 3; i++) {
            if (level() != null && level().paused)
                press(-7);
            else
                press(-6);
        }
        waitFor("the main menu", () -> state() == 3 && current() == menu().menus[0]);
    }

    /** Plays from the main menu, choosing the given entries from Play on, and waits for the park. */
    static ParkScreen play(int... entries) throws Exception {
        toMenu();
        choose(0);
        for (int entry : entries)
            choose(entry);
        return waitForPark();
    }

    /** Starts a new career: Career, then New Career when a career is saved. */
    static ParkScreen newCareer() throws Exception {
        return Skateboard.careerExists ? play(1, 1) : play(1);
    }

    static ParkScreen waitForPark() throws Exception {
        waitFor("the park", () -> state() == 4 && level() != null && get(MainCanvas.instance, "m_crnCurrent") == level());
        return level();
    }

    static ParkScreen quickPlay(int levelNumber) throws Exception {
        return play(0, levelNumber - 1);
    }
}
