/*
 * Renders each VoucherInfo of an ArrayAdapter as a row inflated from voucher_row, filling a banner
 * image, the merchant name, the deal title and a formatted expiry date. An entry whose id is null
 * stands for an empty result, and its row is the error layout carrying the no-deal message. Images
 * go through the application's shared image loader with one set of options that caches in memory
 * and on disk and shows a placeholder when loading fails.
 */
package it.seat.fe.mobile.glamoodroid.presentation.adapter;

import android.content.Context;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import it.seat.fe.mobile.glamoodroid.GlamooApplication;
import it.seat.fe.mobile.glamoodroid.R;
import it.seat.fe.mobile.glamoodroid.model.VoucherInfo;

import java.util.List;

public class VouchersAdapter extends ArrayAdapter<VoucherInfo> {

	/**
	 * The loader is taken from a static field of the application class when the adapter is
	 * constructed, so it must already be set by then.
	 */
	private ImageLoader imageLoader = GlamooApplication.imageloader;  
	private DisplayImageOptions options = new DisplayImageOptions.Builder()
			.showImageOnFail(R.drawable.deals_row_placeholder)
			.cacheInMemory(true)
			.cacheOnDisc(true)
			.build();

	/**
	 * The action argument is accepted but not kept. Only the context, layout id and list reach the
	 * superclass.
	 */
	public VouchersAdapter(Context context, int textViewResourceId, String action, List<VoucherInfo> objects) {
		super(context, textViewResourceId, objects);
	}
	
	@Override
	public boolean areAllItemsEnabled()
	{
	    // Returning false makes the ListView ask isEnabled for each position instead of treating
	    // every row as clickable.
	    return false;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view=null;
		LayoutInflater vi = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// A new row is inflated on every call without a parent, and convertView is not used.
		view = vi.inflate(R.layout.voucher_row, null);

		VoucherInfo voucherInfo = getItem(position);

		// A null id is the marker for an empty result, handled by the else branch.
		if (voucherInfo.getId()!=null) {
			ImageView voucherBanner = (ImageView)view.findViewById(R.id.voucher_banner);
			TextView merchantName = (TextView)view.findViewById(R.id.merchant_name);
			TextView dealTitle = (TextView)view.findViewById(R.id.voucher_description);
			TextView expiration = (TextView)view.findViewById(R.id.voucher_expiration);
			TextView validity = (TextView)view.findViewById(R.id.voucher_validity);
	
			imageLoader.displayImage(voucherInfo.getImgBig(), voucherBanner, options);
			merchantName.setText(voucherInfo.getMerchantName());
			dealTitle.setText(voucherInfo.getDealTitle());
			// Product vouchers hide both date views. Their text is still set below but stays
			// invisible.
			if (voucherInfo.getProduct()) {
				validity.setVisibility(View.GONE);				
				expiration.setVisibility(View.GONE);				
			}
			validity.setText(R.string.outOfDateOn);
			// The date is shown as a two-digit day and month and a four-digit year, separated by
			// slashes.
			expiration.setText(DateFormat.format("dd/MM/yyyy", voucherInfo.getExpirationDate()));
		}
		else {	
			// This replaces the voucher_row view inflated above, so the error row is what gets
			// returned.
			view = vi.inflate(R.layout.error, null);
			((TextView)view.findViewById(R.id.errorMessage)).setText(R.string.no_deal);		
		}

		return view;
	}


}
