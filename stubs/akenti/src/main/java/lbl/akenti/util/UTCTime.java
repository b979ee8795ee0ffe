// Stand-in for the lbl.akenti library (not served by any registry), written from its callers in
// gov.rallaren.dsd.auth.akenti; see the README, section "Stand-ins in stubs/".
package lbl.akenti.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/** A point in time to the second, written as "yyyyMMddHHmmssZ" in UTC. */
public class UTCTime {
    private final long time;

    /** Now. */
    public UTCTime() {
        this(0L);
    }

    /** Now plus offset milliseconds. */
    public UTCTime(long offset) {
        this(System.currentTimeMillis() + offset, true);
    }

    private UTCTime(long millis, boolean absolute) {
        time = millis / 1000L * 1000L;
    }

    public static UTCTime parse(String text) throws ParseException {
        return new UTCTime(format().parse(text).getTime(), true);
    }

    public long getTime() {
        return time;
    }

    public String toString() {
        return format().format(new Date(time));
    }

    private static SimpleDateFormat format() {
        SimpleDateFormat f = new SimpleDateFormat("yyyyMMddHHmmss'Z'");
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f;
    }
}
