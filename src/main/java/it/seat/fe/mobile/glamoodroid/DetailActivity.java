/*
 * Shows one deal, read from the launching intent, in a five-page ViewPager that opens on its
 * second page, with a footer for buying, saving free deals, picking a location and accepting the
 * conditions. Menu actions and footer buttons start asynchronous tasks. Each task reports back to
 * onTaskCompleted, which dispatches on the name string given to the task's constructor, or to
 * onTaskFailed, which opens the error screen. Login state comes from the "UserInfo" shared
 * preferences, where the default string "null" means no stored session; without a session the
 * login screen opens instead. The fields preferred, friendList, sede, sessionId and username carry
 * state from click handlers to task callbacks, so the order of clicks and callbacks matters.
 */
package it.seat.fe.mobile.glamoodroid;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.PagerTabStrip;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Tracker;

import it.seat.fe.mobile.glamoodroid.listener.TaskListener;
import it.seat.fe.mobile.glamoodroid.model.Deal;
import it.seat.fe.mobile.glamoodroid.model.DealDetail;
import it.seat.fe.mobile.glamoodroid.model.DealsList;
import it.seat.fe.mobile.glamoodroid.model.Friend;
import it.seat.fe.mobile.glamoodroid.model.FriendList;
import it.seat.fe.mobile.glamoodroid.model.PerUserFeed;
import it.seat.fe.mobile.glamoodroid.model.Sede;
import it.seat.fe.mobile.glamoodroid.model.ShortlistDeal;
import it.seat.fe.mobile.glamoodroid.presentation.adapter.DetailsPagerAdapter;
import it.seat.fe.mobile.glamoodroid.presentation.adapter.SediSpinnerAdapter;
import it.seat.fe.mobile.glamoodroid.presentation.tab.FragmentWithTasks;
import it.seat.fe.mobile.glamoodroid.service.AlertDialogBuilder;
import it.seat.fe.mobile.glamoodroid.service.GlamooFunctions;
import it.seat.fe.mobile.glamoodroid.service.MyLocation;
import it.seat.fe.mobile.glamoodroid.task.AbstractGlamooTask;
import it.seat.fe.mobile.glamoodroid.task.AddWishedDealTask;
import it.seat.fe.mobile.glamoodroid.task.DealSaveTask;
import it.seat.fe.mobile.glamoodroid.task.SearchDealsTask;
import it.seat.fe.mobile.glamoodroid.task.SearchFriendsTask;
import it.seat.fe.mobile.glamoodroid.task.SearchUserDealsTask;
import it.seat.fe.mobile.glamoodroid.task.ShareDealonFBTask;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;

/**
 * DetailActivity.java: classe principale del Tab che mostra le informazioni del
 * DealDetail
 * 
 * @see CoreActivity
 * 
 */
public class DetailActivity extends CoreActivity implements TaskListener {

	/**
	 * Deal on screen, taken from the intent extra "dealDetail" in onCreate. onCreate dereferences
	 * it right away, so that extra must be present.
	 */
	private DealDetail dealDetail;
	/**
	 * Location picked in the spinner. It stays null until the spinner reports a selection, and
	 * buyDeal and giftDeal read it whenever the spinner is visible.
	 */
	private Sede sede;
	/**
	 * Whether the deal is in the user's favourites. It starts from the shortlist count and changes
	 * only when the "preferred" task answers "true". It picks both the menu icon and the action
	 * that bookmark sends.
	 */
	private Boolean preferred = false;
	private ViewPager pager;
	private DetailsPagerAdapter pagerAdapter;
	private PagerTabStrip indicator;
	private FragmentManager fm;
	private SharedPreferences sharedP;
	/**
	 * Friends returned by the first "friends" task. It is kept, so later gift taps open the dialog
	 * without a new request.
	 */
	private FriendList friendList;

	/**
	 * Static and public, so it is shared by all instances; each onCreate refills its five entries
	 * from string resources, so they hold the current locale's titles only after onCreate has run.
	 */
	public static final String[] TABTITLES = new String[5];
	/**
	 * Holds the friend search started from the gift menu item.
	 */
	protected AbstractGlamooTask task;
	/**
	 * Grouping with two fixed decimals; for example 1234.5 becomes 1,234.50, with separators taken
	 * from the default locale.
	 */
	private static final NumberFormat priceFormat = new DecimalFormat("#,##0.00");
	/**
	 * Set by the buy button clicks just before a save; the "dealSave" callback reuses it, together
	 * with username, for sharing and the voucher search.
	 */
	private String sessionId;
	private String username;
	/**
	 * Locations of a multi-location deal, fed to sediAdapter for the spinner.
	 */
	private ArrayList<Sede> sediList;
	private Spinner sediSpin;
	private SediSpinnerAdapter sediAdapter;
	private GoogleAnalytics gaInstance;
	/**
	 * Analytics tracker used for the page view in onStart and for the buy, save and gift events.
	 */
	private Tracker tracker;

