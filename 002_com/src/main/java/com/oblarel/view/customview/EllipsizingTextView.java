/*
 * Keeps the caller's full text and, on the first draw after the text, width or line limit changes,
 * measures it with StaticLayout. If it is too long, it swaps the shown text for a cut version that
 * ends in an ellipsis. The programmaticChange flag keeps that swap from overwriting fullText, so
 * later resizes can lengthen the text again.
 */
package com.oblarel.view.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.text.Layout;
import android.text.StaticLayout;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A text view that ends text longer than its maximum number of lines with an ellipsis on the
 * last line, for any number of lines.
 */
public class EllipsizingTextView extends TextView {
    private static final String ELLIPSIS = "…";

    /**
     * The text last set by callers, never the cut version shown.
     */
    private CharSequence fullText;
    /**
     * 0 until setMaxLines is called, and resetText leaves the text alone while it is below 1.
     */
    private int maxLines;
    private boolean stale;
    private boolean programmaticChange;

    public EllipsizingTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setMaxLines(int maxLines) {
        super.setMaxLines(maxLines);
        this.maxLines = maxLines;
        stale = true;
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        if (!programmaticChange) {
            fullText = text == null ? "" : text;
            stale = true;
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        stale = true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (stale) {
            resetText();
        }
        super.onDraw(canvas);
    }

    private void resetText() {
        stale = false;
        int width = getWidth() - getCompoundPaddingLeft() - getCompoundPaddingRight();
        // Without a limit or a laid-out width the text stays as is; stale is already cleared, so
        // only the next change retries.
        if (maxLines < 1 || width <= 0) {
            return;
        }
        String working = fullText.toString();
        if (lineCount(working, width) > maxLines) {
            // getLineEnd(maxLines - 1) is the end of the last allowed line, so with maxLines 2 the
            // text is kept through the end of line two.
            working = working.substring(0, createLayout(working, width).getLineEnd(maxLines - 1)).trim();
            // Drops one character at a time until the text plus the ellipsis fits; an emptied
            // string stops the loop and leaves just the ellipsis.
            while (working.length() > 0 && lineCount(working + ELLIPSIS, width) > maxLines) {
                working = working.substring(0, working.length() - 1);
            }
            working = working + ELLIPSIS;
        }
        // Skips setText when the shown text already matches, which avoids another text change and
        // layout.
        if (!working.contentEquals(getText())) {
            // The flag makes onTextChanged ignore this call, and finally resets it even if setText
            // throws.
            programmaticChange = true;
            try {
                setText(working);
            } finally {
                programmaticChange = false;
            }
        }
    }

    private int lineCount(String text, int width) {
        return createLayout(text, width).getLineCount();
    }

    private Layout createLayout(String text, int width) {
        return new StaticLayout(text, getPaint(), width, Layout.Alignment.ALIGN_NORMAL,
                getLineSpacingMultiplier(), getLineSpacingExtra(), false);
    }
}
