/*
 * A Home that forwards its onNodeAdded, onFormChanged and onItemSet callbacks, unchanged, to the
 * HomeList given at construction.
 */
package home;

import events.HomeFormEvent;

public class HomeWithListener extends Home {

    public final HomeList listener;

    public HomeWithListener(HomeList listener) {
        this.listener = listener;
    }

    @Override
    public void onNodeAdded(String linkUid, Integer codeObjType, Integer byteNumber) {
        listener.onNodeAdded(linkUid, codeObjType, byteNumber);
    }

    @Override
    public void onFormChanged(HomeFormEvent event) {
        listener.onFormChanged(event);
    }

    @Override
    public void onItemSet(int event, String s) {
        listener.onItemSet(event, s);
    }
}
