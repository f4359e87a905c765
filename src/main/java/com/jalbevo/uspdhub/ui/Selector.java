package com.jalbevo.uspdhub.ui;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;

/**
 * This class should simplify {@literal StateListDrawable} creation.
 */
public class Selector {



    /**
     * Set up selector drawable.
     *
     * @param stateSlected For {@literal state_focused} and {@literal state_pressed}
     * @param stateNormal  For {@literal state_normal}
     * @return {@link StateListDrawable} with additional states for
     * {@literal state_focused} and {@literal state_pressed}.
     */
    public static StateListDrawable setSelectorDrawable(Drawable stateSlected,
                                                        Drawable stateNormal) {
        // StateListDrawable picks the first added state set that matches the view's current state,
        // so the order of the calls below decides which drawable wins.
        StateListDrawable states = new StateListDrawable();

        // Pressed is checked first, so a view that is both pressed and focused shows stateSlected.
        states.addState(new int[]{android.R.attr.state_pressed}, stateSlected);
        states.addState(new int[]{android.R.attr.state_focused}, stateSlected);
        // The empty state set matches every state, so it must be added last; added earlier, it
        // would hide the pressed and focused entries.
        states.addState(new int[]{}, stateNormal);
        return states;
    }

    /**
     * Set up selector drawable.
     *
     * @param stateChecked For {@literal state_checked}
     * @param stateNormal  For {@literal state_normal}
     * @return {@link StateListDrawable} with additional states for
     * {@literal state_checked}.
     */
    public static StateListDrawable getCheckStaeDrawable(Drawable stateChecked, Drawable stateNormal) {
        // Same first-match rule as setSelectorDrawable: the checked entry must come before the
        // catch-all entry.
        StateListDrawable states = new StateListDrawable();
        states.addState(new int[]{android.R.attr.state_checked}, stateChecked);
        // The empty state set is the fallback for any state that is not checked.
        states.addState(new int[]{}, stateNormal);
        return states;
    }
}
