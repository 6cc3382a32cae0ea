/*
 * Draws an icon that morphs from three horizontal bars into an arrow as progress moves from 0 to
 * 1. The constructor reads stroke colour, thickness, gap, bar and arrow sizes from the theme's
 * DrawerArrowToggle style. draw rebuilds one path from those values and the current progress, then
 * translates and rotates the canvas before stroking it. setProgress, setAlpha and setColorFilter
 * change state and invalidate, so the next draw picks the change up.
 */
package drawable;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.dravera.globussmarthouse.R;

import androidx.core.graphics.drawable.DrawableCompat;

public class DrawerArrowDrawable extends Drawable {
    public static final float ARROW_ANGLE = (float)Math.toRadians(45.0);
    public final int size;
    public final Paint paint = new Paint();
    /**
     * Half the stroke thickness times cos 45°, used to trim the shaft and shift the head lines; a
     * thickness of 2 gives about 0.707.
     */
    public float arrowOffset;
    public float barLength;
    public float gap;
    public float arrowSize;
    public float spacing;
    public boolean mirror;
    public float progress;
    public final Path path = new Path();
    /**
     * Selects flipping in draw: 0 never flips, 1 always flips, 3 flips in left-to-right layout,
     * and any other value, including this initial 2, flips in right-to-left layout.
     */
    public int direction = 2;

    public DrawerArrowDrawable(Context context) {
        this.paint.setStyle(Paint.Style.STROKE);
        this.paint.setStrokeJoin(Paint.Join.MITER);
        this.paint.setStrokeCap(Paint.Cap.BUTT);
        this.paint.setAntiAlias(true);
        // Values are read by the library's index of each attribute in the styled array.
        TypedArray array = context.getTheme().obtainStyledAttributes((AttributeSet)null, androidx.appcompat.R.styleable.DrawerArrowToggle, R.attr.drawerArrowStyle, R.style.Base_Widget_AppCompat_DrawerArrowToggle);
        int color = array.getColor(androidx.appcompat.R.styleable.DrawerArrowToggle_color, 0);
        // Each setting is applied, and invalidates, only when it differs from the current value.
        if (color != this.paint.getColor()) {
            this.paint.setColor(color);
            this.invalidateSelf();
        }

        float dimension = array.getDimension(androidx.appcompat.R.styleable.DrawerArrowToggle_thickness, (float)0);
        if (this.paint.getStrokeWidth() != dimension) {
            this.paint.setStrokeWidth(dimension);
            dimension /= 2.0F;
            this.arrowOffset = (float)((double)dimension * Math.cos((double)ARROW_ANGLE));
            this.invalidateSelf();
        }

        // spinBars is stored as mirror, which makes draw rotate with progress instead of only
        // flipping.
        boolean spinBars = array.getBoolean(androidx.appcompat.R.styleable.DrawerArrowToggle_spinBars, true);
        if (this.mirror != spinBars) {
            this.mirror = spinBars;
            this.invalidateSelf();
        }

        // The gap, bar length and arrow head length are rounded to whole pixels; the shaft length
        // is not.
        dimension = (float)Math.round(array.getDimension(androidx.appcompat.R.styleable.DrawerArrowToggle_gapBetweenBars, (float)0));
        if (dimension != this.gap) {
            this.gap = dimension;
            this.invalidateSelf();
        }

        // Serves as both intrinsic width and intrinsic height.
        this.size = array.getDimensionPixelSize(androidx.appcompat.R.styleable.DrawerArrowToggle_drawableSize, 0);
        this.barLength = (float)Math.round(array.getDimension(androidx.appcompat.R.styleable.DrawerArrowToggle_barLength, 0.0F));
        this.arrowSize = (float)Math.round(array.getDimension(androidx.appcompat.R.styleable.DrawerArrowToggle_arrowHeadLength, 0.0F));
        this.spacing = array.getDimension(androidx.appcompat.R.styleable.DrawerArrowToggle_arrowShaftLength, 0.0F);
        array.recycle();
    }

    // linear interpolation from start to end by fraction
    public static float lerp(float start, float end, float fraction) {
        // lerp(10, 20, 0.25) is 12.5; fractions outside 0 to 1 extrapolate.
        return start + (end - start) * fraction;
    }

