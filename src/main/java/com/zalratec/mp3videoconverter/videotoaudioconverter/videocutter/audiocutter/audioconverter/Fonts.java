/*
 * Gives toolbar titles, text views and buttons one shared typeface, built afresh by
 * Typeface.create on each call, so nothing is cached between calls.
 */
package com.zalratec.mp3videoconverter.videotoaudioconverter.videocutter.audiocutter.audioconverter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

/**
 * Puts the app's one typeface on toolbar titles, texts and buttons.
 */
public class Fonts {

    public static Typeface loadfont(Context context) {
        // The context is not used; the system family "sans-serif-medium" is asked for by name.
        return Typeface.create("sans-serif-medium", Typeface.NORMAL);
    }

    public static void changeToolbarFont(Toolbar toolbar, Activity context) {
        // Finds the title among the toolbar's children by comparing each TextView's text to
        // getTitle(). If no child matches, nothing is styled, so it must run after setTitle and
        // setSupportActionBar have put the title in place.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            View view = toolbar.getChildAt(i);
            if (view instanceof TextView && ((TextView) view).getText().equals(toolbar.getTitle())) {
                setfont(context, (TextView) view);
            }
        }
    }

    public static void setfont(Context context, TextView textView) {
        textView.setTypeface(loadfont(context));
    }

    public static void setButtonfont(Context context, Button button) {
        button.setTypeface(loadfont(context));
    }
}
