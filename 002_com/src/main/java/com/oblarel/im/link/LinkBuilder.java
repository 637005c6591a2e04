/*
 * Builds touchable spans over a TextView's current text: on() starts a builder, addLinks collects
 * links, and build scans the text once per link, sets a TouchableSpan on each hit and puts the
 * spanned text back with TouchableMovementMethod so taps reach the spans.
 */
package com.oblarel.im.link;

import android.text.SpannableString;
import android.text.Spanned;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;

/**
 * Turns the given links into touchable spans on a TextView's current text: every occurrence of a
 * link's text, or every match of its pattern.
 */
public class LinkBuilder {
    private final TextView textView;
    private final List<Link> links = new ArrayList<>();

    private LinkBuilder(TextView textView) {
        this.textView = textView;
    }

    public static LinkBuilder on(TextView textView) {
        return new LinkBuilder(textView);
    }

    public LinkBuilder addLinks(List<Link> links) {
        this.links.addAll(links);
        return this;
    }

    public void build() {
        SpannableString text = new SpannableString(textView.getText());
        String plain = text.toString();
        for (Link link : links) {
            // A pattern wins over plain text; each match gets its own Link built from the
            // original, with the matched text set on it.
            if (link.getPattern() != null) {
                Matcher matcher = link.getPattern().matcher(plain);
                while (matcher.find()) {
                    addSpan(text, new Link(link).setText(matcher.group()), matcher.start(), matcher.end());
                }
            } else if (link.getText() != null && !link.getText().isEmpty()) {
                // Search resumes after the previous hit, so occurrences don't overlap: "aa" in
                // "aaa" is linked only at 0; the empty-text check above keeps indexOf from
                // returning the same index forever.
                for (int start = plain.indexOf(link.getText()); start >= 0;
                     start = plain.indexOf(link.getText(), start + link.getText().length())) {
                    addSpan(text, link, start, start + link.getText().length());
                }
            }
        }
        textView.setText(text);
        textView.setMovementMethod(TouchableMovementMethod.getInstance());
    }

    private void addSpan(SpannableString text, Link link, int start, int end) {
        text.setSpan(new TouchableSpan(textView.getContext(), link), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }
}
