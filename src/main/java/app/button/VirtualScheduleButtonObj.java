/*
 * Adds a WeekSchedule to the macros button. readAttr reads the schedule back from XML attributes,
 * parsing times as HH:mm and dates as dd.MM.yyyy, and saveAttributes writes the same attributes,
 * with dates in dd.MM.yyyy. isActiveNow and isSupported use the active flag, lastStart, lastEnd
 * and the current time to decide whether the schedule applies now or has run past its end time.
 * writeNode builds the ButtonObj element and then calls saveAttributes and saveActivation in that
 * order, keeping saved false until both return.
 */
package app.button;

import android.content.Context;

import com.dravera.globussmarthouse.R;

import app.ui.button.ButtonView;
import app.ui.button.ScheduleButton;
import app.util.DateUtils;
import app.util.WeekSchedule;
import app.smarthome.Profile;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class VirtualScheduleButtonObj  extends VirtualMacrosButtonObj {
    public WeekSchedule timing = new WeekSchedule(0);

    @Override
    public void saveAttributes(Context context, Element element) {
        super.saveAttributes(context, element);
        element.setAttribute("timingStartTime", timing.startTimeText());
        element.setAttribute("timingEndTime", timing.endTimeText());
        element.setAttribute("timingStartDate", DateUtils.formatWithPattern(timing.startDate, "dd.MM.yyyy"));
        element.setAttribute("timingEndDate", DateUtils.formatWithPattern(timing.endDate, "dd.MM.yyyy"));
        element.setAttribute("daysOfWeek", timing.daysOfWeek);
    }

    @Override
    public boolean isSupported() {
        // True only after a run has started and not ended, on a scheduled day, once endTime's time
        // of day is at or before now; a null endTime gives false before any comparison.
        return active && lastEnd == null &&  //не исп сейчас
                lastStart != null && //исп раньше
                timing.matchesDay(lastStart) && //день запуска в расписании
                timing.endTime != null && //есть время
                DateUtils.compareTimeOfDay(timing.endTime, DateUtils.now()) <= 0; //время окончания уже прошло
    }

    @Override
    public boolean isActiveNow() {
        // True on a scheduled day as long as lastStart is null or falls on a day the schedule does
        // not match.
        return active && timing.matchesDay(DateUtils.now())
                && (lastStart == null || !timing.matchesDay(lastStart));
    }

    @Override
    public void readAttr(Context context, Node node, Profile macros) {
        // Called once per attribute node; each known name sets one timing field, and a node with
        // any other name changes nothing here.
        super.readAttr(context, node, macros);

        if("timingStartTime".equals(node.getNodeName()))
            this.timing.startTime = DateUtils.parseWithPattern(node.getNodeValue(), "HH:mm");

        if("timingEndTime".equals(node.getNodeName()))
            this.timing.endTime = DateUtils.parseWithPattern(node.getNodeValue(), "HH:mm");

        if("timingStartDate".equals(node.getNodeName()))
            this.timing.startDate = DateUtils.parseWithPattern(node.getNodeValue(), "dd.MM.yyyy");

        if("timingEndDate".equals(node.getNodeName()))
            this.timing.endDate = DateUtils.parseWithPattern(node.getNodeValue(), "dd.MM.yyyy");

        if("daysOfWeek".equals(node.getNodeName()))
            this.timing.daysOfWeek = node.getNodeValue();

    }

    @Override
    public void onInit(Context context) {
        super.onInit(context);
        if(context != null) name = context.getString(R.string.button_schedule_name);
        newRow = true;
        minWidthDp = 200;
        maxKoef = 0.9f;
        // Each call appends a new VirtualEndButtonObj to listButtons, initialized with the same
        // context, so calling onInit twice leaves two.
        VirtualEndButtonObj virtualEndButton = new VirtualEndButtonObj();
        virtualEndButton.onInit(context);
        listButtons.add(virtualEndButton);
    }

    @Override
    public ButtonView createView(Context context) {
        return new ScheduleButton(context);
    }

    @Override
    public void writeNode(Context context, Element activity, Document dom) {
        // saved is false while the element is built and stays false if any step throws.
        saved = false;
        Element e = dom.createElement("ButtonObj");
        writeXml(context, activity, dom, e);
        e.setAttribute("nameClass", className());
        saveAttributes(context, e);
        saveActivation(context);
        saved = true;
    }

    @Override
    public String className() {
        return "VirtualScheduleButtonObj";
    }
}
