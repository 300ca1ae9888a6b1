package ru.lanlelin.e1em.simplepasswordskeeper;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import ru.lanlelin.e1em.simplepasswordskeeper.ui.BaseActivity;

/**
 * The start: Robolectric stands in for the phone, launches BaseActivity and prints the texts that
 * its first screen shows (toolbar title, menu items, content). Not a test: run by the README's
 * start command only.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() {
        BaseActivity activity = Robolectric.buildActivity(BaseActivity.class).setup().get();
        print(activity.getWindow().getDecorView());
    }

    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
