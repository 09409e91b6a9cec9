/*
 * Runs the app under Robolectric the way a launcher would, then prints what its first screen
 * shows. It asks the package manager for the launch intent of the app's own package and takes the
 * activity class from that intent's component, so it follows whatever launcher activity the
 * manifest declares. After the activity's full setup, it walks the window's view tree and prints
 * every visible text view.
 */
package com.zalbera;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The app's host: launches the manifest's launcher activity (API address from -Dzalbera.api.url) and prints
 * what the screen shows. Run: mvn -B test -Dtest=AppHost -Dzalbera.api.url=http://127.0.0.1:18080/
 */
@RunWith(RobolectricTestRunner.class)
public class AppHost {

    @Test
    public void launch() throws Exception {
        // getLaunchIntentForPackage returns null when the manifest declares no launcher activity,
        // and the component lookup below would then throw a NullPointerException.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // setup() drives create, start, post-create, resume and visible, so the layout is inflated
        // and attached before the tree is printed.
        Activity activity = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        System.out.println("API: " + System.getProperty("zalbera.api.url", "(default)"));
        System.out.println("Screen: " + activity.getClass().getSimpleName());
        print(activity.getWindow().getDecorView(), "  ");
    }

    private static void print(View view, String indent) {
        // A view that is not VISIBLE returns before its children are visited, so a whole hidden
        // subtree is left out.
        if (view.getVisibility() != View.VISIBLE) return;
        // Buttons and edit texts are TextView subclasses and are printed too; the hint is added
        // only when one is set.
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            System.out.println(indent + view.getClass().getSimpleName() + " \"" + text.getText() + "\""
                    + (text.getHint() != null ? " hint \"" + text.getHint() + "\"" : ""));
        }
        // Children keep the same indent, so the output is a flat depth-first list rather than an
        // indented tree.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent);
            }
        }
    }
}
