/*
 * Drives an app under Robolectric and keeps its own back stack of activity controllers in step
 * with what the app starts and finishes. Each pump step advances the main looper by 10 ms and then
 * calls settle. settle turns each intent the top activity started into a new controller on the
 * stack. It records the intent in external instead when it names no component, another package or
 * an unknown class. It also tears down finishing activities, hands their results to the activity
 * below and resumes the new top. The interaction methods find views through find, which looks in a
 * showing dialog before the top activity, and then pump so the app's reaction lands. describe
 * reads the screen and keeps counters so each toast and outside intent is reported once.
 */
package com.mimevex.dv2.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;


import com.mimevex.dv2.view.connect.ConnectMainFragmentActivity;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * The host's part of running the app under Robolectric, shared by the runner and the tests: it
 * launches the launcher, starts the activities the app starts, finishes the ones that finish
 * (handing results back), runs the main looper alongside the app's worker threads, and reads the
 * screen.
 */
public class AppHost {
    /**
     * Controllers in start order, the last being the top; index i here pairs with index i in
     * requestCodes, so push and settle always change both lists together.
     */
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    /**
     * The request code of each controller; -1 marks one whose finish hands back no result.
     */
    private final List<Integer> requestCodes = new ArrayList<>();
    /**
     * How many toasts and external intents were already reported, so each later report starts
     * after them.
     */
    private int toastsSeen, externalSeen;
    /** Intents started for other apps (Wi-Fi settings, share), newest last. */
    public final List<Intent> external = new ArrayList<>();

