package com.dravera.globussmarthouse.graph;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import chart.ChartTransform;
import chart.DataPoint;
import chart.DataSeries;
import chart.SeriesStyle;
import app.util.DateUtils;
import app.util.FloatPoint;

/**
 * Line chart of time series. x is milliseconds from the earliest series start, y is the raw value,
 * and viewport maps both to pixels.
 */
public class GraphView extends View  {
    //============================================
//======= data only
    public Date startDate, endDate;
    /**
     * These stay null until computeRanges first runs; onDraw reads them only after dataReady is
     * set.
     */
    public Float minX, maxX, minY,  maxY;
    public int space = 5;
    /**
     * dataReady gates drawing. transformReady makes the base scale from the data ranges apply only
     * once for a plot size and range, so later draws keep the pan and zoom.
     */
    public boolean dataReady = false,  transformReady = false;

    //======= data
    public List<DataSeries> dataList;
    /**
     * Runs parallel to dataList: style i draws series i. The sizes must match or computeRanges
     * does nothing.
     */
    public List<SeriesStyle> dataDrawList;
    public ChartTransform viewport = new ChartTransform();

    //============================================================
//======= scale zoom and pinch stuff
    public float lastTouchX  = 0F;
    public boolean scaling = false, scaleBusy = false;
    public FloatPoint focusPoint;
    public Date lastScaleTime = null;
    public ScaleGestureDetector scaleDetector;

    /** constructor
     * @param context view context
     * @param attrs layout attributes
     */
    public GraphView(Context context, AttributeSet attrs) {
        super(context, attrs);
        dataList = new ArrayList<>();
        dataDrawList = new ArrayList<>();
        scaleDetector = new ScaleGestureDetector(context, new ScaleListener());
        viewport.ready = false;
    }

    /**
     * Sums the points of every series, counting points that are later skipped for missing time or
     * value.
     */
    public int countPoints() {
        int a = 0;
        for (int i = 0; i < dataList.size(); i++) {
            if (dataList.get(i).points!=null) {  a = a + dataList.get(i).points.size();    }
        }

        return a;
    }

    public void computeRanges() {

        // Empty or mismatched lists return early and leave dataReady and the previous ranges as
        // they were.
        if ((dataList.size()==0) || (dataList.size()!=dataDrawList.size())) {
            return;
        }

        // Cleared first so a draw during recomputation shows the loading text instead of
        // half-built ranges.
        dataReady = false;

        // STEP 1: find min max
        // finds MIN MAX(Y axis) and START AND END TIME
        minY = Float.MAX_VALUE; maxY = -Float.MAX_VALUE;
        // Sentinels, so the first real series dates replace them.
        startDate = DateUtils.MAX_DATE; endDate = DateUtils.MIN_DATE;

        for (int i=0; i<dataDrawList.size(); i++) {
            DataSeries series;
            series = dataList.get(i);

            if (series.minValue() < minY) { minY = series.minValue(); }
            if (series.maxValue() > maxY) { maxY = series.maxValue(); }

            if (series.startDate().before(startDate)) { startDate = series.startDate(); }
            if (series.endDate().after(endDate)) { endDate = series.endDate(); }
        }

        minX = Float.MAX_VALUE; maxX = -Float.MAX_VALUE;
        float span = endDate.getTime() - startDate.getTime();

        // STEP 2: fill point coordinates
        // x = time offset from the start date in milliseconds, y = raw value
        float normalizedX;
        DataPoint point;
        for (int i=0; i<dataDrawList.size(); i++) {
            DataSeries 		series = dataList.get(i);

            for (int j=0; j<series.points.size(); j++) {
                if ((series.points.get(j) instanceof DataPoint)) {
                    point = series.points.get(j);

                    // skip points without time/value data
                    if ((point.time == null) || (point.value == null)) { continue; }

                    // With a zero span no point gets coordinates, minX keeps its sentinel and
                    // dataReady stays false.
                    if (endDate.getTime() - startDate.getTime() != 0) {

                        // This reduces to the plain offset: a point 30000 ms after startDate gets
                        // x = 30000 whatever the span.
                        normalizedX = (float)((point.time.getTime() - startDate.getTime()) * 100F / span * span / 100D);

                        point.x = normalizedX; point.y = point.value;

                        if (maxX < normalizedX) { maxX = normalizedX; }
                        if (minX > normalizedX) { minX = normalizedX; }
                    }
                }
            }
        }
        // Ready only if at least one point received an x coordinate.
        if ((minX != Float.MAX_VALUE) && (maxX != -Float.MAX_VALUE) && (minY != Float.MAX_VALUE) && (maxY != -Float.MAX_VALUE)) {
            dataReady  = true;
        }
    }


