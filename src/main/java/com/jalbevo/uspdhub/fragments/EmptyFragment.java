package com.jalbevo.uspdhub.fragments;

import android.support.v4.app.Fragment;

/**
 * Blank pane content. Tools that open outside the pane (call, contact, tips, directions) and a
 * locked passcode tool leave this in details_container so the previous tool's content is gone.
 */
public class EmptyFragment extends Fragment {

    public static EmptyFragment getInstance() {
        // Holds no state, so a new instance each time is enough.
        return new EmptyFragment();
    }
}
