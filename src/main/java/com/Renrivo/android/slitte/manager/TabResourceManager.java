/*
 * Maps icon names from tab configuration to icon identifiers of the Iconify font.
 * getFontAwesomeIcon resolves a name in a fixed order: the Font Awesome map, then the TS map, then
 * the IconValue enum itself, and falls back to "fa-plus". getFontAwesomeIconName turns that result
 * into an IconValue constant. Both maps are filled once in the private constructor of the single
 * instance created at class load and are only read afterwards.
 */
package com.Renrivo.android.slitte.manager;

import com.Renrivo.android.iconify.Iconify.IconValue;

import java.util.HashMap;

public class TabResourceManager {

    /**
     * Created eagerly during class initialization, so getInstance never returns null.
     */
    private static final TabResourceManager m_tabResourceManager = new TabResourceManager();

    /**
     * Keys are lower-case icon names as they appear in tab configuration, values are Font Awesome
     * icon identifiers; several keys may share one value, e.g. "cd", "musik" and "radio" all give
     * "fa-music".
     */
    private HashMap<String, String> m_hmFontAwesomeMapping = null;

    /**
     * Second lookup table, consulted only when the Font Awesome map has no entry; its values use
     * the "ts-" prefix.
     */
    private HashMap<String, String> m_hmFontTSMapping = null;

    private TabResourceManager() {
        m_hmFontAwesomeMapping = new HashMap<String, String>();

        m_hmFontAwesomeMapping.put("achtung", "fa-warning");
        m_hmFontAwesomeMapping.put("aktuell", "fa-newspaper-o");
        m_hmFontAwesomeMapping.put("angebot", "fa-leanpub");
        m_hmFontAwesomeMapping.put("ball", "fa-futbol-o");
        m_hmFontAwesomeMapping.put("bestellen", "fa-cutlery");
        m_hmFontAwesomeMapping.put("blatt", "fa-file");
        m_hmFontAwesomeMapping.put("bus", "fa-bus");
        m_hmFontAwesomeMapping.put("cd", "fa-music");
        m_hmFontAwesomeMapping.put("conference", "fa-users");
        m_hmFontAwesomeMapping.put("diagramm", "fa-bar-chart");
        m_hmFontAwesomeMapping.put("einstellungen", "fa-cog");
        m_hmFontAwesomeMapping.put("events", "fa-clock-o");
        m_hmFontAwesomeMapping.put("events1", "fa-calendar");
        m_hmFontAwesomeMapping.put("events2", "fa-calendar");
        m_hmFontAwesomeMapping.put("events3", "fa-users");
        m_hmFontAwesomeMapping.put("facebook", "fa-facebook-official");
        m_hmFontAwesomeMapping.put("flieger", "fa-paper-plane");
        m_hmFontAwesomeMapping.put("fotos", "fa-picture-o");
        m_hmFontAwesomeMapping.put("glocke", "fa-bell");
        m_hmFontAwesomeMapping.put("googleplus", "fa-google-plus-square");
        m_hmFontAwesomeMapping.put("haken", "fa-check-circle");
        m_hmFontAwesomeMapping.put("herz", "fa-heart");
        m_hmFontAwesomeMapping.put("info", "fa-info-circle");
        m_hmFontAwesomeMapping.put("instagram", "fa-instagram");
        m_hmFontAwesomeMapping.put("kader", "fa-users");
        m_hmFontAwesomeMapping.put("kamera", "fa-camera");
        m_hmFontAwesomeMapping.put("kicktipp", "fa-futbol-o");
        m_hmFontAwesomeMapping.put("konto", "fa-eur");
        m_hmFontAwesomeMapping.put("kreis", "fa-circle-o");
        m_hmFontAwesomeMapping.put("link", "fa-link");
        m_hmFontAwesomeMapping.put("lock", "fa-lock");
        m_hmFontAwesomeMapping.put("lupe", "fa-search");
        m_hmFontAwesomeMapping.put("mehr", "fa-ellipsis-h");
        m_hmFontAwesomeMapping.put("musik", "fa-music");
        m_hmFontAwesomeMapping.put("person", "fa-user");
        m_hmFontAwesomeMapping.put("pin", "fa-map-marker");
        m_hmFontAwesomeMapping.put("plus", "fa-plus");
        m_hmFontAwesomeMapping.put("podcast", "fa-microphone");
        m_hmFontAwesomeMapping.put("pokal", "fa-trophy");
        m_hmFontAwesomeMapping.put("radio", "fa-music");
        m_hmFontAwesomeMapping.put("reservierung", "fa-pencil-square-o");
        m_hmFontAwesomeMapping.put("rss", "fa-rss-square");
        m_hmFontAwesomeMapping.put("schere", "fa-scissors");
        m_hmFontAwesomeMapping.put("schluessel", "fa-key");
        m_hmFontAwesomeMapping.put("server", "fa-server");
        m_hmFontAwesomeMapping.put("shop", "fa-shopping-cart");
        m_hmFontAwesomeMapping.put("smartphone", "fa-mobile");
        m_hmFontAwesomeMapping.put("smile", "fa-smile-o");
        m_hmFontAwesomeMapping.put("sonne", "fa-sun-o");
        m_hmFontAwesomeMapping.put("sprechblase", "fa-comment");
        m_hmFontAwesomeMapping.put("stern", "fa-star");
        m_hmFontAwesomeMapping.put("stift", "fa-pencil");
        m_hmFontAwesomeMapping.put("tabelle", "fa-list");
        m_hmFontAwesomeMapping.put("teilen", "fa-share-alt");
        m_hmFontAwesomeMapping.put("termine", "fa-calendar");
        m_hmFontAwesomeMapping.put("tv", "fa-desktop");
        m_hmFontAwesomeMapping.put("twitter", "fa-twitter");
        m_hmFontAwesomeMapping.put("verkehr", "fa-car");
        m_hmFontAwesomeMapping.put("video", "fa-film");
        m_hmFontAwesomeMapping.put("webcam", "fa-video-camera");
        m_hmFontAwesomeMapping.put("wecker", "fa-clock-o");
        m_hmFontAwesomeMapping.put("wetter", "fa-cloud");
        m_hmFontAwesomeMapping.put("willkommen", "fa-home");
        m_hmFontAwesomeMapping.put("wrench", "fa-wrench");
        m_hmFontAwesomeMapping.put("youtube", "fa-youtube");
        m_hmFontAwesomeMapping.put("zimmer", "fa-bed");

        m_hmFontTSMapping = new HashMap<String, String>();

        m_hmFontTSMapping.put("web", "ts-globe");
        m_hmFontTSMapping.put("chayns", "ts-chayns");
        m_hmFontTSMapping.put("fa-ticket", "ts-ticket");
    }

