/*
 * Each range method scans every point once and keeps a running extreme, which starts at the
 * opposite limit.
 */
package chart;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The points of one graph line. Its ranges skip points without a time or a value; an empty series
 * has the widest possible ranges, so it widens nothing.
 */
public class DataSeries {
    public List<DataPoint> points = new ArrayList<>();

    public float minValue() {
        float min = Float.MAX_VALUE;
        for (DataPoint p : points)
            if (p.time != null && p.value != null && p.value < min) min = p.value;
        return min;
    }

    public float maxValue() {
        // -Float.MAX_VALUE is the lowest float, whereas Float.MIN_VALUE is the smallest positive
        // one.
        float max = -Float.MAX_VALUE;
        for (DataPoint p : points)
            if (p.time != null && p.value != null && p.value > max) max = p.value;
        return max;
    }

    public Date startDate() {
        // Starts at DateUtils.MAX_DATE so that any point's time replaces it; an empty series
        // returns that bound itself.
        Date start = app.util.DateUtils.MAX_DATE;
        for (DataPoint p : points)
            if (p.time != null && p.value != null && p.time.before(start)) start = p.time;
        return start;
    }

    public Date endDate() {
        Date end = app.util.DateUtils.MIN_DATE;
        for (DataPoint p : points)
            if (p.time != null && p.value != null && p.time.after(end)) end = p.time;
        return end;
    }
}
