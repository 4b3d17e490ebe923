/*
 * Basket list adapter in which each row is one ArrayList of Article copies, taken in insertion
 * order from the values of a LinkedHashMap. getView draws a row from its first article: name,
 * server image or a coloured initial letter, unit price on the add button, copy count on the minus
 * button, checked options and person id. The add listener runs an optional balance check on a
 * background task, then appends a copy of the article and refreshes on the UI thread. The drop
 * listener removes the last copy, discards empty rows and leaves the screen when the basket
 * becomes empty. After each change updatePrice sums all prices in cents and passes a euro string
 * to the IOrderUpdate callback; the static expand and collapse methods animate a view's height.
 */
package com.Renrivo.android.slitte.adapters;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.Renrivo.android.helpers.Logger;
import com.Renrivo.android.interfaces.IOrderUpdate;
import com.Renrivo.android.slitte.Globals;
import com.Renrivo.android.slitte.R;
import com.Renrivo.android.slitte.SlitteApp;
import com.Renrivo.android.slitte.UserActivity;
import com.Renrivo.android.slitte.data.NewImageLoader;
import com.Renrivo.android.slitte.data.model.Article;
import com.Renrivo.android.slitte.data.model.ArticleOption;
import com.Renrivo.android.slitte.data.model.ArticleOptionGroup;
import com.Renrivo.android.slitte.data.model.PersonData;
import com.Renrivo.android.slitte.events.OnPaymentViewUpdateEvent;
import com.Renrivo.android.slitte.manager.ColorManager;
import com.Renrivo.android.slitte.manager.DialogManager;
import com.Renrivo.android.slitte.manager.OrderArticleResManager;
import com.Renrivo.android.slitte.network.PayBitSystemConnector;
import com.Renrivo.android.slitte.utils.Preferences;
import com.Renrivo.android.slitte.utils.events.EventBus;
import com.Renrivo.android.utils.thread.TaskExecutor;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * Klasse für das Darstellen einer Bestellung
 */
public class OrderBasketAdapter extends ArrayAdapter<ArrayList<Article>>
{
	/**
	 * Used to inflate rows, post work to the UI thread, start UserActivity and trigger back
	 * navigation.
	 */
	private Activity						m_activity				= null;
	private View.OnClickListener			m_oclAddArticle			= null;
	private View.OnClickListener			m_oclDropArticle		= null;
	private View.OnClickListener			m_oclAddLastOrder		= null;
	/**
	 * The insufficient-balance dialog; kept so another tap opens a new one only after the previous
	 * dialog is no longer showing.
	 */
	private Dialog							m_dialog				= null;
	
	/**
	 * Receives the formatted basket total from updatePrice; may be null, in which case the total
	 * is only computed.
	 */
	private IOrderUpdate					m_callback;
	