    public static TabResourceManager getInstance() {
        return m_tabResourceManager;
    }

    /**
     * Lookups in both maps are case-insensitive because the name is lower-cased first, e.g.
     * "Stern" gives "fa-star" and "fa-ticket" gives "ts-ticket". A null name skips the enum check
     * and ends as "fa-plus".
     */
    public String getFontAwesomeIcon(String _iconName) {
        String retval = m_hmFontAwesomeMapping.get(_iconName != null ? _iconName.toLowerCase() : _iconName);
        if (retval == null) {
            retval = m_hmFontTSMapping.get(_iconName != null ? _iconName.toLowerCase() : _iconName);
        }
        if (retval == null && _iconName != null) {
            IconValue value = null;
            try {
                // The enum check uses the name as given, not lower-cased, with hyphens turned into
                // underscores, so "fa-star" is tried as the constant fa_star; when such a constant
                // exists the original name is returned unchanged.
                value = IconValue.valueOf(_iconName.replace("-", "_"));
            } catch (Exception e) {
                // unknown icon name, falls back to the default icon below
            }
            if (value == null) {
                // Any name that matches neither map nor an IconValue constant resolves to the
                // default "fa-plus".
                retval = "fa-plus";
            } else {
                retval = _iconName;
            }
        }
        if (retval == null) {
            retval = "fa-plus";
        }
        return retval;
    }

    /**
     * Builds on getFontAwesomeIcon: "fa-plus" maps straight to fa_plus, any other result is
     * converted by replacing hyphens with underscores and looking it up with IconValue.valueOf,
     * e.g. "fa-music" becomes fa_music.
     */
    public IconValue getFontAwesomeIconName(String _iconName) {
        IconValue retval = IconValue.fa_plus;
        String icon = getFontAwesomeIcon(_iconName);
        // The comparison ignores case, matching the default value returned above.
        if (!icon.equalsIgnoreCase("fa-plus")) {
            retval = IconValue.valueOf(icon.replace("-", "_"));
        }
        return retval;
    }
}
