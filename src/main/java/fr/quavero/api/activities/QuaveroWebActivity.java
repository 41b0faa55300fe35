package fr.quavero.api.activities;

import org.androidannotations.annotations.EActivity;

/**
 * Shows the activity_fragment layout; all behaviour comes from QuaveroAbstractWebActivity.
 */
@EActivity(resName = "activity_fragment")
public class QuaveroWebActivity
    extends QuaveroAbstractWebActivity
{


}
