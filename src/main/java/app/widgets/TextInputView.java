/*
 * Builds a frame with a full-size image and a small red mark centred on it. A tap on the image
 * hands the current name to onTextChanged, an empty hook to override; the setters only store their
 * values.
 */
package app.widgets;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

/**
 * A swatch that stands for a text value (a theme on the homes screen): a square picture with a
 * mark when selected. A tap hands the value to onTextChanged.
 */
public class TextInputView extends FrameLayout {
    public String name;
    public boolean selected;
    /* A drawable that replaces the swatch colour, when set */
    public Integer backgroundRes;
    public ImageView themeImage;
    public View selectMark;

    public TextInputView(Context context) {
        super(context);
        themeImage = new ImageView(context);
        addView(themeImage, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        selectMark = new View(context);
        selectMark.setBackgroundColor(Color.RED);
        // The mark is 10 dp square, which is 20 px at density 2.
        int size = (int) (10 * context.getResources().getDisplayMetrics().density);
        addView(selectMark, new LayoutParams(size, size, Gravity.CENTER));
        // The name is read at tap time, so a later setName changes what is reported; taps register
        // on the image, not on the frame.
        themeImage.setOnClickListener(v -> onTextChanged(name));
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSelect(boolean selected) {
        this.selected = selected;
    }

    public void onTextChanged(String text) {
    }
}
