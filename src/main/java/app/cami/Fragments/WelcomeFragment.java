/*
 * Shows the fixed welcome_fragment layout and nothing else, keeping no state and reading no
 * arguments.
 */
package app.cami.Fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.cami.R;

/**
 * The welcome screen that a successful registration leads to.
 */
public class WelcomeFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to container
        // itself.
        return inflater.inflate(R.layout.welcome_fragment, container, false);
    }
}
