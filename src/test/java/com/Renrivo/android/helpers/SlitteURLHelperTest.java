/*
 * Checks that replaceURLParams fills the ##fbtoken## placeholder (with nothing here) and cuts out
 * the app's double-hash markers, and that it leaves a URL without markers unchanged.
 */
package com.Renrivo.android.helpers;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SlitteURLHelperTest
	{
	@Test
	public void replacesTheTokenAndCutsTheAppsMarkers()
		{
		// ##norefresh## and ##captionbutton=Neu## are removed completely, so the URL ends at a=1.
		assertEquals("http://tapp.example/page?fb=&a=1",
				SlitteURLHelper.replaceURLParams("http://tapp.example/page?fb=##fbtoken##&a=1##norefresh####captionbutton=Neu##"));
		assertEquals("http://tapp.example/", SlitteURLHelper.replaceURLParams("http://tapp.example/"));
		}
	}
