/*
 * Control button that opens a condition section of a program. In runProgram, the operand names and
 * home-object values that follow it are joined into an expression, which is checked at the next If
 * or Then button. onInit starts from the operand defaults and makes it a white-labelled,
 * frameless, auto-hiding button 50 dp high that starts a new row. It is named from resources when
 * a context is given.
 */
package app.button;

import android.content.Context;

import com.dravera.globussmarthouse.R;

import app.ui.button.ButtonView;
import app.ui.button.ControlButtonView;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class VirtualIfButtonObj extends VirtualOperandButtonObj {

    /**
     * Выполнить инициализацию дополнительных полей в дочернем классе.
     */
    @Override
    public void onInit(Context context) {
        // Called first so the frame and the 50 dp height set here replace the operand defaults of
        // a frame and 110 dp.
        super.onInit(context);
        if(context != null) {
            name = context.getString(R.string.button_if_name);
        }
        newRow = true;
        showFrame = false;
        autoHide = true;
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
        numberElement.setAttribute("nameClass", "VirtualIfButtonObj");

        saved = true;
    }

    /**
     * Выдает имя класса, соответствующее тому, куда нужно экспортировать данный объект.
     */
    @Override
    public String className() {
        return "VirtualIfButtonObj";
    }
}