	/**
	 * Initialisierung des Adapters
	 * 
	 * @param _lvOrders
	 *            ListView in der die Artikel angezeigt werden
	 * @param _activity
	 *            aktuelle Activity
	 * @param _lhmArticles
	 *            Liste der Artikel, die angezeigt werden sollen
	 */
	public OrderBasketAdapter(	final ListView _lvOrders,
								final Activity _activity,
								final LinkedHashMap<String, ArrayList<Article>> _lhmArticles,
								IOrderUpdate _callback)
	{
		// The outer list is a new ArrayList, but it holds the same inner lists as the map, so
		// articles added or removed here also change the map's lists.
		super(_activity, R.layout.item_order_article, new ArrayList<ArrayList<Article>>(_lhmArticles.values()));
		Logger.enter();
		m_activity = _activity;
		m_callback = _callback;
		//Artikel zur Liste hinzufügen für eine bestimmte Person
		m_oclAddArticle = new View.OnClickListener()
		{
			
			@Override
			public void onClick(View _view)
			{
				if (_view.getTag() != null)
				{
					// The tag is the row position that getView set on the add button.
					final int iIndex = (Integer) _view.getTag();
					// The balance check can call updatePersonData, so the whole handler runs
					// through TaskExecutor and only UI work is posted back with runOnUiThread.
					TaskExecutor.executeAsynchronous(new Runnable()
					{
						
						@Override
						public void run()
						{
							// Without settings the skip value defaults to 1, which turns the
							// balance check off.
							int iSkipAccountCheck = SlitteApp.getSettings() == null ? 1 : SlitteApp.getSettings().getSkipAccountCheck();
							boolean bNetPaymentActivated = Preferences.getPreference(SlitteApp.getAppContext(), "net_payment_activated", false);
							//Prüfung auf korrekte Abbuchung der Beträge
							if (iSkipAccountCheck == 0 && !SlitteApp.isSlittePro() && bNetPaymentActivated)
							{
								PersonData personData = SlitteApp.getPersonData();
								if (personData == null)
								{
									PayBitSystemConnector.getInstance().updatePersonData();
									personData = SlitteApp.getPersonData();
								}
								// -1 marks a balance that could not be computed; it stays negative
								// and is treated like an insufficient balance. Example: 1000 cents
								// available, article 350, basket 800 gives 1000 - (350 + 800) =
								// -150.
								int iSum = -1;
								if (personData != null)
								{
									ArrayList<Article> articles = getItem(iIndex);
									if (articles != null && articles.size() > 0)
									{
										Article article = articles.get(0);
										iSum = personData.getAmountAvailable() - (article.getTotalPrice(false) + getTotalPrice());
									}
								}
								if (iSum < 0)
								{
									// A stale timestamp makes the cached person data be dropped
									// and reloaded once, then the sum is computed again.
									if (personData != null && personData.isTimeStampDeprecated())
									{
										SlitteApp.setPersonData(null);
										PayBitSystemConnector.getInstance().updatePersonData();
										personData = SlitteApp.getPersonData();
										ArrayList<Article> articles = getItem(iIndex);
										if (personData != null && articles != null && articles.size() > 0)
										{
											Article article = articles.get(0);
											iSum = personData.getAmountAvailable() - (article.getTotalPrice(false) + getTotalPrice());
										}
									}
									
									if (iSum < 0)
									{
										final int iRemaining = iSum;
										m_activity.runOnUiThread(new Runnable()
										{
											
											@Override
											public void run()
											{
												// The shortfall is shown as a positive amount: -150
												// becomes "1.50" with the default locale's decimal
												// separator, followed by a non-breaking space and
												// the euro sign.
												String strAmount = String.format("%1.2f", ((float) iRemaining * -1) / 100) + "\u00A0\u20AC";
												
												if (m_dialog == null)
												{
													// Prepaid setups open UserActivity instead of
													// showing the dialog.
													if (SlitteApp.getSettings() != null && SlitteApp.getSettings().isPrePaid())
													{
														m_activity.startActivity(new Intent(m_activity, UserActivity.class));
													}
													else
													{
														m_dialog = DialogManager.showOkDialog(	m_activity,
																								SlitteApp.getAppContext()
																										.getString(R.string.slitte_pro_insufficient_amount_available,
																													strAmount),
																								null,
																								true);
													}
												}
												else if (!m_dialog.isShowing())
												{
													if (SlitteApp.getSettings() != null && SlitteApp.getSettings().isPrePaid())
													{
														m_activity.startActivity(new Intent(m_activity, UserActivity.class));
													}
													else
													{
														m_dialog = DialogManager.showOkDialog(	m_activity,
																								SlitteApp.getAppContext()
																										.getString(R.string.slitte_pro_insufficient_amount_available,
																													strAmount),
																								null,
																								true);
													}
												}
												
											}
										});
									}
									
									// An insufficient balance always ends here without adding an
									// article, whether or not the dialog could be shown.
									return;
								}
							}
							ArrayList<Article> alArticles = getItem(iIndex);
							Article article = getItem(iIndex).get(0);
							// Articles without an article number, articles whose number differs
							// from all three variable numbers, and every article outside Pro are
							// duplicated; in Pro the three variable articles are not.
							if (article.getArticleNo() == null || ((!article.getArticleNo().equalsIgnoreCase(Globals.ARTICLE_VARIABLE_NO1)
									&& !article.getArticleNo().equalsIgnoreCase(Globals.ARTICLE_VARIABLE_NO2) && !article.getArticleNo().equalsIgnoreCase(Globals.ARTICLE_VARIABLE_NO3)) || !SlitteApp.isSlittePro()))
							{
								// The copy starts unselected and is added to the row's list from
								// the background thread; the price and list refresh are posted to
								// the UI thread.
								Article newOrderArticle = new Article(article);
								newOrderArticle.setSelected(false);
								alArticles.add(newOrderArticle);
								
								m_activity.runOnUiThread(new Runnable()
								{
									
									@Override
									public void run()
									{
										updatePrice();
										if (SlitteApp.isTKWY() || SlitteApp.isDeliverService())
										{
											// Delivery and TKWY modes also tell the payment view
											// to refresh through the event bus.
											EventBus.getInstance().post(new OnPaymentViewUpdateEvent(0));
										}
										notifyDataSetChanged();
									}
								});
							}
						}
					});
				}
			}
		};
		
		//Artikel von der Liste entfernen für eine bestimmte Person
		m_oclDropArticle = new View.OnClickListener()
		{
			
			@Override
			public void onClick(View _view)
			{
				if (_view.getTag() != null)
				{
					int iIndex = (Integer) _view.getTag();
					ArrayList<Article> alArticles = getItem(iIndex);
					Article article = null;
					if (!isEmpty())
					{
						article = getItem(iIndex).get(0);
					}
					if (article != null && alArticles != null)
					{
						if (!alArticles.isEmpty())
						{
							// The most recently added copy is removed first.
							alArticles.remove(alArticles.size() - 1);
						}
						
						if (alArticles.isEmpty())
						{
							// A row with no copies left is removed from the adapter and
							// OrderArticleResManager tidies the order.
							remove(alArticles);
							OrderArticleResManager.getInstance().cleanUpOrder();
						}
						updatePrice();
						// An empty basket closes the screen and clears the order, returning before
						// notifyDataSetChanged.
						if (isEmpty())
						{
							m_activity.onBackPressed();
							OrderArticleResManager.getInstance().clearOrder(-1L);
							return;
						}
						
						if (SlitteApp.isTKWY() || SlitteApp.isDeliverService())
						{
							EventBus.getInstance().post(new OnPaymentViewUpdateEvent(0));
						}
					}
					
					notifyDataSetChanged();
					
				}
			}
		};
		
		updatePrice();
	}
	
