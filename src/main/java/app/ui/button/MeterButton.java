package app.ui.button;

import android.content.Context;

import app.homeobj.MeterObject;

public class MeterButton extends ButtonView {
    @Override
    public void refreshView() {

        String text = "---";

        MeterObject meterObj = getMeterObj();

        if (meterObj != null) {
            refreshHome();
            // A null value keeps "---". Otherwise getValueText is shown after passing through
            // translateState.
            if (meterObj.value != null) {
                text = meterObj.getValueText();
            }
        }

        statusText.setText(translateState (text));

        super.refreshView();
    }

    /**
     * Unlike the other buttons, this constructor inflates no layout and does not call bindViews.
     */
    public MeterButton(Context context) {
        super(context);
    }

    private MeterObject getMeterObj() {
        if (buttonObj != null && buttonObj.getHomeObject() != null) {
            if (buttonObj.getHomeObject() instanceof MeterObject) {
                return (MeterObject) buttonObj.getHomeObject();
            }
        }
        return null;
    }
}