	/**
	 * GENERA LA SCHERMATA PRINCIPALE IN BASE AL DEALDETAIL SELEZIONATO
	 * 
	 * @see DealDetail
	 * @see PagerTabStrip
	 * @see DetailsPagerAdapter
	 * 
	 * @param onSavedInstanceState ultima istanza salvata
	 */
	@Override
	public void onCreate(Bundle onSavedInstanceState) {
		super.onCreate(onSavedInstanceState);
		gaInstance = GoogleAnalytics.getInstance(this);
		// The tracker comes from the shared GoogleAnalytics instance. onStart uses it, so it must
		// be assigned here before anything else can fail.
		tracker = gaInstance.getTracker("UA-XXXXXXXX-X");
		// Index order is fixed: 0 more details, 1 summary, 2 merchant contacts, 3 active offers, 4
		// reviews; each title is upper-cased.
		TABTITLES[0] = getString(R.string.tabDetailMoreDetails).toUpperCase();
		TABTITLES[1] = getString(R.string.tabDetailSummary).toUpperCase();
		TABTITLES[2] = getString(R.string.tabMerchantContacts).toUpperCase();
		TABTITLES[3] = getString(R.string.tabMerchantActiveOffers).toUpperCase();
		TABTITLES[4] = getString(R.string.tabMerchantReviews).toUpperCase();

		setContentView(R.layout.detail_pager);

		// A new instance starts with a null field, so the deal is read from the intent each time
		// the activity is created.
		if (dealDetail == null) {
			dealDetail = (DealDetail) getIntent().getSerializableExtra("dealDetail");
			// The null check avoids unboxing a missing shortlist value; for example a shortlist of
			// 1 marks the deal as preferred, while 0 or null leaves it false.
			if (dealDetail.getShortlist() != null && dealDetail.getShortlist() > 0)
				preferred = true;
		}

		pager = (ViewPager) findViewById(R.id.pager);
		fm = getSupportFragmentManager();

		pagerAdapter = new DetailsPagerAdapter(fm, dealDetail);
		pager.setAdapter(pagerAdapter);

		// Opens on index 1, the summary page, rather than the first page.
		pager.setCurrentItem(1);

		indicator = (PagerTabStrip) findViewById(R.id.indicator);
		indicator.setDrawFullUnderline(true);
		indicator.setTabIndicatorColor(getResources().getColor(R.color.yellow));
		// Same preference file that the menu handlers read for session and username; the buy and
		// gift paths read it through this field.
		this.sharedP = GlamooApplication.getContext().getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
		// The footer is set up for any deal that is not a father or has no other deals; a father
		// with others keeps the footer as the layout defines it.
		if (!dealDetail.isFather() || !dealDetail.hasOthers()) {
			setBuy();
		}
	}

