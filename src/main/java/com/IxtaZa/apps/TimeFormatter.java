package com.IxtaZa.apps;

/** Formats a time in milliseconds as minutes and seconds, "m:ss". */
final class TimeFormatter {
    private TimeFormatter() {
    }
    
    /** A negative time, which the player gives when none is known, shows as "0:00". */
    static String format(int millis) {
        int seconds = millis > 0 ? millis / 1000 : 0;
        int minutes = seconds / 60;
        seconds = seconds % 60;
        return minutes + (seconds < 10 ? ":0" : ":") + seconds;
    }
}