    /** renders graph axis Y and Y labels; with skipDraw only measures the widest label
     * @param canvas target canvas
     * @param calcMaxLabelWidth width added to the returned value
     * @param ySize axis height in pixels
     * @param originX left position of the axis
     * @param originY top position of the axis
     * @param skipDraw measure only, draw nothing
     * @return calcMaxLabelWidth plus the widest measured label
     */
    public int drawYAxis(Canvas canvas, int calcMaxLabelWidth, int ySize, int originX, int originY, boolean skipDraw) {


        //////======================Y AXIS =======================//////////
        int tickInterval = 45; 	// distance between ticks on axis in pixels

        float maxYY = ySize; 	// max y val in pixels
        float yVal; 			// floating point y val
        String 	yValStr; 		// string representation of y value
        String 	yPrevValStr="";
        int maxLabelWidth = 0;
        ChartTransform trans = viewport;
        Paint axisPaint = new Paint();
        axisPaint.setColor(Color.BLACK);
        axisPaint.setStyle(Paint.Style.STROKE);
        axisPaint.setStrokeWidth(5);

        Paint labelPaint = new Paint();
        labelPaint.setColor(Color.BLACK);
        labelPaint.setTextSize(30);

        FloatPoint p = trans.mapPoint(minX, minY);

        // pass 0 measures the labels, pass 1 draws them
        for (int i=0; i<=1; i++) {
            // With skipDraw only pass 0 runs and measures; without it only pass 1 runs and draws.
            if (i==0 && !skipDraw) continue;
            if (i==1 && skipDraw) break;

            yPrevValStr="";
            for (int y=0; y<=maxYY; y=y+ tickInterval) {
                yVal = (i==0) ? minY : minY;
                // Linear interpolation over the pixel height: with maxYY 450 and y 90, yVal is
                // minY plus a fifth of the value range.
                if (y>0) yVal= yVal + (maxY - minY) / (maxYY / y) ;

                yValStr = String.format("%.0f", yVal);
                // Skips a tick whose rounded label repeats the previous one, and ticks within one
                // text height of the top.
                if (!yPrevValStr.equals(yValStr) && y < maxYY - labelPaint.getTextSize()) {
                    if (i==0) {
                        int w = (int)labelPaint.measureText(yValStr);
                        if (w > maxLabelWidth) maxLabelWidth = w;
                    } else {
                        // Pixel y grows downward, so maxYY - y places larger values higher.
                        canvas.drawText(yValStr, originX + 12 + 2,   maxYY-y + originY, labelPaint);
                        canvas.drawLine(originX, maxYY-y + originY, originX + 12, maxYY-y + originY, axisPaint);
                    }
                }
                yPrevValStr = yValStr;
            }
            if (i==0) {
                originX =  originX - maxLabelWidth;
            } else {
                canvas.drawLine(originX + 6, originY, originX + 6, maxYY +originY, axisPaint);
            }
        }

        // Adds the widest label to the caller's width so onDraw can reserve that much room on the
        // right.
        return calcMaxLabelWidth + maxLabelWidth;

    }

    /** renders the graph: data series, Y axis and X axis with time labels
     * @param canvas target canvas
     */
    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (!dataReady) {
            Paint paint;
            paint = new Paint();
            paint.setColor(Color.BLACK);
            paint.setTextSize(30);
            if (countPoints()==0) {
                canvas.drawText("No data to display", getWidth()/3, getHeight()/2, paint) ;
            } else {
                canvas.drawText("Number of points: " + countPoints()+" Loading..." , getWidth()/3, getHeight()/2, paint) ;
            }
            return;
        }
        int  height, width;
        ChartTransform trans;
        int stepY = 0;



        /////////////# DRAW PLOT ##################////////////////////////////

