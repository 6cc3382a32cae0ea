/*
 * A list of HomeForms kept unique by brief. parseForms walks the children of a Home node and
 * builds a form from each "HomeForm" element's attributes. It links curListFilterGroup1/2 to the
 * groups already loaded in the parent home, matched by uid, and keeps only forms that have both
 * uid and brief. createItem delegates to parseForms and returns null, so forms enter the list
 * through add rather than as the returned item.
 */
package home;

import android.content.Context;
import android.util.Log;

import app.smarthome.XmlNodes;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import app.smarthome.Profile;
import app.smarthome.XmlList;
import ui.filter.FilterGroup;

public class HomeFormList extends XmlList {

    @Override
    public boolean add(Object object) {
        // проверка на уникальность
        if(object == null || !(object instanceof HomeForm) || findByBrief(((HomeForm) object).brief) != null)
            return false;
        return super.add(object);
    }

    public HomeForm parseForms(Context context, Node node, Profile parent) {
        NodeList childNodes = node.getChildNodes();
        for (int i = 0; i < childNodes.getLength(); i++) {
            Node child = childNodes.item(i);

            HomeForm form;

            // Children with any other name, text nodes included, are skipped.
            if(!"HomeForm".equals(child.getNodeName())) // неизвестный формат
                continue;

            // создаем
            form = new HomeForm();
            form.loaded = false;

            if("HomeForm".equals(child.getNodeName())) {
                // заполняем атрибуты
                NamedNodeMap map = child.getAttributes();
                for (int k = 0; k < map.getLength(); k++) {
                    Node attr = map.item(k);
                    form.loadFromXmlNode(context, attr, parent);

                }
            }

            // parent must be a Home whenever a form has a filter group child, because home is
            // dereferenced in the lookups below.
            Home home = null;
            if (parent instanceof Home) {
                home = (Home) parent;
            }

            NodeList formNodes = child.getChildNodes();
            Node n;
            // группа фильтров 1
            if((n = XmlNodes.findChild(formNodes,
                    String.format("cur%s%d", "ListFilterGroup", 1), "FilterGroup")) != null) {
                FilterGroup v = new FilterGroup();
                // The temporary group only supplies a uid; the form keeps the home's own instance,
                // so both share one object.
                v.loadFromNode(context, n, form);
                // 1. поиск по uid
                FilterGroup vl = home.filterGroups.get(1).findByUid(v.uid);
                // 2. ставим ссылку
                if(vl != null) form.filterGroup1 = vl;
            }
            // группа фильтров 2
            if((n = XmlNodes.findChild(formNodes,
                    String.format("cur%s%d", "ListFilterGroup", 2), "FilterGroup")) != null) {
                FilterGroup v = new FilterGroup();
                v.loadFromNode(context, n, form);
                // 1. поиск по uid
                FilterGroup vl = home.filterGroups.get(2).findByUid(v.uid);
                // 2. ставим ссылку
                if (vl != null) form.filterGroup2 = vl;
            }

            // правильно загружено
            if(form.hasUid()) {
                form.loaded = true;
            }


            if(form.hasUid()) {
                this.add(form);
            }
            else {
                Log.d("ListHomeForm", "Error load: " + child.toString());
            }
        }
        // The list counts as loaded after one pass, even if no form was accepted.
        this.loaded = true;
        // Always returns null; results are only in this list.
        return null;
    }

    @Override
    public Object createItem(Context context, Node node, Profile parent) {
        parseForms(context, node, parent);
        return null;
    }

}