	/**
	 * METODO CREAZIONE OPTIONSMENU
	 * 
	 * @return TRUE - il menu verrà mostrato
	 * @return FALSE - il menu non verrà mostrato
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.deal_detail_menu, menu);
		// supportInvalidateOptionsMenu calls this again, so the bookmark icon follows the current
		// value of preferred.
		if (preferred) {
			menu.findItem(R.id.bookmark).setIcon(R.drawable.icon_favorites_top_bar_on);
		} else {
			menu.findItem(R.id.bookmark).setIcon(R.drawable.icon_favorites_top_bar);
		}

		return true;
	}

	/**
	 * METODO SELEZIONE VOCE MENU
	 * 
	 * @see Intent
	 * 
	 * @param item voce selezionata dall'utente
	 * 
	 * @return returna super.onoptionsmenu qualora non ci siano particolari cambi
	 *         di activity
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// True tells the framework the item was handled here; only unknown items go to the
		// superclass.
		boolean retorno = true;
		switch (item.getItemId()) {
		case android.R.id.home:
			// Extras exist because onCreate needs the dealDetail extra. Without "origine" the user
			// goes back to MainActivity, clearing the activities above it. With it, the highlights
			// near the current position are reloaded and handled in the "dealslist" branch of
			// onTaskCompleted.
			if (getIntent().getExtras().getString("origine") == null) {
				Intent intent = new Intent(getApplicationContext(), MainActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(intent);

			} else {
				MyLocation gps = MyLocation.getInstance();
				float latitude = gps.getLatitude();
				float longitude = gps.getLongitude();
				// Parameters are "highlights", an empty string, then latitude and longitude as
				// text, for example "45.07" and "7.68".
				SearchDealsTask task = new SearchDealsTask("dealslist", null);
				task.addListener(this);
				task.execute(new String[] { "highlights", "", "" + latitude, "" + longitude });
			}
			break;

		case R.id.bookmark:

			// "null" is the default returned when nothing is stored, so it marks a user who is not
			// logged in.
			SharedPreferences settings = getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
			String sessionId = settings.getString("session", "null");
			String username = settings.getString("username", "null");
			if (sessionId == "null") {
				showLogin();
			} else {
				bookmark(sessionId, username);
			}

			break;

		case R.id.share:
			share();
			break;

		// A gift needs a stored session and username, plus the ticked conditions checkbox. Friends
		// are fetched once and then taken from friendList.
		case R.id.gift:

			if (this.sharedP.getString("session", "null") != "null" && this.sharedP.getString("username", "null") != "null") {
				CheckBox check = (CheckBox) findViewById(R.id.checkInformativa);
				if (!check.isChecked()) {
					// The dialog's Yes only ticks the checkbox; the user has to tap gift again to
					// continue.
					showAlertDialog(getString(R.string.warning), getString(R.string.doYouAcceptGlamooConditions), getString(R.string.yes), getString(R.string.no));
				} else {
					if (this.friendList == null) {
						this.task = new SearchFriendsTask("friends", this);
						this.task.addListener(this);
						this.task.execute(new String[] { this.sharedP.getString("session", "null"), this.sharedP.getString("username", "null") });
					} else {
						showFriendList();
					}
				}
			} else {
				showLogin();
			}
			break;

		default:
			retorno = super.onOptionsItemSelected(item);
		}
		return retorno;
	}

	/**
	 * METODO PER CONDIVIDERE L'OFFERTA TRAMITE SOCIAL
	 * 
	 * @see Intent
	 */
	private void share() {
		Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
		sharingIntent.setType("text/plain");
		// The shared text is a fixed web address with a constant city segment, ending in the deal
		// id; the chooser lets the user pick the receiving app.
		sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, "http://www.deals.example/it/deal/" + "Torino" + "/null/" + (dealDetail.getId()));
		sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Offerte Glamoo");
		startActivity(Intent.createChooser(sharingIntent, "Share using"));

	}

	/**
	 * METODO PER AGGIUNGERE UN ELEMENTO AI PREFERITI
	 * 
	 * @param sessionId stringa sessione
	 * @param username stringa username utente
	 * 
	 * @see AddWishedDealTask
	 */
	private void bookmark(String sessionId, String username) {
		AddWishedDealTask task = new AddWishedDealTask("preferred", null);
		task.addListener(this);
		String bookAction;
		// The action sent is the opposite of the current state: "false" removes the deal from
		// favourites and "true" adds it.
		if (preferred) {
			bookAction = "false";
		} else {
			bookAction = "true";
		}
		// Argument order is session, username, deal id, action. The toast below reports the
		// request only; preferred changes in the "preferred" callback.
		task.execute(new String[] { sessionId, username, (dealDetail.getId()), bookAction });
		String messaggio;
		if (!preferred) {
			messaggio = getString(R.string.hearting);
		} else {
			messaggio = getString(R.string.unHearting);
		}
		Toast.makeText(this, messaggio, Toast.LENGTH_SHORT).show();
	}

	/**
	 * METODO COMPLETAMENTO AZIONI
	 * 
	 * @param taskName stringa contenente il nome del task completato
	 * @param results oggetto contenente i risultati del task
	 */
	@Override
	public void onTaskCompleted(String taskName, Object results) {
		// Each branch matches a name passed to a task constructor; names that match no branch are
		// ignored.
		if (taskName == "preferred") {
			ShortlistDeal shortlistDeal = (ShortlistDeal) results;
			// A null error id means success; any other id is passed to the error screen.
			if (shortlistDeal.getError().getId() == null) {
				// A result of "true", in any case, flips preferred and shows the matching toast.
				// Any other result leaves the state, but the menu is still refreshed.
				if (shortlistDeal.getResult().equalsIgnoreCase("true")) {

					if (!preferred) {
						Toast.makeText(this, getString(R.string.hearted), Toast.LENGTH_SHORT).show();
						preferred = true;
						supportInvalidateOptionsMenu();
					} else {
						Toast.makeText(this, getString(R.string.unHearted), Toast.LENGTH_SHORT).show();
						preferred = false;
						supportInvalidateOptionsMenu();
					}
				}
				supportInvalidateOptionsMenu();
			} else {
				GlamooFunctions.startErrorActivity(this, shortlistDeal.getError().getId(), null);
			}
		} else if (taskName == "voucher") {
			// Reached after a save, through searchUserDeals; on success the user's deals are shown
			// in UserDealsActivity.
			PerUserFeed perUserFeed = (PerUserFeed) results;
			if (perUserFeed.getError().getId() == null) {
				Intent intent = new Intent(DetailActivity.this, it.seat.fe.mobile.glamoodroid.UserDealsActivity.class);
				intent.putExtra("perUserFeed", perUserFeed);
				startActivity(intent);
			} else {
				GlamooFunctions.startErrorActivity(this, perUserFeed.getError().getId(), null);
			}
		} else if (taskName == "friends") {
			// The list is stored even when it carries an error id, so a later gift tap shows it
			// without fetching again.
			friendList = (FriendList) results;
			if (friendList.getError().getId() == null) {
				showFriendList();
			} else {
				GlamooFunctions.startErrorActivity(this, friendList.getError().getId(), null);
			}
		} else if (taskName == "sondetail") {
			DealDetail deal = (DealDetail) results;
			if (deal.getError().getId() == null) {
				// Unless the current deal is a father, this screen closes before the child deal
				// opens, so only a father stays underneath it.
				if (!dealDetail.getIsFather())
					finish();
				Intent intent = new Intent(DetailActivity.this, it.seat.fe.mobile.glamoodroid.DetailActivity.class);
				intent.putExtra("dealDetail", deal);
				startActivity(intent);
			} else {
				GlamooFunctions.startErrorActivity(this, deal.getError().getId(), null);

			}
		} else if (taskName == "dealdetail") {
			// The local variable hides the field. On success this screen closes and a new
			// DetailActivity opens with the loaded deal.
			DealDetail dealDetail = (DealDetail) results;
			if (dealDetail.getError().getId() == null) {
				finish();
				Intent intent = new Intent(DetailActivity.this, it.seat.fe.mobile.glamoodroid.DetailActivity.class);
				intent.putExtra("dealDetail", dealDetail);
				startActivity(intent);
			} else {
				GlamooFunctions.startErrorActivity(this, dealDetail.getError().getId(), null);
			}
		} else if (taskName == "dealSave") {
			// The save result is not inspected; the toast always shows and the voucher search
			// always follows.
			Toast.makeText(this, getString(R.string.dealAdded), Toast.LENGTH_SHORT).show();

			Boolean sharingObj = sharedP.getBoolean("sharingObj", true);
			// Sharing defaults to on, but it runs only when a non-empty token is stored. The null
			// default on the next line is therefore never reached.
			if ((sharingObj) && (!sharedP.getString("facebookToken", "").equalsIgnoreCase(""))) {
				ShareDealonFBTask task = new ShareDealonFBTask("shareOnFB", null);
				task.addListener(this);
				task.execute(new String[] { sessionId, username, this.dealDetail.getId(), sharedP.getString("facebookToken", null) });
			}
			searchUserDeals(sessionId, username);
		} else if (taskName == "dealslist") {
			DealsList list = (DealsList) results;
			// Here success means a null error object, unlike the other branches, which test the
			// error id.
			if (list.getError() == null) {
				ArrayList<Deal> deals = (ArrayList<Deal>) list.getDeals();
				finish();
				Intent intent = new Intent(this, MainActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra("deals", deals);
				startActivity(intent);
			} else {
				GlamooFunctions.startErrorActivity(this, list.getError().getId(), null);
			}
		}
	}

	/**
	 * METODO FALLIMENTO AZIONI
	 * 
	 * @param nomeTask stringa nome del task
	 */
	@Override
	public void onTaskFailed(String nomeTask) {
		// Every failed task, whatever its name, opens the error screen with no error id.
		GlamooFunctions.startErrorActivity(this, null, null);
	}

	/**
	 * METODO SHOW LOGIN
	 * 
	 * @see Intent
	 */
	public void showLogin() {
		Intent intent = new Intent(this, LoginActivity.class);
		// The extra tells the login screen which activity opened it.
		intent.putExtra("origin", "DetailActivity");
		startActivity(intent);
	}

	/**
	 * METODO START ANALYTICS
	 * 
	 * @see Tracker
	 */
	@Override
	public void onStart() {
		super.onStart();
		// A page view is sent each time the activity becomes visible again, not only on first
		// creation.
		tracker.sendView("/Detail");

	}

	/**
	 * METODO ON DESTROY
	 * 
	 */
	public void onDestroy() {
		super.onDestroy();
		// Cancels the pager fragments' tasks first, then passes the app cache directory to
		// GlamooFunctions.deleteDir.
		stopAllTasks();
		GlamooFunctions.deleteDir(getCacheDir());
	}

	/**
	 * METODO PER INTERROMPERE TUTTI I TASKS
	 * 
	 * @see FragmentWithTasks
	 * @see Fragment
	 */
	public void stopAllTasks() {

		// One lookup per page position reported by the adapter.
		int fragmentsNumber = pagerAdapter.getCount();
		Fragment f;
		for (int i = 0; i < fragmentsNumber; i++) {
			// Fragments are found by the tag built from the pager id and position. Pages never
			// created return null and are skipped, and only FragmentWithTasks pages are cancelled.
			f = getSupportFragmentManager().findFragmentByTag(DetailsPagerAdapter.makeFragmentName(R.id.pager, i));
			if (f != null && f instanceof FragmentWithTasks) {
				((FragmentWithTasks) f).cancelTask();
			}
		}
	}

	/**
	 * METODO PER SETTARE TEST,PRIVACY E BOTTONE COMPRA
	 */
	@SuppressWarnings("deprecation")
	public void setBuy() {
		// The footer is shown first; the checks below then hide the parts that do not apply.
		findViewById(R.id.buy_footer).setVisibility(View.VISIBLE);
		Button buy = (Button) findViewById(R.id.buy_button);
		
		TextView terms = (TextView) findViewById(R.id.terms);
		TextView privacy = (TextView) findViewById(R.id.privacy);
		// Terms and privacy each open a fixed page in WebViewActivity.
		terms.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String url = "http://www.deals.example/it/mobile/cond";
				Intent intent = new Intent(DetailActivity.this, WebViewActivity.class);
				intent.putExtra("url", url);
				startActivity(intent);
			}
		});

		privacy.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String url = "http://www.deals.example/it/mobile/terms";
				Intent intent = new Intent(DetailActivity.this, WebViewActivity.class);
				intent.putExtra("url", url);
				startActivity(intent);
			}
		});
		//Non si può comprare
		if ((!dealDetail.getStatus() || dealDetail.getSoldout()) ) {
			// Inactive or sold-out deals lose the button here, and again at the end of the method,
			// where the conditions block is hidden too.
			buy.setVisibility(View.GONE);
		}
		//se il prezzo è nullo il btn non apre nulla
		if(dealDetail.getPrice() != null){
			// Price exactly 0 is the free path and saves the deal; for example 0.00 sets the label
			// to "GRATIS!". Any other price checks variants next.
			if(dealDetail.getPrice().floatValue() == 0.0F){
				buy.setText("GRATIS!");
				buy.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						// Stored in the fields so the "dealSave" callback can reuse the same
						// session and username.
						sessionId = sharedP.getString("session", "null");
						username = sharedP.getString("username", "null");

						// Conditions must be accepted before login is checked; otherwise the
						// dialog offers to tick the box.
						if (((CheckBox) findViewById(R.id.checkInformativa)).isChecked()) {
							if (sessionId == "null") {
								showLogin();
							} else {
								saveDeal(sessionId, username);
							}
						} else {
							showAlertDialog(getString(R.string.warning), getString(R.string.doYouAcceptGlamooConditions), getString(R.string.yes), getString(R.string.no));
						}
					}
				});
			}else if(dealDetail.getHasVariants()){
				// Deals with variants go to VariantActivity, which receives the deal id, category,
				// city, variants, subject and claim.
				buy.setText("Personalizza l'offerta");
				buy.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						sessionId = sharedP.getString("session", "null");
						username = sharedP.getString("username", "null");

						if (((CheckBox) findViewById(R.id.checkInformativa)).isChecked()) {
							if (sessionId == "null") {
								showLogin();
							} else {
								Intent intent = new Intent(DetailActivity.this, VariantActivity.class);
								intent.putExtra("dealId", dealDetail.getId());
								intent.putExtra("category", dealDetail.getCategory());
								intent.putExtra("city", dealDetail.getMerchantCity());
								// The value passed is total value minus final price, as a float that
								// VariantActivity reads with getFloat. For example, 100 and 35.5 give 64.5.
								intent.putExtra("price", dealDetail.getTotalValue().floatValue() - dealDetail.getFinalPrice().floatValue());
								intent.putExtra("variants", dealDetail.getVariantsList());
								intent.putExtra("variantSubject", dealDetail.getSubject());
								intent.putExtra("variantClaim", dealDetail.getClaim());
								startActivity(intent);
							}
						} else {
							showAlertDialog(getString(R.string.warning), getString(R.string.doYouAcceptGlamooConditions), getString(R.string.yes), getString(R.string.no));
						}
					}
				});
			}else{
				// Remaining priced deals without variants go to the web payment page through
				// buyDeal.
				buy.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						sessionId = sharedP.getString("session", "null");
						username = sharedP.getString("username", "null");

						if (((CheckBox) findViewById(R.id.checkInformativa)).isChecked()) {
							if (sessionId == "null") {
								showLogin();
							} else {
								buyDeal(sessionId, username);
							}
						} else {
							showAlertDialog(getString(R.string.warning), getString(R.string.doYouAcceptGlamooConditions), getString(R.string.yes), getString(R.string.no));
						}
					}
				});
			}
		}
		// Multi-location deals get a spinner. Android reports the initial selection as well, so
		// sede is normally set once the list has items; an empty list leaves it null.
		if (dealDetail.getMultisede()) {
			sediList = (ArrayList<Sede>) dealDetail.getSedi().getSedi();
			sediSpin = (Spinner) findViewById(R.id.sedi);

			sediAdapter = new SediSpinnerAdapter(this, android.R.layout.simple_spinner_item, sediList);
			sediSpin = (Spinner) findViewById(R.id.sedi);

			sediSpin.setAdapter(sediAdapter);
			sediSpin.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

				@Override
				public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
					sede = (Sede) parent.getItemAtPosition(position);

				}

				@Override
				public void onNothingSelected(AdapterView<?> parent) {
				}
			});
		} else {
			// The spinner's visibility is what buyDeal and giftDeal test to decide whether to read
			// sede.
			findViewById(R.id.sediLabel).setVisibility(View.GONE);
			findViewById(R.id.sedi).setVisibility(View.GONE);
		}

		// Covers the case where the price branch above still attached a listener; the button and
		// conditions block are hidden.
		if ((!dealDetail.getStatus() || dealDetail.getSoldout())) {
			buy.setVisibility(View.GONE);
			findViewById(R.id.layoutInformativa).setVisibility(View.GONE);
		}
	}
	
	/**
	 * SHOW ALERT DIALOG SHOW DEL AlertDialogBuilder
	 * 
	 * @param parameters contiene i parametri per il dialogo: titolo,messaggio
	 *            della finestra di dialogo, testo del bottone positivo e del
	 *            negativo
	 */
	private void showAlertDialog(String... parameters) {
		// Expects four strings in order: title, message, positive label, negative label. Fewer
		// than four throws when the dialog is built.
		DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Positive ticks the conditions checkbox; negative just closes the dialog.
				if (which == DialogInterface.BUTTON_POSITIVE) {
					CheckBox check = (CheckBox) findViewById(R.id.checkInformativa);
					check.setChecked(true);
				} else if (which == DialogInterface.BUTTON_NEGATIVE) {
					dialog.cancel();
				}
			}
		};
		new AlertDialogBuilder(this, android.R.drawable.ic_dialog_alert, parameters[0], parameters[1]).setPositiveButton(parameters[2], listener).setNegativeButton(parameters[3], listener).show();
	}

	/**
	 * METODO BUY DEAL per compere senza varianti
	 * 
	 * @see MyLocation
	 * @see Tracker
	 * 
	 * @param sessionId stringa sessione
	 * @param username stringa username utente
	 */
	public void buyDeal(String sessionId, String username) {
		// Creo l'intent per la WebViewActivity per proseguire con l'acquisto
		String id = dealDetail.getId();
		
		// Variant id stays empty on this path, since deals with variants are bought through
		// VariantActivity.
		String id_sede = "";
		String id_variant = "";

		// Ids are appended to the query as they are, so they must contain no characters with query
		// meaning, such as & or #; session and username are encoded.
		String environment = this.sharedP.getString("environment", "m.deals.example");
		// When the spinner is visible, sede must already be selected, or reading its id fails.
		if (findViewById(R.id.sedi).getVisibility() != View.GONE) {
			id_sede = sede.getIdSede();
		}

		MyLocation gps = MyLocation.getInstance();
		float latitude = gps.getLatitude();
		float longitude = gps.getLongitude();

		// Location is sent as "lat,lng"; for example 45.07 and 7.68 give location=45.07,7.68.
		String url = "https://" + environment + "/index.php/pagamento?action=index&caller=android&dealID=" + id + "&sessionID=" + Uri.encode(sessionId) + "&username=" + Uri.encode(username) + "&location=" + latitude + "," + longitude + "&sedeID=" + id_sede + "&variantID=" + id_variant;

		// The event value is the price cut to a whole number, so 19.90 is sent as 19. The price is
		// non-null here because the button sets no listener without one.
		tracker.sendEvent("Action : Acquista", id, "Categoria :" + dealDetail.getCategory() + " Provincia : " + dealDetail.getMerchantCity(), dealDetail.getPrice().longValue());

		Intent intent = new Intent(this, WebViewActivity.class);
		intent.putExtra("url", url);
		intent.putExtra("dealId", id);

		startActivity(intent);
	}

	/**
	 * BUY DEAL METHOD per salvare un'offerta
	 * 
	 * @param session stringa sessione
	 * @param username stringa username utente
	 */
	public void saveDeal(String session, String username) {
		// Variant and location ids are sent empty for a saved free deal.
		String id_deal = dealDetail.getId();

		String id_var = "";
		String id_sede = "";

		// A free deal's price is 0, so the event value is 0.
		tracker.sendEvent("Action : Salva", id_deal, "Categoria :" + dealDetail.getCategory() + " Provincia : " + dealDetail.getMerchantCity(), dealDetail.getPrice().longValue());

		DealSaveTask task = new DealSaveTask("dealSave", this);
		task.addListener(this);
		// Argument order is deal id, variant, username, session, location, unlike the other tasks,
		// which take the session first.
		task.execute(new String[] { id_deal, id_var, username, session, id_sede });
	}

	/**
	 * METODO PER MOSTRARE LA LISTA DI AMICI
	 * 
	 * @see AlertDialogBuilder
	 * @see Friend
	 */
	@SuppressLint("NewApi")
	public void showFriendList() {
		// friendList must be set, by the "friends" task or from a previous gift, before this runs.
		if (friendList.getFriends() != null && friendList.getFriends().size() != 0) {
			String[] friendNames = new String[friendList.getFriends().size()];
			final String[] friendEmail = new String[friendList.getFriends().size()];
			for (int i = 0; i < friendList.getFriends().size(); i++) {
				Friend amico = friendList.getFriends().get(i);
				// Joins first name and surname when a surname exists; for example "Anna" with a
				// null surname gives "Anna". A null or empty first name is replaced by "Utente
				// Anonimo".
				friendNames[i] = amico.getSnName() + (amico.getSnSurname() != null ? " " + amico.getSnSurname() : "");
				if (amico.getSnName() == null || amico.getSnName().equalsIgnoreCase("")) {
					friendNames[i] = "Utente Anonimo";
				}
				// Names and emails share one index, so the dialog's "which" position picks the
				// matching recipient.
				friendEmail[i] = amico.getSnUsername();
			}
			DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Credentials are read again at click time, not at the time the list was
					// built.
					giftDeal(sharedP.getString("session", "null"), sharedP.getString("username", "null"), friendEmail[which]);
				}
			};
			new AlertDialogBuilder(this, R.drawable.tutte_offerte_bottom_bar_on, getString(R.string.friend), friendNames, listener).show();
		} else {
			// A null or empty list shows a warning with a single OK button.
			new AlertDialogBuilder(this, R.drawable.tutte_offerte_bottom_bar_on, getString(R.string.warning), getString(R.string.noFacebookFriendUsingGlamoo)).setPositiveButton("OK").show();
		}
	}

	/**
	 * METODO PER REGALARE L'OFFERTA
	 * 
	 * @param sessionId stringa sessione
	 * @param username stringa username utente
	 * @param recipientEmailAddress : mail del destinatario
	 */
	public void giftDeal(String sessionId, String username, String recipientEmailAddress) {

		String id_sede = "";
		String id_variant = "";

		String environment = this.sharedP.getString("environment", "m.deals.example");

		if (findViewById(R.id.sedi).getVisibility() != View.GONE) {
			// As in buyDeal, a visible spinner requires a selected sede.
			id_sede = sede.getIdSede();

		}

		// A free deal is gifted in GiftFreeDealActivity. A priced deal, or one without a price,
		// goes to the web payment page with action=gift.
		if ((dealDetail.getPrice() != null && dealDetail.getPrice().floatValue() == 0.0F)) {
			Intent intent = new Intent(getApplicationContext(), GiftFreeDealActivity.class);
			intent.putExtra("id", dealDetail.getId());
			intent.putExtra("id_variant", id_variant);
			intent.putExtra("username", username);
			intent.putExtra("session", sessionId);
			intent.putExtra("id_sede", id_sede);
			intent.putExtra("recipientEmailAddress", recipientEmailAddress);
			startActivity(intent);
		} else {

			MyLocation gps = MyLocation.getInstance();
			float latitude = gps.getLatitude();
			float longitude = gps.getLongitude();

			// Same payment address as buyDeal, but with action=gift and the encoded recipient
			// appended.
			String url = "https://" + environment + "/index.php/pagamento?action=gift&caller=android&dealID=" + dealDetail.getId() + "&sessionID=" + Uri.encode(sessionId) + "&username=" + Uri.encode(username) + "&location=" + latitude + "," + longitude + "&sedeID=" + id_sede + "&variantID=" + id_variant + "&recipientEmailAddress=" + Uri.encode(recipientEmailAddress);

			// A missing price is sent as a null value rather than being dereferenced.
			tracker.sendEvent("Action : Regala", dealDetail.getId(), "Categoria :" + dealDetail.getCategory() + " Provincia : " + dealDetail.getMerchantCity(), dealDetail.getPrice() == null ? null : dealDetail.getPrice().longValue());

			Intent intent = new Intent(getApplicationContext(), WebViewActivity.class);
			intent.putExtra("url", url);
			intent.putExtra("dealId", dealDetail.getId());
			startActivity(intent);
		}
	}

	/**
	 * METODO PER SCARICARE TUTTI I PER-USER DEALS
	 * 
	 * @see SearchUserDealsTask
	 * 
	 * @param sessionID stringa sessione
	 * @param username stringa username utente
	 */
	private void searchUserDeals(String sessionID, String username) {
		MyLocation gps = MyLocation.getInstance();
		float latitude = gps.getLatitude();
		float longitude = gps.getLongitude();
		// The result arrives in the "voucher" branch of onTaskCompleted.
		SearchUserDealsTask task = new SearchUserDealsTask("voucher", this);
		task.addListener(this);
		// Parameters are session, username, "voucher", latitude, longitude and "id", in that
		// order.
		task.execute(new String[] { sessionID, username, "voucher", "" + latitude, "" + longitude, "id" });
	}

	/**
	 * GENERA TAB PASSANDO ATTRAVERSO LO SCORRIMENTO
	 * 
	 * @param <T> fragment
	 */
	public static class MyTabListener<T extends Fragment> implements ActionBar.TabListener {
		private Fragment mFragment;
		private final Activity mActivity;
		private final String mTag;
		private final Class<T> mClass;

		public MyTabListener(Activity activity, String tag, Class<T> clz) {
			mActivity = activity;
			mTag = tag;
			mClass = clz;
		}

		/**
		 * The first selection instantiates the class by name and adds it to the content view under
		 * mTag; later selections reattach the same instance.
		 */
		public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
			if (mFragment == null) {
				mFragment = Fragment.instantiate(mActivity, mClass.getName());
				ft.add(android.R.id.content, mFragment, mTag);
			} else {
				ft.attach(mFragment);
			}
		}

		/**
		 * Detaching removes the view but keeps the fragment instance for the next selection.
		 */
		public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
			if (mFragment != null) {
				ft.detach(mFragment);
			}
		}

		/**
		 * Reselecting an active tab needs no change.
		 */
		public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
		}
	}
}