	@SuppressWarnings("null")
	@Override
	public View getView(final int _iPosition, View _convertView, final ViewGroup _parent)
	{
		//TODO: View Objekte im Holder übernehmen und nur aktualisieren
		Article article = getItem(_iPosition).get(0);
		View view = _convertView;
		
		// Recycled views are reused, so each widget below is set in both branches to clear values
		// left from another row.
		if (view == null)
		{
			LayoutInflater infalInflater = (LayoutInflater) m_activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = infalInflater.inflate(R.layout.item_article_order_basket, null);
		}
		
		View vArticleImageDummyBackground = view.findViewById(R.id.vArticleImageDummyBackground);
		TextView tvArticleImageDummyText = (TextView) view.findViewById(R.id.tvArticleImageDummyText);
		
		TextView tvTitleArticle = (TextView) view.findViewById(R.id.tvTitleArticle);
		tvTitleArticle.setText(article.getArticleName());
		tvTitleArticle.setTag(article);
		
		ImageView img = (ImageView) view.findViewById(R.id.ivArticleImage);
		
		if (img != null)
		{
			img.setVisibility(View.VISIBLE);
			img.setTag(article);
			if (article.getImage() != null && article.getImage().getServerImagePath() != null)
			{
				vArticleImageDummyBackground.setVisibility(View.GONE);
				tvArticleImageDummyText.setVisibility(View.GONE);
				NewImageLoader.getINSTANCE().loadImage(article.getImage().getServerImagePath(), img);
			}
			else
			{
				//Für den Fall, dass kein Bild gesetzt ist wird das Dummy-Bild angezeigt
				char firstletter = 'U';
				if (article.getArticleName() != null && article.getArticleName().length() > 0)
				{
					firstletter = article.getArticleName().toUpperCase().charAt(0);
					vArticleImageDummyBackground.setBackgroundColor(ColorManager.getUserColor(m_activity, firstletter));
					tvArticleImageDummyText.setText(firstletter + "");
				}
				else
				{
					vArticleImageDummyBackground.setBackgroundColor(ColorManager.getUserColor(m_activity, firstletter));
					tvArticleImageDummyText.setText(firstletter + "");
				}
				vArticleImageDummyBackground.setVisibility(View.VISIBLE);
				tvArticleImageDummyText.setVisibility(View.VISIBLE);
			}
			
		}
		
		Button btnAdd = (Button) view.findViewById(R.id.btnAdd);
		// Shows the price of a single article in cents divided by 100, e.g. 1250 gives "12.50 €",
		// not the row total.
		btnAdd.setText(String.format("%1.2f", (float) article.getTotalPrice(false) / 100) + " \u20AC");
		btnAdd.setTag(_iPosition);
		// Für den Fall, dass es sich um ein LastOrder-Element handelt, muss noch ein anderer Listener gesetzt werden
		if (article.getSpecialArticle() != Article.SpecialArticle.LASTORDER)
		{
			btnAdd.setOnClickListener(m_oclAddArticle);
		}
		else
		{
			btnAdd.setOnClickListener(m_oclAddLastOrder);
		}
		
		// The minus button shows the copy count, e.g. three copies give "3x", and carries the
		// position for the drop handler.
		if (getItem(_iPosition).size() > 0)
		{
			Button btnMin = (Button) view.findViewById(R.id.btnMin);
			btnMin.setOnClickListener(m_oclDropArticle);
			btnMin.setVisibility(View.VISIBLE);
			btnMin.setText(getItem(_iPosition).size() + "x");
			btnMin.setTag(_iPosition);
		}
		else
		{
			Button btnMin = (Button) view.findViewById(R.id.btnMin);
			btnMin.setVisibility(View.GONE);
		}
		
		// A table check of 2 greys the row; getOrderPrice skips such articles, while updatePrice
		// and getTotalPrice still count them.
		if (article.getTableCheck() == 2)
		{
			view.setBackgroundResource(R.color.article_grey_invalid_table);
			View bg = view.findViewById(R.id.rlChildMainView);
			bg.setBackgroundResource(R.color.article_grey_invalid_table);
			View bgoption = view.findViewById(R.id.rlChildOption);
			bgoption.setBackgroundResource(R.color.article_grey_invalid_table);
		}
		else
		{
			view.setBackgroundColor(Color.WHITE);
			View bg = view.findViewById(R.id.rlChildMainView);
			bg.setBackgroundColor(Color.WHITE);
			View bgoption = view.findViewById(R.id.rlChildOption);
			bgoption.setBackgroundColor(Color.WHITE);
		}
		
		TextView tvOptions = (TextView) view.findViewById(R.id.tvOptions);
		// Checked options of all groups are joined one per line.
		String strOptions = "";
		if (article.getArticleOptionGroups() != null)
		{
			for (ArticleOptionGroup articleGroup : article.getArticleOptionGroups())
			{
				if (articleGroup.getOptions() != null)
				{
					for (ArticleOption articleOption : articleGroup.getOptions())
					{
						if (articleOption.isChecked())
						{
							if (strOptions.length() > 0)
							{
								strOptions += "\n";
							}
							strOptions += articleOption.getArticleOptionName();
						}
					}
				}
			}
		}
		if (tvOptions != null && strOptions.length() > 0)
		{
			tvOptions.setText(strOptions);
			tvOptions.setVisibility(View.VISIBLE);
		}
		else
		{
			tvOptions.setVisibility(View.GONE);
		}
		
		TextView tvPersonId = (TextView) view.findViewById(R.id.tvPersonID);
		if (article.getPersonId() != null)
		{
			tvPersonId.setText(article.getPersonId());
			tvPersonId.setVisibility(View.VISIBLE);
		}
		else
		{
			tvPersonId.setVisibility(View.GONE);
		}
		
		return view;
	}
	
