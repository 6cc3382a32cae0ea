/*
 * Holds one home's whole configuration and writes it as a single "Home" XML element, with a child
 * element for each of its lists. filterGroups always has three slots. selectFilter sets
 * curFilterGroup and rebuilds slots 1 and 2 of filterGroupsCur from the links that button objects
 * hold to filter groups. getCurrentForm picks or creates the HomeForm keyed by the current
 * filter's brief. controllers and buttonObjs are wrapper lists bound to this home, so their
 * dispatch and link callbacks reach onFormChanged, onNodeAdded and onItemSet, which subclasses may
 * override.
 */
package home;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import app.smarthome.Profile;
import app.homeobj.HomeObject;
import app.homeobj.HomeObjectList;
import app.evvelix.EvveLixList;
import app.user.User;
import app.user.UserXmlParser;
import app.buttons.ButtonObj;
import app.buttons.ButtonObjList;
import app.util.StringUtils;
import config.AppConfig;
import controller.ControllerList;
import app.model.Device;
import device.FormObjList;
import events.HomeFormEvent;
import ui.filter.FilterGroup;
import ui.filter.FilterGroupList;

public class Home extends Profile {

    // Дополнительные данные (задаются и считываются из XML)
    public String description;
    public String address;

    /**
     * Exactly three slots, indexed 0 to 2, are created here and in clear; writeXml, selectFilter
     * and HomeList index them without size checks, so the three-slot layout must be kept.
     */
    public List<FilterGroupList> filterGroups; // все группы фильтров
    /**
     * selectFilter clears every slot but refills only slots 1 and 2; slot 0 stays empty.
     */
    public List<FilterGroupList> filterGroupsCur; // группы фильтров, подходящие к текущей группе
    /**
     * Its brief is the key getCurrentForm uses to find the matching HomeForm.
     */
    public FilterGroup curFilterGroup; // текущая группа фильтров

    public HomeFormList homeForms;

    public HomeObjectList homeObjs;
    public ControllerList controllers;
    public EvveLixList techObjs;
    public FormObjList formObjs;

    public ButtonObjList buttonObjs;

    public UserXmlParser users;
    public User curUser;


    public Home() {
        // The home gets a fresh uid from AppConfig.newUid(); the other two constructor arguments
        // are null.
        super(AppConfig.newUid(), null, null);

        // A new home starts hidden, while clear sets hidden to false; HomeList copies hidden into
        // buttonObjs.pending after loading attributes.
        hidden = true;

        // основные
        filterGroups = new ArrayList<>();
        filterGroupsCur = new ArrayList<>();
        curFilterGroup = null;

        homeForms = new HomeFormList();

        // Creates the three filter slots that the index-based code below relies on.
        for (int i = 0; i < 3; i++) {
            filterGroups.add(new FilterGroupList());
            filterGroupsCur.add(new FilterGroupList());
        }

        // связи
        homeObjs = new HomeObjectList();
        // Using the adapter means a dispatchCommand on controllers reaches onFormChanged of this
        // home.
        controllers = new HomeChangeAdapter(this);

        techObjs = new EvveLixList();
        formObjs = new FormObjList();
        // The bridge routes onLink and onChildEvent of the button list to onNodeAdded and
        // onItemSet.
        buttonObjs = new HomeEventBridge(this);

        users = new UserXmlParser();
        curUser = null;
    }