    public void draw(Canvas canvas) {
        Rect bounds = this.getBounds();
        boolean inverted = false;
        boolean flipped;
        switch(this.direction) {
            case 0:
                flipped = false;
                break;
            case 1:
                flipped = true;
                break;
            case 3:
                if (DrawableCompat.getLayoutDirection(this) == 0) {
                    flipped = true;
                } else {
                    flipped = false;
                }
                break;
            default:
                if (DrawableCompat.getLayoutDirection(this) == 1) {
                    flipped = true;
                } else {
                    flipped = false;
                }
        }

        // Head lines at 45° reach arrowSize horizontally and vertically, so their length is
        // arrowSize times √2; an arrowSize of 8 gives about 11.31.
        float arrowHead = this.arrowSize;
        arrowHead = (float)Math.sqrt((double)(arrowHead * arrowHead * 2.0F));
        // At progress 0 all three lines are barLength long and horizontal with no shaft trim; at 1
        // the head lines are full length at 45° and the shaft is arrowShaftLength long.
        float headLength = lerp(this.barLength, arrowHead, this.progress);
        float shaftLength = lerp(this.barLength, this.spacing, this.progress);
        float shaftCut = (float)Math.round(lerp(0.0F, this.arrowOffset, this.progress));
        float headAngle = lerp(0.0F, ARROW_ANGLE, this.progress);
        float startAngle;
        if (flipped) {
            startAngle = 0.0F;
        } else {
            startAngle = -180.0F;
        }

        float endAngle;
        if (flipped) {
            endAngle = 180.0F;
        } else {
            endAngle = 0.0F;
        }

        // Unflipped, the path turns from -180° to 0°, and flipped, from 0° to 180°; at progress
        // 0.5 unflipped this is -90°.
        float rotation = lerp(startAngle, endAngle, this.progress);
        // With a 45° angle and a head length of 11.31, width and height both round to 8.
        float headWidth = (float)Math.round(Math.cos((double)headAngle) * (double)headLength);
        float headHeight = (float)Math.round(Math.sin((double)headAngle) * (double)headLength);
        this.path.rewind();
        // The head lines start stroke width plus gap above and below the shaft, which gives three
        // bars at progress 0, and shift to -arrowOffset at progress 1.
        float headSpacing = lerp(this.paint.getStrokeWidth() + this.gap, -this.arrowOffset, this.progress);
        // The path is centred on the origin horizontally, so the later translate to the centre of
        // the bounds places it.
        float edge = -shaftLength / 2.0F;
        this.path.moveTo(edge + shaftCut, 0.0F);
        this.path.rLineTo(shaftLength - shaftCut * 2.0F, 0.0F);
        this.path.moveTo(edge, headSpacing);
        this.path.rLineTo(headWidth, headHeight);
        this.path.moveTo(edge, -headSpacing);
        this.path.rLineTo(headWidth, -headHeight);
        this.path.close();
        canvas.save();
        float strokeWidth = this.paint.getStrokeWidth();
        // Example: height 24, stroke 2 and gap 3 give free space 18; (18 - 6) / 4 in integers is
        // 3, doubled is 6, so the middle bar sits at 3 + 3 + 6 = 12.
        float freeSpace = (float)bounds.height() - 3.0F * strokeWidth;
        // vertical position of the middle bar, snapped to whole pixels
        float yOffset = strokeWidth * 1.5F + this.gap + (float)((int)(freeSpace - 2.0F * this.gap) / 4 * 2);
        canvas.translate((float)bounds.centerX(), yOffset);
        // With mirror set, the rotation follows progress and is negated when flipped; without it,
        // a flipped icon is only turned 180°.
        if (this.mirror) {
            float sign;
            if (flipped ^ inverted) {
                sign = -1.0F;
            } else {
                sign = 1.0F;
            }

            canvas.rotate(rotation * sign);
        } else if (flipped) {
            canvas.rotate(180.0F);
        }

        canvas.drawPath(this.path, this.paint);
        canvas.restore();
    }

    public int getIntrinsicHeight() {
        return this.size;
    }

    public int getIntrinsicWidth() {
        return this.size;
    }

    public int getOpacity() {
        // -3 equals PixelFormat.TRANSLUCENT.
        return -3;
    }

    public void setAlpha(int alpha) {
        if (alpha != this.paint.getAlpha()) {
            this.paint.setAlpha(alpha);
            this.invalidateSelf();
        }

    }

    public void setColorFilter(ColorFilter filter) {
        this.paint.setColorFilter(filter);
        this.invalidateSelf();
    }

    public void setProgress(float progress) {
        // Redraws only on a real change; the value is not clamped.
        if (this.progress != progress) {
            this.progress = progress;
            this.invalidateSelf();
        }

    }

}
