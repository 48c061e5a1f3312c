/*
 * A drawerless activity that shows the about layout inside its base class's content area.
 */
package my.com.ralrevan.survey;

import android.os.Bundle;
import android.view.ViewGroup;

import app.drawer.BaseDrawerActivity;

public class PAGE_About extends BaseDrawerActivity {

    public PAGE_About() {
        // Set in the constructor, so the mode is in place before super.onCreate runs.
        this.mode = DrawerMode.NO_DRAWER;
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must follow super.onCreate, which is where contentArea becomes available to inflate
        // into.
        ViewGroup.inflate(this, R.layout.page_about, this.contentArea);
    }
}
