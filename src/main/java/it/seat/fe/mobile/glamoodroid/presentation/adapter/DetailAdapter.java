/*
 * Builds rows for the sub-deals of one deal detail, reusing recycled rows, and shows each
 * sub-deal's picture, description, discount and price. Stripe overlays come from the detail, its
 * parent or the sub-deal in a fixed order. Later steps override the image and frame visibility
 * that earlier ones set, and on small screens the plain images replace the retina ones throughout.
 */
package it.seat.fe.mobile.glamoodroid.presentation.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

import it.seat.fe.mobile.glamoodroid.GlamooApplication;
import it.seat.fe.mobile.glamoodroid.R;
import it.seat.fe.mobile.glamoodroid.model.DealDetail;
import it.seat.fe.mobile.glamoodroid.model.DealSon;
import it.seat.fe.mobile.glamoodroid.service.GlamooFunctions;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.List;

public class DetailAdapter extends ArrayAdapter<DealSon> {
	private LayoutInflater inflater;
	private int resourceId;
	/**
	 * The deal the rows belong to, and the source of the father, parent and red stripes.
	 */
	private DealDetail dealDetail;

	private static final NumberFormat priceFormat = new DecimalFormat("#,##0.00");

	private DisplayImageOptions options;
	private DisplayImageOptions optionsStripe;

	public DetailAdapter(Context context, int textViewResourceId, List<DealSon> dealSons, DealDetail dealDetail) {
		super(context, textViewResourceId, dealSons);
		this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		this.options = new DisplayImageOptions.Builder().showImageOnFail(R.drawable.placeholder_web_product).cacheOnDisc(true).cacheInMemory(true)
				.build();

		this.optionsStripe = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisc(true).build();

		this.dealDetail = dealDetail;
		this.resourceId = textViewResourceId;
	}

