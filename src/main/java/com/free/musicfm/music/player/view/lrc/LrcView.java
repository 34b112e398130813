/*
 * Holds parsed lyric lines in time order and shows one of them as its text. setLrcFile fills the
 * list through parseLine, sorts it and shows the first line; updateProgress then picks the line
 * for a playback position. setLabel empties the list, so later updateProgress calls leave the
 * label showing.
 */
package com.free.musicfm.music.player.view.lrc;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Shows a label, or the line of an LRC file ("[mm:ss.xx]text", several time tags per line
 * allowed) that is sung at the given time.
 */
public class LrcView extends TextView {
    /**
     * The groups are minutes, seconds and an optional fraction after a dot or colon. Tags with
     * letters, such as [ti:...], never match.
     */
    public static final Pattern TIME_TAG = Pattern.compile("\\[(\\d+):(\\d+)(?:[.:](\\d+))?\\]");

    public static class Line {
        public int time;
        public String text;

        public Line(int time, String text) {
            this.time = time;
            this.text = text;
        }
    }

    /** Lines sorted by start time (ms). */
    public ArrayList<Line> lines = new ArrayList<>();

    public LrcView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setLabel(String label) {
        lines.clear();
        setText(label);
    }

    public void setLrcFile(File file) {
        lines.clear();
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"));
            try {
                String line;
                while ((line = reader.readLine()) != null) {
                    parseLine(line);
                }
            } finally {
                reader.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Lines with several tags are added out of time order, so the list must be sorted before
        // updateProgress can rely on that order. Lines read before an IOException are still kept.
        Collections.sort(lines, new Comparator<Line>() {
            @Override
            public int compare(Line a, Line b) {
                return Integer.compare(a.time, b.time);
            }
        });
        updateProgress(0);
    }

    /** "[00:12.50][01:02.00]text" gives one entry per tag; tags like [ti:...] are skipped. */
    public void parseLine(String line) {
        Matcher matcher = TIME_TAG.matcher(line);
        ArrayList<Integer> times = new ArrayList<>();
        int end = 0;
        // start() == end keeps only tags that open the line and follow each other directly. The
        // first gap or text ends the loop, and a line with no leading tag adds nothing.
        while (matcher.find() && matcher.start() == end) {
            int ms = (Integer.parseInt(matcher.group(1)) * 60 + Integer.parseInt(matcher.group(2))) * 1000;
            if (matcher.group(3) != null) {
                // The fraction is padded to three digits and cut there: ".5" and ".50" both add
                // 500 ms, and ".123" adds 123 ms. So "[01:02.5]" gives 62 * 1000 + 500 = 62500.
                ms += Integer.parseInt((matcher.group(3) + "00").substring(0, 3));
            }
            times.add(ms);
            end = matcher.end();
        }
        String text = line.substring(end).trim();
        for (Integer time : times) {
            lines.add(new Line(time, text));
        }
    }

    /** Shows the last line starting at or before ms; before the first line, the first line. */
    public void updateProgress(int ms) {
        if (lines.isEmpty()) {
            return;
        }
        int index = 0;
        // With times 0, 5000 and 9000 and ms = 6000, index ends at 1. Among equal times the later
        // entry wins, since the sort keeps the order in which lines were added.
        for (int i = 0; i < lines.size(); i++) {
            if (lines.get(i).time <= ms) {
                index = i;
            }
        }
        setText(lines.get(index).text);
    }
}
