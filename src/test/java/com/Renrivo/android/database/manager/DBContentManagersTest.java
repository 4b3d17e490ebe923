/*
 * Checks three database-backed content managers. The news manager is expected to split rows into
 * ticker news, orders, permanent ad banners and changing ad banners. The article manager is
 * expected to build an area, group and article hierarchy. The album manager is expected to replace
 * an album's images when the album is stored again. Each manager is a singleton taken from
 * getInstance, and tearDown calls close on the tabs manager after every test. The helpers turn
 * JSON literals into News objects and reduce result lists to ids or image sources, so the
 * assertions compare plain lists.
 */
package com.Renrivo.android.database.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.Renrivo.android.slitte.data.model.AlbumImage;
import com.Renrivo.android.slitte.data.model.Article;
import com.Renrivo.android.slitte.data.model.ArticleGroup;
import com.Renrivo.android.slitte.data.model.News;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DBContentManagersTest {

	@After
	public void tearDown() {
		// Called after every test, though the tests here use only the news, article and album
		// managers.
		DBTabsManager.getInstance().close();
	}

	@Test
	public void tickerReadsNewsNewestFirstApartFromOrdersAndBanners() throws Exception {
		DBNewsManager manager = DBNewsManager.getInstance();
		// Ids 1 and 2 carry only a message and a creation time, so they count as ticker news; id 3
		// carries an order number and a pickup time; ids 4 to 6 carry an AdBannerType and no
		// creation time.
		manager.addNews(news("{ID:1, Message:'alt', CreationTime:100}"));
		manager.addNews(news("{ID:2, Message:'neu', CreationTime:300}"));
		manager.addNews(news("{ID:3, OrderNo:17, PickupTime:'12:30', CreationTime:200}"));
		// The assertions below expect type 1 among the permanent banners and type 2 among the
		// changing banners.
		manager.addNews(news("{ID:4, AdBannerType:1}"));
		manager.addNews(news("{ID:5, AdBannerType:2}"));
		manager.addNews(news("{ID:6, AdBannerType:2}"));

		// Newest first by CreationTime, so 300 (id 2) comes before 100 (id 1); the order row,
		// whose time 200 lies between them, is left out, and so are all banners.
		assertEquals(Arrays.asList(2L, 1L), ids(manager.getNews(null, 0)));
		assertEquals(Arrays.asList(3L), ids(manager.getOrders()));
		assertEquals(Arrays.asList(4L), ids(manager.getAdBannersPermanent()));
		assertEquals(2, manager.getAdBannerChangedCount());
		// With no current banner the first changing banner, 5, comes back; after 5 comes 6, and
		// after the last one, 6, the choice wraps round to 5.
		assertEquals(5L, manager.getAdBannerChanged(null).getId());
		assertEquals(6L, manager.getAdBannerChanged(news("{ID:5}")).getId());
		assertEquals(5L, manager.getAdBannerChanged(news("{ID:6}")).getId());

		// Afterwards only id 2 is expected among the news: id 1 (time 100) is removed, id 2 (time
		// 300) stays, and the banner rows without CreationTime are still there.
		manager.cleanUpOldNewsEntries(300);
		// Removing the order by _id from the news table empties getOrders, so orders live in that
		// same table.
		manager.del("news", "_id=" + 3);
		assertEquals(Arrays.asList(2L), ids(manager.getNews(null, 0)));
		assertEquals(0, manager.getOrders().size());
		assertEquals(1, manager.getAdBannersPermanent().size());
	}

	@Test
	public void orderListGetsAreasGroupsWithArticlesAndTheirArticles() throws Exception {
		DBArticleManager manager = DBArticleManager.getInstance();
		// Group 1 has no ArticleAreaID and reads back as an area with article area id -1; groups
		// 10 and 11 belong to it, and group 20 with area 0 is a group without an area.
		manager.addArticleGroup(new JSONObject("{ID:1, Name:'Getränke'}"));
		manager.addArticleGroup(new JSONObject("{ID:10, Name:'Säfte', ArticleAreaID:1}"));
		manager.addArticleGroup(new JSONObject("{ID:11, Name:'Leer', ArticleAreaID:1}"));
		manager.addArticleGroup(new JSONObject("{ID:20, Name:'Speisen', ArticleAreaID:0}"));
		manager.addArticle(new JSONObject("{ID:100, Name:'Apfelsaft', Price:250, ArticleGroupID:10, ArticleAreaID:1}"));
		manager.addArticle(new JSONObject("{ID:200, Name:'Suppe', Price:450, ArticleGroupID:20}"));

		// Two entries are expected: the area first, then group 20, the area-less group that has an
		// article.
		ArrayList<ArticleGroup> top = manager.getArticleAreasAndArticleGroupsWithoutArticleArea();
		assertEquals(2, top.size());
		assertEquals(-1, top.get(0).getArticleAreaId());
		assertEquals(20, top.get(1).getId());
		// Only group 10 is expected under area 1, because group 11 has no article.
		ArrayList<ArticleGroup> groups = manager.getArticleGroups(top.get(0).getId(), false);
		assertEquals(1, groups.size());
		assertEquals("Säfte", groups.get(0).getName());
		ArrayList<Article> articles = manager.getArticles(groups.get(0), 0);
		assertEquals("Apfelsaft", articles.get(0).getArticleName());
		// The price of 450 comes back unchanged as the total; id 300 was never added, so the
		// lookup gives null.
		assertEquals(450, manager.getArticle(200).getTotalPrice(false));
		assertNull(manager.getArticle(300));
	}

	@Test
	public void albumImagesComeInOrderAndAStoredAlbumReplacesThem() throws Exception {
		DBAlbumsManager manager = DBAlbumsManager.getInstance();
		manager.addAlbum(new JSONObject("{ID:5, Name:'Sommerfest', Images:[{Source:'http://a/1.jpg'}, {Source:'http://a/2.jpg'}]}"));
		assertEquals(Arrays.asList("http://a/1.jpg", "http://a/2.jpg"), sources(manager.getAlbumImages(5)));

		// Storing the same ID again with one image is expected to drop the earlier two images
		// instead of merging them, and the album stays a single row.
		manager.addAlbum(new JSONObject("{ID:5, Name:'Sommerfest', Images:[{Source:'http://a/3.jpg'}]}"));

		assertEquals(5, manager.getAlbum("Sommerfest").getId());
		assertEquals(Arrays.asList("http://a/3.jpg"), sources(manager.getAlbumImages(manager.getAlbum(5).getId())));
		assertEquals(1, manager.getAlbums().size());
	}

	private static News news(String _json) throws Exception {
		return new News(new JSONObject(_json));
	}

	/**
	 * Reduces news to their ids in list order, so the assertions also check the ordering.
	 */
	private static List<Long> ids(List<News> _news) {
		ArrayList<Long> retval = new ArrayList<>();
		for (News news : _news) {
			retval.add(news.getId());
		}
		return retval;
	}

	private static List<String> sources(List<AlbumImage> _images) {
		ArrayList<String> retval = new ArrayList<>();
		for (AlbumImage image : _images) {
			retval.add(image.getSource());
		}
		return retval;
	}
}
