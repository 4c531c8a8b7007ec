/*
 * Drives the app screen by screen under Robolectric and prints what each one shows. start() picks
 * the first activity from the screen property and prepares the process through Session, then
 * follows the chain of started activities. For each screen it answers a first permission request,
 * prints the visible text of the screen and of its showing dialog through print, and saves a
 * drawing through picture. The next activity is always built from the intent the current one
 * started, so the walk ends as soon as a screen starts nothing.
 */
package com.solrinix.genserialmst;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

/**
 * Not a test: starts the app as its users do, with Robolectric as the host, and prints what each
 * screen and its open dialog show. README: mvn -B -q test -Dtest=StartApp [-Dscreen=MainActivity]
 * A screen other than the splash starts with the demo user signed in. Pictures go to target/screens.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        String screen = System.getProperty("screen", "SplashActivity");
        // The splash starts from a fresh session; any other screen starts with DEMO/1234 already
        // signed in through Session.signIn.
        if (screen.equals("SplashActivity")) Session.fresh();
        else Session.signIn();
        // A name starting with "com." is taken as a full class name; otherwise it is looked up in
        // this app's package, so -Dscreen=MainActivity becomes
        // com.solrinix.genserialmst.MainActivity.
        Activity activity = launch(screen.startsWith("com.") ? screen : "com.solrinix.genserialmst." + screen, null);
        // At most five screens are shown, which bounds a chain of screens that keep starting one
        // another; a null activity ends the walk early.
        for (int step = 0; activity != null && step < 5; step++) {
            // Idling the main looper runs posted work first, so each screen is printed after its
            // pending callbacks.
            Session.idle();
            ShadowActivity shadow = shadowOf(activity);
            ShadowActivity.PermissionsRequest request = shadow.getLastRequestedPermission();
            if (request != null && step == 0) { // Android grants these normal permissions
                // Only the first screen's request is answered. Its own started-for-result intent
                // is dropped first, and every requested permission is reported as granted.
                shadow.getNextStartedActivityForResult();
                int[] granted = new int[request.requestedPermissions.length];
                Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
                activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);
                Session.idle();
            }
            show(activity);
            // An intent with no component, such as an implicit one, ends the walk as if nothing
            // had started.
            Intent next = shadow.getNextStartedActivity();
            activity = next == null || next.getComponent() == null ? null
                    : launch(next.getComponent().getClassName(), next);
        }
    }

    /**
     * The intent is null for the first screen. A class that is not an Activity fails here with
     * ClassCastException.
     */
    private static Activity launch(String className, Intent intent) throws Exception {
        return Robolectric.buildActivity(Class.forName(className).asSubclass(Activity.class), intent).setup().get();
    }

    private static void show(Activity activity) {
        // A screen that called finish() while starting is still printed, but marked as closing.
        System.out.println("== " + activity.getClass().getSimpleName() + (activity.isFinishing() ? " (closing)" : ""));
        print(activity.getWindow().getDecorView(), "  ");
        picture(activity.getWindow().getDecorView(), activity.getClass().getSimpleName());
        // Only the latest dialog Robolectric recorded is checked, and only while it is still
        // showing; an AlertDialog also has its title printed.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("  -- dialog" + (dialog instanceof android.app.AlertDialog ? ": " + shadowOf((android.app.AlertDialog) dialog).getTitle() : ""));
            print(dialog.getWindow().getDecorView(), "    ");
            picture(dialog.getWindow().getDecorView(), activity.getClass().getSimpleName() + "-dialog");
        }
    }

    private static void print(View view, String indent) {
        // Walks the tree depth first, and an invisible or gone view is skipped with all its
        // children. A TextView prints its text, or its hint in parentheses when the text is empty,
        // with line breaks turned into " | ". A TextView with neither prints nothing, and the
        // children of a group are visited at the same indent.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            String shown = text.getText().length() > 0 ? text.getText().toString() : text.getHint() == null ? "" : "(" + text.getHint() + ")";
            if (!shown.isEmpty()) System.out.println(indent + view.getClass().getSimpleName() + ": " + shown.replace("\n", " | "));
        }
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i), indent);
    }

    /** Saves what the view draws, where this machine can draw. */
    private static void picture(View view, String name) {
        // Any failure, including a host that cannot draw, is caught as a Throwable and printed, so
        // the walk carries on.
        try {
            // Width and height are clamped to at least 1 because createBitmap rejects a zero size,
            // which an unmeasured view would give.
            Bitmap bitmap = Bitmap.createBitmap(Math.max(view.getWidth(), 1), Math.max(view.getHeight(), 1), Bitmap.Config.ARGB_8888);
            view.draw(new Canvas(bitmap));
            File file = new File("target/screens/" + name + ".png");
            // Creates target/screens on first use. The name is the activity's simple name, with
            // "-dialog" added for its dialog, so a later run overwrites the same file.
            file.getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("  (picture: " + file + ")");
        } catch (Throwable e) {
            System.out.println("  (no picture: " + e + ")");
        }
    }
}
