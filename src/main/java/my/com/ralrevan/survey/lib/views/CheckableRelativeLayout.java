/*
 * A RelativeLayout that passes isChecked, setChecked and toggle on to a descendant view named by
 * the custom "checkable" layout attribute. The view is looked up again on every call. If it is not
 * found, the layout reports unchecked and ignores changes.
 */
package my.com.ralrevan.survey.lib.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Checkable;
import android.widget.RelativeLayout;

public class CheckableRelativeLayout extends RelativeLayout implements Checkable {

    public Checkable checkable;
    public int checkableId;


    public CheckableRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Reads a resource id from the app-namespace attribute "checkable"; the value is 0 if the
        // attribute is absent.
        checkableId = attrs.getAttributeResourceValue("http://schemas.android.com/apk/res-auto", "checkable", 0);
    }


    @Override
    public boolean isChecked() {

        // The field only caches the last lookup. The view found must implement Checkable, or the
        // cast throws.
        checkable = (Checkable) findViewById(checkableId);
        if (checkable == null) {
            return false;
        }

        return checkable.isChecked();
    }

    @Override
    public void setChecked(boolean checked) {

        checkable = (Checkable) findViewById(checkableId);
        if (checkable == null) {
            return;
        }

        checkable.setChecked(checked);
    }

    @Override
    public void toggle() {

        checkable = (Checkable) findViewById(checkableId);
        if (checkable == null) {
            return;
        }

        checkable.toggle();
    }

}
