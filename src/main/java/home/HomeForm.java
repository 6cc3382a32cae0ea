/*
 * The display settings for one filter selection of a home: references to the chosen filter groups
 * for slots 1 and 2, plus three show flags that default to true. loadFromXmlNode reads the flags
 * from attributes. writeXml emits a HomeForm element with optional curListFilterGroup1/2 children
 * and the flag attributes. HomeFormList reads that element back and resolves the filter groups
 * against the home by uid. hasUid needs both uid and brief, so a form missing either is dropped on
 * load.
 */
package home;

import android.content.Context;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import app.smarthome.Profile;
import app.util.StringUtils;
import app.common.BoolUtils;
import ui.filter.FilterGroup;

public class HomeForm extends Profile {

    // выбранные группы каждого типа для данной формы
    public FilterGroup filterGroup1;
    public FilterGroup filterGroup2;

    public Boolean filterGroup1Show;
    public Boolean filterGroup2Show;
    public Boolean groupItemShow;

    @Override
    public void loadFromXmlNode(Context context, Node node, Profile parent) {
        // The inherited loader handles shared attributes first; each flag is then matched by the
        // attribute's node name.
        super.loadFromXmlNode(context, node, parent);
        // свойства
        if ("filterGroup1Show".equals(node.getNodeName())) {
            filterGroup1Show = StringUtils.parseBooleanOrNull(node.getNodeValue());
        }
        if ("filterGroup2Show".equals(node.getNodeName())) {
            filterGroup2Show = StringUtils.parseBooleanOrNull(node.getNodeValue());
        }
        if ("groupItemShow".equals(node.getNodeName())) {
            groupItemShow = StringUtils.parseBooleanOrNull(node.getNodeValue());
        }


    }

    public HomeForm() {
        // Used by HomeFormList.parseForms, which fills the rest from XML attributes.
        super(null, null);
        filterGroup1 = null;
        filterGroup2 = null;

        // по умолчанию - показывать все
        filterGroup1Show = true;
        filterGroup2Show = true;
        groupItemShow = true;
    }

    /** конструктор(brief) */
    public HomeForm(String brief) {
        // The brief is passed for both arguments; getCurrentForm builds forms this way from
        // curFilterGroup.brief, and HomeFormList.add checks uniqueness by brief.
        super(brief, brief);
        filterGroup1 = null;
        filterGroup2 = null;

        // по умолчанию - показывать все
        filterGroup1Show = true;
        filterGroup2Show = true;
        groupItemShow = true;
    }

    @Override
    public void writeXml(Context context, Element out, Document document) {
        saved = false;
        Element e;

        // ========== Название БЛОКА ==========
        Element elementForm = document.createElement("HomeForm");
        writeAttributes(context, out, document, elementForm);

        if (filterGroup1 != null) {
            // Produces "curListFilterGroup1"; parseForms looks the group up again by uid in slot 1
            // of the parent home.
            e = document.createElement(String.format("cur%s%d", "ListFilterGroup", 1));
            elementForm.appendChild(e);
            filterGroup1.writeXml(context, e, document);
        }
        if (filterGroup2 != null) {
            e = document.createElement(String.format("cur%s%d", "ListFilterGroup", 2));
            elementForm.appendChild(e);
            filterGroup2.writeXml(context, e, document);
        }

        // заполняем свойства
        if (filterGroup1Show != null) elementForm.setAttribute("filterGroup1Show", filterGroup1Show.toString());
        if (filterGroup2Show != null) elementForm.setAttribute("filterGroup2Show", filterGroup2Show.toString());
        if (groupItemShow != null) elementForm.setAttribute("groupItemShow", groupItemShow.toString());

        out.appendChild(elementForm);

        saved = true;
    }

    @Override
    public String describe(int level) {
        // Unlike Home.describe, the result has no trailing newline.
        StringBuilder sb = new StringBuilder();

        sb.append(StringUtils.spaces(level));

        // собираем из составляющих
        sb.append("HomeForm {" +
                "uid='" + uid + '\'' +
                ",name='" + name + '\'' +
                        ", " + super.describe(0) +
                        '}');

        return sb.toString();
    }

    @Override
    public boolean hasUid() {
        // For example, a form with a uid but a blank brief returns false and is not added by
        // parseForms.
        return StringUtils.isNotBlank(uid) && StringUtils.isNotBlank(brief);
    }

    public boolean isFilterGroup2Show() {
        // The flag is a Boolean wrapper that may be null, so it goes through BoolUtils.isTrue.
        return BoolUtils.isTrue(filterGroup2Show);
    }
}
