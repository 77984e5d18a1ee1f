package com.teltano.stimart.papy.launcher;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
import android.widget.EditText;
import android.widget.TextView;

import androidx.lifecycle.ProcessLifecycleOwnerInitializer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.ArrayDeque;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.Set;
import java.util.Deque;
import java.util.List;

/**
 * Drives the app under Robolectric as a user would: starts the manifest's launcher activity,
 * follows the activities it starts, prints what is on screen and runs commands on it.
 * Used by the start command (LauncherSession) and by the tests.
 */
public class Driver {

    public static final String COMMANDS_HELP = "tree | click <id or text> | longclick <id or text> | type <id> <text>"
            + " | tap <x> <y> | back | wait <ms> | shot <name> | quit";

    private final PrintStream out;
    private final File shotDir;
    private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
    /** The windows that stood before each activity of the stack opened. */
    private final Map<Activity, Set<View>> windowsBefore = new IdentityHashMap<>();

    public Driver(PrintStream out, File shotDir) {
        this.out = out;
        this.shotDir = shotDir;
    }

    /** Starts the launcher activity of the manifest, as the device's launcher would. */
    public Activity start() {
        FreshProcess.start();
        // the host plays every sound as a one-second clip
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        Robolectric.setupContentProvider(ProcessLifecycleOwnerInitializer.class,
                RuntimeEnvironment.getApplication().getPackageName() + ".lifecycle-process");
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        open(launch);
        settle();
        return current();
    }

    public Activity current() {
        return stack.isEmpty() ? null : stack.peek().get();
    }

    /** Runs one command; false once the session should end. */
    public boolean run(String line) {
        String[] parts = line.trim().split("\\s+", 3);
        String command = parts[0];
        try {
            switch (command) {
                case "":
                    return true;
                case "quit":
                    return false;
                case "tree":
                    printTree();
                    return true;
                case "click":
                case "longclick":
                    View view = find(rest(line, 1), true);
                    if (view == null) {
                        out.println("no view '" + rest(line, 1) + "'");
                        return true;
                    }
                    if (command.equals("click")) view.performClick(); else view.performLongClick();
                    break;
                case "type":
                    View field = find(parts[1], false);
                    if (!(field instanceof EditText)) {
                        out.println("no text field '" + parts[1] + "'");
                        return true;
                    }
                    ((EditText) field).setText(parts.length > 2 ? parts[2] : "");
                    break;
                case "tap":
                    tap(Float.parseFloat(parts[1]), Float.parseFloat(parts[2]));
                    break;
                case "back":
                    back();
                    break;
                case "wait":
                    waitFor(Long.parseLong(parts[1]));
                    break;
                case "shot":
                    out.println("screenshot: " + shot(parts.length > 1 ? parts[1] : "screen").getPath());
                    return true;
                default:
                    out.println("unknown command '" + command + "': " + COMMANDS_HELP);
                    return true;
            }
        } catch (RuntimeException e) {
            out.println("command '" + line + "' failed: " + e);
            e.printStackTrace(out);
        }
        settle();
        printTree();
        return !stack.isEmpty();
    }

    private static String rest(String line, int skip) {
        String[] parts = line.trim().split("\\s+", skip + 1);
        return parts.length > skip ? parts[skip] : "";
    }

