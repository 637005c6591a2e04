/*
 * Describes one link to apply to text: either a literal string or a regex Pattern, plus color,
 * underline, bold, typeface, highlight alpha and click and long-click listeners. Setters return
 * this for chaining, and the copy constructor copies each field's value, with listeners, pattern
 * and typeface shared by reference.
 */
package com.oblarel.im.link;

import android.graphics.Color;
import android.graphics.Typeface;

import java.util.regex.Pattern;

public class Link {
    /**
     * Fallback color that TouchableSpan uses when the theme gives none.
     */
    public static final int DEFAULT_COLOR = Color.parseColor("#33B5E5");
    private String text;
    private String label;
    private String url;
    private Pattern pattern;
    /**
     * Zero means no color was chosen, and TouchableSpan then takes the color from the theme, so a
     * fully transparent black set here also reads as unset.
     */
    private int color = 0;
    /**
     * Fraction multiplied into the link color's alpha for the pressed background; 0.2 turns an
     * opaque alpha of 255 into 51.
     */
    private float highlightAlpha = .2f;
    private boolean underlined = true;
    private boolean bold = false;
    private Typeface typeface;
    private OnClickListener clickListener;
    private OnLongClickListener longClickListener;

    /**
     * text and pattern exclude each other: each constructor, and setText, clears the other one.
     */
    public Link(String text) {
        this.text = text;
        pattern = null;
    }

    public Link(Pattern pattern) {
        this.pattern = pattern;
        text = null;
    }

    public Link(Link source) {
        text = source.getText();
        label = source.getLabel();
        url = source.getUrl();
        pattern = source.getPattern();
        clickListener = source.getClickListener();
        longClickListener = source.getLongClickListener();
        color = source.getColor();
        highlightAlpha = source.getHighlightAlpha();
        underlined = source.isUnderlined();
        bold = source.isBold();
        typeface = source.getTypeface();
    }

    public Link setText(String text) {
        this.text = text;
        pattern = null;
        return this;
    }

    public Link setClickListener(OnClickListener clickListener) {
        this.clickListener = clickListener;
        return this;
    }

    public Link setColor(int color) {
        this.color = color;
        return this;
    }

    public Link setUnderlined(boolean value) {
        underlined = value;
        return this;
    }

    public Link setBold(boolean value) {
        bold = value;
        return this;
    }

    public String getText() {
        return text;
    }

    public String getLabel() {
        return label;
    }

    public String getUrl() {
        return url;
    }

    public Pattern getPattern() {
        return pattern;
    }

    public int getColor() {
        return color;
    }

    public float getHighlightAlpha() {
        return highlightAlpha;
    }

    public boolean isUnderlined() {
        return underlined;
    }

    public boolean isBold() {
        return bold;
    }

    public Typeface getTypeface() {
        return typeface;
    }

    public OnClickListener getClickListener() {
        return clickListener;
    }

    public OnLongClickListener getLongClickListener() {
        return longClickListener;
    }

    public interface OnLongClickListener {
        void onLongClick(String text);
    }

    public interface OnClickListener {
        void onClick(String text);
    }
}
