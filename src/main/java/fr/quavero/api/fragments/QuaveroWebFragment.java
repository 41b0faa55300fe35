package fr.quavero.api.fragments;

import org.androidannotations.annotations.EFragment;

/**
 * Behavior comes from QuaveroAbstractWebFragment; this class only sets the fragment_web layout.
 */
@EFragment(resName = "fragment_web")
public class QuaveroWebFragment extends QuaveroAbstractWebFragment {

}
