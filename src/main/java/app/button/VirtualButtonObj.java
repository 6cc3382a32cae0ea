/*
 * Button that holds other buttons and draws nothing of its own, since its view is a NullButton. On
 * refresh it forwards to each contained button whose home object answers isFor for the given UID.
 * Subclasses reuse listButtons for their own child content.
 */
package app.button;

import android.content.Context;

import app.buttons.ButtonObj;
import app.buttons.ButtonObjList;
import app.ui.button.ButtonView;
import app.ui.button.NullButton;

/**
 * класс агрегирует данные других объектов в себе
 */
public class VirtualButtonObj extends ButtonObj {
    public ButtonObjList listButtons = new ButtonObjList();

    public VirtualButtonObj() {
        super(null, null);
    }

    public ButtonView createView(Context context) {
        return new NullButton(context);
    }

    /**
     * Выдает имя класса, соответствующее тому, куда нужно экспортировать данный объект.
     */
    @Override
    public String className() {
        return "VirtualButtonObj";
    }

    /**
     * Обновить состояние кнопки.
     */
    @Override
    public void refresh(String UID) {
        // Entries that are not a ButtonObj, or that have no home object, are skipped. On a match
        // the home object is refreshed first, then the button itself with a null UID.
        for (int i = 0; i < listButtons.size(); i++) {
            Object child = listButtons.get(i);
            if (child instanceof ButtonObj) {
                ButtonObj buttonObj = (ButtonObj) child;
                if (buttonObj.getHomeObject() != null) {
                    if (buttonObj.getHomeObject().isFor(UID)) {
                        buttonObj.getHomeObject().refresh();
                        buttonObj.refresh(null);
                    }
                }
            }
        }
    }
}