	/**
	 * Sums cents over every row, skipping table check 2; a null person id counts all articles,
	 * otherwise only those whose person id equals it, so articles without a person id are counted
	 * only for null.
	 */
	public int getOrderPrice(String _strPersonId)
	{
		Logger.enter();
		int iPriceTotal = 0;
		
		for (int i = 0; i < getCount(); i++)
		{
			ArrayList<Article> alArticles = getItem(i);
			for (Article article : alArticles)
			{
				if (article.getTableCheck() != 2)
				{
					if (_strPersonId == null || (article.getPersonId() != null && article.getPersonId().equals(_strPersonId)))
					{
						iPriceTotal += article.getTotalPrice(false);
					}
				}
			}
		}
		
		return iPriceTotal;
	}
	
	/**
	 * Notwendig um alle Preise gemeinsam berechnen und setzen zu können
	 */
	private void updatePrice()
	{
		Logger.enter();
		int iPriceTotal = 0;
		
		for (int i = 0; i < getCount(); i++)
		{
			ArrayList<Article> alArticles = getItem(i);
			for (Article article : alArticles)
			{
				iPriceTotal += article.getTotalPrice(false);
			}
		}
		if (m_callback != null)
		{
			// For example 2350 cents becomes "23.50" followed by a non-breaking space and the euro
			// sign.
			m_callback.updateTotalPrice(String.format("%1.2f", (float) iPriceTotal / 100) + "\u00A0\u20AC");
		}
	}
	
