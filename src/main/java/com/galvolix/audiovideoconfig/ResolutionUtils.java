package com.galvolix.audiovideoconfig;

import android.graphics.Point;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class ResolutionUtils {

    private static final Pattern SIZE = Pattern.compile("\\s*(\\d+)\\s*[xX]\\s*(\\d+)\\s*");

    /** "WIDTHxHEIGHT" as a Point(width, height), or null when the text is no such pair. */
    public static Point parseResolution(String resolution) {
        Matcher m = resolution == null ? null : SIZE.matcher(resolution);
        if (m == null || !m.matches()) {
            return null;
        }
        try {
            return new Point(Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2)));
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
