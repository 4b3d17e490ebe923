/*
 * Checks that tapping an article row of the order adapter puts the article into the basket kept by
 * OrderArticleResManager, with one basket line for each distinct option choice. A coffee priced
 * 250 with one option priced 40 is tapped three times: once with the option ticked and twice
 * without. The expected result is two lines: one coffee at 290, and two plain coffees at 250 each.
 */
package com.Renrivo.android.slitte.adapters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;

import com.Renrivo.android.interfaces.IArticleImageLongClickListener;
import com.Renrivo.android.slitte.data.model.Article;
import com.Renrivo.android.slitte.data.model.ArticleGroup;
import com.Renrivo.android.slitte.manager.OrderArticleResManager;
import com.Renrivo.android.slitte.widgets.AnimatedExpandableListView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class ArticleOverViewAdapterTest {

	@Test
	public void tappedArticlesGoIntoTheBasketOneLinePerOptionChoice() throws Exception {
		// Empties the basket singleton so articles added by earlier tests are not counted.
		OrderArticleResManager.resetResources();
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		Article coffee = new Article(new JSONObject("{ID:1001, Name:'Kaffee', Price:250, OptionGroups:[{Options:[{ID:9001, Name:'Hafermilch', Price:40}]}]}"));
		HashMap<Long, ArrayList<Article>> hmArticles = new HashMap<>();
		// Key 11 matches the ID of the one group below, which is the group at position 0.
		hmArticles.put(11L, new ArrayList<>(Arrays.asList(coffee)));
		ArrayList<ArticleGroup> alGroups = new ArrayList<>(Arrays.asList(new ArticleGroup(new JSONObject("{ID:11, Name:'Heißgetränke', ArticleAreaID:1}"))));
		AnimatedExpandableListView list = new AnimatedExpandableListView(activity, null);
		ArticleOverViewAdapter adapter = new ArticleOverViewAdapter(activity, alGroups, hmArticles, list, new IArticleImageLongClickListener() {
			@Override
			public void onArticleImageLongClick(View _view) {
			}
		});
		// Child 0 of group 0 is the coffee row; the same row view takes all three taps.
		View row = adapter.getChildView(0, 0, true, null, list);

		row.performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Ticks the first option before confirming, so this line costs 250 + 40 = 290.
		shadowOf(dialog).clickOnItem(0);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs the work posted to the main thread so the basket is updated before the next tap.
		shadowOf(Looper.getMainLooper()).idle();
		// Two more taps are confirmed with no option ticked; they are expected to merge into a
		// single line of two articles.
		for (int i = 0; i < 2; i++) {
			row.performClick();
			ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			shadowOf(Looper.getMainLooper()).idle();
		}

		ArrayList<ArrayList<Article>> alLines = new ArrayList<>(OrderArticleResManager.getInstance().getOrderList().values());
		// The option line is expected first, then the plain line holding two coffees at 250.
		assertEquals(2, alLines.size());
		assertEquals(290, alLines.get(0).get(0).getTotalPrice(false));
		assertEquals(2, alLines.get(1).size());
		assertEquals(250, alLines.get(1).get(0).getTotalPrice(false));
		// The option on the source article is unticked again after it was added, so the following
		// taps start from a plain article.
		assertFalse(coffee.getArticleOptionGroups().get(0).getOptions().get(0).isChecked());
	}
}