	public void setSelectedID(int articleID)
	{

	}
    /**
     * Measures the view at its parent's exact width with unspecified height to get its natural
     * height, then grows it from 0 over 180 ms; the view must already have a parent and layout
     * params.
     */
    public static void expand(final View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(((View) view.getParent()).getWidth(), View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        final int targtetHeight = view.getMeasuredHeight();

        view.getLayoutParams().height = 0;
        view.setVisibility(View.VISIBLE);
        Animation animation = new Animation()
        {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t)
            {
                // Height grows linearly, e.g. target 200 at time 0.5 gives 100; the final frame
                // sets WRAP_CONTENT so later content changes can resize the view.
                view.getLayoutParams().height = interpolatedTime == 1
                        ? LinearLayout.LayoutParams.WRAP_CONTENT
                        : (int)(targtetHeight * interpolatedTime);
                view.requestLayout();
            }

            @Override
            public boolean willChangeBounds()
            {
                return true;
            }
        };


        animation.setDuration(180);
        view.startAnimation(animation);
    }

    public static void collapse(final View view) {
        // Starts from the last measured height, so the view should have been laid out before
        // collapsing.
        final int initialHeight = view.getMeasuredHeight();
        Animation animation = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                if(interpolatedTime == 1) {
                    view.setVisibility(View.GONE);
                }else{
                    // For example 200 at time 0.25 gives 150; the final frame hides the view
                    // instead of setting a height.
                    view.getLayoutParams().height = initialHeight - (int)(initialHeight * interpolatedTime);
                    view.requestLayout();
                }
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };
        animation.setDuration(180);
        view.startAnimation(animation);
    }

	/**
	 * The same unformatted sum as updatePrice; the add handler calls it from the background thread
	 * during the balance check.
	 */
	private int getTotalPrice()
	{
		Logger.enter();
		int iPriceTotal = 0;
		
		for (int i = 0; i < getCount(); i++)
		{
			ArrayList<Article> alArticles = getItem(i);
			for (Article article : alArticles)
			{
				iPriceTotal += article.getTotalPrice(false);
			}
		}
		return iPriceTotal;
	}
}
