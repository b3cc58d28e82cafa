/*
 * Shows a merchant's contact card with address, phone, summary, description and an image. The data
 * is either set directly as a MerchantDetail or fetched by searchMerchant through a background
 * SearchMerchantTask, whose result arrives in onTaskCompleted. The root view stays hidden until
 * showMerchantDetail fills it, and that method reads root, so it can only run after onCreateView.
 * Tapping the address opens DetailMapActivity at the merchant's coordinates, while tapping the
 * phone asks for confirmation and then places a call. The merchantDetail field is the shared
 * state: it is retained with the instance, written to the saved Bundle and read again by the click
 * handlers.
 */
package it.seat.fe.mobile.glamoodroid.presentation.tab;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import it.seat.fe.mobile.glamoodroid.DetailMapActivity;
import it.seat.fe.mobile.glamoodroid.GlamooApplication;
import it.seat.fe.mobile.glamoodroid.R;
import it.seat.fe.mobile.glamoodroid.listener.TaskListener;
import it.seat.fe.mobile.glamoodroid.model.MerchantDetail;
import it.seat.fe.mobile.glamoodroid.service.AlertDialogBuilder;
import it.seat.fe.mobile.glamoodroid.service.GlamooFunctions;
import it.seat.fe.mobile.glamoodroid.service.MyLocation;
import it.seat.fe.mobile.glamoodroid.task.SearchMerchantTask;

public class ContactTab extends FragmentWithTasks implements TaskListener, View.OnClickListener {

	/**
	 * The layout this instance inflated.
	 */
	private ViewGroup root;
	private MerchantDetail merchantDetail;
	/**
	 * This field is static but is reassigned from the application's shared loader on each
	 * onCreate.
	 */
	private static ImageLoader imageLoader;
	private DisplayImageOptions options;
	/**
	 * Holds the image URL chosen by showMerchantDetail: the retina image if there is one, else the
	 * path of the first gallery image.
	 */
	private String imagePath;

	public void setMerchantDetail(MerchantDetail merchantDetail) {
		this.merchantDetail = merchantDetail;

	}
	
	public static ContactTab newInstance()
	{
		return new ContactTab();
	}

	public MerchantDetail getMerchantDetail() {
		return merchantDetail;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The menu is cleared in onCreateOptionsMenu, so this tab contributes no option items.
		setHasOptionsMenu(true);
		// Retained across configuration changes, so merchantDetail survives and onCreateView can
		// draw it again; a tab the system recreates takes it back from its saved state.
		setRetainInstance(true);
		if (savedInstanceState != null)
			merchantDetail = (MerchantDetail) savedInstanceState.getSerializable("merchantDetail");
		imageLoader = GlamooApplication.imageloader;
		options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.deals_row_placeholder)

				.showImageOnFail(R.drawable.placeholder_web_product)
				.cacheInMemory(true)
				.cacheOnDisc(true)

