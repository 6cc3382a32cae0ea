/*
 * A list of homes read from XML. createItem turns one Home element into a HomeWithListener: it
 * loads every known child list, replacing the defaults, then applies the Home attributes. It then
 * resolves the current user and the current filter by uid, and parses the forms last. Because each
 * home is built with this list as its listener, its node, form and item callbacks arrive at the
 * empty hooks at the end of this class.
 */
package home;

import android.content.Context;

import app.smarthome.XmlNodes;

import java.util.ListIterator;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import app.smarthome.Profile;
import app.smarthome.XmlList;
import app.homeobj.HomeObject;
import app.homeobj.HomeObjectList;
import app.evvelix.EvveLixList;
import app.user.User;
import app.user.UserXmlParser;
import app.buttons.ButtonObjList;
import app.util.StringUtils;
import controller.ControllerList;
import device.FormObjList;
import events.HomeFormEvent;
import ui.filter.FilterGroup;
import ui.filter.FilterGroupList;

public class HomeList extends XmlList {

    @Override
    public Object createItem(Context context, Node node, Profile parent) {
        // Created with this list as listener, so callbacks from the home's controllers and buttons
        // reach this list.
        HomeWithListener item = new HomeWithListener(this);
        // сбрасываем состояние
        item.loaded = false;

        // The constructor's three empty filterGroups slots are kept, to be replaced below;
        // filterGroupsCur stays empty until selectFilter runs.
        item.curFilterGroup = null;
        for (int i = 0; i < item.filterGroupsCur.size(); i++) {
            FilterGroupList filters = item.filterGroupsCur.get(i);
            filters.clear();
        }

        NodeList childNodes = node.getChildNodes();
        for (int i = 0; i < childNodes.getLength(); i++) {
            Node child = childNodes.item(i);
            // For j = 2 the element "ListFilterGroup2" replaces slot 2; set needs the three slots
            // the constructor made.
            for (int j = 0; j < 3; j++) { // j - тип группы фильтров
                String k = String.format("%s%d", "ListFilterGroup", j);
                if (child.getNodeType() == Node.ELEMENT_NODE && k.equals(child.getNodeName())) {
                    FilterGroupList filters = new FilterGroupList();
                    filters.loadChildren(context, child, item);
                    item.filterGroups.set(j, filters);
                }
            }
            // список пользователей
            if (child.getNodeType() == Node.ELEMENT_NODE &&  "ListUser".equals(child.getNodeName())) {
                UserXmlParser users = new UserXmlParser();
                users.parseUsers(context, child, item);
                item.users = users;
            }
            // список контроллеров
            if (child.getNodeType() == Node.ELEMENT_NODE &&  "ListController".equals(child.getNodeName())) {
                // Recreated bound to item so that dispatched form events reach the home.
                ControllerList list = new HomeChangeAdapter(item);
                list.parseControllers(context, child, item);
                item.controllers = list;
            }
            // список ТО
            if (child.getNodeType() == Node.ELEMENT_NODE && "ListEvveLix".equals(child.getNodeName())) {
                EvveLixList list = new EvveLixList();
                list.loadTechObjs(context, child, item);
                item.techObjs = list;
            }
            // список объектов дома
            if (child.getNodeType() == Node.ELEMENT_NODE && "ListHomeObj".equals(child.getNodeName())) {
                // Set before loading, so tiles nested in a graph object find the objects before them.
                HomeObjectList list = new HomeObjectList();
                item.homeObjs = list;
                list.loadHomeObjects(context, child, item);
            }
            if (child.getNodeType() == Node.ELEMENT_NODE && "ListFormObj".equals(child.getNodeName())) {
                FormObjList list = new FormObjList();
                list.loadFormObjs(context, child, item);
                item.formObjs = list;

            }
            // список кнопок
            if (child.getNodeType() == Node.ELEMENT_NODE && "ListButtonObj".equals(child.getNodeName())) {
                // Recreated as a bridge bound to item so that link and child events reach the
                // home.
                ButtonObjList list = new HomeEventBridge(item);
                list.readChildren(context, child, item);
                item.buttonObjs = list;
            }
        }

        for (int i = 0; i < item.homeObjs.size(); i++) {
            HomeObject link = (HomeObject) item.homeObjs.get(i);
        }

        // атрибуты
        if("Home".equals(node.getNodeName())) {
            NamedNodeMap map = node.getAttributes();
            for (int i = 0; i < map.getLength(); i++) {
                Node attr = map.item(i);
                // общие свойства
                item.loadFromXmlNode(context, attr, null);

                if("description".equals(attr.getNodeName()))
                    item.description = attr.getNodeValue();
                if("address".equals(attr.getNodeName()))
                    item.address = attr.getNodeValue();
                if("curUserUid".equals(attr.getNodeName()))
                {
                    // An unknown uid leaves curUser null.
                    User user = (User) item.users.findByUid(attr.getNodeValue());
                    if (user != null)
                        item.curUser = user;
                }

            }
        }
        // hidden is read once the Home attributes above are applied.
        item.buttonObjs.pending = item.hidden;

        // текущая группа фильтров
        Node n;
        // The current filter is matched by uid against slot 0, which was already loaded above; if
        // there is no match, curFilterGroup stays null.
        if((n = XmlNodes.findChild(childNodes,
                String.format("cur%s%d", "ListFilterGroup", 0), "FilterGroup")) != null) {
            FilterGroup v = new FilterGroup();
            v.loadFromNode(context, n, item);
            // 1. поиск по uid
            FilterGroup vl = item.filterGroups.get(0).findByUid(v.uid);
            // 2. ставим ссылку
            if (vl != null) item.curFilterGroup = vl;
        }
        // Forms are parsed last, with item as parent, so their filter references resolve against
        // the loaded slots 1 and 2.
        item.homeForms.clear();
        item.homeForms.parseForms(context, node, item);

        // правильно загружено
        if (item.hasUid()) {
            item.loaded = true;
        }

        return item;
    }


    @Override
    public String describe(int level) {
        StringBuilder sb = new StringBuilder();

        sb.append(StringUtils.spaces(level));
        sb.append(this.getClass().getSimpleName() + ": ");

        // заголовок списка
        sb.append("{" + flagsText() + "}\n");

        // содержимое списка
        for (ListIterator iterator = this.listIterator();
             iterator.hasNext();) {

            // Each home is described three spaces deeper, followed by a newline.
            sb.append(((Home) iterator.next()).describe(level+3)+"\n");
        }
        return sb.toString();
    }

    /**
     * Each HomeWithListener made by createItem forwards to these hooks, which do nothing here.
     */
    public void onNodeAdded(String linkUid, Integer codeObjType, Integer byteNumber) {

    }

    public void onFormChanged(HomeFormEvent  event) {

    }

    public void onItemSet(int event, String s) {

    }

}