        {
            // Measure-only pass; its result sizes the plot width and positions the axis drawn
            // later.
            stepY=drawYAxis(canvas,10,getHeight()-space*2 - 36 - 20 ,getWidth() - 30 - space + 20,space,true);

            // Leaves space at top and bottom, 36 px for the time labels and a 20 px gap.
            height = getHeight() - space*2 - 36 - 20;
            width  = getWidth() - space - stepY-20;

            trans = viewport;
            trans.width = width;
            trans.initScale();
            trans.height = height;
            trans.initScale();

            // A constant reading spans no height; one unit keeps the scale finite.
            float dataHeight = maxY > minY ? maxY - minY : 1;
            float dataWidth = maxX - minX;
            trans.dataHeight = dataHeight;
            trans.dataWidth  = dataWidth;
            float scaleX = trans.width / dataWidth;
            // Negative so that larger values map to smaller pixel y, which is upward on
            // screen.
            float scaleY = -(trans.height / dataHeight);
            if (!transformReady || trans.baseScaleX != scaleX || trans.baseScaleY != scaleY)
            {
                trans.baseScaleX = scaleX;
                trans.baseScaleY = scaleY;
                trans.stepX = scaleX/ 5;

                trans.updateMatrix();
                // Sets the vertical offset (the pan is horizontal only), so a rescale places the data
                // as the first draw does.
                trans.setOffset(trans.offsetX, -minY * scaleY);

                transformReady = true;
            }

        }


        for (int i=0; i<dataDrawList.size(); i++) {
            DataSeries 		series		= dataList.get(i);
            SeriesStyle 	drawStyle	= dataDrawList.get(i);

            trans = viewport;


            Paint paint = new Paint();
            paint.setColor(drawStyle.color);
            paint.setStyle(Paint.Style.FILL_AND_STROKE);

            Path path = new Path();
            boolean first = true;


            for (int j=0; j<series.points.size(); j++) {
                if (!(series.points.get(j) instanceof DataPoint)) continue;

                DataPoint point = series.points.get(j);
                if ((point.x==null) || (point.y==null)) continue;

                FloatPoint p = trans.mapPoint(point.x, point.y);
                // A null mapped coordinate is treated as 0.
                if(p.x==null)p.x=new Float(0);
                if(p.y==null)p.y=new Float(0);
                // Shifted by the margin, so the plot's bounds are shifted with it.
                p.x = p.x + space;
                p.y = p.y + space;

                // Half a pixel of leeway: float rounding can map the data's extreme points just
                // past the plot's edges.
                if (p.x >= space - 0.5f && p.y >= space - 0.5f && p.x <= trans.width + space + 0.5f && p.y <= trans.height + space + 0.5f) {
                    if (first) { path.moveTo(p.x, p.y); } else { path.lineTo(p.x, p.y); }
                    first = false;

                    canvas.drawCircle(p.x , p.y, 5, paint);
                } else {
                    // leaving the plot area: close the line at its border
                    if (!first) {
                        if (p.x < 0) p.x = 0F;
                        if (p.y < 0) p.y = 0F;
                        if (p.x > trans.width) p.x = trans.width;
                        if (p.y > trans.height) p.y = trans.height;
                        path.lineTo(p.x, p.y);
                    }
                    // Restarts the line, so the next visible point begins with moveTo and no
                    // segment crosses the hidden stretch.
                    first = true;
                }

            }


            // The same paint switches from fill to stroke, so markers are filled and the path is
            // drawn as a line.
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(3);
            canvas.drawPath(path, paint);

        }



        //////////////# DRAW Y AXIS ##################////////////////////////////

        drawYAxis(canvas,stepY + 20,getHeight()-space*2 - 36 -20 ,getWidth()-stepY - 20,space,false);

