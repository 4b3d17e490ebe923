/*
 * Keeps the list of SubTapp entries as one Gson JSON string in the app preferences and lets
 * callers add or replace, look up, remove and validate entries by tapp ID. Each method that
 * changes the list first reloads it through getSubTapps, edits that copy, writes it back with
 * saveSubTapps and then posts OnSubTappChanged with the new list on the EventBus. No list is
 * cached between calls, so every call reads the preference again.
 */
package com.Renrivo.android.slitte.manager;

import com.Renrivo.android.slitte.SlitteApp;
import com.Renrivo.android.slitte.data.model.SubTapp;
import com.Renrivo.android.slitte.events.OnSubTappChanged;
import com.Renrivo.android.slitte.utils.Preferences;
import com.Renrivo.android.slitte.utils.events.EventBus;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class SubTappManager {

    /**
     * Preference key under which the whole list is stored as a single JSON array.
     */
    public static String PREF_SUB_TAPPS = "PREF_SUB_TAPPS";

    private static SubTappManager INSTANCE;
    private Gson m_gson = new Gson();

    private SubTappManager() {
    }

    /**
     * The instance is created lazily on the first call and reused afterwards.
     */
    public static SubTappManager getINSTANCE() {
        if (INSTANCE == null) {
            INSTANCE = new SubTappManager();
        }
        return INSTANCE;
    }

    /**
     * Upsert by tapp ID: an entry with the same ID is replaced in place, keeping its position,
     * otherwise the new one is appended; a null argument changes nothing and posts no event.
     */
    public void addSubTapp(SubTapp _tapp) {
        if (_tapp != null) {
            ArrayList<SubTapp> tapps = getSubTapps();
            boolean found = false;
            for (int i = 0; i < tapps.size(); i++) {
                if (tapps.get(i).getTappID() == _tapp.getTappID()) {
                    tapps.set(i, _tapp);
                    found = true;
                    break;
                }
            }
            if (!found) {
                tapps.add(_tapp);
            }
            // Saving happens before the event is posted, so listeners that reload the list see the
            // new state.
            saveSubTapps(tapps);
            EventBus.getInstance().post(new OnSubTappChanged(tapps));
        }
    }

    /**
     * Returns the first entry with the given ID, or null when none matches.
     */
    public SubTapp getSubTapp(int _tappID) {
        SubTapp retval = null;
        ArrayList<SubTapp> tapps = getSubTapps();
        for (int i = 0; i < tapps.size(); i++) {
            if (tapps.get(i).getTappID() == _tappID) {
                retval = tapps.get(i);
                break;
            }
        }
        return retval;
    }

    /**
     * Only the first entry with a matching ID is removed; when none matches nothing is saved and
     * no event is posted.
     */
    public void removeSubTapp(int _tappID) {
        boolean found = false;
        ArrayList<SubTapp> tapps = getSubTapps();
        for (int i = 0; i < tapps.size(); i++) {
            if (tapps.get(i).getTappID() == _tappID) {
                tapps.remove(i);
                found = true;
                break;
            }
        }
        if (found) {
            saveSubTapps(tapps);
            EventBus.getInstance().post(new OnSubTappChanged(tapps));
        }
    }

    public void checkSubTapps() {
        checkSubTapps(false);
    }

    /**
     * Entries whose checkTapp call returns false are collected first and removed afterwards, so
     * the index loop is not disturbed by removals.
     */
    public void checkSubTapps(boolean _restart) {
        ArrayList<SubTapp> tapps = getSubTapps();
        ArrayList<SubTapp> removeTapps = new ArrayList<SubTapp>();
        for (int i = 0; i < tapps.size(); i++) {
            if (!tapps.get(i).checkTapp(_restart)) {
                removeTapps.add(tapps.get(i));
            }
        }
        // Storage and listeners are only touched when at least one entry failed its check.
        if (removeTapps.size() > 0) {
            for (int i = 0; i < removeTapps.size(); i++) {
                tapps.remove(removeTapps.get(i));
            }
            saveSubTapps(tapps);
            EventBus.getInstance().post(new OnSubTappChanged(tapps));
        }
    }

    /**
     * Returns an empty list when nothing is stored yet; if Gson yields null for the stored string,
     * null is returned.
     */
    public ArrayList<SubTapp> getSubTapps() {
        ArrayList<SubTapp> retval = new ArrayList<SubTapp>();
        String strJson = Preferences.getPreference(SlitteApp.getAppContext(), PREF_SUB_TAPPS, null);
        if (strJson != null) {
            Type type = new TypeToken<ArrayList<SubTapp>>() {
            }.getType();
            retval = m_gson.fromJson(strJson, type);
            if (retval != null) {
                for (int i = 0; i < retval.size(); i++) {
                    // The name is not taken from the stored JSON but rebuilt from the ID on every
                    // load, e.g. ID 42 becomes "SubTapp42".
                    retval.get(i).setName("SubTapp" + retval.get(i).getTappID());
                }
            }
        }
        return retval;
    }

    /**
     * A null list stores a null preference value, which getSubTapps later reads back as an empty
     * list.
     */
    private void saveSubTapps(ArrayList<SubTapp> _tapps) {
        String strJSON = null;
        if (_tapps != null) {
            strJSON = m_gson.toJson(_tapps);
        }
        Preferences.setPreference(SlitteApp.getAppContext(), PREF_SUB_TAPPS, strJSON);
    }
}
