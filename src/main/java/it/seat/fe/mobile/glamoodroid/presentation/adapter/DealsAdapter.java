/*
 * Builds list rows for deals, picking high- or low-resolution images and stripe overlays by screen
 * size, and writes description, discount and price texts by deal type. A deal with a null id gets
 * a disabled error row instead. Each call inflates a fresh row and ignores convertView. Rows at or
 * beyond the last position built slide up into place, so the animation follows downward scrolling.
 */
package it.seat.fe.mobile.glamoodroid.presentation.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

import it.seat.fe.mobile.glamoodroid.GlamooApplication;
import it.seat.fe.mobile.glamoodroid.R;
import it.seat.fe.mobile.glamoodroid.model.Deal;
import it.seat.fe.mobile.glamoodroid.service.GlamooFunctions;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.List;

public class DealsAdapter extends ArrayAdapter<Deal> {
	/**
	 * Position of the row built last, compared against to decide whether a new row animates.
	 */
	private int lastposition = 0;
	private String descriptionText;
	private String discountText;
	private String priceText;
	private String imagePath;
	private String action;

	private DisplayImageOptions options;
	private DisplayImageOptions optionsStripe;

	private static final NumberFormat priceFormat = new DecimalFormat("#,##0.00");

	public DealsAdapter(Context context, int textViewResourceId, String action, List<Deal> deals) {
		super(context, textViewResourceId, deals);
		this.action = action;

		// Deal images fall back to a placeholder when loading fails; stripes get no fallback.
		this.options = new DisplayImageOptions.Builder().showImageOnFail(R.drawable.placeholder_web_coupon).cacheInMemory(true)
				.cacheOnDisc(true).build();

		this.optionsStripe = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisc(true).build();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		Deal deal = getItem(position);
		View view;

		// On small screens the retina images are skipped in favour of the plain ones.
		Boolean isSmall = GlamooFunctions.isSmallScreen();

		if (deal.getId() != null) {

			view = vi.inflate(R.layout.deal_row, null);
			int posizione = position + 1;

			TextView positionNumber = (TextView) view.findViewById(R.id.position_number);

			if ("top10".equals(action)) {
				// Only the top10 list shows a rank, counting from 1: position 0 shows "1".
				positionNumber.setText("" + posizione);
			} else {
				positionNumber.setEnabled(false);
				positionNumber.setVisibility(View.GONE);
			}

			if (deal.getImgRetina() != null && !isSmall)
				imagePath = deal.getImgRetina();
			else
				imagePath = deal.getImgBig();

			ImageView banner = (ImageView) view.findViewById(R.id.deal_banner);
			GlamooApplication.imageloader.displayImage(imagePath, banner, options);

			String pathBigStripe = deal.getRetinaBigStripe();
			String pathRedStripe = deal.getRetinaRedStripe();

			// The retina stripe is used only when present and the screen is not small. Either
			// stripe, once found, makes the premium frame visible.
			if (pathBigStripe == null || isSmall)
				pathBigStripe = deal.getBigStripe();

			if (pathBigStripe != null) {
				view.findViewById(R.id.premium_frame).setVisibility(View.VISIBLE);
				ImageView image = (ImageView) view.findViewById(R.id.bigStripe);
				GlamooApplication.imageloader.displayImage(pathBigStripe, image, optionsStripe);
			}

			if (pathRedStripe == null || isSmall)
				pathRedStripe = deal.getRedStripe();

			if (pathRedStripe != null) {
				view.findViewById(R.id.premium_frame).setVisibility(View.VISIBLE);
				ImageView image = (ImageView) view.findViewById(R.id.redStripe);
				GlamooApplication.imageloader.displayImage(pathRedStripe, image, optionsStripe);
			}
			
			TextView distance = (TextView) view.findViewById(R.id.dealDistance);
			distance.setVisibility(View.VISIBLE);
			// Formats to one decimal with the default locale, so a distance of 2.36 shows as "2.4
			// km" where the locale uses a decimal point.
			distance.setText(String.format("%.1f", deal.getDistance())+" km");

			TextView merchant = (TextView) view.findViewById(R.id.merchant_name);
			TextView description = (TextView) view.findViewById(R.id.deal_description);
			TextView discount = (TextView) view.findViewById(R.id.deal_discount);
			TextView price = (TextView) view.findViewById(R.id.deal_price);

			merchant.setText(deal.getMerchantName());

			// Each row starts from empty texts, so none is carried over from the row before.
			descriptionText = null;
			discountText = null;
			priceText = null;
			// Types other than DO and AO leave all three texts empty.
			if (deal.getType().equalsIgnoreCase("DO")) {
				// Subject and claim are joined on two lines when both exist; otherwise the claim
				// alone is used, or else the title.
				if (deal.getSubject() != null && deal.getClaim() != null) {
					descriptionText = deal.getSubject() + "\n" + deal.getClaim();
				} else if (deal.getClaim() != null) {
					descriptionText = deal.getClaim();
				} else {
					descriptionText = deal.getDealTitle();
				}
				// A father deal shows the "A partire da" label before its discounted price.
				if (deal.isFather()) {
					discountText = "A partire da";
					// The discount is a percentage taken off the price: a price of 50 with a
					// discount of 20 gives 50 × 0.8 = 40, shown as "€ 40.00" in a locale with
					// point decimals.
					float finalPrice = deal.getPrice() * (1 - deal.getDiscount() / 100);

					priceText = ("\u20ac " + priceFormat.format(finalPrice));
				} else {

					if (deal.getDiscount() == 0) {
						discountText = "Prezzo Glamoo";
						float finalPrice = deal.getPrice() * (1 - deal.getDiscount() / 100);
						priceText = ("\u20ac " + priceFormat.format(finalPrice));
					} else {
						// The discount label drops decimals: 33.7 shows as "33%".
						discountText = (int) Math.floor(deal.getDiscount()) + "%";
						float finalPrice = deal.getPrice() * (1 - deal.getDiscount() / 100);
						priceText = ("\u20ac " + priceFormat.format(finalPrice));
					}
				}
			} else if (deal.getType().equalsIgnoreCase("AO")) {
				if (deal.getClaim() != null) {
					descriptionText = deal.getClaim();
				} else {
					descriptionText = deal.getDealTitle();
				}
				// AO deals show the discount itself as the price text, so 25 shows as "25%". A
				// zero discount hides the discount view and leaves the discount and price texts
				// empty.
				if (deal.getDiscount() != 0) {
					if (deal.isFather()) {
						discountText = "Sconto fino al";
						priceText = (int) Math.floor(deal.getDiscount()) + "%";
					} else {
						discountText = "Sconto del";
						priceText = (int) Math.floor(deal.getDiscount()) + "%";
					}
				}
				else {
					if (deal.getDiscount() == 0) {
						discount.setVisibility(View.GONE);
					}
				}

			}
			
			description.setText(descriptionText);
			discount.setText(discountText);
			price.setText(priceText);
		} else {
			view = vi.inflate(R.layout.error, null);
			TextView summary = (TextView) view.findViewById(R.id.errorMessage);

			summary.setText(R.string.no_deal);

			view.setClickable(false);
			view.setEnabled(false);
		}

		// The slide starts one row height below and ends in place over 600 ms.
		if (position >= lastposition) {

			Animation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
					Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f);
			animation.setDuration(600);
			view.startAnimation(animation);
		}

		lastposition = position;

		return view;
	}

	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

}