	@Override
	public View getView(int position, View rowView, ViewGroup parent) {
		// Rows are reused, so the stripe images are reset below before new ones load.
		if (rowView == null) {
			rowView = inflater.inflate(resourceId, null);
		}

		DealSon dealSon = getItem(position);

		Boolean isSmall = GlamooFunctions.isSmallScreen();

		if (dealSon != null) {
			ImageView dealSonImage = (ImageView) rowView.findViewById(R.id.son_picture);

			TextView sonDescription = (TextView) rowView.findViewById(R.id.son_description);
			TextView dealDiscount = (TextView) rowView.findViewById(R.id.son_discount);
			TextView dealPrice = (TextView) rowView.findViewById(R.id.son_price);

			// Stripes are handled only for sub-deals that have a picture; without one, the picture
			// frame is hidden.
			if (dealSon.getDealSonImgPath() != null) {

				rowView.findViewById(R.id.son_picture_frame).setVisibility(View.VISIBLE);
				GlamooApplication.imageloader.displayImage(dealSon.getDealSonImgPath(), dealSonImage, options);

				View premiumFrame = rowView.findViewById(R.id.premium_frame);
				// A null path clears the stripes an earlier row of this view showed.
				GlamooApplication.imageloader.displayImage(null, (ImageView) rowView.findViewById(R.id.bigStripe), optionsStripe);
				GlamooApplication.imageloader.displayImage(null, (ImageView) rowView.findViewById(R.id.redStripe), optionsStripe);

				// A father detail sets the big stripe from its own images and hides the frame when
				// it has none.
				if (dealDetail.isFather()) {
					String pathFatherBigStripe = dealDetail.getRetinaBigStripe();

					if (pathFatherBigStripe == null || isSmall)
						pathFatherBigStripe = dealDetail.getBigStripe();

					if (pathFatherBigStripe != null) {
						premiumFrame.setVisibility(View.VISIBLE);
						ImageView image = (ImageView) rowView.findViewById(R.id.bigStripe);
						GlamooApplication.imageloader.displayImage(pathFatherBigStripe, image, optionsStripe);
					}
					else {
						premiumFrame.setVisibility(View.GONE);
					}
				}

				// When the detail has a parent, the parent's big stripe replaces the one set just
				// above, and its absence hides the frame.
				if (dealDetail.getDealParent() != null) {

					String pathFatherBigStripe = dealDetail.getDealParent().getDealParentRetinaBigStripe();

					if (pathFatherBigStripe == null || isSmall)
						pathFatherBigStripe = dealDetail.getDealParent().getDealParentBigStripe();

					if (pathFatherBigStripe != null) {
						premiumFrame.setVisibility(View.VISIBLE);
						ImageView image = (ImageView) rowView.findViewById(R.id.bigStripe);
						GlamooApplication.imageloader.displayImage(pathFatherBigStripe, image, optionsStripe);
					}
					else {
						premiumFrame.setVisibility(View.GONE);
					}
				}

				// A sold-out sub-deal's own big stripe goes over whatever came before; a null
				// sold-out flag skips both this step and the red-stripe step.
				if (dealSon.getDealSonSoldout() != null && dealSon.getDealSonSoldout()) {
					String pathSonBigStripe = dealSon.getDealSonRetinaBigStripe();

					if (pathSonBigStripe == null || isSmall)
						pathSonBigStripe = dealSon.getDealSonBigStripe();

					if (pathSonBigStripe != null) {
						premiumFrame.setVisibility(View.VISIBLE);
						ImageView image = (ImageView) rowView.findViewById(R.id.bigStripe);
						GlamooApplication.imageloader.displayImage(pathSonBigStripe, image, optionsStripe);
					}
				}

				if (dealSon.getDealSonSoldout() != null && !dealSon.getDealSonSoldout()) {
					String pathSonRedStripe = dealDetail.getRetinaRedStripe();

					if (pathSonRedStripe == null || isSmall)
						pathSonRedStripe = dealDetail.getRedStripe();

					if (pathSonRedStripe != null) {
						premiumFrame.setVisibility(View.VISIBLE);
						ImageView image = (ImageView) rowView.findViewById(R.id.redStripe);
						GlamooApplication.imageloader.displayImage(pathSonRedStripe, image, optionsStripe);
					}

					if (dealDetail.getDealParent() != null) {

						// With a parent, a red stripe that is still missing, or any red stripe on
						// a small screen, is taken from the parent's plain red stripe.
						if (pathSonRedStripe == null || isSmall)
							pathSonRedStripe = dealDetail.getDealParent().getDealParentRedStripe();

						if (pathSonRedStripe != null) {
							premiumFrame.setVisibility(View.VISIBLE);
							ImageView image = (ImageView) rowView.findViewById(R.id.redStripe);
							GlamooApplication.imageloader.displayImage(pathSonRedStripe, image, optionsStripe);
						}
					}

				}

			} else {
				FrameLayout photo = (FrameLayout) rowView.findViewById(R.id.son_picture_frame);
				photo.setVisibility(View.GONE);
			}

			sonDescription.setText(dealSon.getDealSonSub() + "");
			// A null discount gives empty text, a zero discount gives the fixed-price label, and
			// any other gives its floor as a percent, so 12.9 shows "12%".
			dealDiscount.setText(dealSon.getDealSonDiscount() != null ? (int) Math.floor(dealSon.getDealSonDiscount()) + "%" : "");

			if (dealSon.getDealSonDiscount() != null && dealSon.getDealSonDiscount() == 0) {
				dealDiscount.setText("Prezzo Glamoo");
			}

			// A zero price shows the free text; otherwise a supplied final price wins over one
			// computed here.
			if (dealSon.getDealSonPrice() == 0) {
				dealPrice.setText(R.string.freePrice);
			} else {
				if (dealSon.getDealSonFinalPrice() != null) {
					dealPrice.setText("\u20ac " + priceFormat.format(dealSon.getDealSonFinalPrice()));
				} else {

					// Computed as the price less the percent discount: 80 at 25 gives 80 × 0.75 =
					// 60, shown as "€ 60.00" with point decimals.
					double finalPrice = dealSon.getDealSonPrice() * (1 - dealSon.getDealSonDiscount() / 100);
					dealPrice.setText("\u20ac " + priceFormat.format(finalPrice));
				}
			}
		}
		return rowView;
	}

}
