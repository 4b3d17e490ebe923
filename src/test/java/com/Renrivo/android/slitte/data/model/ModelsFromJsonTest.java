/*
 * Builds model objects from server-style JSON, which org.json accepts with unquoted keys and
 * single quotes, and with Gson for SubTapp, then checks the parsed fields. For the parcelable
 * models it writes a Bundle into a Parcel and reads it back, and expects an equal object of the
 * same class. The config swaps in the plain Application class for these tests.
 */
package com.Renrivo.android.slitte.data.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.os.Parcel;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ModelsFromJsonTest
	{
	@Test
	public void newsFromServerJsonKeepsItsValuesThroughAParcel() throws Exception
		{
		News news = new News(new JSONObject("{ID:12, Type:90, Name:'Sommerfest', AlbumID:7, OrderNo:3, ExpirationTime:1450000000,"
				+ " ImagePosition:1, Images:[{URL:'http://x/a.jpg', Width:200, Height:100}], IsAdBannerWebView:true}"));
		Bundle bundle = new Bundle();
		bundle.putParcelable("news", news);
		Parcel parcel = Parcel.obtain();
		// Writes the bundle, then rewinds the parcel to position 0 so the read starts at the first
		// byte written.
		bundle.writeToParcel(parcel, 0);
		parcel.setDataPosition(0);
		// The News class loader lets the read-back bundle rebuild the parcelable when it is
		// fetched.
		Bundle read = parcel.readBundle(News.class.getClassLoader());
		News copy = read.getParcelable("news");

		// The copy must equal the original as a whole, and each field is also checked on its own.
		assertEquals(news, copy);
		assertEquals(90, copy.getType());
		assertEquals("Sommerfest", copy.getName());
		assertEquals(7L, copy.getAlbumID());
		assertEquals(3, copy.getOrderNo());
		assertEquals(1450000000L, copy.getExpirationTimestamp());
		// Image positions travel as an enum ordinal: ImagePosition 1 in the JSON is expected to
		// map to LEFT.
		assertEquals(News.eImagePosition.LEFT, News.eImagePosition.values()[copy.getImagePosition()]);
		assertEquals("http://x/a.jpg", copy.getImageUrls().get(0).getURL());
		assertEquals(200, copy.getImageUrls().get(0).getWidth());
		assertTrue(copy.IsAdBannerWebView());
		}

	@Test
	public void articleAreaHasNoAreaIdWhileAGroupNamesItsArea() throws Exception
		{
		// An area JSON has no ArticleAreaID, so the getter reports -1, as it does for a group
		// built with no JSON.
		ArticleGroup area = new ArticleGroup(new JSONObject("{ID:1, Name:'Getr\u00e4nke'}"));
		ArticleGroup group = new ArticleGroup(new JSONObject("{ID:10, Name:'S\u00e4fte', ArticleAreaID:1}"));

		assertEquals(-1, area.getArticleAreaId());
		assertEquals(1, group.getArticleAreaId());
		assertEquals(10, group.getId());
		assertEquals("S\u00e4fte", group.getName());
		assertEquals(-1, new ArticleGroup().getArticleAreaId());
		}

	@Test
	public void aTabWithTheSameIconButANewHintTextHasChanged() throws Exception
		{
		Tab tab = new Tab(new JSONObject("{Name:'Ticker', Text:'Aktuelles', Icon:'aktuell'}"));

		// The icon and text are the same, but the hint text is new, and that alone must count as a
		// change.
		assertTrue(tab.hasChanged(new Tab(new JSONObject("{Name:'Ticker', Text:'Aktuelles', Icon:'aktuell', HintText:'Neu'}"))));
		}

	@Test
	public void subTappComesBackFromAParcelAsSubTapp()
		{
		// Gson fills the fields by name from the JSON, with no custom constructor involved.
		SubTapp tapp = new com.google.gson.Gson().fromJson("{tappID:55, name:'Mehr', parentTappID:3, color:'#ff0000'}", SubTapp.class);
		Bundle bundle = new Bundle();
		bundle.putParcelable("INTENT_EXTRA_TAPP", tapp);
		Parcel parcel = Parcel.obtain();
		bundle.writeToParcel(parcel, 0);
		parcel.setDataPosition(0);
		// Read back through a Tab-typed reference, so the instanceof check proves the parcel
		// restores the SubTapp subclass.
		Tab copy = parcel.readBundle(Tab.class.getClassLoader()).getParcelable("INTENT_EXTRA_TAPP");

		assertTrue(copy instanceof SubTapp);
		assertTrue(copy.isSubTapp());
		assertEquals(55, copy.getTappID());
		// No sort id is in the JSON, so it is expected to read as -1.
		assertEquals(-1, copy.getSortId());
		assertEquals("#ff0000", ((SubTapp) copy).getColor());
		}
	}
