/*
 * Button whose name is a piece of a condition: runProgram appends the name of each operand met
 * inside an If section to the expression it checks. onInit gives it a framed, named layout at
 * least 110 dp high. The If and End subclasses start from these values.
 */
package app.button;

import android.content.Context;

import app.ui.button.ButtonView;
import app.ui.button.OperandButtonView;

public class VirtualOperandButtonObj extends VirtualButtonObj {
    @Override
    public void onInit(Context context) {
        showFrame = true;
        showStatus = false;
        showName = true;
        minHeightDp = 110;
    }

    @Override
    public ButtonView createView(Context context) {
        return new OperandButtonView(context);
    }

    /**
     * Выдает имя класса, соответствующее тому, куда нужно экспортировать данный объект.
     */
    @Override
    public String className() {
        return "VirtualOperandButtonObj";
    }
}