    @Override
    public void writeXml(Context context, Element out, Document document) {
        // saved turns true only after the whole subtree is built and appended; if a child writer
        // throws, it stays false.
        saved = false;

        // ========== Название БЛОКА ==========
        Element elementHomeList = document.createElement("Home");
        // The inherited writeAttributes receives the new element before the home-specific
        // attributes are added.
        writeAttributes(context, out, document, elementHomeList);
        if (description != null) elementHomeList.setAttribute("description", description);
        if (address != null) elementHomeList.setAttribute("address", address);
        // Only the user's uid is stored; HomeList resolves it through users.findByUid after
        // ListUser has been parsed.
        if (curUser != null) elementHomeList.setAttribute("curUserUid", curUser.uid);

        // группы фильтров
        for (int i = 0; i < 3; i++) {
            // For i = 1 this yields "ListFilterGroup1"; HomeList.createItem reads the same names
            // back into the same slot index.
            Element e = document.createElement(String.format("%s%d", "ListFilterGroup", i));
            elementHomeList.appendChild(e);
            filterGroups.get(i).writeXml(context, e, document);
        }
        if (curFilterGroup != null) {
            // The current filter goes under "curListFilterGroup0"; on load only its uid is used,
            // to look up the matching group in slot 0.
            Element e = document.createElement(String.format("cur%s%d", "ListFilterGroup", 0));
            elementHomeList.appendChild(e);
            curFilterGroup.writeXml(context, e, document);
        }

        // формы
        homeForms.writeXml(context, elementHomeList, document);

        Element e;

        // пользователи
        e = document.createElement("ListUser");
        elementHomeList.appendChild(e);
        users.writeXml(context, e, document);

        // контроллеры
        e = document.createElement("ListController");
        elementHomeList.appendChild(e);
        controllers.writeXml(context, e, document);

        // технические объекты
        e = document.createElement("ListEvveLix");
        elementHomeList.appendChild(e);
        techObjs.writeXml(context, e, document);

        // объекты дома
        e = document.createElement("ListHomeObj");
        elementHomeList.appendChild(e);
        homeObjs.writeXml(context, e, document);

        // формы объектов
        e = document.createElement("ListFormObj");
        elementHomeList.appendChild(e);
        formObjs.writeXml(context, e, document);

        // кнопки
        e = document.createElement("ListButtonObj");
        elementHomeList.appendChild(e);
        buttonObjs.writeXml(context, e, document);

        // The Home element is attached to out only after all its children are complete.
        out.appendChild(elementHomeList);

        saved = true;
    }

    @Override
    public void clear() {
        // clear sets hidden to false, unlike the constructor, and drops demo, tag and nameColor
        // along with the flags.
        loaded = false;
        saved = false;
        hidden = false;
        demoActive = false;
        demo = null;
        tag = null;
        nameColor = null;

        // Дополнительные данные: three empty slots stay, as in the constructor.
        filterGroups.clear();
        filterGroupsCur.clear();
        for (int i = 0; i < 3; i++) {
            filterGroups.add(new FilterGroupList());
            filterGroupsCur.add(new FilterGroupList());
        }
        curFilterGroup = null;

        homeForms.clear();

        // связи
        homeObjs.clear();
        controllers.clear();

        techObjs.clear();
        formObjs.clear();
        buttonObjs.clear();

        users.clear();
        curUser = null;
    }

    /**
     * Looks the form up by the current filter's brief. If none is found and no filter is selected,
     * it first selects the first filter of slot 0, which also rebuilds filterGroupsCur. Then it
     * creates a form keyed by that brief, or a form with no brief when still no filter is
     * selected. For example, if curFilterGroup is null and slot 0 holds [A], A becomes current and
     * a new HomeForm(A.brief) is added.
     */
    public HomeForm getCurrentForm() {
        // получаем текущую форму
        HomeForm homeForm = null;
        if (curFilterGroup != null) {
            homeForm = (HomeForm) homeForms.findByBrief(curFilterGroup.brief);
        }
        // если необходимая форма не найдена
        if(homeForm == null) {
            // выставляем первый фильтр
            if (curFilterGroup == null && filterGroups.size() > 0 && filterGroups.get(0).size() > 0) {
                FilterGroup f = filterGroups.get(0).get(0);
                if (f != null) {
                    selectFilter(f, true);
                }
            }
            // создаем новую форму
            if (curFilterGroup != null) {
                homeForm = new HomeForm(curFilterGroup.brief);
            } else {
                homeForm = new HomeForm();
            }
            // homeForms.add rejects a form whose brief is already present; the new form is
            // returned whether or not add accepted it.
            homeForms.add(homeForm);
        }
        return homeForm;
    }

    public void refresh() {

        // The demo is pushed to every home object only when one is set.
        if (demo != null) {
            for (int i = 0; i < homeObjs.size(); i++) {
                HomeObject homeObject = (HomeObject) homeObjs.get(i);
                homeObject.setDemo(demo);
            }
        }

        // пересчитать фильтры
        selectFilter(curFilterGroup, false);
    }