    /**
     * A host made with new instead starts with an empty stack, so top returns null until something
     * is pushed.
     */
    public static AppHost launch() {
        // no media decoding here: MediaPlayer takes media info from the host (the stand-in's sounds: 10 s)
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(10000, 0));
        AppHost host = new AppHost();
        // setup takes the launcher through create, start and resume; -1 means it owes no result to
        // anything below.
        host.push(Robolectric.buildActivity(ConnectMainFragmentActivity.class).setup(), -1);
        // Lets startup work posted to the looper run, and lets any activity started at launch
        // reach the stack.
        host.pump(200);
        return host;
    }

    private void push(ActivityController<? extends Activity> controller, int requestCode) {
        stack.add(controller);
        requestCodes.add(requestCode);
    }

    public Activity top() {
        // Null when the stack is empty; root, find, back and screenshot call methods on top
        // without checking.
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
    }

    /** Runs the main looper for about ms of its clock, letting the app's threads run meanwhile. */
    public void pump(long ms) {
        // Steps of 10 ms round up: pump(25) runs steps at t = 0, 10 and 20, so 30 ms of looper
        // time pass.
        for (long t = 0; t < ms; t += 10) {
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
            // Settling after every step puts an activity started mid-pump on the stack before the
            // next step, so later steps already drive it.
            settle();
            try {
                // The looper clock is simulated, so this real sleep is what gives the worker
                // threads time; pump(200) sleeps at least 60 ms in all.
                Thread.sleep(3);
            } catch (InterruptedException e) {
                // Restores the interrupt flag and keeps pumping.
                Thread.currentThread().interrupt();
            }
        }
    }

    /** Taps connect on the link tab; true once the preview opens. */
    public boolean connect() {
        tap("btn_connect");
        return waitFor(15000, () -> top() instanceof com.mimevex.dv2.view.preview.DYPreviewActivity);
    }

    /** Pumps until the condition holds or ms pass; returns the condition. */
    public boolean waitFor(long ms, java.util.function.BooleanSupplier condition) {
        // The condition is checked before each 20 ms pump: a 15000 ms limit allows up to 750
        // pumps.
        for (long t = 0; t < ms && !condition.getAsBoolean(); t += 20) {
            pump(20);
        }
        // Checked once more, so a condition that became true during the last pump still counts.
        return condition.getAsBoolean();
    }

    private void settle() {
        Activity from = top();
        ShadowActivity.IntentForResult next;
        // `from` is read once, so intents that a newly pushed activity starts are picked up on the
        // next settle call.
        while (from != null && (next = shadowOf(from).getNextStartedActivityForResult()) != null) {
            ComponentName component = next.intent.getComponent();
            // Implicit intents, such as a chooser or the Wi-Fi settings, have no component and
            // only go to external.
            if (component == null || !component.getPackageName().equals(from.getPackageName())) {
                external.add(next.intent);
                continue;
            }
            try {
                Class<? extends Activity> cls = Class.forName(component.getClassName()).asSubclass(Activity.class);
                // The old top is paused, the new one set up to resumed, and only then the old one
                // stopped, as on a device.
                stack.get(stack.size() - 1).pause();
                push(Robolectric.buildActivity(cls, next.intent).setup(), next.requestCode);
                stack.get(stack.size() - 2).stop();
            } catch (ClassNotFoundException e) {
                external.add(next.intent);
            }
        }
        // Walking down from the top means removing index i never shifts an index still to be
        // visited.
        for (int i = stack.size() - 1; i >= 0; i--) {
            ActivityController<? extends Activity> c = stack.get(i);
            if (!c.get().isFinishing()) {
                continue;
            }
            // Taken before the removal below changes the size.
            boolean wasTop = i == stack.size() - 1;
            // remove(int) removes by index and returns the stored code.
            int requestCode = requestCodes.remove(i);
            stack.remove(i);
            c.pause().stop().destroy();
            // After the removal, i - 1 is the activity that was below the finished one; the bottom
            // entry has none below it.
            if (requestCode >= 0 && i > 0) {
                ShadowActivity child = shadowOf(c.get());
                shadowOf(stack.get(i - 1).get()).receiveResult(c.getIntent(), child.getResultCode(), child.getResultIntent());
            }
            // Only losing the top brings the next one back through restart and resume; finishing a
            // lower activity leaves the top as it is.
            if (wasTop && !stack.isEmpty()) {
                stack.get(stack.size() - 1).restart().resume();
            }
        }
    }

    public Dialog dialog() {
        // Only the newest dialog counts, and only while it is showing.
        Dialog latest = ShadowDialog.getLatestDialog();
        return latest != null && latest.isShowing() ? latest : null;
    }

    private View root() {
        Dialog d = dialog();
        return d != null ? d.getWindow().getDecorView() : top().getWindow().getDecorView();
    }

    public View find(String idName) {
        View root = root();
        // getIdentifier gives 0 for an unknown name, which ends in the exception below.
        int id = root.getResources().getIdentifier(idName, "id", root.getContext().getPackageName());
        View v = id == 0 ? null : shown(root, id, root.findViewById(id));
        // When a dialog is open and lacks the id, the search goes on in the top activity's window.
        if (v == null && root != top().getWindow().getDecorView()) {
            v = shown(top().getWindow().getDecorView(), id, top().getWindow().getDecorView().findViewById(id));
        }
        if (v == null) {
            throw new IllegalArgumentException("no view " + idName);
        }
        return v;
    }

    /** The first shown view with that id (as in a list's rows), else the fallback. */
    private static View shown(View view, int id, View fallback) {
        // Depth-first; isShown also needs every ancestor to be visible.
        if (view.getId() == id && view.isShown()) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            // A null fallback inside the recursion means only the outermost call falls back to the
            // possibly hidden view.
            View v = shown(((ViewGroup) view).getChildAt(i), id, null);
            if (v != null) {
                return v;
            }
        }
        return fallback;
    }

    public void tap(String idName) {
        // Click listeners run here at once; the pump lets posted work and any started activity
        // settle.
        find(idName).performClick();
        pump(100);
    }

    public void type(String idName, String text) {
        ((TextView) find(idName)).setText(text);
        pump(50);
    }

    public void item(String idName, int position) {
        AdapterView<?> list = (AdapterView<?>) find(idName);
        // Gives the list a size of 720 px by up to 1280 px and lays it out before the click.
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, list.getMeasuredWidth(), list.getMeasuredHeight());
        // A fresh, unattached row from the adapter is what the item click listener receives as its
        // view.
        View child = list.getAdapter().getView(position, null, list);
        list.performItemClick(child, position, list.getAdapter().getItemId(position));
        pump(100);
    }

    /**
     * A finger drag over the view from (x1, y1) to (x2, y2), fractions of its size: scrolls a list,
     * swipes a pager, moves a seek bar.
     */
    public void drag(String idName, float x1, float y1, float x2, float y2) {
        View v = find(idName);
        long t = android.os.SystemClock.uptimeMillis();
        // With n = 10 there are 12 events 20 ms apart: DOWN at f = 0, MOVE at f = 0.1 to 1.0, then
        // UP at f = 1. On a 720 px view, x1 = 0.9 and x2 = 0.1 run from 648 px to 72 px.
        for (int i = 0, n = 10; i <= n + 1; i++) {
            float f = Math.min(i, n) / (float) n;
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i > n ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            MotionEvent e = MotionEvent.obtain(t, t + i * 20L, action,
                    (x1 + (x2 - x1) * f) * v.getWidth(), (y1 + (y2 - y1) * f) * v.getHeight(), 0);
            v.dispatchTouchEvent(e);
            e.recycle();
        }
        // A full second lets flings and pager scrolls finish.
        pump(1000);
    }

    public void back() {
        Dialog d = dialog();
        // An open dialog takes back before the activity does.
        if (d != null) {
            d.onBackPressed();
        } else {
            // A DOWN and UP pair, as a key press gives; the platform's activity handles back on
            // the UP.
            top().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            top().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        }
        pump(100);
    }

    public void screenshot(String path) throws Exception {
        View v = top().getWindow().getDecorView();
        // Bitmap.createBitmap throws on a zero width or height, as an unlaid-out window would
        // give.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, v.getWidth()), Math.max(1, v.getHeight()), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(bitmap));
        Dialog d = dialog();
        if (d != null) {
            View dv = d.getWindow().getDecorView();
            Canvas canvas = new Canvas(bitmap);
            // Centres the dialog: with a 720 by 1280 bitmap and a 600 by 400 dialog, the shift is
            // (60, 440).
            canvas.translate((bitmap.getWidth() - dv.getWidth()) / 2f, (bitmap.getHeight() - dv.getHeight()) / 2f);
            dv.draw(canvas);
        }
        try (FileOutputStream out = new FileOutputStream(path)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** Toasts shown since the last call. */
    public List<String> newToasts() {
        List<String> texts = new ArrayList<>();
        int count = ShadowToast.shownToastCount();
        // Only the newest text is read, so two toasts since the last call give one entry.
        if (count > toastsSeen) {
            texts.add(ShadowToast.getTextOfLatestToast());
        }
        toastsSeen = count;
        return texts;
    }

    /** The visible texts of a view tree, in drawing order. */
    public static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        collect(view, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        // A hidden or off-screen view is skipped along with all its children.
        if (view.getVisibility() != View.VISIBLE || !view.getGlobalVisibleRect(new android.graphics.Rect())) {
            return;
        }
        // Buttons and edit fields are TextViews too; empty texts are left out.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }

    /** Lets animations (a pager's scroll) run and draws the screen, as a phone would, then reads it. */
    public String describe() {
        pump(500);
        Activity a = top();
        if (a != null) {
            View v = a.getWindow().getDecorView();
            // Drawing into a bitmap that is thrown away runs the views' draw passes, as a screen
            // refresh would; only the side effects matter.
            v.draw(new Canvas(Bitmap.createBitmap(Math.max(1, v.getWidth()), Math.max(1, v.getHeight()), Bitmap.Config.ARGB_8888)));
        }
        StringBuilder sb = new StringBuilder();
        sb.append("activity: ").append(a == null ? "none" : a.getClass().getSimpleName()).append('\n');
        Dialog d = dialog();
        if (d != null) {
            sb.append("dialog: ").append(d.getClass().getSimpleName()).append(' ').append(texts(d.getWindow().getDecorView())).append('\n');
        }
        if (a != null) {
            sb.append("texts: ").append(texts(a.getWindow().getDecorView())).append('\n');
        }
        for (String toast : newToasts()) {
            sb.append("toast: ").append(toast).append('\n');
        }
        for (; externalSeen < external.size(); externalSeen++) {
            // For a chooser, EXTRA_INTENT holds the wrapped intent, whose action and extras are
            // printed too.
            Intent i = external.get(externalSeen), inner = i.getParcelableExtra(Intent.EXTRA_INTENT);
            sb.append("to another app: ").append(i.getAction()).append(inner == null ? "" : " " + inner.getAction() + " " + inner.getExtras()).append('\n');
        }
        return sb.toString();
    }

    public static android.content.Context context() {
        return org.robolectric.RuntimeEnvironment.getApplication();
    }
}
