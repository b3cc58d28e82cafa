/*
 * Shows one voucher received in the voucherDetail intent extra and lets the user call the seller,
 * open the full deal, or spend the voucher. onCreate fills every view from that VoucherDetail and
 * uses its gift, product, status, type and variant fields to decide what is visible. The call and
 * spend buttons go through showAlertDialog, whose confirm listener either dials the seller or runs
 * BurnVoucherTask against the server. The deal button instead runs DealDetailTask, whose result
 * comes back through onTaskCompleted or onTaskFailed. The QR image is loaded asynchronously and
 * resized by scaleImage once it arrives.
 */
package it.seat.fe.mobile.glamoodroid;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Tracker;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import it.seat.fe.mobile.glamoodroid.listener.TaskListener;
import it.seat.fe.mobile.glamoodroid.model.CouponIphone;
import it.seat.fe.mobile.glamoodroid.model.DealDetail;
import it.seat.fe.mobile.glamoodroid.model.Variant;
import it.seat.fe.mobile.glamoodroid.model.VoucherDetail;
import it.seat.fe.mobile.glamoodroid.model.mwrapper.Parameters;
import it.seat.fe.mobile.glamoodroid.service.AlertDialogBuilder;
import it.seat.fe.mobile.glamoodroid.service.GlamooConnector;
import it.seat.fe.mobile.glamoodroid.service.GlamooFunctions;
import it.seat.fe.mobile.glamoodroid.task.DealDetailTask;

public class VoucherDetailActivity extends CoreActivity implements TaskListener {

