/*
 * Static helpers that keep no state between calls: a bounded random integer, the split of a
 * decimal coordinate into degrees, minutes and seconds, and the sun-position steps, which take and
 * return plain doubles.
 */
package app.util;

import java.util.Random;

/**
 * Random values for demo homes, and the steps of the sunrise and sunset calculation of the sun
 * tile (angles in degrees, times in hours).
 */
public class RandomUtil {
    private static final Random random = new Random();

    /* A coordinate split into its sign and its degrees, minutes and seconds */
    public static class DegreeParts {
        public int sign;
        public int degrees;
        public int minutes;
        public double seconds;
    }

    // From min to max, both included.
    public static int nextInt(int min, int max) {
        // The range size max - min + 1 must be positive: nextInt(1, 6) adds 0 to 5 to 1.
        return min + random.nextInt(max - min + 1);
    }

    public static DegreeParts toDegreeParts(Double value) {
        DegreeParts parts = new DegreeParts();
        // A null value is treated as 0.
        double v = value != null ? value : 0;
        // The sign is kept apart so that every other part is non-negative: -12.5125 gives sign -1,
        // 12 degrees, 30 minutes and about 45 seconds.
        parts.sign = v < 0 ? -1 : 1;
        v = Math.abs(v);
        parts.degrees = (int) v;
        double minutes = (v - parts.degrees) * 60;
        parts.minutes = (int) minutes;
        parts.seconds = (minutes - parts.minutes) * 60;
        return parts;
    }

    // Into [0, 360).
    public static double normalizeDegrees(double degrees) {
        // Uses floor so that negative angles wrap upward: -30 becomes 330, and 725 becomes 5.
        return degrees - 360 * Math.floor(degrees / 360);
    }

    // The sun's true longitude from its mean anomaly.
    public static double sunTrueLongitude(double meanAnomaly) {
        double m = Math.toRadians(meanAnomaly);
        return normalizeDegrees(meanAnomaly + 1.916 * Math.sin(m) + 0.020 * Math.sin(2 * m) + 282.634);
    }

    // The sun's right ascension, in the same quadrant as its longitude, in hours.
    public static double rightAscensionHours(double longitude) {
        double ra = normalizeDegrees(Math.toDegrees(Math.atan(0.91764 * Math.tan(Math.toRadians(longitude)))));
        // atan only returns angles from -90 to 90, so the result is moved into the longitude's
        // quadrant: a longitude of 200 gives about 18.5 degrees, which is raised by 180 to 198.5,
        // or about 13.23 hours.
        ra += Math.floor(longitude / 90) * 90 - Math.floor(ra / 90) * 90;
        return ra / 15;
    }

    // Cosine of the local hour angle at which the sun reaches the zenith distance; outside [-1, 1]
    // it never does that day.
    public static double cosHourAngle(double zenith, double latitude, double sinDeclination, double cosDeclination) {
        double lat = Math.toRadians(latitude);
        return (Math.cos(Math.toRadians(zenith)) - sinDeclination * Math.sin(lat)) / (cosDeclination * Math.cos(lat));
    }

    // Local mean time to universal time, into [0, 24).
    public static double normalizeHours(double time, double longitudeHours) {
        double ut = time - longitudeHours;
        // For example, a time of 1.5 with longitudeHours 3 gives -1.5, which wraps to 22.5.
        return ut - 24 * Math.floor(ut / 24);
    }
}
