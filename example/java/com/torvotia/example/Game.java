package com.torvotia.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import androidx.lifecycle.ProcessLifecycleOwnerInitializer;

import com.unity3d.player.UnityPlayer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/** The host's part under Robolectric: starts the game as Android and Unity would, and calls the bridge. */
public final class Game {
    public static final List<Activity> launched = new ArrayList<>();

    public static GameActivity start() {
        Robolectric.setupContentProvider(ProcessLifecycleOwnerInitializer.class);
        GameActivity activity = Robolectric.buildActivity(GameActivity.class).setup().get();
        idle(2000);
        return activity;
    }

    /** Calls a static method of ad.AdSDK by name, as Unity's AndroidJavaClass.CallStatic does, then runs the looper. */
    public static Object call(String name, String... args) throws Exception {
        return call(6000, name, args);
    }

    public static Object call(long millis, String name, String... args) throws Exception {
        Object result = null;
        Method found = null;
        for (Method m : com.torvotia.general.ad.AdSDK.class.getMethods()) {
            if (!m.getName().equals(name) || m.getParameterCount() != args.length) continue;
            Object[] values = convert(m.getParameterTypes(), args);
            if (values == null) continue;
            found = m;
            result = m.invoke(null, values);
            break;
        }
        if (found == null) throw new NoSuchMethodException(name + " with " + args.length + " arguments");
        idle(millis);
        return result;
    }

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

    /** Lets the main looper run for the given time, launching each activity the SDK starts. */
    public static void idle(long millis) {
        Application app = RuntimeEnvironment.getApplication();
        for (long t = 0; t < millis; t += 100) {
            ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
            Intent next;
            while ((next = shadowOf(app).getNextStartedActivity()) != null) {
                launch(next);
            }
            try {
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
            launched.add(Robolectric.buildActivity(c, intent).setup().get());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** What the game heard through UnitySendMessage, as "Method:message". */
    public static List<String> heard() {
        List<String> out = new ArrayList<>();
        synchronized (UnityPlayer.messages) {
            for (String[] m : UnityPlayer.messages) out.add(m[1] + ":" + m[2]);
        }
        return out;
    }
}