    /**
     * Sets the current filter and rebuilds slots 1 and 2 of filterGroupsCur. Each slot starts with
     * its own "ALL" entry, found by brief. A filter f of slot 1 (or slot 2) is added when some
     * button's filterGroup has the same uid as the chosen filter, and its filterGroupState (or
     * filterGroupAlarm) has the same uid as f. For example, button B with filterGroup X and
     * filterGroupState S puts S into slot 1 when X is selected.
     */
    public void selectFilter(FilterGroup filter, boolean isReady) {
        if (filter == null) { // получен пустой фильтр
            return;
        }

        curFilterGroup = filter;

        for (int i = 0; i < filterGroupsCur.size(); i++) {
            FilterGroupList filters = filterGroupsCur.get(i);
            filters.clear();
        }
        filterGroupsCur.get(1).addUnique(filterGroups.get(1).findByBrief("ALL"));
        filterGroupsCur.get(2).addUnique(filterGroups.get(2).findByBrief("ALL"));

        FilterGroup f;
        Device g;

        // для каждого фильтра группы 1 ищем кнопку, связанную с текущим фильтром
        for (int i = 0; i < filterGroups.get(1).size(); i++) {
            f = filterGroups.get(1).get(i);
            for (int j = 0; j < buttonObjs.size(); j++) {
                g = (ButtonObj) buttonObjs.get(j);
                if (g.filterGroup != null) {
                    if (filter.sameUidAs(g.filterGroup)
                            && g.filterGroupState != null
                            && g.filterGroupState.sameUidAs(f)) { // нужное состояние
                        filterGroupsCur.get(1).addUnique(f);
                        // One matching button is enough for f, so the scan of buttons stops here.
                        break;
                    }
                }
            }
        }

        // для каждого фильтра группы 2 ищем кнопку, связанную с текущим фильтром
        for (int i = 0; i < filterGroups.get(2).size(); i++) {
            f = filterGroups.get(2).get(i);
            for (int j = 0; j < buttonObjs.size(); j++) {
                g = (ButtonObj) buttonObjs.get(j);
                if (g.filterGroup != null) {
                    if (filter.sameUidAs(g.filterGroup)
                            && g.filterGroupAlarm != null
                            && g.filterGroupAlarm.sameUidAs(f)) { // нужная группа
                        filterGroupsCur.get(2).addUnique(f);
                        break;
                    }
                }
            }
        }
    }

    @Override
    public String describe(int level) {
        // Child lists are indented three spaces deeper than the header.
        String indent = StringUtils.spaces(level);
        int childLevel = level + 3;

        // заголовок
        StringBuilder s = new StringBuilder(
            indent + "Home {" +
            "uid='" + uid + '\'' +
            ", name='" + name + '\'' +
            ", description='" + description + '\'' +
            ", address='" + address + '\'' +
            ", " + super.describe(0) +
            "} \n");

        // тело
        s.append(users.describe(childLevel));
        // Filter groups and forms are not part of this description.
        s.append(controllers.describe(childLevel));

        s.append(techObjs.describe(childLevel));
        s.append(homeObjs.describe(childLevel));
        s.append(formObjs.describe(childLevel));
        s.append(buttonObjs.describe(childLevel));
        return s.toString();
    }

    // Переопределяется наследниками.
    public void onNodeAdded(String linkUid, Integer codeObjType, Integer byteNumber) {
    }

    // Переопределяется наследниками.
    public void onFormChanged(HomeFormEvent  event) {
    }

    // Переопределяется наследниками.
    public void onItemSet(int event, String s) {
    }

    // Offline when every controller of the home reports that it is disconnected.
    public boolean isOffline() {
        // The first controller whose enabled is true or null makes the home online. With [FALSE,
        // null] the result is false; with [FALSE, FALSE] it is true.
        for (int i = 0; i < controllers.size(); i++) {
            if (!Boolean.FALSE.equals(((controller.ControllerConfig) controllers.get(i)).enabled))
                return false;
        }
        // The loop returns nothing for an empty list, and this size check then makes a home with
        // no controllers count as online.
        return controllers.size() > 0;
    }
}
