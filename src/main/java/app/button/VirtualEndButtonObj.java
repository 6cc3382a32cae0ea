/*
 * Control button that closes a program section: runProgram in VirtualProgramButtonObj returns as
 * soon as it reaches one. onInit starts from the operand defaults and overrides them. The result
 * is a white-labelled, frameless, auto-hiding button that starts a new row, at least 120 by 50 dp,
 * named from resources when a context is given.
 */
package app.button;

import android.content.Context;

import com.dravera.globussmarthouse.R;

import app.ui.button.ButtonView;
import app.ui.button.ControlButtonView;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class VirtualEndButtonObj extends VirtualOperandButtonObj {

    /**
     * Выполнить инициализацию дополнительных полей в дочернем классе.
     */
    @Override
    public void onInit(Context context) {
        // The parent runs first so the frame and height values set below replace its defaults.
        super.onInit(context);
        if(context != null) {
            name = context.getString(R.string.button_end_name);
        }
        newRow = true;
        showFrame = false;
        autoHide = true;
        minWidthDp = 120;
        minHeightDp = 50;
        nameColor = "FFFFFF";
    }

    @Override
    public ButtonView createView(Context context) {
        return new ControlButtonView(context);
    }

    @Override
    public void writeNode(Context context, Element parentElement, Document doc) {
        saved = false;

        Element numberElement = doc.createElement("ButtonObj");
        writeXml(context, parentElement, doc, numberElement);
        numberElement.setAttribute("nameClass", "VirtualEndButtonObj");

        saved = true;
    }

    /**
     * Выдает имя класса, соответствующее тому, куда нужно экспортировать данный объект.
     */
    @Override
    public String className() {
        return "VirtualEndButtonObj";
    }
}
