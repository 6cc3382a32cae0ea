/*
 * A topic row tied to one ControllerView. Its two callbacks change that controller's topic list: a
 * name change removes matching topics, and a path change rewrites the topic text. Each callback
 * sets enabled to FALSE and calls the owner's refresh, which discards and rebuilds every row, this
 * one included. Neither callback does anything while the owner has no model.
 */
package app.widgets;

import android.content.Context;

import controller.ControllerConfig;

public class TopicView extends TopicRowView {
    public final ControllerView controller;

    public TopicView(ControllerView controller, Context ctx) {
        super(ctx);
        this.controller = controller;
    }

    @Override
    public void onNameChanged(String text) {
        // Remove the topics that match the given text
        ControllerConfig controller = this.controller.getСontroller();

        if ( controller != null ) {
            if (controller != null) {
                // The loop walks from the end. Removing index i then leaves the lower indices
                // untouched, so no match is skipped.
                for (int i = controller.topics.size() - 1; i >= 0; i--)
                    if (controller.topics.get(i).matchesUid(text))
                        controller.topics.remove(i);
                controller.enabled = Boolean.FALSE;
            }
            // The rebuild replaces this row, so nothing should touch it after this call.
            this.controller.refresh();
        }
    }

    @Override
    public void onTopicPathChanged(String uid, String path) {
        ControllerConfig controller = this.controller.getСontroller();

        if ( controller != null ) {
            if ( controller != null) {
                // Every topic whose matchesUid accepts the uid gets the new path, not just the
                // first one.
                for (int i = controller.topics.size() - 1; i >= 0; i--) {
                    if (controller.topics.get(i).matchesUid(uid))
                        controller.topics.get(i).topic = path;
                }
                controller.enabled = Boolean.FALSE;
            }
            this.controller.refresh();
        }
    }
}
