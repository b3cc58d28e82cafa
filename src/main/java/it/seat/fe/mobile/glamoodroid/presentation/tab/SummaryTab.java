/*
 * Shows the summary tab of a deal: a header with title and claim, then either a body with image
 * gallery, prices and expiry date, or a grid or list of the deal's other offers. onCreate restores
 * the DealDetail from saved state, builds the image-loading options and sets up the analytics
 * tracker. onCreateView then picks one of three layouts from hasOthers, isFather and
 * othersHaveImages and fills it through buildHeader, buildHeaderImage and buildBody. buildBody
 * stores the body in a shared field before buildGallery reads it, so the two must run in that
 * order. Tapping another offer starts a DealDetailTask whose result goes to the hosting activity,
 * while onTaskCompleted here opens a new DetailActivity or an error screen for a "sondetail"
 * result.
 */
package it.seat.fe.mobile.glamoodroid.presentation.tab;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Tracker;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import it.seat.fe.mobile.glamoodroid.DetailActivity;
import it.seat.fe.mobile.glamoodroid.GlamooApplication;
import it.seat.fe.mobile.glamoodroid.R;
import it.seat.fe.mobile.glamoodroid.listener.TaskListener;
import it.seat.fe.mobile.glamoodroid.model.DealDetail;
import it.seat.fe.mobile.glamoodroid.model.DealSon;
import it.seat.fe.mobile.glamoodroid.model.Image;
import it.seat.fe.mobile.glamoodroid.presentation.adapter.DetailAdapter;
import it.seat.fe.mobile.glamoodroid.service.GlamooFunctions;
import it.seat.fe.mobile.glamoodroid.service.MyLocation;
import it.seat.fe.mobile.glamoodroid.service.ViewFlipperFix;
import it.seat.fe.mobile.glamoodroid.task.DealDetailTask;
import it.seat.fe.mobile.glamoodroid.task.SearchUserDealsTask;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Implements TaskListener to receive task results; the task assigned in the click handlers is an
 * inherited field, since this class declares none.
 */
public class SummaryTab extends FragmentWithTasks implements TaskListener {
	
	/**
	 * Grouping and two fixed decimals, so 1234.5 becomes 1,234.50, with separators taken from the
	 * default locale.
	 */
	private static final NumberFormat priceFormat = new DecimalFormat("#,##0.00");
	/**
	 * Static, so shared by every instance; each onCreate assigns both.
	 */
	private static GoogleAnalytics gaInstance;
	private static Tracker tracker;
	private DealDetail dealDetail;
	/**
	 * Copy of the deal's other offers given to DetailAdapter; set only when the deal has others.
	 */
	private ArrayList<DealSon> sons;
	/**
	 * Gallery filled by buildGallery, one page per image.
	 */
	private ViewFlipperFix mygallery;
	/**
	 * Image options for the merchant header image, the gallery images and the stripe overlays.
	 */
	private DisplayImageOptions headerOptions, options, optionsStripe;
	/**
	 * Set by buildBody and read by buildGallery, which looks up the gallery inside it.
	 */
	private View body;
	private ViewGroup root;
	/**
	 * Read once in onCreate; when true, the non-retina image paths are used instead of the retina
	 * ones.
	 */
	private Boolean isSmall;
	
	
	/**
	 * The detail is held in a field, kept while this instance is retained and saved with its
	 * state, so a fragment the system recreates takes it back in onCreate.
	 */
	public static SummaryTab newInstance(DealDetail inDetail){ 
		SummaryTab fragment = new SummaryTab();
		fragment.setDetail(inDetail);
		return fragment;
	}
	