    /** Lets the given time pass on the main thread's clock (timers, animations, delayed posts). */
    public void waitFor(long millis) {
        for (long step = 0; step < millis; step += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.min(100, millis - step)));
        }
    }

    /** Lets queued work run, then follows started and finished activities. */
    public void settle() {
        for (int round = 0; round < 20; round++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null) {
                open(next);
                continue;
            }
            if (!stack.isEmpty() && stack.peek().get().isFinishing()) {
                destroy(stack.pop());
                if (stack.isEmpty()) {
                    out.println("the app has closed");
                } else {
                    stack.peek().restart().resume().visible();
                }
                continue;
            }
            return;
        }
    }

    @SuppressWarnings("unchecked")
    private void open(Intent intent) {
        String name = intent.getComponent() == null ? null : intent.getComponent().getClassName();
        Class<? extends Activity> activityClass;
        try {
            activityClass = (Class<? extends Activity>) Class.forName(name);
        } catch (ClassNotFoundException | NullPointerException e) {
            out.println("started " + intent + ": no such activity in the build");
            return;
        }
        if (!stack.isEmpty()) {
            ActivityController<? extends Activity> previous = stack.peek();
            if (previous.get().isFinishing()) {
                destroy(stack.pop());
            } else {
                previous.pause().stop();
            }
        }
        out.println("== " + activityClass.getName());
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(activityClass, intent);
        stack.push(controller);
        Set<View> before = Collections.newSetFromMap(new IdentityHashMap<>());
        before.addAll(WindowManagerGlobal.getInstance().getWindowViews());
        windowsBefore.put(controller.get(), before);
        // as on a device, an activity that finishes while it is created is not started
        controller.create();
        if (!controller.get().isFinishing()) controller.start().postCreate(null).resume().visible();
    }

    /** Ends an activity as a device does, closing the windows (dialogs) it left open. */
    private static void destroy(ActivityController<? extends Activity> controller) {
        Activity activity = controller.get();
        if (activity.getWindow().getDecorView().isAttachedToWindow()) controller.pause().stop();
        controller.destroy();
        WindowManagerGlobal.getInstance().closeAll(activity.getActivityToken(), activity.getClass().getName(), "Activity");
    }

    /** The windows on screen, bottom first: the current activity and what is shown over it. */
    public List<View> windows() {
        List<View> shown = new ArrayList<>();
        Activity activity = current();
        View activityRoot = activity == null ? null : activity.getWindow().getDecorView();
        Set<View> before = activity == null ? Collections.emptySet() : windowsBefore.get(activity);
        if (activityRoot != null && activityRoot.isAttachedToWindow()) shown.add(activityRoot);
        // dialogs shown while the activity was created stand before its own window in the list
        for (View root : WindowManagerGlobal.getInstance().getWindowViews()) {
            if (root != activityRoot && !before.contains(root) && root.isAttachedToWindow()
                    && root.getVisibility() == View.VISIBLE) shown.add(root);
        }
        return shown;
    }

    public void printTree() {
        for (View root : windows()) {
            out.println("-- window " + root.getClass().getSimpleName());
            print(root, 1);
        }
    }

    private void print(View view, int depth) {
        if (view.getVisibility() != View.VISIBLE) return;
        StringBuilder line = new StringBuilder();
        for (int i = 0; i < depth; i++) line.append("  ");
        line.append(view.getClass().getSimpleName());
        String id = idName(view);
        if (id != null) line.append(" #").append(id);
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            line.append(" \"").append(((TextView) view).getText()).append('"');
        }
        if (view.isClickable() || view.isLongClickable()) line.append(" [clickable]");
        if (!view.isEnabled()) line.append(" [disabled]");
        if (view.isSelected() || view.isActivated()) line.append(" [selected]");
        boolean interesting = id != null || view instanceof TextView || !(view instanceof ViewGroup);
        if (interesting) out.println(line);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) print(group.getChildAt(i), interesting ? depth + 1 : depth);
        }
    }

    private static String idName(View view) {
        if (view.getId() == View.NO_ID || (view.getId() & 0xff000000) == 0) return null;
        try {
            return view.getResources().getResourceEntryName(view.getId());
        } catch (Resources.NotFoundException e) {
            return null;
        }
    }

    /** The shown view with this id name, else with this text; top window first. */
    public View find(String key, boolean clickable) {
        List<View> roots = windows();
        for (int pass = 0; pass < 3; pass++) {
            for (int i = roots.size() - 1; i >= 0; i--) {
                View found = find(roots.get(i), key, pass);
                if (found != null) {
                    if (clickable) {
                        View target = found;
                        while (!target.isClickable() && target.getParent() instanceof View) target = (View) target.getParent();
                        if (target.isClickable()) return target;
                    }
                    return found;
                }
            }
        }
        return null;
    }

    /** pass 0: id name; pass 1: whole text; pass 2: text that contains the key (ignoring case). */
    private static View find(View view, String key, int pass) {
        if (!view.isShown()) return null;
        if (pass == 0 && key.equals(idName(view))) return view;
        if (view instanceof TextView) {
            String text = ((TextView) view).getText().toString();
            if (pass == 1 && text.equals(key)) return view;
            if (pass == 2 && text.toLowerCase().contains(key.toLowerCase())) return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), key, pass);
                if (found != null) return found;
            }
        }
        return null;
    }

    private View top() {
        List<View> roots = windows();
        return roots.isEmpty() ? null : roots.get(roots.size() - 1);
    }

    private void tap(float x, float y) {
        View root = top();
        int[] at = origin(root);
        long now = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x - at[0], y - at[1], 0);
        MotionEvent up = MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x - at[0], y - at[1], 0);
        root.dispatchTouchEvent(down);
        root.dispatchTouchEvent(up);
        down.recycle();
        up.recycle();
    }

    private void back() {
        View root = top();
        if (root == null) return;
        root.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        root.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    /** Where a window stands on the screen: its gravity applied within the activity's window. */
    private int[] origin(View root) {
        View base = windows().get(0);
        if (root == base || !(root.getLayoutParams() instanceof WindowManager.LayoutParams)) return new int[2];
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) root.getLayoutParams();
        Rect frame = new Rect();
        Gravity.apply(params.gravity == 0 ? Gravity.CENTER : params.gravity, root.getWidth(), root.getHeight(),
                new Rect(0, 0, base.getWidth(), base.getHeight()), params.x, params.y, frame);
        return new int[]{frame.left, frame.top};
    }

    /** Draws every shown window into one PNG. */
    public File shot(String name) {
        List<View> roots = windows();
        View base = roots.get(0);
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, base.getWidth()), Math.max(1, base.getHeight()), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.BLACK);
        for (View root : roots) {
            int[] at = origin(root);
            if (root != base) canvas.drawColor(0x66000000);
            canvas.save();
            canvas.translate(at[0], at[1]);
            root.draw(canvas);
            canvas.restore();
        }
        shotDir.mkdirs();
        File file = new File(shotDir, name + ".png");
        try (FileOutputStream stream = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        } catch (IOException e) {
            throw new IllegalStateException("can't write " + file, e);
        }
        return file;
    }
}
