/*
 * Shows one deal's address, summary, description and conditions in a tab. A tap on the address
 * opens a map screen, and a tap on the contact frame opens an email chooser. newInstance hands the
 * DealDetail to a new fragment, and onCreate takes it back from saved state when the system
 * recreates the tab. onCreateView reads it to fill and hide views, so detail must be set before
 * the view is built. onClick dispatches by view id to the map intent or to sendMail.
 */
package it.seat.fe.mobile.glamoodroid.presentation.tab;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;

import it.seat.fe.mobile.glamoodroid.DetailMapActivity;
import it.seat.fe.mobile.glamoodroid.GlamooApplication;
import it.seat.fe.mobile.glamoodroid.R;
import it.seat.fe.mobile.glamoodroid.model.DealDetail;

public class DetailTab extends Fragment implements View.OnClickListener{
	
	/**
	 * The deal being shown. It is kept by the retained instance and also saved under "dealDetail",
	 * so it survives both a configuration change and a recreation from saved state.
	 */
	private DealDetail detail;
	
	public static DetailTab newInstance(DealDetail inDetail){
		DetailTab fragment = new DetailTab();
		fragment.setDetail(inDetail);
		return fragment;
	}
	
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		 this.setHasOptionsMenu(true);
	     this.setRetainInstance(true);
		// A tab the system recreates takes back the detail it saved.
		if (savedInstanceState != null)
			detail = (DealDetail) savedInstanceState.getSerializable("dealDetail");
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putSerializable("dealDetail", detail);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		ViewGroup root = (ViewGroup)inflater.inflate(R.layout.tab_details, null);
		
		
		TextView address = (TextView)root.findViewById(R.id.address_value);
		TextView summary = (TextView)root.findViewById(R.id.summary_value);
		TextView description = (TextView)root.findViewById(R.id.description_value);
		
		WebView conditionsWV = (WebView)root.findViewById(R.id.conditions_value_webview);
		FrameLayout addressFrame = (FrameLayout)root.findViewById(R.id.dealAddressFrame);
		FrameLayout glamooPhone = (FrameLayout)root.findViewById(R.id.glamooPhoneNumberFrame);
		
		// The listener is set even when the frame is hidden below. A GONE view receives no taps,
		// so the map is reachable only while an address is shown.
		addressFrame.setOnClickListener(this);
		// The null test must come first, because the other two calls would throw on null. An
		// address such as "." or any text starting with a dot counts as missing, the same as an
		// empty one.
		if(detail.getMerchantAddress()==null || detail.getMerchantAddress().startsWith(".") ||  detail.getMerchantAddress().equals("")){
			addressFrame.setVisibility(View.GONE);
		}else{
			address.setText(detail.getMerchantAddress());
		}
		glamooPhone.setOnClickListener(this);
		
		// Multi-price deals hide both the summary label and its value instead of showing a single
		// summary.
		if(detail.getMultiprice()){
			View summaryLabel = root.findViewById(R.id.summary_label);
			summaryLabel.setVisibility(View.GONE);
			summary.setVisibility(View.GONE);
		}else{
			
			summary.setText(detail.getSummary());
		}
		
		description.setText(detail.getDescription());
		
			
		
		// Conditions appear only for deals that are not fathers and that have conditions.
		// Otherwise the web view and its label are both hidden.
		if(!detail.getIsFather() && detail.getConditions()!=null){
			// The HTML is wrapped in a div with a transparent background and light grey 14px text.
			// The web view itself is also made transparent, so the text sits directly on the tab.
			String wVBody = "<div style=\"background-color: rgba(0,0,0,0); color:#BDB9BA; font-size:14px;\">"+detail.getConditions()+"</div>";
			conditionsWV.loadDataWithBaseURL(null, wVBody, "text/html", "utf-8", "");
			conditionsWV.setBackgroundColor(Color.TRANSPARENT);
		}else{
			conditionsWV.setVisibility(View.GONE);
			root.findViewById(R.id.conditions_label).setVisibility(View.GONE);
		}
		return root;
	}

	public void setDetail(DealDetail inDetail){
		detail = inDetail;
	}



	@Override
	public void onClick(View v) {
		int id = v.getId();
		
		switch (id) {
			case R.id.dealAddressFrame:
				// floatValue narrows both coordinates to float precision before the LatLng is
				// built. A null latitude or longitude would throw here.
				final LatLng position = new LatLng(detail.getLatitude().floatValue(), detail.getLongitude().floatValue());
				final Intent intent = new Intent();
				intent.setClass(getActivity(), DetailMapActivity.class);
				intent.putExtra("latlong", position);
				intent.putExtra("merchant", detail.getMerchantName());
				intent.putExtra("description", detail.getDescription());
				startActivity(intent);
				break;
			case R.id.glamooPhoneNumberFrame:
				sendMail();
				break;
			default:
				break;
		}
		
	}
	
	/**
	 * Builds a send intent typed message/rfc822 so that mail apps are offered, addresses it to one
	 * fixed recipient and shows a chooser. If no app can handle it, the exception is swallowed and
	 * nothing happens.
	 */
	private void sendMail(){
	    Intent sugg = new Intent(Intent.ACTION_SEND);


	    try {
	        GlamooApplication.getContext().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);

	    } catch (PackageManager.NameNotFoundException e) {
	        e.printStackTrace();
	    }

	    sugg.setType("message/rfc822");

	    String email = "support@shop.example";
	    sugg.putExtra(Intent.EXTRA_EMAIL, new String[]{email});

	    try {
	        startActivity(Intent.createChooser(sugg, "Scegli client"));
	    } catch (ActivityNotFoundException ex) {

	    }
	}
	
	
	
	
}
