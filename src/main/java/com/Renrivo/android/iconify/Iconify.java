/*
 * Maps each app icon to a glyph and the font that draws it. fa_ values take their character from
 * the library enum of the same name, while ts_ values carry their own character and use a font
 * loaded from the app's assets. getTypeface picks the font from an icon's formatted name, and
 * IconDrawable uses both.
 */
package com.Renrivo.android.iconify;

import android.content.Context;
import android.graphics.Typeface;

/**
 * The app's icons: FontAwesome (android-iconify 1.0.9) and the location's "ts" icon font
 * (asset fonts/tsicons.ttf).
 */
public final class Iconify
	{
	private static final String	TS_FONT_ASSET	= "fonts/tsicons.ttf";
	/**
	 * Loaded on first use and kept for all later ts icons.
	 */
	private static Typeface		m_tsTypeface;

	public enum IconValue
		{
		fa_info, fa_plus, fa_warning, fa_newspaper_o, fa_leanpub, fa_futbol_o,
		fa_cutlery, fa_file, fa_bus, fa_music, fa_users, fa_bar_chart,
		fa_cog, fa_clock_o, fa_calendar, fa_facebook_official, fa_paper_plane, fa_picture_o,
		fa_bell, fa_google_plus_square, fa_check_circle, fa_heart, fa_info_circle, fa_instagram,
		fa_camera, fa_eur, fa_circle_o, fa_link, fa_lock, fa_search,
		fa_ellipsis_h, fa_user, fa_map_marker, fa_microphone, fa_trophy, fa_pencil_square_o,
		fa_rss_square, fa_scissors, fa_key, fa_server, fa_shopping_cart, fa_mobile,
		fa_smile_o, fa_sun_o, fa_comment, fa_star, fa_pencil, fa_list,
		fa_share_alt, fa_desktop, fa_twitter, fa_car, fa_film, fa_video_camera,
		fa_cloud, fa_home, fa_wrench, fa_youtube, fa_bed,
		ts_globe('\u2641'), ts_chayns('\u25ce'), ts_ticket('\u2709');

		private final char	m_cCharacter;

		IconValue()
			{
			// Looked up by name while the enum is initialized; an fa_ value without a match in the
			// library enum makes valueOf throw IllegalArgumentException there.
			m_cCharacter = com.joanzapata.android.iconify.Iconify.IconValue.valueOf(name()).character();
			}

		IconValue(char _character)
			{
			m_cCharacter = _character;
			}

		/** @return e.g. "{fa-info}" */
		public String formattedName()
			{
			// Underscores become hyphens: ts_globe gives "{ts-globe}".
			return "{" + name().replace('_', '-') + "}";
			}

		public char character()
			{
			return m_cCharacter;
			}
		}

	/** @param _formattedName an IconValue's formattedName(): "ts-" icons get the ts font, all others FontAwesome */
	public static synchronized Typeface getTypeface(Context _context, String _formattedName)
		{
		if (_formattedName != null && _formattedName.contains("ts-"))
			{
			if (m_tsTypeface == null)
				m_tsTypeface = Typeface.createFromAsset(_context.getApplicationContext().getAssets(), TS_FONT_ASSET);
			return m_tsTypeface;
			}
		return com.joanzapata.android.iconify.Iconify.getTypeface(_context);
		}
	}
