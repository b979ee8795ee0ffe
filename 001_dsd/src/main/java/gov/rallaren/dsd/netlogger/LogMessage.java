/*
 * Builds one log line from an event name plus fields added in call order, and renders it through
 * toString with the creation time in UTC. Each add call appends to one shared buffer and returns
 * the same object, so calls can be chained.
 */
package gov.rallaren.dsd.netlogger;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 * One NetLogger-style log line: "DATE=<UTC time> EVENT=<event>" followed by each
 * added field as "KEY=value", in the order added; values holding blanks, '=' or '"' are quoted.
 */
public class LogMessage {

    private final StringBuffer fields = new StringBuffer();

    private final String event;

    /**
     * Set when the object is built, not when toString runs, so DATE is the creation time.
     */
    private final Date date = new Date();

    public LogMessage(String event) {
        this.event = event;
    }

    public LogMessage add(String key, String value) {
        fields.append(' ').append(key).append('=').append(quote(value));
        return this;
    }

    public LogMessage add(String key, int value) {
        return add(key, String.valueOf(value));
    }

    public LogMessage add(String key, long value) {
        return add(key, String.valueOf(value));
    }

    public LogMessage add(String key, float value) {
        return add(key, String.valueOf(value));
    }

    /**
     * Null and empty values both render as a pair of double quotes. A value holding a blank, tab,
     * '=' or '"' is wrapped in quotes, so a b becomes "a b".
     */
    private static String quote(String value) {
        if (value == null) {
            return "\"\"";
        }
        if (value.length() > 0 && value.indexOf(' ') < 0 && value.indexOf('=') < 0
                && value.indexOf('"') < 0 && value.indexOf('\t') < 0) {
            return value;
        }
        // Backslashes are doubled before quotes are escaped, so the backslash added in front of
        // each quote is not doubled again.
        return '"' + value.replace("\\", "\\\\").replace("\"", "\\\"") + '"';
    }

    public String toString() {
        SimpleDateFormat f = new SimpleDateFormat("yyyyMMddHHmmss.SSS");
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return "DATE=" + f.format(date) + " EVENT=" + quote(event) + fields;
    }
}
