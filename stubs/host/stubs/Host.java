// Stand-in for the Android host on these machines: under Robolectric it creates the manifest's provider,
// starts the launcher and then each activity or service that the app starts, as Android would. A System.exit
// of the app ends the app's run (the host stops running it), not the JVM.
package stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewRootImpl;
import android.view.WindowManagerGlobal;
import android.widget.TextView;

import com.elnoro.zhuawawa.provider.InstallContenProvider;
import com.elnoro.zhuawawa.ui.ConfigActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class Host {
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    private final Set<Activity> stopped = new HashSet<>();
    private final Application app = RuntimeEnvironment.getApplication();
    private final Canvas frame = new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
    private boolean exited;

    static {
        if (System.getSecurityManager() == null) System.setSecurityManager(new SecurityManager() {
            @Override public void checkPermission(java.security.Permission perm) {}
            @Override public void checkPermission(java.security.Permission perm, Object context) {}
            @Override public void checkExit(int status) {
                for (Class<?> c : getClassContext()) {
                    if (c != getClass() && c.getClassLoader() instanceof org.robolectric.internal.bytecode.SandboxClassLoader) {
                        throw new SecurityException("System.exit(" + status + ")");
                    }
                }
            }
        });
    }

    /** Starts the stand-in server on the given data and points the app at it. */
    public static GameServer serve(String json) throws Exception {
        GameServer server = GameServer.start(json, 0);
        System.setProperty("server.url", server.url());
        return server;
    }

    /** The app's process: the manifest's provider comes first, once, as on a device. */
    public Host() {
        Robolectric.setupContentProvider(InstallContenProvider.class, "com.elnoro.zhuawawa");
    }

    /** The launcher's MAIN intent, or a VIEW intent when a link is given. */
    public Activity launch(String link) {
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().setInTouchMode(false); // a TV: D-pad, no touch
        Intent intent = link == null ? new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                : new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        intent.setComponent(new ComponentName(app, ConfigActivity.class));
        start(intent);
        return top();
    }

    /** Lets the app run for the given time, in step with real time (the servers keep real time): background
     * work, the main looper, a frame of the top activity (views that animate by scrolling move on when drawn)
     * and what the app starts. */
    public Activity run(long millis) {
        for (long t = 0; t < millis && !exited; t += 50) {
            try {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            } catch (SecurityException e) {
                if (!e.getMessage().startsWith("System.exit(")) throw e;
                exited = true; // the process is gone: what it started last is left for the test to see
                return null;
            }
            follow();
            if (top() != null) top().getWindow().getDecorView().draw(frame);
        }
        return top();
    }

    /** Whether the app's main thread called System.exit. */
    public boolean exited() {
        return exited;
    }

    public Activity top() {
        if (exited) return null;
        for (int i = stack.size() - 1; i >= 0; i--) {
            Activity activity = stack.get(i).get();
            if (!activity.isFinishing()) return activity;
        }
        return null;
    }

    private void follow() {
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedActivity()) != null) start(intent);
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            try {
                Class<? extends Service> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class);
                Robolectric.buildService(cls, intent).create().startCommand(0, 1);
            } catch (ClassNotFoundException e) {
                throw new RuntimeException(e);
            }
        }
        for (int i = stack.size() - 1; i >= 0; i--) {
            ActivityController<? extends Activity> c = stack.get(i);
            if (c.get().isFinishing()) {
                background(c).destroy();
                stack.remove(i);
                if (i == stack.size() && i > 0 && stopped.remove(stack.get(i - 1).get())) stack.get(i - 1).restart().start().resume();
            }
        }
    }

    private void start(Intent intent) {
        try {
            Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            ActivityInfo info = app.getPackageManager().getActivityInfo(intent.getComponent(), 0);
            for (int i = 0; i < stack.size(); i++) {
                ActivityController<? extends Activity> c = stack.get(i);
                if (c.get().getClass() == cls && info.launchMode == ActivityInfo.LAUNCH_SINGLE_TASK) {
                    while (stack.size() > i + 1) background(stack.remove(stack.size() - 1)).destroy();
                    if (stopped.remove(c.get())) c.newIntent(intent).restart().start().resume();
                    else c.pause().newIntent(intent).resume();
                    return;
                }
            }
            if (!stack.isEmpty()) background(stack.get(stack.size() - 1));
            stack.add(Robolectric.buildActivity(cls, intent).setup());
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** Pauses and stops an activity unless it is stopped already: Android does it once. */
    private ActivityController<? extends Activity> background(ActivityController<? extends Activity> c) {
        if (stopped.add(c.get())) c.pause().stop();
        return c;
    }

    /** Presses a key on the top activity, down and up; an arrow the window leaves unused moves the focus, as
     * Android's view root does. */
    public void key(int keyCode) {
        Activity activity = top();
        if (!activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode))) {
            int direction = keyCode == KeyEvent.KEYCODE_DPAD_LEFT ? View.FOCUS_LEFT
                    : keyCode == KeyEvent.KEYCODE_DPAD_RIGHT ? View.FOCUS_RIGHT
                    : keyCode == KeyEvent.KEYCODE_DPAD_UP ? View.FOCUS_UP
                    : keyCode == KeyEvent.KEYCODE_DPAD_DOWN ? View.FOCUS_DOWN : 0;
            View focused = activity.getWindow().getDecorView().findFocus();
            View next = direction == 0 || focused == null ? null : focused.focusSearch(direction);
            if (next != null) next.requestFocus(direction);
        }
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
        run(100);
    }

    /** Presses a key as the device's input does: the window on top (a shown dialog's, else the top activity's)
     * gets it, and a D-pad key that nothing there handles moves the focus. */
    public void press(int keyCode) {
        List<View> windows = WindowManagerGlobal.getInstance().getWindowViews();
        ViewRootImpl root = windows.get(windows.size() - 1).getViewRootImpl();
        root.windowFocusChanged(true);
        root.dispatchInputEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        root.dispatchInputEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
        run(100);
    }

    /** The shown texts of a view tree, one per line. */
    public static String texts(View view) {
        StringBuilder out = new StringBuilder();
        if (view.getVisibility() != View.VISIBLE) return "";
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) out.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return out.toString();
    }

    /** Draws the top activity's window into a PNG file. */
    public void screenshot(File file) throws Exception {
        View root = top().getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