	public void setDetail(DealDetail inDetail){
		dealDetail = inDetail;
	}
	
	
	/**
	 * The framework recreates fragments through this no-argument constructor; the detail then
	 * comes back from the saved state.
	 */
	public SummaryTab() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		// Needed for onCreateOptionsMenu to be called.
		setHasOptionsMenu(true);
        // A retained instance keeps its fields, dealDetail included, across configuration changes.
        this.setRetainInstance(true);
        // After recreation the saved copy replaces the field; a fresh instance keeps the value
        // passed to setDetail.
        if (savedInstanceState != null)
        	dealDetail = (DealDetail) savedInstanceState.getSerializable("dealDetail");
        isSmall = GlamooFunctions.isSmallScreen();
        // Gallery images show the deal placeholder when loading fails and are cached in memory and
        // on disk.
        options = new DisplayImageOptions.Builder()
        	.showImageOnFail(R.drawable.deal_image_placeholder)
        	.cacheInMemory(true)
        	.cacheOnDisc(true)
        	.build();
        headerOptions = new DisplayImageOptions.Builder()
        	.showImageOnFail(R.drawable.deals_row_placeholder)
        	.cacheInMemory(true)
        	.cacheOnDisc(true)
        	.build();
        // Stripes have no image for failures.
        optionsStripe = new DisplayImageOptions.Builder()
        	.cacheInMemory(true)
        	.cacheOnDisc(true)
        	.build();
        gaInstance = GoogleAnalytics.getInstance(getActivity());
      			
