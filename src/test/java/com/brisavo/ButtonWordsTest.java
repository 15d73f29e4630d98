/*
 * Inflates every layout in R.layout and walks each view tree, listing each ImageButton that shows
 * no word. Such a button has a drawable that is not a BitmapDrawable, and is not a visible button
 * followed in its FrameLayout by a TextView whose text equals its content description. Each entry
 * is named by layout and content description, and the test passes only when the list is empty.
 */
package com.brisavo;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Every button of every layout shows a word: an image button either holds its word image or has
 * its word laid over it, and then it is not hidden from the start (the word would show alone).
 */
@RunWith(RobolectricTestRunner.class)
public class ButtonWordsTest {

    @Test
    public void everyImageButtonShowsItsWord() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<String> wordless = new ArrayList<String>();
        // Reflection over R.layout's fields yields every layout id; each is inflated into a fresh
        // FrameLayout so its root gets a parent for its layout params.
        for (Field layout : R.layout.class.getFields()) {
            FrameLayout root = new FrameLayout(activity);
            LayoutInflater.from(activity).inflate(layout.getInt(null), root, true);
            findWordless(layout.getName(), root, wordless);
        }
        assertEquals(new ArrayList<String>(), wordless);
    }

    private static void findWordless(String layout, View view, List<String> wordless) {
        if (view instanceof ImageButton && !(((ImageButton) view).getDrawable() instanceof BitmapDrawable)
                && !(view.getVisibility() == View.VISIBLE && wordLaidOver(view))) {
            wordless.add(layout + ": " + view.getContentDescription());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                findWordless(layout, group.getChildAt(i), wordless);
            }
        }
    }

    private static boolean wordLaidOver(View button) {
        if (!(button.getParent() instanceof FrameLayout)) {
            return false;
        }
        FrameLayout frame = (FrameLayout) button.getParent();
        // Only children after the button are checked, since later FrameLayout children draw on top
        // of it.
        for (int i = frame.indexOfChild(button) + 1; i < frame.getChildCount(); i++) {
            View over = frame.getChildAt(i);
            // The label must equal the content description exactly, which ties the word to its own
            // button.
            if (over instanceof TextView && ((TextView) over).getText().toString().equals(button.getContentDescription())) {
                return true;
            }
        }
        return false;
    }
}
