package com.teltano.stimart.papy.launcher;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.lifecycle.ProcessLifecycleOwnerInitializer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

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
import java.util.concurrent.ThreadPoolExecutor;
import java.util.Deque;
import java.util.List;

/**
 * Drives the app under Robolectric as a user would: starts the manifest's launcher activity,
 * follows the activities it starts, prints what is on screen and runs commands on it.
 * Used by the start command (LauncherSession) and by the tests.
 */
public class Driver {

    public static final String COMMANDS_HELP = "tree | click <id or text> | longclick <id or text> | type <id> <text>"
            + " | tap <x> <y> | drag <x1> <y1> <x2> <y2> | back | wait <ms> | shot <name> | quit";
    /** Most tasks the main thread runs at one moment: a task that posts itself again lets time go on. */
    private static final int TASKS_AT_ONCE = 500;
    /** The time of a screen frame (Robolectric's frame delay). */
    private static final long FRAME_MS = 15;
    /** The longest real time a wait gives the app's requests to the server. */
    private static final long REQUESTS_BOUND_MS = 10_000;
    /** The app's own code, by its top packages (the host's aside): its threads are its background work. */
    private static final String[] APP_PACKAGES = {"com.teltano.", "com.brimevel.", "com.example.", "presentation.",
            "features.", "domain.", "di.", "legacy.", "utils."};
    private static final String HOST_PACKAGE = Driver.class.getPackage().getName();

