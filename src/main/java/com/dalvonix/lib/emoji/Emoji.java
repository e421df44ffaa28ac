package com.dalvonix.lib.emoji;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.widget.EditText;

import com.dalvonix.reddit.R;

/**
 * Smileys: each has a code in the text, shown as its image.
 */
public class Emoji {
    private static final String[] CODES = {"[:)]", "[:(]", "[:D]"};
    private static final int[] ICONS = {R.drawable.smiley_0, R.drawable.smiley_1, R.drawable.smiley_2};
    private static Emoji instance;
    private Context context;

    public static synchronized Emoji getInstance(Context context) {
        if (instance == null) {
            instance = new Emoji();
        }
        instance.context = context.getApplicationContext();
        return instance;
    }

    /** Lets the user pick a smiley and puts its code, shown as the image, at the cursor. */
    public void showKeyBoard(final EditText edit) {
        final int size = (int) edit.getTextSize();
        CharSequence[] items = new CharSequence[CODES.length];
        for (int i = 0; i < CODES.length; i++) {
            items[i] = addSmileySpans(CODES[i], size);
        }
        new AlertDialog.Builder(edit.getContext()).setItems(items, (dialog, which) ->
                edit.getText().insert(Math.max(edit.getSelectionStart(), 0), addSmileySpans(CODES[which], size))).show();
    }

    /** The text with every smiley code shown as its image, size pixels square. */
    public CharSequence addSmileySpans(CharSequence text, int size) {
        SpannableStringBuilder builder = new SpannableStringBuilder(text);
        String plain = text.toString();
        for (int i = 0; i < CODES.length; i++) {
            for (int at = plain.indexOf(CODES[i]); at >= 0; at = plain.indexOf(CODES[i], at + 1)) {
                Drawable drawable = context.getResources().getDrawable(ICONS[i], null);
                drawable.setBounds(0, 0, size, size);
                builder.setSpan(new ImageSpan(drawable), at, at + CODES[i].length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return builder;
    }
}
