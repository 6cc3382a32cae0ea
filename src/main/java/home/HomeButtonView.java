/*
 * A tile showing one home: its picture, plus its name cut to 18 characters. A click toggles the
 * selected look when selection is allowed. If both a listener and a home are set, the click asks
 * the listener's fragment to highlight the home by uid. updateView picks the background from
 * selected. It uses img_<uid>.png from the SD card when that file loads, and otherwise a built-in
 * icon chosen from the uid's last digit.
 */
package home;

import androidx.appcompat.content.res.AppCompatResources;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dravera.globussmarthouse.R;

import app.files.ExternalStorageUtils;
import app.util.StringUtils;

import app.model.Device;

import app.callbacks.ListHomeCallback;


import ui.ViewUtils;

import java.util.List;

public class HomeButtonView extends LinearLayout implements Device.Refreshable {

    public Home home;
    /**
     * Only a ListHomeCallback works here, since the click handler casts the listener to it to
     * reach its fragment.
     */
    public ButtonHomeListener buttonHomeListener;

    /**
     * When false, clicks never change selected; the highlight request is still sent.
     */
    public boolean selectionPossible;
    public boolean selected;

    public TextView nameView;
    public ImageButton button;

    /* Home Button Item Listener */
    public interface ButtonHomeListener {

    }

    public Home getHome() {
        return home;
    }

    public void setButtonHomeListener(ButtonHomeListener listener) {
        this.buttonHomeListener = listener;
    }

    public void setHome(Home item) {
        this.home = item;
    }

    /**
     * Only stores the flag; call updateView to redraw.
     */
    public void setSelect(boolean select) {
        this.selected = select;
    }

    public void setSelectionPossible(boolean possible) {
        this.selectionPossible = possible;
    }

    public HomeButtonView(Context context) {
        super(context);
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating into this view is what lets the findViewById calls below find tvName and
        // ibtnButton.
        inflater.inflate(R.layout.button_home_item, this);

        selectionPossible = false;
        selected = false;

        nameView = (TextView)findViewById(R.id.tvName);
        button = (ImageButton)findViewById(R.id.ibtnButton);

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Toggling and redrawing happen only in selection mode; the highlight call below
                // runs in both modes.
                if (selectionPossible) {
                    // меняем вид кнопки после выбора
                    if (!selected) {
                        selected = true;
                    } else {
                        selected = false;
                    }
                    updateView();
                }
                if (buttonHomeListener != null) {
                    if (home != null) {
                        String uid = home.uid;
                        ((ListHomeCallback) buttonHomeListener).fragment.highlightHome(uid);
                    }
                }
            }
        });
    }

    /**
     * home must be set before calling, because its uid is read for the file name before the null
     * check on the name.
     */
    public void updateView() {
        // выставляем настройки фона кнопки
        if (selected) {
            button.setBackgroundResource(R.drawable.ic_layout_background_select);
        } else {
            button.setBackgroundResource(R.drawable.ic_layout_background);
        }


        // A uid "abc7" gives the file name "img_abc7.png".
        String curFileName = String.format("img_%s.png", home.getUid());
        String curHomeUid = home.uid;

        boolean foundSD = false;
        // ищем файл на карте памяти
        List<String> listFiles = ExternalStorageUtils.listSdFiles(getContext());
        for (String file : listFiles) {
            if (file.equals(curFileName)) {
                // A matching name counts as found only if the bitmap loads; otherwise the default
                // icon below is set.
                Bitmap b = ExternalStorageUtils.loadBitmap(getContext(), curFileName);
                if (b != null) {
                    foundSD = true;
                    button.setImageBitmap(b);
                    Log.i("loadData SD: " + curFileName, "ОК");
                    break;
                }
            }
        }
        if (!foundSD) {
            // The fallback icon is chosen by passing the uid's last digit to
            // ViewUtils.iconResource.
            Drawable drawable = AppCompatResources.getDrawable(getContext(),
                    ViewUtils.iconResource(StringUtils.lastDigit(curHomeUid)));
            button.setImageDrawable(drawable);
        }

        if(home != null) {
            nameView.setText(StringUtils.truncate(home.name, 18, true));
        }
    }

    /**
     * Does nothing; the tile changes only through updateView.
     */
    @Override
    public void refresh() {

    }
}
