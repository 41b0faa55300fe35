package fr.quavero.api.activities;

import org.androidannotations.annotations.EActivity;

/**
 * Layout is found by resource name; all behaviour comes from QuaveroAbstractFragmentActivity.
 */
@EActivity(resName = "activity_fragment")
public class QuaveroFragmentActivity extends QuaveroAbstractFragmentActivity {
}