        // The static tracker is null only on the first onCreate in the process, which fetches it
        // by id; every later onCreate takes the default tracker.
        if(tracker == null){
        	tracker = gaInstance.getTracker("UA-00000000-0");	
        }
        else{
        	tracker = gaInstance.getDefaultTracker();
        }
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Same key that onCreate reads, so DealDetail has to be Serializable.
		outState.putSerializable("dealDetail", dealDetail);
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
			final Bundle savedInstanceState) {
		
	    // Without a detail no view is created.
	    if (dealDetail == null) {
	        return null;
	    } 
	    // Three layouts: a father whose others have images gets a grid under the header; other
	    // deals with others get a list with a composed header; deals without others get a
	    // scrollable header and body.
	    if(dealDetail.hasOthers()){
	    	
	    	sons = new ArrayList<DealSon>(dealDetail.getDealSonList().getDealSon());
	    	if(dealDetail.isFather() && dealDetail.othersHaveImages()){
	    		root = (ViewGroup)inflater.inflate(R.layout.deal_summary_others_grid, null);
	    		// Index 0 puts the header above the grid.
	    		root.addView(buildHeader(inflater), 0);
	    		final GridView othersGrid =  (GridView)root.findViewById(R.id.othersGrid);
	    		othersGrid.setAdapter(new DetailAdapter(GlamooApplication.getContext(), R.layout.deal_summary_others_grid_item, sons , dealDetail));
	    		othersGrid.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener(){

					@Override
					public void onItemClick(AdapterView<?> parent, View itemView, int position,
							long id) {
						// The grid has no header view, so the position maps directly to an offer;
						// offers without an id are ignored.
						final DealSon son = (DealSon)parent.getItemAtPosition(position);
						if (son.getDealSonId()!= null){
							((DetailActivity)getActivity()).stopAllTasks();
							task = new DealDetailTask("sondetail", getActivity());
							task.addListener((TaskListener)getActivity());
							task.execute(son.getDealSonId());
						}						
					}
	    			
	    		});
	    	}
	    	else{
	    		root = (ViewGroup)inflater.inflate(R.layout.deal_summary_others_list, null);
	    		// A ListView header view needs AbsListView layout params, hence the wrapper
	    		// layout.
	    		final LinearLayout header = new LinearLayout(GlamooApplication.getContext());
	    		header.setOrientation(LinearLayout.VERTICAL);
	    		header.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
	    		header.addView(buildHeader(inflater));
	    		// A child deal shows the full body with prices; a father deal shows only the
	    		// merchant image with its stripes.
	    		if(!dealDetail.isFather()){
	    			header.addView(buildBody(inflater));
	    		}
	    		else{
	    			header.addView(buildHeaderImage(inflater));
	    		}
	    		// The solutions section comes last, just above the list rows.
	    		header.addView(inflater.inflate(R.layout.deal_summary_solutions, null));
	    		((ListView)root).addHeaderView(header);
	    		((ListView)root).setAdapter(new DetailAdapter(GlamooApplication.getContext(), R.layout.deal_summary_others_list_item, sons , dealDetail));
	    		((ListView)root).setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener(){

					@Override
					public void onItemClick(AdapterView<?> parent, View itemView, int position,
							long id) {
						// position 0 is the list header; others without an id cannot be opened and are ignored.
						if(position > 0 && ((DealSon)parent.getItemAtPosition(position)).getDealSonId() != null){
							final DealSon son = (DealSon)parent.getItemAtPosition(position);
							((DetailActivity)getActivity()).stopAllTasks();
							task = new DealDetailTask("sondetail", getActivity());
							task.addListener((TaskListener)getActivity());
							task.execute(son.getDealSonId());
						}
					}
	    			
	    		});
	    	}
	    	
	    }
	    else{
		    // No other offers: header and body sit in a scrollable container.
		    this.root = (ViewGroup)inflater.inflate(R.layout.scrollable_tab, null);
		    final ViewGroup scrollContent = (ViewGroup)root.findViewById(R.id.scrollContent);
		    scrollContent.addView(buildHeader(inflater));
		    scrollContent.addView(buildBody(inflater));
	    }
	    return this.root; 
	    		    			                              
	}
	
	private View buildHeader(LayoutInflater inflater) {
		
		final View header = inflater.inflate(R.layout.deal_summary_header, null);
	    final TextView headerTitle = (TextView)header.findViewById(R.id.header_title);
	    final TextView headerDescriprion = (TextView)header.findViewById(R.id.header_description);
	    // Example: a "DO" deal with a subject shows the subject as title and the claim as
	    // description; any other deal with a claim shows the claim as title; without a claim the
	    // deal title is used. getType must not be null when a claim exists.
	    if(dealDetail.getClaim() != null) {
	    	if (!dealDetail.getType().equalsIgnoreCase("DO") || dealDetail.getSubject() == null) {
		    	headerTitle.setText(dealDetail.getClaim());
		    }
		    else {
		    	headerTitle.setText(dealDetail.getSubject());
		    	headerDescriprion.setText(dealDetail.getClaim());
		    }
	    }
	    else {
	    	headerTitle.setText(dealDetail.getDealTitle());
	    }
	    return header;	    
	}
	
	private View buildHeaderImage(LayoutInflater inflater){
		final View headerImage = inflater.inflate(R.layout.header_image, null);
		final ImageView imageView = (ImageView)headerImage.findViewById(R.id.headerImgView);
		// Any exception stops the remaining loads silently, and the view is returned as far as it
		// was filled.
		try{
			// Retina path unless it is missing or the screen is small.
			String path = dealDetail.getMerchantRetinaImage();
		
			if (path == null || isSmall)
				path = dealDetail.getMerchantImage();
			GlamooApplication.imageloader.displayImage(path, imageView, headerOptions);
			
			String pathBigStripe = dealDetail.getRetinaBigStripe();
			final String pathRedStripe = dealDetail.getRetinaRedStripe();
					
			if (pathBigStripe == null || isSmall)
				pathBigStripe = dealDetail.getBigStripe();
			// The premium frame is shown when either stripe has a path.
			if(pathBigStripe != null){
				headerImage.findViewById(R.id.premium_frame).setVisibility(View.VISIBLE);
				final ImageView img = (ImageView)headerImage.findViewById(R.id.bigStripe);
				GlamooApplication.imageloader.displayImage(pathBigStripe, img, optionsStripe);
			}
			// The red stripe is only shown for deals that are not sold out.
			if (!dealDetail.getSoldout()){
				String pathRed = pathRedStripe;
				if (pathRed == null || isSmall)
					pathRed = dealDetail.getRedStripe();
				if(pathRed != null){
					headerImage.findViewById(R.id.premium_frame).setVisibility(View.VISIBLE);
					final ImageView img = (ImageView)headerImage.findViewById(R.id.redStripe);
					GlamooApplication.imageloader.displayImage(pathRed, img,optionsStripe);
				}
			}
				
		}
		catch(Exception e){
			
		}
		
		
		return headerImage;
		
	}
	
	private View buildBody(LayoutInflater inflater) {
		
		// Must be assigned before buildGallery, which finds the gallery inside this view.
		this.body = inflater.inflate(R.layout.deal_summary_body, null);

		buildGallery(inflater);
	    final TextView discount = (TextView)body.findViewById(R.id.save_percentage_value);	    
		final TextView expires = (TextView)body.findViewById(R.id.expires_value);
		final TextView price = (TextView)body.findViewById(R.id.final_value);
		final TextView priceText = (TextView)body.findViewById(R.id.final_value_label);
		final TextView value = (TextView)body.findViewById(R.id.coupon_value);
		final TextView save = (TextView)body.findViewById(R.id.save_value);
	    
	    // A "DO" deal with a discount other than null, 0 or 100 shows the "Prezzo" label; the
	    // block after the price section applies this again.
	    if(dealDetail.getType().equalsIgnoreCase("DO") && dealDetail.getDiscount() != null &&
	    		dealDetail.getDiscount() != 0 &&
	    		dealDetail.getDiscount() != 100){
	    	priceText.setText("Prezzo");
	    	
	    }
	    // The condition tests getDiscount but the text shows getMerchantDiscount rounded down, so
	    // 37.8 gives "37%"; otherwise the percentage row is hidden.
	    if(dealDetail.getDiscount() != null && dealDetail.getDiscount() != 0 && dealDetail.getDiscount() != 100){
	    	
	    	discount.setText((int) Math.floor(dealDetail.getMerchantDiscount())+ "%");
	    	
	    }
	    else{
	    	body.findViewById(R.id.save_percentage_layout).setVisibility(View.GONE);
	    	
	    }
	    
	   
	    
	    
	    // With no price, the price texts keep their layout defaults; a price of zero shows
	    // "GRATIS!" and hides the description.
	    if(dealDetail.getPrice() != null){
	    	if(dealDetail.getPrice() == 0)
	    	{
	    		price.setText("GRATIS!");
	    		body.findViewById(R.id.price_description).setVisibility(View.GONE);
	    	}
	    	else {
	    		
	    		// Deals with and without variants follow the same rules below.
	    		if(dealDetail.getHasVariants()){
	    			final View finalValueLayout = body.findViewById(R.id.glamoo_final_value_layout);
	    			// If only the final price is known, it is shown with the "Prezzo" label; if
	    			// the total value is known but the final price is missing, nothing changes.
	    			if (dealDetail.getTotalValue() == null || dealDetail.getFinalPrice() == null){
	    				
	    				if (dealDetail.getTotalValue() == null && dealDetail.getFinalPrice() != null){
	    					price.setText("\u20ac" + priceFormat.format(dealDetail.getFinalPrice()));
	    					priceText.setText("Prezzo");
	    					body.findViewById(R.id.price_description).setVisibility(View.GONE);
	    				}
	   
                   }
	    			else { 
                
	    				// Example: total 50.00 and final 30.00 show a saving of €20.00 and reveal
	    				// the final value layout; total 30.00 and final 30.00 show €30.00 as
	    				// "Prezzo" instead.
	    				if (dealDetail.getTotalValue()- dealDetail.getFinalPrice()>0){
                   
	    					
	    					save.setText("\u20ac" + priceFormat.format(dealDetail.getTotalValue()- dealDetail.getFinalPrice()));
                   
	    					finalValueLayout.setVisibility(View.VISIBLE);
	    				}
	    				else{
	    					price.setText("\u20ac" + priceFormat.format(dealDetail.getFinalPrice()));
	    					priceText.setText("Prezzo");
	    					body.findViewById(R.id.price_description).setVisibility(View.GONE);
	    				
	    				}
                   
	    			}
	    		}
	    		else{
	    		
	    			final View finalValueLayout = body.findViewById(R.id.glamoo_final_value_layout);
	    			if (dealDetail.getTotalValue() == null || dealDetail.getFinalPrice() == null){
                	
	    				if (dealDetail.getTotalValue() == null && dealDetail.getFinalPrice() != null){
	    					price.setText("\u20ac" + priceFormat.format(dealDetail.getFinalPrice()));
	    					priceText.setText("Prezzo");
	    					body.findViewById(R.id.price_description).setVisibility(View.GONE);
	    				}
	    			}
	    			else {
                	
	    				if (dealDetail.getTotalValue()- dealDetail.getFinalPrice()>0){
	    					
	    					save.setText("\u20ac" + priceFormat.format(dealDetail.getTotalValue()- dealDetail.getFinalPrice()));
                    
	    					finalValueLayout.setVisibility(View.VISIBLE);
	    				}
	    				else {
	    					price.setText("\u20ac" + priceFormat.format(dealDetail.getFinalPrice()));
	    					priceText.setText("Prezzo");
	    					body.findViewById(R.id.price_description).setVisibility(View.GONE);
	    				}
                
					}
	    		}
	    	}
	    	
	    }
	   
	    // Expiry date formatted as day/month/year.
	    expires.setText(android.text.format.DateFormat.format("dd/MM/yyyy", dealDetail.getExpirationDate()));
	    // Runs after the price block, so for these deals its texts replace what that block set.
	    if(dealDetail.getType().equalsIgnoreCase("DO") && dealDetail.getDiscount() != null &&
	    		dealDetail.getDiscount() != 0 &&
	    		dealDetail.getDiscount() != 100){
	    	
	    	
	    	priceText.setText("Prezzo");
	    	
	    	if (dealDetail.getFinalPrice() != null)
	    		price.setText("\u20ac" +
	        		priceFormat.format(dealDetail.getFinalPrice()));
	    	discount.setText((int) Math.floor(dealDetail.getMerchantDiscount())+ "%");
	        if (dealDetail.getTotalValue() != null)
	        	value.setText("\u20ac" + priceFormat.format(dealDetail.getTotalValue()));
	        if (dealDetail.getTotalValue() != null && dealDetail.getFinalPrice() != null)
	        	save.setText("\u20ac" + priceFormat.format(dealDetail.getTotalValue()- dealDetail.getFinalPrice()));
	    	
	    }
	   
	    // "AO" deals always get the "Prezzo" label, as the last step.
	    if(dealDetail.getType().equalsIgnoreCase("AO")){
	    	priceText.setText("Prezzo");
	    	
	    }
	    
	    return body;
	}
	
	private void buildGallery(LayoutInflater inflater) {
		
		this.mygallery = (ViewFlipperFix)body.findViewById(R.id.gallery);  
		
		// A null anywhere in the retina chain is caught and leaves images null, which triggers the
		// fallback below.
		List<Image> images = null;
		try {
			images = dealDetail.getRetinaImages().getimgRetinaList().getImages();
		}
		catch(Exception e){
			e.printStackTrace();
		}
		// fall back to the normal images when no retina images are available
		if(images == null || images.size() < 1 || images.get(0).getImagePath() == null)
			images = dealDetail.getBigImages().getImgBigList().getImages();   
		
		// Each image gets its own stripes layout; the stripe paths depend only on the deal, so
		// every page gets the same stripes.
		for (Image img : images){		
			final View stripeLayout = inflater.inflate(R.layout.stripes_layout, null);			
			final ImageView imageView = (ImageView)stripeLayout.findViewById(R.id.image);
			
			String pathBigStripe = dealDetail.getRetinaBigStripe();
			final String pathRedStripe = dealDetail.getRetinaRedStripe();
					
			if (pathBigStripe == null || isSmall)
				pathBigStripe = dealDetail.getBigStripe();
			// With no stripe of its own, the deal uses its parent's stripe, retina first unless
			// the screen is small.
			if (pathBigStripe == null && dealDetail.getDealParent() != null){
				pathBigStripe = dealDetail.getDealParent().getDealParentRetinaBigStripe();					
				if (pathBigStripe == null || isSmall)
					pathBigStripe = dealDetail.getDealParent().getDealParentBigStripe();
			}
			if(pathBigStripe != null){
				stripeLayout.findViewById(R.id.premium_frame).setVisibility(View.VISIBLE);
				final ImageView img1 = (ImageView)stripeLayout.findViewById(R.id.bigStripe);
				GlamooApplication.imageloader.displayImage(pathBigStripe, img1, optionsStripe);
			}
			if (!dealDetail.getSoldout()){
				String pathRed = pathRedStripe;
				if (pathRed == null || isSmall)
					pathRed = dealDetail.getRedStripe();			
				if (pathRed == null && dealDetail.getDealParent() != null){
					pathRed = dealDetail.getDealParent().getDealParentRetinaRedStripe();					
					if (pathRed == null || isSmall)
						pathRed = dealDetail.getDealParent().getDealParentRedStripe();					
				}
				if(pathRed != null){
					stripeLayout.findViewById(R.id.premium_frame).setVisibility(View.VISIBLE);
					final ImageView img2 = (ImageView)stripeLayout.findViewById(R.id.redStripe);
					GlamooApplication.imageloader.displayImage(pathRed, img2,optionsStripe);
				}
			}
			// The page is added before its image load starts.
			mygallery.addView(stripeLayout);	
			GlamooApplication.imageloader.displayImage(img.getImagePath(), imageView, options);
		}
		// With a single image the flip animations are removed.
		if(images.size() == 1){
			mygallery.setInAnimation(null);
			mygallery.setOutAnimation(null);
	    } 
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {  
		// The gift menu appears only for an existing child deal without variants whose status is
		// true and which is not sold out.
		if(dealDetail != null && !dealDetail.getIsFather() && !dealDetail.getHasVariants() 
				&& dealDetail.getStatus() && !dealDetail.getSoldout()){
		
			inflater.inflate(R.menu.gift_menu, menu);
			
		}
    }
		
	@Override
	public void onTaskCompleted(String taskName, Object results) {
		// A "sondetail" result with no error id opens a new DetailActivity carrying the detail
		// under "dealDetail"; otherwise the error screen gets the error id.
		if (taskName == "sondetail"){
			Log.i("SummaryTAb", "ci passo");
			final DealDetail deal = (DealDetail)results;
			if (deal.getError().getId() == null){
				final Intent intent = new Intent(getActivity(), DetailActivity.class);
				intent.putExtra("dealDetail", deal);
				startActivity(intent);
			}
			else{
				GlamooFunctions.startErrorActivity(this.getActivity(), deal.getError().getId(), null);
			}
		}
	}

	@Override
	public void onTaskFailed(String taskName) {
		// Any failed task opens the error screen without an error id.
		GlamooFunctions.startErrorActivity(this.getActivity(), null, null);
	}	
	
	/**
	 * Passes string arguments in this order: session, user, the type "voucher", the current
	 * latitude and longitude, and "id"; results come back to this fragment under the task name
	 * "voucher".
	 */
	private void searchUserDeals(final String session, final String user){
		final MyLocation gps = MyLocation.getInstance();
	    final float latitude = gps.getLatitude();
	    final float longitude = gps.getLongitude();
		final SearchUserDealsTask task = new SearchUserDealsTask("voucher",this.getActivity());
		task.addListener(this);
		task.execute(session, user, "voucher", ""+latitude, ""+longitude, "id");		
	}	
	
}
