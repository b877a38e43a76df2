/*
 * Base activity that finds a Toolbar in the layout whenever setContentView(int) runs and installs
 * it as the support action bar with a default title. Subclasses build the options menu in
 * populateMenu, and the menu is then kept in a field. Title changes go to the toolbar, so they are
 * dropped until a content view has been set.
 */
package app.toolbar;

import android.view.Menu;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import app.resids.KeywordIdsFull;
import app.resids.KeywordStringIds;

public abstract class ToolbarActivity extends AppCompatActivity {

    Toolbar toolbar;
    private Menu menu;

    private void setupToolbar() {
        // Runs on every setContentView(int) call, so the default title replaces any title set
        // earlier.
        toolbar.setTitle(getString(KeywordStringIds.defaultTitle));
        toolbar.setContentInsetStartWithNavigation(0);
        setSupportActionBar(toolbar);
    }

    public void setToolbarTitle(String title) {
        if (toolbar != null) {
            toolbar.setTitle(title);
        }
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        // The subclass fills the menu first, and its result is returned unchanged to the
        // framework.
        boolean result = populateMenu(menu);
        this.menu = menu;
        return result;
    }

    public abstract boolean populateMenu(Menu menu);

    @Override
    public void setContentView(int layoutResId) {
        super.setContentView(layoutResId);
        toolbar = (Toolbar) findViewById(KeywordIdsFull.toolbar);
        setupToolbar();
    }

    @Override
    public void setTitle(int titleId) {
        // Routes resource titles to the toolbar instead of the activity title. getString throws
        // Resources.NotFoundException for an unknown id.
        String title = getString(titleId);
        setToolbarTitle(title);
    }

}
