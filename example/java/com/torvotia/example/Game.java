/*
 * Runs the game process the way the platform would. The open method builds the game activity with
 * ad ids set, and idle advances the main looper in 100 ms steps while pushing started activities
 * onto a stack and popping finished ones. The call method invokes a static AdSDK method from
 * string arguments and then idles. The stack and the launched list are static and shared, so top,
 * launch and ExampleRun's back-tap logic all see the same order of activities.
 */
package com.torvotia.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.lifecycle.ProcessLifecycleOwnerInitializer;

import com.google.android.play.core.review.ReviewServiceStandIn;
import com.torvotia.general.BaseConfig;
import com.unity3d.player.UnityPlayer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/** The host's part under Robolectric: starts the game as Android and Unity would, and calls the bridge. */
public final class Game {
    /**
     * Every activity launched after the game, in order; ExampleRun prints it by index.
     */
    public static final List<Activity> launched = new ArrayList<>();
    /**
     * Activity controllers from bottom to top; the last one is the activity in front.
     */
    private static final List<ActivityController<? extends Activity>> stack = new ArrayList<>();

    /** The game's ad unit ids (a Unity build sets them; the SDK's build leaves these empty), then the game activity. */
    public static ActivityController<GameActivity> open(Intent intent) {
        // Set before setup(), which creates the activity and so runs every lifecycle callback the
        // application registered for it.
        BaseConfig.BANNER_PLACEMENT_ID = "game-banner";
        BaseConfig.NATIVE_PLACEMENT_ID = "game-native";
        BaseConfig.NATIVE_FEED_ID = "game-feed";
        Robolectric.setupContentProvider(ProcessLifecycleOwnerInitializer.class);
        ActivityController<GameActivity> game = Robolectric.buildActivity(GameActivity.class, intent).setup();
        stack.add(game);
        return game;
    }

    public static GameActivity start() {
        GameActivity game = open(null).get();
        idle(2000);
        return game;
    }

    /** Calls a static method of ad.AdSDK by name, as Unity's AndroidJavaClass.CallStatic does, then runs the looper. */
    public static Object call(String name, String... args) throws Exception {
        return call(6000, name, args);
    }

    public static Object call(long millis, String name, String... args) throws Exception {
        Object result = null;
        Method found = null;
        for (Method m : com.torvotia.general.ad.AdSDK.class.getMethods()) {
            // Methods are matched on name, argument count and whether every string converts. The
            // first match in getMethods order wins, and that order is unspecified, so a String
            // overload and an int overload can both accept "5".
            if (!m.getName().equals(name) || m.getParameterCount() != args.length) continue;
            Object[] values = convert(m.getParameterTypes(), args);
            if (values == null) continue;
            found = m;
            // The receiver is null, so only static methods can be called.
            result = m.invoke(null, values);
            break;
        }
        // No looper time passes when nothing matched.
        if (found == null) throw new NoSuchMethodException(name + " with " + args.length + " arguments");
        idle(millis);
        return result;
    }

    /**
     * Returns null when any argument does not fit its type. For (String, int), ("top", "3") gives
     * ["top", 3], while ("top", "x") gives null; "True" for a boolean gives null, and long, float
     * and other types never fit.
     */
    private static Object[] convert(Class<?>[] types, String[] args) {
        Object[] values = new Object[args.length];
        for (int i = 0; i < args.length; i++) {
            String a = args[i];
            Class<?> t = types[i];
            if (t == String.class) values[i] = a;
            else if (t == boolean.class && (a.equals("true") || a.equals("false"))) values[i] = Boolean.parseBoolean(a);
            else if (t == int.class && a.matches("-?\\d+")) values[i] = Integer.parseInt(a);
            else return null;
        }
        return values;
    }

    /** Lets the main looper run for the given time, launching each activity the SDK starts and closing each that finishes. */
    public static void idle(long millis) {
        Application app = RuntimeEnvironment.getApplication();
        // Runs in 100 ms steps, so the time is rounded up: 250 gives three steps, 300 ms in all,
        // and 0 gives none.
        for (long t = 0; t < millis; t += 100) {
            ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
            Intent next;
            // Every intent started during this step is launched before the finishing check.
            while ((next = shadowOf(app).getNextStartedActivity()) != null) {
                launch(next);
            }
            ActivityController<? extends Activity> top = stack.get(stack.size() - 1);
            // The activity at the bottom is never popped, and only one finished activity leaves
            // per step.
            if (stack.size() > 1 && top.get().isFinishing()) {
                stack.remove(top);
                top.pause().stop().destroy();
                stack.get(stack.size() - 1).restart().resume();
            }
            try {
                // Gives other threads real time between steps, since the looper's clock advances
                // without it.
                Thread.sleep(5);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    @SuppressWarnings("unchecked")
    private static void launch(Intent intent) {
        try {
            Class<? extends Activity> c = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            // The current top is paused and stopped before the new activity is built, as when one
            // activity covers another.
            stack.get(stack.size() - 1).pause().stop();
            ActivityController<? extends Activity> next = Robolectric.buildActivity(c, intent).setup();
            stack.add(next);
            launched.add(next.get());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Installs the Play Store's review service stand-in on the device, as the Play Store would be. */
    public static void installPlayStore(boolean showCard) {
        Application app = RuntimeEnvironment.getApplication();
        ComponentName name = new ComponentName("com.android.vending", ReviewServiceStandIn.class.getName());
        // Registers the service component under the package, lets it answer the action, and hands
        // the binder to any bindService for that action on that package.
        shadowOf(app.getPackageManager()).addServiceIfNotPresent(name);
        shadowOf(app.getPackageManager()).addIntentFilterForService(name, new IntentFilter(ReviewServiceStandIn.ACTION));
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(ReviewServiceStandIn.ACTION).setPackage("com.android.vending"), name,
                ReviewServiceStandIn.binder(app, showCard));
    }

    /** The activity in front. */
    public static Activity top() {
        return stack.get(stack.size() - 1).get();
    }

    /** What the game heard through UnitySendMessage, as "Method:message". */
    public static List<String> heard() {
        List<String> out = new ArrayList<>();
        synchronized (UnityPlayer.messages) {
            // Holds the list's lock, as ExampleRun.print does, while copying.
            for (String[] m : UnityPlayer.messages) out.add(m[1] + ":" + m[2]);
        }
        return out;
    }
}