    private final PrintStream out;
    private final File shotDir;
    private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
    /** The windows that stood before each activity of the stack opened. */
    private final Map<Activity, Set<View>> windowsBefore = new IdentityHashMap<>();
    private Bitmap screen;
    private int toastsSeen;
    private long toastShownAt;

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
                    if (!view.isEnabled()) {
                        out.println("'" + rest(line, 1) + "' is disabled");
                        return true;
                    }
                    if (view.getParent() instanceof AbsListView && !view.isClickable()) {
                        // a list row: the list's item click, as a touch on the row gives
                        AbsListView list = (AbsListView) view.getParent();
                        int position = list.getPositionForView(view);
                        if (command.equals("click")) list.performItemClick(view, position, list.getItemIdAtPosition(position));
                        else list.performLongClick();
                    } else if (command.equals("click")) {
                        view.performClick();
                    } else {
                        press(view);
                    }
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
                case "drag":
                    String[] points = line.trim().split("\\s+");
                    drag(Float.parseFloat(points[1]), Float.parseFloat(points[2]),
                            Float.parseFloat(points[3]), Float.parseFloat(points[4]));
                    break;
                case "back":
                    back();
                    break;
                case "wait":
                    long millis = Long.parseLong(parts[1]);
                    waitFor(millis);
                    awaitBackgroundWork(millis);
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
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        long end = SystemClock.uptimeMillis() + millis;
        runDueTasks();
        while (SystemClock.uptimeMillis() < end) {
            long now = SystemClock.uptimeMillis();
            long next = looper.getNextScheduledTaskTime().toMillis();
            long to = next == 0 ? end : Math.min(end, next > now ? next : now + FRAME_MS);
            // with frames only as time passes, the time passes a frame at a time, as on a device
            if (ShadowChoreographer.isPaused()) to = Math.min(to, now + FRAME_MS);
            ShadowSystemClock.advanceBy(Duration.ofMillis(to - now));
            runDueTasks();
            if (ShadowChoreographer.isPaused()) drawAnimations();
        }
    }

    /**
     * Draws the screen while a view's animation runs, as a device's frames do: an animation of a
     * view goes on, and tells its end, only as the view is drawn.
     */
    private void drawAnimations() {
        List<View> roots = windows();
        if (roots.stream().noneMatch(Driver::animating)) return;
        View base = roots.get(0);
        if (screen == null || screen.getWidth() != base.getWidth() || screen.getHeight() != base.getHeight()) {
            screen = Bitmap.createBitmap(Math.max(1, base.getWidth()), Math.max(1, base.getHeight()), Bitmap.Config.ARGB_8888);
        }
        Canvas canvas = new Canvas(screen);
        for (View root : roots) {
            // a frame's drawing time is the frame's: the animation's clock
            Object attachInfo = ReflectionHelpers.getField(root, "mAttachInfo");
            if (attachInfo != null) ReflectionHelpers.setField(attachInfo, "mDrawingTime", SystemClock.uptimeMillis());
            root.draw(canvas);
        }
    }

    private static boolean animating(View view) {
        if (view.getAnimation() != null && !view.getAnimation().hasEnded()) return true;
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (animating(group.getChildAt(i))) return true;
            }
        }
        return false;
    }

    /** Runs the main thread's tasks that are due now, a bounded number of them. */
    private static void runDueTasks() {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        for (int task = 0; task < TASKS_AT_ONCE && !looper.isIdle(); task++) looper.runOneTask();
    }

    /**
     * Lets the app's background work under way go on in real time, as on a device while time
     * passes: its requests to the server until answered (bounded), its other threads for that long.
     */
    private void awaitBackgroundWork(long millis) {
        long start = System.currentTimeMillis();
        while (true) {
            long spent = System.currentTimeMillis() - start;
            int work = backgroundWork();
            if (work == 0 || spent > REQUESTS_BOUND_MS || (work == 1 && spent > millis)) break;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
            runDueTasks();
        }
        waitFor(FRAME_MS);
    }

    /** 2: a request (an AsyncTask) is under way; 1: another thread of the app works; 0: none. */
    private static int backgroundWork() {
        int work = ((ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR).getQueue().isEmpty() ? 0 : 2;
        for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
            if (thread.getKey() == Thread.currentThread()) continue;
            boolean app = false, request = false;
            for (StackTraceElement frame : thread.getValue()) {
                for (String prefix : APP_PACKAGES) {
                    app |= frame.getClassName().startsWith(prefix) && !frame.getClassName().startsWith(HOST_PACKAGE);
                }
                request |= frame.getClassName().startsWith("android.os.AsyncTask");
            }
            if (app) work = Math.max(work, request ? 2 : 1);
        }
        return work;
    }

    /**
     * Lets queued work run and frames pass until the screen is laid out, then follows started and
     * finished activities.
     */
    public void settle() {
        for (int round = 0; round < 20; round++) {
            waitFor(FRAME_MS);
            for (int frame = 0; frame < 10 && layoutRequested(); frame++) waitFor(FRAME_MS);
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
        if (name != null && !intent.getComponent().getPackageName().equals(RuntimeEnvironment.getApplication().getPackageName())) {
            out.println("started " + intent + ": another app's screen");
            return;
        }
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

    /** Whether a window waits for its first frame, or for a new layout. */
    private static boolean layoutRequested() {
        for (View root : WindowManagerGlobal.getInstance().getWindowViews()) {
            if (!root.isAttachedToWindow() || root.isLayoutRequested()) return true;
        }
        return false;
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
        Toast toast = ShadowToast.getLatestToast();
        if (ShadowToast.shownToastCount() != toastsSeen) {
            toastsSeen = ShadowToast.shownToastCount();
            toastShownAt = SystemClock.uptimeMillis();
        }
        long shownFor = toast == null ? 0 : toast.getDuration() == Toast.LENGTH_LONG ? 3500 : 2000;
        if (SystemClock.uptimeMillis() - toastShownAt < shownFor && !shadowOf(toast).isCancelled()) {
            CharSequence text = ShadowToast.getTextOfLatestToast();
            if (text == null && toast.getView() instanceof TextView) text = ((TextView) toast.getView()).getText();
            out.println("-- toast \"" + text + '"');
            if (text == null && toast.getView() != null) print(toast.getView(), 1);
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

    /**
     * The shown view with this id name, else with this text; top window first. A clickable one is
     * looked for as a finger finds it: on the top window only, the view or its clickable parent, or
     * a list's row.
     */
    public View find(String key, boolean clickable) {
        List<View> roots = windows();
        for (int pass = 0; pass < 3; pass++) {
            for (int i = roots.size() - 1; i >= (clickable ? roots.size() - 1 : 0); i--) {
                View found = find(roots.get(i), key, pass);
                if (found != null) {
                    if (clickable) {
                        View target = found;
                        while (!target.isClickable() && target.getParent() instanceof View
                                && !(target.getParent() instanceof AbsListView)) target = (View) target.getParent();
                        if (target.isClickable() || target.getParent() instanceof AbsListView) return target;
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
        drag(x, y, x, y);
    }

    /** A finger held on the middle of the view for a long press (scrolled into sight first), then lifted there. */
    private void press(View view) {
        view.requestRectangleOnScreen(new Rect(0, 0, view.getWidth(), view.getHeight()), true);
        settle();
        int[] at = new int[2];
        view.getLocationInWindow(at);
        long down = SystemClock.uptimeMillis();
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            MotionEvent event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action,
                    at[0] + view.getWidth() / 2f, at[1] + view.getHeight() / 2f, 0);
            view.getRootView().dispatchTouchEvent(event);
            event.recycle();
            if (action == MotionEvent.ACTION_DOWN) waitFor(ViewConfiguration.getLongPressTimeout() + 100);
        }
    }

    /** A finger put down on the first point, moved along the way for a while, lifted on the second. */
    private void drag(float x1, float y1, float x2, float y2) {
        View root = top();
        int[] at = origin(root);
        long down = SystemClock.uptimeMillis();
        int moves = x1 == x2 && y1 == y2 ? 0 : 10;
        for (int i = 0; i <= moves + 1; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i > moves ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            float share = moves == 0 ? 1 : Math.min(1f, (float) i / moves);
            MotionEvent event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action,
                    x1 + (x2 - x1) * share - at[0], y1 + (y2 - y1) * share - at[1], 0);
            root.dispatchTouchEvent(event);
            event.recycle();
            if (i <= moves) waitFor(moves == 0 ? 50 : 20);
        }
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
