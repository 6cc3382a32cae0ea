/*
 * A ButtonObjList bound to one Home that passes link notifications to onNodeAdded and child events
 * to onItemSet, with arguments unchanged.
 */
package home;

import app.buttons.ButtonObjList;

public class HomeEventBridge extends ButtonObjList {

    public final Home home;

    public HomeEventBridge(Home home) {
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