        //////////////# DRAW X AXIS ##################////////////////////////////
        {
            int origX = space;
            int origY = getHeight()  - 36 - space;

            int w =  getWidth() - space - stepY-20;

            for (int i=0; i<dataDrawList.size(); i++) {
                DataSeries series = dataList.get(i);

                Paint axisPaint;
                Paint labelPaint;

                trans = viewport;


                axisPaint = new Paint();
                axisPaint.setColor(Color.BLACK);
                axisPaint.setStyle(Paint.Style.STROKE);
                axisPaint.setStrokeWidth(5);

                labelPaint = new Paint();
                labelPaint.setColor(Color.BLACK);
                labelPaint.setTextSize(30);

                int lastX=0;
                String xPrevValStr="";
                String xValStr;

                for (int step=0; step<series.points.size(); step++) {
                    if (!(series.points.get(step) instanceof DataPoint)) continue;

                    DataPoint point = series.points.get(step);

                    if ((point.x==null) || (point.y==null)) continue;

                    // Only the x coordinate matters; the y input is a placeholder for mapPoints.
                    float[] points = { point.x, 0 };
                    trans.matrix.mapPoints(points);
                    float posX = points[0] + space;

                    // only the horizontal position is checked against the plot area
                    if (!(posX >= 0 && posX <= trans.width)) continue;

                    Date             printD = new Date();
                    printD.setTime( point.time.getTime());

                    // the full date is shown only on the first label of each day
                    String dayStr = String.format("%s", DateUtils.formatWithPattern(printD, "dd/MM/yyyy"));
                    xValStr =  String.format("%s", DateUtils.formatWithPattern(printD, xPrevValStr.equals(dayStr) ? "HH:mm" : "dd.MM.yy HH:mm"));

                    int labelWidth = (int)labelPaint.measureText(xValStr);

                    // Recorded before the overlap checks, so if a day's first label is skipped,
                    // later labels of that day still show only the time.
                    xPrevValStr = dayStr;

                    // skip labels overlapping the previous one or the right edge
                    if (posX < lastX) continue;
                    if (("".equals(xValStr) || posX >= w - labelWidth)) continue;

                    // The next label must start past this one's right edge plus w/30 px; with w
                    // 900 the gap is 30 px.
                    lastX = Math.round(labelWidth + posX + w/30);
                    canvas.drawText(  xValStr, posX + space, origY + 36, labelPaint);
                    canvas.drawLine( posX + space, origY, posX + space, origY+12, axisPaint);
                }

                canvas.drawLine( origX,origY+6, origX+w, origY+6, axisPaint);

                // the time axis is taken from the first non-empty series only
                if (series.points.size() > 0) break;
            }
        }
    }

    /** sets current display data to graph
     * @param input data series
     */
    public void setDataList(List<DataSeries> input) { dataList = input; }

    /** sets current draw styles data of graph
     * @param input draw styles, one per data series
     */
    public void setDataDrawList(List<SeriesStyle> input) { dataDrawList = input; }

    public List<DataSeries> getDataList() { return dataList; }
    public List<SeriesStyle> getDataDrawList() { return dataDrawList; }
    public int getSpace() { return space;}

    public void  setSpace(int s) { space = s; }


    // drag
    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // Pinches go to the scale detector first.
        scaleDetector.onTouchEvent(event);
        final float evX = event.getX();
        final float evY = event.getY();

        // Returning true below, including for ACTION_DOWN, is what keeps the following move and up
        // events coming to this view.
        switch (event.getAction()) {

            case MotionEvent.ACTION_DOWN:
                lastTouchX = evX;

                Log.d("DOWN", "dragX = " + evX + ",  dragY = " + evY);
                break;

            case MotionEvent.ACTION_UP:
                Log.d("UP", "=========== x = , Y = " + " countMove = " + 0);
                break;

            // ACTION_MOVE - drag the graph horizontally
            case MotionEvent.ACTION_MOVE:

                long tt = DateUtils.millisSince(lastScaleTime);
                if (scaling) {
                    // Skip the drag when scaling
                } else {
                    // A drag pans horizontally only, by the finger's pixel movement since the
                    // previous event.
                    final float dx = evX - lastTouchX;
                    lastTouchX = evX;

                    viewport.translate(dx,0);
                    invalidate();

                    Log.d("LOG", " evX = " + evX + ", evY = " + evY+ " yDown = ");
                }

                scaleBusy = false;
                break;
        }

        return true;
    }

    //============================================
//======= scale listener (zoom, pinch)
    public class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {
            scaling = false;
        }

        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            scaling = true;
            return true;
        }

        @Override
        public boolean onScale(ScaleGestureDetector detector) {

            // Drops scale events while a previous one is still being applied.
            if (scaleBusy) return false;

            long distance = 0;

            // ignore scale events coming less than 70 ms after the previous one
            distance = DateUtils.millisSince(lastScaleTime);
            // A non-positive gap also lets the event through.
            if (!(distance <= 0 || distance >= 70)) return false;

            scaleBusy = true;
            lastScaleTime = DateUtils.now();
            float factor;

            focusPoint = new FloatPoint(detector.getFocusX(), detector.getFocusY());
            ChartTransform trans = viewport;
            if (focusPoint != null) {
                trans.pivotX = focusPoint.x;
                trans.pivotY = focusPoint.y;
            }

            factor = detector.getScaleFactor();

            trans.scaleX = trans .scaleX *  factor;
            // Only the horizontal scale changes; the vertical zoom stays fixed.
            trans.scaleY*= 1;
            trans.clampScale();

            trans.initScale();



            invalidate();
            scaleBusy = false;
            // Returning true tells the detector the event was handled, so the next factor is
            // measured from this event and the factors multiply up to the gesture's span.
            return true;
        }
    }
}
