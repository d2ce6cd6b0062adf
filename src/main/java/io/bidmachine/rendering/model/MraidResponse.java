/*
 * Plain data object. Each nested Action pairs an ActionType with a title, a data string and an
 * icon. All fields are final, and the actions list is stored as passed, not copied.
 */
package io.bidmachine.rendering.model;

import android.graphics.Bitmap;

import java.util.List;

/**
 * The "response" an MRAID creative sends: a title, a subtitle and the actions it offers.
 */
public class MraidResponse {

    public enum ActionType {
        Open, Call, Copy, Share
    }

    public static class Action {
        public final ActionType type;
        public final String title;
        public final String data;
        /**
         * The bitmap is held by reference, and this class neither copies nor recycles it.
         */
        public final Bitmap icon;

        public Action(ActionType type, String title, String data, Bitmap icon) {
            this.type = type;
            this.title = title;
            this.data = data;
            this.icon = icon;
        }
    }

    public final String title;
    public final String subtitle;
    public final List<Action> actions;

    public MraidResponse(String title, String subtitle, List<Action> actions) {
        this.title = title;
        this.subtitle = subtitle;
        this.actions = actions;
    }
}