	private VoucherDetail detail;
	private TextView voucherTitle;
	private TextView voucherCouponId;
	private TextView voucherBurnCode;
	private TextView giftedTo;
	private TextView voucherDeadline;
	/**
	 * Static, so all instances share it; each onCreate assigns it again from the application-wide
	 * loader.
	 */
	private static ImageLoader imageLoader;
	private DisplayImageOptions options;
	private ImageView voucherQRCode;
	private GoogleAnalytics gaInstance;
	private Tracker tracker;
	// per persistenza
	private SharedPreferences sharedP;
	// per dialog
	private static final String ID_USE_NOW = "USE_NOW";
	private static final String ID_CALL = "CALL";	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		gaInstance = GoogleAnalytics.getInstance(this);
		tracker = gaInstance.getTracker("UA-00000000-0");
		// The session and username stored here decide whether spending needs a login first, and
		// they are sent with the burn request.
		sharedP = getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
		// Every view below reads from detail, so it must be set first; it is used without a null
		// check.
		detail = (VoucherDetail) getIntent()
				.getSerializableExtra("voucherDetail");
		setContentView(R.layout.voucher_detail);
		imageLoader = GlamooApplication.imageloader;
		options = new DisplayImageOptions.Builder().cacheInMemory(true)
				.cacheOnDisc(true).build();
		voucherTitle = (TextView) findViewById(R.id.voucherTitle);
		voucherTitle.setText(detail.getTitle());
		Button voucherButtonCall = (Button) findViewById(R.id.voucherButtonCall);
		voucherButtonCall
				.setText("Chiama il venditore allo " + detail.getSede().getPhone());
		voucherButtonCall.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The call is placed only after the user confirms, because ID_CALL makes
				// showAlertDialog attach the dialing listener.
				showAlertDialog(
						getString(R.string.call),
						getString(R.string.wouldYouCall) + " "
								+ detail.getSede().getPhone() + "?",
						getString(R.string.call), getString(R.string.no),
						ID_CALL);
			}
		});
		Button voucherDetail = (Button) findViewById(R.id.voucherDetails);
		voucherDetail.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The result arrives later through onTaskCompleted or onTaskFailed, because this
				// activity registers itself as the listener before execute.
				DealDetailTask dealDetailTask = new DealDetailTask(
						"dealdetail", MainActivity.getMainActivityReference());
				dealDetailTask.addListener(VoucherDetailActivity.this);
				// Without a deal id the task is never executed, so the click does nothing.
				if (detail.getIdDeal() != null) {
					dealDetailTask.execute(detail.getIdDeal());
				}
			}
		});
		voucherCouponId = (TextView) findViewById(R.id.voucherId);
		voucherCouponId.setText(detail.getCodice1());
		voucherBurnCode = (TextView) findViewById(R.id.voucherBurnCode);
		giftedTo = (TextView) findViewById(R.id.giftedTo);
		// A gifted voucher shows the recipient email instead of the burn code, and exactly one of
		// the two fields is made visible.
		if (detail.getIsGift()) {
			findViewById(R.id.giftedToField).setVisibility(View.VISIBLE);
			giftedTo.setText(detail.getGiftEmail());
		} else {
			findViewById(R.id.burnField).setVisibility(View.VISIBLE);
			voucherBurnCode.setText(detail.getCodice2());
		}
		voucherDeadline = (TextView) findViewById(R.id.voucherDeadline);
		// if product, hide the deadline
		if (detail.getProduct()) {
			findViewById(R.id.voucherDeadlineTitle).setVisibility(View.GONE);
			voucherDeadline.setVisibility(View.GONE);
		} else {
			// The validity date is formatted as a two-digit day and month followed by a four-digit
			// year.
			voucherDeadline.setText(android.text.format.DateFormat.format(
					"dd/MM/yyyy", detail.getValidity()));
		}
		Variant variante = detail.getVariant();
		if (variante != null) {
			findViewById(R.id.voucherVariantTitle).setVisibility(View.VISIBLE);
			TextView voucherVariant = (TextView) findViewById(R.id.voucherVariant);
			voucherVariant.setVisibility(View.VISIBLE);
			// The first variant line appears whenever a variant exists, and the second only when
			// type2 is non-null.
			voucherVariant.setText(variante.getType1() + ": "
					+ variante.getValue1());
			if (variante.getType2() != null) {
				TextView voucherVariant2 = (TextView) findViewById(R.id.voucherVariant2);
				voucherVariant2.setVisibility(View.VISIBLE);
				voucherVariant2.setText(variante.getType2() + ": "
						+ variante.getValue2());
			}
		}
		voucherQRCode = (ImageView) findViewById(R.id.voucherQRCode);
		// The QR code is requested only when the type is not AO (in any case) and the voucher is
		// neither a gift nor a product.
		if (!(detail.getType().equalsIgnoreCase("AO") || detail.getIsGift() || detail
				.getProduct())) {
			imageLoader.displayImage(detail.getQrImageUrl(),
					voucherQRCode, options,
					new ImageLoadingListener() {
						@Override
						public void onLoadingStarted(String imageUri, View view) {
						}

						@Override
						public void onLoadingFailed(String imageUri,
								View view, FailReason failReason) {
						}

						@Override
						public void onLoadingComplete(String imageUri,
								View view, Bitmap loadedImage) {
							// The view becomes visible only after a successful load, so a failed
							// or cancelled load leaves its visibility unchanged.
							voucherQRCode.setVisibility(View.VISIBLE);
							scaleImage();
						} 

						@Override
						public void onLoadingCancelled(String imageUri,
								View view) {
						}

					});
		}
		Button voucherButtonUseNow = (Button) findViewById(R.id.voucherButtonUseNow);
		// if the coupon is burned, is a product or is a gift, replace the spend button with the deadline title showing the expiry day
		if (detail.getStatus() || detail.getProduct() || detail.getIsGift()) {
			TextView deadLineTitle = (TextView) findViewById(R.id.voucherDeadlineTitle);
			// The title is relabelled with the out-of-date text plus a trailing space, which sits
			// before the date value.
			deadLineTitle.setText(getString(R.string.outOfDateOn) + " ");
			voucherButtonUseNow.setVisibility(View.GONE);
		} else {
			voucherButtonUseNow.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Both values default to the string null. A missing session or username, or
					// one stored literally as null in any case, sends the user to login instead of
					// the spend dialog.
					if (sharedP.getString("session", "null").equalsIgnoreCase(
							"null")
							|| sharedP.getString("username", "null")
									.equalsIgnoreCase("null")) {
						Intent login = new Intent(getApplicationContext(),
								LoginActivity.class);
						// The login request is tagged with this screen's name under the origin
						// key.
						login.putExtra("origin", "VoucherDetailActivity");
						startActivity(login);

					} else {
						showAlertDialog(getString(R.string.use),
								getString(R.string.wouldYouSpendCoupon),
								getString(R.string.yes), getString(R.string.no),
								ID_USE_NOW);
					}
				}
			});
		}
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The flag starts as true, so only the default branch uses the superclass result.
		boolean handled = true;
		switch (item.getItemId()) {
		case android.R.id.home:
			Intent intent = new Intent(this, MainActivity.class);
			// CLEAR_TOP returns to an existing MainActivity and removes every activity above it,
			// this one included.
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			break;
		default:
			handled = super.onOptionsItemSelected(item);
			break;
		}
		return handled;
	}

	// gestore del dialog
	private void showAlertDialog(String... args) {
		// The arguments are, in order, title, message, positive label, negative label and dialog
		// id. Only the id picks the icon and listener; any other id leaves icon 0 and both buttons
		// without a listener.
		int icona = 0;
		DialogInterface.OnClickListener listener = null;
		if (args[4] == ID_USE_NOW) {
			icona = R.drawable.tutte_offerte_bottom_bar_on;
			// listener del dialog
			listener = new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (which == DialogInterface.BUTTON_POSITIVE) {
						BurnVoucherTask burnVoucher = new BurnVoucherTask();
						// The values follow the order in which doInBackground reads them: session,
						// username, deal id, then voucher id.
						burnVoucher.execute(sharedP.getString("session", "null"),
								sharedP.getString("username", "null"),
								detail.getIdDeal(),
								detail.getId());
					} else if (which == DialogInterface.BUTTON_NEGATIVE) {
						// Choosing negative only cancels the dialog, and no request is sent.
						dialog.cancel();
					}
				}
			};
		} else if (args[4] == ID_CALL) {
			icona = android.R.drawable.sym_action_call;
			// listener del dialog
			listener = new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (which == DialogInterface.BUTTON_POSITIVE) {
						Intent callIntent = new Intent(Intent.ACTION_CALL);
						// ACTION_CALL dials the tel: URI built from the seller phone straight
						// away, without opening the dialer first.
						callIntent.setData(Uri.parse("tel:"
								+ detail.getSede().getPhone()
										.toString()));
						startActivity(callIntent);
					} else if (which == DialogInterface.BUTTON_NEGATIVE) {
						dialog.cancel();
					}
				}
			};
		}
		// Both buttons share one listener, which tells them apart by its which argument.
		new AlertDialogBuilder(this, icona, args[0], args[1])
				.setPositiveButton(args[2], listener)
				.setNegativeButton(args[3], listener).show();
	}

	/**
	 * Spends the voucher on the server off the main thread, then shows the outcome and returns to
	 * the main screen.
	 */
	private class BurnVoucherTask extends
			AsyncTask<String, Void, CouponIphone> {

		// richiamato prima dell'esecuzione
		@Override
		protected void onPreExecute() {
			// A progress dialog stays up while the request runs.
			GlamooFunctions.setProgressDialog(null, "Attendere",
					"Spesa voucher in corso... ", false);
			super.onPreExecute();
		}

		// effettua le operazioni
		@Override
		protected CouponIphone doInBackground(String... args) {
			Parameters required = new Parameters();
			required.set("session", args[0]);
			required.set("username", args[1]);
			required.set("dealId", args[2]);
			required.set("couponId", args[3]);
			// The network call runs on the background thread, and its CouponIphone reply is handed
			// to onPostExecute.
			return (new GlamooConnector()).burnVoucher(required);
		}

		// callback alla fine del task
		@Override
		protected void onPostExecute(CouponIphone result) {
			// A null error id means the server replied without error, and only then is the result
			// string checked.
			if (result.getError().getId() == null) {
				// Only the exact, case-sensitive string true counts as success; any other value
				// shows the failure toast.
				if (result.getResult().compareTo("true") == 0) {
					Toast.makeText(getApplicationContext(),
							"Coupon usato correttamente", Toast.LENGTH_LONG)
							.show();
				} else {
					Toast.makeText(getApplicationContext(),
							"Operazione non riuscita", Toast.LENGTH_LONG)
							.show();
				}
				// Either toast is followed by closing this screen and returning to MainActivity
				// with CLEAR_TOP.
				VoucherDetailActivity.this.finish();
				Intent returnI = new Intent(getApplicationContext(),
						MainActivity.class);
				returnI.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(returnI);
			} else {
				// On a server error its id goes to the shared error screen, and this activity is
				// not finished.
				GlamooFunctions.startErrorActivity(
						VoucherDetailActivity.this,
						result.getError().getId(), null);
			}
		}

	}
	
	@Override
	public void onTaskCompleted(String task, Object o) {
		// Only the dealdetail task is handled here; results with any other tag are ignored.
		if (task == "dealdetail") {
			DealDetail dealDetail = (DealDetail) o;
			if (dealDetail.getError().getId() == null) {
				// The progress dialog is dismissed only on the success path.
				GlamooFunctions.dismissProgressDialog();
				Intent intent = new Intent(VoucherDetailActivity.this,
						DetailActivity.class);
				intent.putExtra("dealDetail", dealDetail);
				startActivity(intent);
			} else {
				GlamooFunctions.startErrorActivity(
						VoucherDetailActivity.this, dealDetail.getError()
								.getId(), null);
			}
		}
	}

	@Override
	public void onTaskFailed(String task) {
		// Any failed task opens the error screen without an error id.
		GlamooFunctions.startErrorActivity(VoucherDetailActivity.this, null,
				null);
	}

	@Override
	public void onStart() {
		super.onStart();
		// This runs on every start, so coming back to this screen records another view.
		tracker.sendView("/Voucher Detail");
	}
	
	private void scaleImage() {

		// The image is read back from the view, so this must run after the loader has set it,
		// which onLoadingComplete guarantees.
		ImageView voucherQRCodeIV = (ImageView) findViewById(R.id.voucherQRCode);

		Drawable realImage = voucherQRCodeIV.getDrawable();

		if (realImage == null) {
			Log.i("Test", "immagine assente");
		} else {

			// The cast assumes the drawable is a BitmapDrawable.
			Bitmap bitImage = ((BitmapDrawable) realImage).getBitmap();

			int originalWidth = bitImage.getWidth();
			int originalHeight = bitImage.getHeight();

			int newWidth;
			int newHeight;

			// get display metrics
			DisplayMetrics displayMetrics = this.getApplicationContext()
					.getResources().getDisplayMetrics();
			int screenWidth = displayMetrics.widthPixels;
			screenWidth = screenWidth - 40;

			Log.i("Test", "original width = " + Integer.toString(originalWidth));
			Log.i("Test", "original height = " + Integer.toString(originalHeight));

			float xScale = ((float) screenWidth) / originalWidth;

			float density = getResources().getDisplayMetrics().density;
			Log.i("Test", "DPI = " + 2 * density);

			// scale the QR code by twice the display density
			float dpiScaler = 2 * density;

			// The factor is twice the density: at density 1.5 it is 3, so a 150x150 code becomes
			// 450x450, with filtering on to smooth the enlargement.
			Matrix matrix = new Matrix();
			matrix.postScale(dpiScaler, dpiScaler);

			Bitmap scaledBitmap = Bitmap.createBitmap(bitImage, 0, 0,
					originalWidth, originalHeight, matrix, true);

			newWidth = scaledBitmap.getWidth();
			newHeight = scaledBitmap.getHeight();

			Drawable newRealImage = new BitmapDrawable(scaledBitmap);

			Log.i("Test", "scaled width = " + Integer.toString(newWidth));
			Log.i("Test", "scaled height = " + Integer.toString(newHeight));

			voucherQRCodeIV.setImageDrawable(newRealImage);
			// The cast requires the parent to be a LinearLayout. Width and height are set to the
			// scaled bitmap's size so the view takes exactly that size.
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) voucherQRCodeIV.getLayoutParams();
			params.width = newWidth;
			params.height = newHeight;

			voucherQRCodeIV.setLayoutParams(params);

			Log.i("Test", "done");
		}
	}

	/**
	 * Converts dp to pixels, rounded to the nearest whole pixel; for example, 10 dp at density 1.5
	 * gives 15.
	 */
	private int dpToPx(int dp) {
		float scale = this.getApplicationContext().getResources()
				.getDisplayMetrics().density;
		return Math.round(dp * scale);
	}

}
