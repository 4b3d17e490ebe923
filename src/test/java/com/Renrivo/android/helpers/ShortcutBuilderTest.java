/*
 * Creates a pinned shortcut for a tapp built from JSON and reads it back from the platform
 * ShortcutManager. The label comes from the tab text. The intent must open SlitteActivity with the
 * tapp id in the PREF_LAST_SELECTED_TAPP extra, so tapping the shortcut lands on that tapp.
 */
package com.Renrivo.android.helpers;

import static org.junit.Assert.assertEquals;

import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;

import com.Renrivo.android.slitte.SlitteActivity;
import com.Renrivo.android.slitte.SlitteApp;
import com.Renrivo.android.slitte.data.model.Tab;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ShortcutBuilderTest {

    @Test
    public void theShortcutOpensTheMainScreenAtTheTapp() throws Exception {
        ShortcutBuilder.createShortcut(new Tab(new JSONObject().put("Name", "Speisekarte").put("Text", "Speisekarte")
                .put("TappID", 105).put("Display", 1)));

        List<ShortcutInfo> shortcuts = SlitteApp.getAppContext().getSystemService(ShortcutManager.class).getPinnedShortcuts();
        assertEquals(1, shortcuts.size());
        assertEquals("Speisekarte", shortcuts.get(0).getShortLabel().toString());
        assertEquals(SlitteActivity.class.getName(), shortcuts.get(0).getIntent().getComponent().getClassName());
        // 0 is the default for a missing extra, so reading 105 proves that the tapp id was put in.
        assertEquals(105, shortcuts.get(0).getIntent().getIntExtra("PREF_LAST_SELECTED_TAPP", 0));
    }
}
