// Stand-in for Google Analytics v3 (com.google.analytics.tracking.android), which no registry serves.
package com.google.analytics.tracking.android;

import java.util.HashMap;
import java.util.Map;

/** Builds the parameters of one hit. */
public class MapBuilder
	{
	private final Map<String, String>	map	= new HashMap<>();

	public static MapBuilder createAppView()
		{
		return new MapBuilder().set("&t", "appview");
		}

	public static MapBuilder createException(String description, Boolean fatal)
		{
		return new MapBuilder().set("&t", "exception").set("&exd", description).set("&exf", fatal ? "1" : "0");
		}

	public static MapBuilder createTiming(String category, Long intervalInMilliseconds, String name, String label)
		{
		return new MapBuilder().set("&t", "timing").set("&utc", category).set("&utt", String.valueOf(intervalInMilliseconds))
				.set("&utv", name).set("&utl", label);
		}

	public MapBuilder set(String key, String value)
		{
		map.put(key, value);
		return this;
		}

	public Map<String, String> build()
		{
		return new HashMap<>(map);
		}
	}
