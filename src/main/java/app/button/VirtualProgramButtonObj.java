/*
 * Program button holding a list of child buttons, read in order as If sections, Then markers,
 * operands, timers, End markers and actions on home objects. A new program starts with an If and a
 * Then child, and the list is saved to and loaded from a ListButtonObj element. runProgram walks
 * the list once: it builds each condition from operand names and home-object values and runs the
 * actions that lie outside conditions. runAllButtons instead updates every child on a separate
 * thread.
 */
package app.button;

import android.content.Context;
import android.util.Log;


import com.dravera.globussmarthouse.R;

import app.buttons.ButtonObj;
import app.homeobj.HomeObject;
import app.smarthome.Profile;
import app.ui.button.ButtonView;
import app.ui.button.ProgramButtonView;
import app.util.NumberUtils;
import app.util.StringUtils;
import ui.ViewUtils;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class VirtualProgramButtonObj extends VirtualButtonObj {
    @Override
    public void onInit(Context context) {
        if(context != null) {
            name = context.getString(R.string.button_program_name);
        }
        showFrame = true;
        showStatus = false;
        showName = true;

        // The If is added before the Then, so a new program begins with an empty condition
        // followed by the action area.
        VirtualIfButtonObj ifButtonObj = new VirtualIfButtonObj();
        ifButtonObj.onInit(context);
        listButtons.addObj(ifButtonObj);
        VirtualThenButtonObj thenButtonObj = new VirtualThenButtonObj();
        thenButtonObj.onInit(context);
        listButtons.addObj(thenButtonObj);
    }

    @Override
    public ButtonView createView(Context context) {
        return new ProgramButtonView(context);
    }

    /**
     * Дополнительные атрибуты, специфические для каждого вида объекта.
     */
    public void saveAttributes(Context context, Element nodeElement) {
    }

    @Override
    public void writeNode(Context context, Element parentElement, Document doc) {
        saved = false;

        Element numberElement = doc.createElement("ButtonObj");
        writeXml(context, parentElement, doc, numberElement);
        numberElement.setAttribute("nameClass", "VirtualProgramButtonObj");
        // Subclasses override saveAttributes to add their own attributes after nameClass. This
        // class adds none.
        saveAttributes(context, numberElement);

        saved = true;
    }

    @Override
    public void writeXml(Context context, Element parentElement, Document doc, Element node) {
        super.writeXml(context, parentElement, doc, node);
        Element listElement = doc.createElement("ListButtonObj");
        node.appendChild(listElement);
        listButtons.copyStatesIn();
        listButtons.writeXml(context, listElement, doc);
    }

    @Override
    public void readNode(Context context, Node node, Profile profile) {
        loaded = false;
        // The child list is rebuilt from the node, so an If/Then pair added earlier by onInit does
        // not survive a load.
        listButtons.clear();
        if ("ButtonObj".equals(node.getNodeName())) {
            NamedNodeMap attrs = node.getAttributes();
            for (int i = 0; i < attrs.getLength(); i++) {
                Node attr = attrs.item(i);
                readAttr(context, attr, profile);
            }
            // из дочерних элементов
            NodeList children = node.getChildNodes();
            for (int i = 0; i < children.getLength(); i++) {
                Node child = children.item(i);
                String nodeName = child.getNodeName();
                if ("ListButtonObj".equals(nodeName)) {
                    listButtons.copyFlag = true;
                    listButtons.readChildren(context, child, profile);
                }
            }
        }
        if (isValid()) loaded = true;
    }

    /**
     * Каждый элемент списка(ячейки) выполняем
     */
    public void runAllButtons() {
        // Child states are copied in on the calling thread before the worker starts.
        listButtons.copyStatesIn();
        Thread myThread = new Thread(new Runnable() {
            @Override
            public void run() {
                if (listButtons == null) return;
                // Each child with a home object is updated while that object is disabled, then the
                // object is re-enabled. Children without one are skipped.
                for(int i=0; i<listButtons.size(); i++) {
                    ButtonObj oldObj = (ButtonObj) listButtons.get(i);
                    if(oldObj!=null) {
                        if(oldObj.getHomeObject()!=null) {
                            oldObj.getHomeObject().setEnabled(false);
                            oldObj.update();
                            oldObj.getHomeObject().setEnabled(true);
                        }
                    }
                }
            }
        });
        // Returns at once, and the updates finish later on the new thread.
        myThread.start();
    }

    /**
     * Выполнить программу: условия IF-секций вычисляются, действия вне их выполняются.
     *
     * @return - было ли выполнено хотя бы одно действие.
     */
    public boolean runProgram(ExpressionEvaluator calc, boolean andApplyProperties) {
        // An If or Then first checks any pending expression and stops on false. An If then starts
        // operand reading and a Then ends it. Inside an If, operand names and refreshed
        // home-object values are concatenated; outside, timers pause and home-object buttons run
        // their command. For example, If, Lamp with value 1, operand "==1", Then, Heater builds
        // "1==1"; if calc.check returns true, Heater runs and true is returned.
        boolean anyOpExecuted = false;
        String expression = "";
        boolean readingOperands = false;

        for (int i = 0; i < listButtons.size(); i++) {
            ButtonObj buttonObj = (ButtonObj)listButtons.get(i);
            // A blocked home object ends the walk at once, returning whether anything had already
            // run.
            if(buttonObj.getHomeObject() != null && buttonObj.getHomeObject().isBlocked()) break;
            boolean isIf = buttonObj instanceof VirtualIfButtonObj;

            if (isIf || (buttonObj instanceof VirtualThenButtonObj)) {//Операнд, начало проверки
                // An empty expression is not checked, so the first If, or a Then after a section
                // with no operands, passes straight through.
                if(StringUtils.isNotBlank(expression)) {
                    try {
                        if (!calc.check(expression)) {
                            // A false condition ends the whole program, not just its section, so
                            // no later action runs.
                            return anyOpExecuted;
                        }
                        expression = "";
                    } catch (Exception e) {
                        // An evaluation error is logged and treated like a false condition.
                        Log.d("LOG_BUTTON_OBJ", "Error calc: '" + expression + "': " + e.toString());
                        return anyOpExecuted;
                    }
                }
                readingOperands = isIf;
            } else if (buttonObj instanceof VirtualEndButtonObj) {
                // An End button stops the program even if more children follow it.
                return anyOpExecuted;
            } else if (readingOperands && buttonObj instanceof VirtualOperandButtonObj) {//в IF-секции
                expression += buttonObj.name;
            } else if (!readingOperands && buttonObj instanceof VirtualTimerButtonObj) {
                // The timer's name is parsed as a millisecond count, and a name that is not an
                // integer gives no pause.
                Integer milliseconds = NumberUtils.parseIntOrNull(buttonObj.name);
                if(milliseconds != null) ViewUtils.pause(milliseconds);
            } else if (buttonObj.getHomeObject() instanceof HomeObject) {
                if (!readingOperands) {//вне IF-секции
                    // With andApplyProperties set, the button's stored properties are pushed to
                    // the home object before the command runs.
                    if (andApplyProperties) {
                        buttonObj.getHomeObject().applyProperties(buttonObj.properties);
                    }
                    // The home object is disabled around onCommand and re-enabled afterwards, as
                    // in runAllButtons.
                    buttonObj.getHomeObject().setEnabled(false);
                    buttonObj.getHomeObject().onCommand(buttonObj.getHomeObject().command);
                    buttonObj.getHomeObject().setEnabled(true);
                    anyOpExecuted = true;
                } else {
                    // The object is refreshed before its value is read, so the condition uses the
                    // current value.
                    buttonObj.getHomeObject().refresh();
                    expression += buttonObj.getHomeObject().getValue();
                }
            }
        }
        return anyOpExecuted;
    }

    /**
     * Обновить состояние кнопки.
     */
    @Override
    public void refresh(String UID) {
        super.refresh(UID);
    }

    /**
     * Выдает имя класса, соответствующее тому, куда нужно экспортировать данный объект.
     */
    @Override
    public String className() {
        return "VirtualProgramButtonObj";
    }

    /**
     * Plans the next start after the program was edited. A plain program starts only on demand,
     * so it has none.
     */
    public void scheduleNextStart() {
    }
}
