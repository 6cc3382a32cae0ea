package home;

import app.buttons.ButtonObjList;

/**
 * Same forwarding as HomeEventBridge. HomeList uses it for buttons read from XML.
 */
public class HomeEventBridgeAlt extends ButtonObjList {

    public final Home home;

    public HomeEventBridgeAlt(Home home) {
        this.home = home;
    }

    @Override
    public void onLink(String linkUid, Integer codeObjType, Integer byteNumber) {
        home.onNodeAdded(linkUid, codeObjType, byteNumber);
    }

    @Override
    public void onChildEvent(int event, String s) {
        home.onItemSet(event, s);
    }
}
