/*
 * Renders each Update as a row showing the author's picture, display name, date and status text,
 * with pictures loaded through the application's shared image loader.
 */
package it.seat.fe.mobile.glamoodroid.presentation.adapter;

import android.content.Context;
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
import it.seat.fe.mobile.glamoodroid.model.Update;

import java.util.List;

public class UpdatesAdapter extends ArrayAdapter<Update> {

	private ImageLoader imageLoader = GlamooApplication.imageloader;
	/**
	 * Shows the same placeholder while an image loads and when it fails, and caches images both in
	 * memory and on disk.
	 */
	private DisplayImageOptions options;

	public UpdatesAdapter(Context context, int textViewResourceId, List<Update> updates) {
		super(context, textViewResourceId, updates);
		this.options = new DisplayImageOptions.Builder().showStubImage(R.drawable.generic_friend_list).showImageOnFail(R.drawable.generic_friend_list)
				.cacheInMemory(true).cacheOnDisc(true).build();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Inflates a new row each time instead of reusing convertView.
		LayoutInflater vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		Update update = getItem(position);
		View view = vi.inflate(R.layout.updates_row, null);
		ImageView updaterImage = (ImageView) view.findViewById(R.id.updaterImage);
		TextView updaterName = (TextView) view.findViewById(R.id.updaterName);
		TextView updateDate = (TextView) view.findViewById(R.id.updateDate);
		TextView updaterText = (TextView) view.findViewById(R.id.updaterLastStatusUpdate);

		imageLoader.displayImage(update.getSnPicture(), updaterImage, options);
		// The name is followed by the surname only when a surname exists: name A with surname B
		// gives "A B", while a null surname gives "A".
		updaterName.setText(update.getSnName() + (update.getSnSurname() != null ? " " + update.getSnSurname() : ""));
		// A null or empty name overrides the text set above, including a "null B" built from a
		// null name.
		if (update.getSnName() == null || update.getSnName().equalsIgnoreCase("")){
			updaterName.setText("Utente Anonimo");
		}
		// The date and the text are shown exactly as the model returns them, with no formatting
		// here.
		updateDate.setText(update.getUpdateDate());
		updaterText.setText(update.getUpdateText());
		return view;
	}
}