				.build();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putSerializable("merchantDetail", merchantDetail);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, 
			ViewGroup container, Bundle savedInstanceState) {

		// Inflate the layout for this fragment
		root = (ViewGroup)inflater.inflate(R.layout.tab_contact, null);
		// The root stays hidden until showMerchantDetail has data. When merchantDetail is already
		// known, it is drawn straight away.
		root.setVisibility(View.GONE);

		if (merchantDetail!=null) {
			showMerchantDetail(merchantDetail);
		}

		return root;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Clearing removes items added by the activity or other fragments while this tab builds
		// its menu.
		menu.clear();
	}

	public void searchMerchant(int merchantId, String dealId) {

		// The current position comes from the MyLocation singleton. Every task argument is passed
		// as a string; for example, merchant 42 at 45.46, 9.19 sends "42", the deal id, "45.46",
		// "9.19".
		MyLocation gps = MyLocation.getInstance();
		float latitude = gps.getLatitude();
		float longitude = gps.getLongitude();

		// The task name "merchantdetails" is the value onTaskCompleted matches on.
		task = new SearchMerchantTask("merchantdetails", null);
		task.addListener(this);
		task.execute(""+merchantId, dealId, "" + latitude, "" + longitude);

	}

	@Override
	public void onTaskCompleted(String taskName, Object results) {
		if (taskName.equals("merchantdetails")) {
			merchantDetail = (MerchantDetail) results;
			// A null error id means success. Any other id is passed on to the error activity.
			if (merchantDetail.getError().getId()==null) {
				showMerchantDetail(merchantDetail);
			}
			else {
				GlamooFunctions.startErrorActivity(getActivity(), merchantDetail.getError().getId(), null);
			}
		}
	}

	@Override
	public void onTaskFailed(String taskName) {
		// Any failure opens the error screen with no error id.
		GlamooFunctions.startErrorActivity(getActivity(), null, null);
	}


	public void showMerchantDetail(MerchantDetail merchantDetail) {
		// root must already exist here, so this runs only after onCreateView.
		root.setVisibility(View.VISIBLE);

		TextView address = (TextView)root.findViewById(R.id.merchantAddress);
		TextView phoneNumber = (TextView)root.findViewById(R.id.merchantPhoneNumber);
		TextView summary = (TextView)root.findViewById(R.id.merchantSummary);
		TextView description = (TextView)root.findViewById(R.id.merchantDescription);

		address.setText(merchantDetail.getAddress());
		phoneNumber.setText(merchantDetail.getPhone());
		summary.setText(merchantDetail.getSummary());
		description.setText(merchantDetail.getDescription());

		FrameLayout addressFrame = (FrameLayout)root.findViewById(R.id.merchantAddressFrame);
		FrameLayout phoneFrame = (FrameLayout)root.findViewById(R.id.merchantPhoneNumberFrame);

		// Both frames share this fragment as their listener, and onClick tells them apart by view
		// id.
		addressFrame.setOnClickListener(this);
		phoneFrame.setOnClickListener(this);

		ImageView merchantImage = (ImageView)root.findViewById(R.id.merchantImage);
		

	    // The image is chosen in order: the retina image first, then the path of the first image
	    // in the gallery list.
	    if (merchantDetail.getMerchantRetinaImage()!=null) {
	    	imagePath = merchantDetail.getMerchantRetinaImage();
	    }
	    else if (merchantDetail.getImages().getImgList().getImages().get(0).getImagePath()!=null) {
	    	imagePath = merchantDetail.getImages().getImgList().getImages().get(0).getImagePath();
	    }
	    
		if (imagePath!=null) {
			try {
				// A NullPointerException from the loader is caught and ignored, so the rest of the
				// card still shows.
				imageLoader.displayImage(imagePath, merchantImage, options);
			}
			catch (NullPointerException e) {
			}
		}
		
		else if (merchantDetail.getId().equals("5162")) {
			// With no image path, the merchant whose id is "5162" gets a bundled drawable, with
			// bounds adjusted to its aspect ratio. Every other merchant has its image view hidden.
			merchantImage.setImageDrawable(GlamooApplication.getContext().getResources().getDrawable(R.drawable.partner_glamoo));
			merchantImage.setAdjustViewBounds(true);
		}
		else {
			merchantImage.setVisibility(View.GONE);

		}
	}

	@Override
	public void onClick(View v) {

		Intent intent;
		switch (v.getId()) {


		case R.id.merchantAddressFrame:
			
			// The coordinates are narrowed to float before the LatLng is built and passed to the
			// map activity under the key "latlong".
			LatLng position = new LatLng(merchantDetail.getLatitude().floatValue(), merchantDetail.getLongitude().floatValue());

			intent = new Intent();
			intent.setClass(getActivity(), DetailMapActivity.class);
			intent.putExtra("latlong", position);
			intent.putExtra("merchant", merchantDetail.getMerchantName());
			intent.putExtra("description", merchantDetail.getSummary());
			startActivity(intent);
			break;

		case R.id.merchantPhoneNumberFrame:
			
			// The varargs order is title, message, positive label, negative label, matching the
			// indexes read in showAlertDialog. The message is the prompt, a space, the phone
			// number and a question mark.
			showAlertDialog(getString(R.string.call),
					getString(R.string.wouldYouCall) + " " +merchantDetail.getPhone()+"?",
					getString(R.string.call),
					getString(R.string.no));
			break;


		default:
			break;
		}

	}

	/**
	 * At least four strings are required, since indexes 0 to 3 are read.
	 */
	private void showAlertDialog(String... strings) {

		DialogInterface.OnClickListener buttonListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The positive button places the call at once with ACTION_CALL, which needs the
				// CALL_PHONE permission. The negative button only dismisses the dialog.
				if (which == DialogInterface.BUTTON_POSITIVE) {
					Intent callIntent = new Intent(Intent.ACTION_CALL);
					callIntent.setData(Uri.parse("tel:"+  merchantDetail.getPhone().toString()));     		                  
					startActivity(callIntent);
				}
				else if (which == DialogInterface.BUTTON_NEGATIVE) {
					dialog.cancel();
				}
			}
		};

		new AlertDialogBuilder
				(getActivity(), 
						android.R.drawable.sym_action_call,
						strings[0], 
						strings[1])
						.setPositiveButton(strings[2], buttonListener)
						.setNegativeButton(strings[3], buttonListener)
						.show();    
	}

}
