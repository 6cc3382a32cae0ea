/*
 * A mutable record; every field is boxed and may be null.
 */
package chart;

import java.util.Date;

/**
 * One logged value: its row id, time and value, and its place on the graph (x: ms after the
 * series' start, y: the value).
 */
public class DataPoint {
    public Integer id;
    public Date time;
    public Float value;
    public Float x;
    public Float y;
}
