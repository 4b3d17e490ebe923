package com.Renrivo.android.slitte;

import android.os.Bundle;
import android.view.MenuItem;

import com.Renrivo.android.database.manager.DBTabsManager;
import com.Renrivo.android.helpers.Logger;
import com.Renrivo.android.slitte.data.model.Tab;
import com.Renrivo.android.slitte.manager.TabManager;

/**
 * A tapp marked exclusive view (INTENT_EXTRA_TAPP), shown on its own outside the main screen's pages.
 */
public class ExclusiveActivity extends BaseFragmentActivity
{
    @Override
    protected void onCreate(Bundle _savedInstanceState)
    {
        Logger.enter();
        super.onCreate(_savedInstanceState);
        Tab tab = getIntent().getParcelableExtra("INTENT_EXTRA_TAPP");
        // Without a tapp there is nothing to show.
        if (tab == null)
        {
            finish();
            return;
        }
        // the parcel leaves out some fields (RSS display, texts); the database has the whole tapp
        Tab tabStored = DBTabsManager.getInstance().getTabByTappID(tab.getTappID());
        if (tabStored != null)
        {
            tab = tabStored;
        }
        setTitle(tab.getText());
        // Only on a fresh start. After recreation the fragment manager restores the fragment, and
        // replacing it again would load it anew.
        if (_savedInstanceState == null)
        {
            // Set before the fragment is created from the tab.
            tab.setLoadOnFirstShow(true);
            getSupportFragmentManager().beginTransaction().replace(android.R.id.content, TabManager.createViewFragment(tab)).commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem _item)
    {
        // The up arrow just closes this screen.
        if (_item.getItemId() == android.R.id.home)
        {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(_item);
    }
}
