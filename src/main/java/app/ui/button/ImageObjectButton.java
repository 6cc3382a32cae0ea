/*
 * Shows an image tile with a clock, a date, a custom or default icon, and optional name and status
 * areas for its ButtonObj. refreshView redraws the clock, applies the object's colour and
 * visibility flags, then searches external storage for img_<uid>.png and falls back to a built-in
 * icon chosen from the uid. The select button offers that same file name to the listener. The
 * settings button either runs the base click or forwards to onChildEvent with -1.
 */
package app.ui.button;

import androidx.appcompat.content.res.AppCompatResources;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.buttons.ButtonObj;
import app.files.ExternalStorageUtils;
import app.smarthome.Profile;
import app.util.DateUtils;
import app.util.StringUtils;
import app.ui.util.ColorUtil;
import ui.ViewUtils;

import com.dravera.globussmarthouse.R;

import java.util.List;

public class ImageObjectButton extends ButtonView
{
    public ImageButton selectImageButton;

    public LinearLayout statusLine;
    public FrameLayout nameFrame;

    public TextView timeText;
    public TextView dateText;


    @Override
    public void refreshView() {

        // Select is offered only while the tile is not enabled, because its visibility follows the
        // negated flag.
        selectImageButton.setVisibility(ViewUtils.toVisibility( !isButtonEnabled() ));

        refreshDateTime();

        ButtonObj button = getButtonObj();
        if (button != null) {


            // The default colour is written into the object itself, so the colour branch below
            // runs for every non-null button.
            if (StringUtils.isBlank(button.nameColor))
                button.nameColor = "FBFBFB";

            statusLine.setVisibility(ViewUtils.toVisibility(button.isShowStatus()));
            nameFrame.setVisibility(ViewUtils.toVisibility(button.isShowName()));

            // The status text is cleared and hidden here whatever the object's state.
            statusText.setText("");
            statusText.setVisibility(ViewUtils.toVisibility( false ));





            if (StringUtils.isNotBlank(button.nameColor)) {
                statusText.setTextColor(ColorUtil.parseColor(button.nameColor));
                timeText.setTextColor(ColorUtil.parseColor(button.nameColor));
                dateText.setTextColor(ColorUtil.parseColor(button.nameColor));
            }



            ImageButton ibIcon = iconButton;

            String fU = "";
            boolean hasImg = false;

            // A uid of 42 gives the name img_42.png; only an exact match among the listed files
            // counts.
            String image = String.format("img_%s.png", button.getUid());
            fU = button.getUid();

            List<String> fileList = ExternalStorageUtils.listSdFiles(getContext());
            for (String s : fileList) {
                if (s.equals(image)) {
                    Bitmap loadedBitmap = ExternalStorageUtils.loadBitmap(getContext(), image);

                    // A listed image that fails to load still suppresses the default icon
                    hasImg = true;

                    if (loadedBitmap!=null)
                    {
                        ibIcon.setImageBitmap(loadedBitmap);
                        Log.i("loadData SD: " + image, "\u041e\u041a");
                        // The loop stops at the first file that loads; after a failed load it
                        // keeps scanning, but only a duplicate name could match again.
                        break;
                    }
                }
            }

            if (!hasImg)
            {
                // Without a listed image, the icon is the resource ViewUtils.iconResource gives
                // for the digit StringUtils.lastDigit takes from the uid.
                int digit = StringUtils.lastDigit(fU);
                ibIcon.setImageDrawable(AppCompatResources.getDrawable(getContext(), ViewUtils.iconResource(digit)));
            }


        }

        super.refreshView();
    }

    public ImageObjectButton(Context context) {
        super(context);

        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.button_image_obj_item, this);

        bindViews();

        selectImageButton = (ImageButton) findViewById(R.id.ibtnSelectImg);
        selectImageButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                Profile profile = getButtonObj();
                if (profile != null) {
                    // This is the name refreshView searches for, so an image stored under it
                    // appears on the next refresh.
                    String image = String.format("img_%s.png", profile.getUid());

                    if (listener != null) {
                        listener.onSelect(image);
                    }
                }
            }    });


        ImageButton settingsButton = (ImageButton) findViewById(R.id.ibtnSettings);
        settingsButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ImageObjectButton b = ImageObjectButton.this;
                // Enabled or selection mode runs the base click; otherwise the owner receives the
                // uid with -1 as the id.
                if (b.isButtonEnabled() || b.selectionPossible)
                    b.onButtonClick();
                else
                    if (b.getButtonObj() != null)
                        if (b.buttonObj != null)
                        {
                            b.buttonObj.onChildEvent(-1, b.buttonObj.uid);
                        }
            }});


        statusLine = (LinearLayout) findViewById(R.id.llStatus);
        nameFrame = (FrameLayout) findViewById(R.id.flName);

        timeText = (TextView) findViewById(R.id.tvTime);
        dateText = (TextView) findViewById(R.id.tvDate);
    }

    @Override
    public ButtonObj getButtonObj() {
        return buttonObj;
    }

    public void refreshDateTime() {
        timeText.setText(DateUtils.formatWithPattern(DateUtils.now(), "HH:mm"));
        // The time uses a 24-hour HH:mm clock; the date shows the day, the full month name and a
        // four-digit year.
        dateText.setText(DateUtils.formatWithPattern(DateUtils.now(), "dd MMMM yyyy"));
        Log.d("LOG_BUTTON_IMG", "Refresh DateTime");
    }

    @Override
    public void reset()
    {
        // Reset redraws only the clock and the date, leaving the icon and status as they are.
        refreshDateTime();
    }





}
