/*
 * Renders each Friend in a list as a row showing picture, display name and birthday, with pictures
 * loaded through the application's shared image loader.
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
import it.seat.fe.mobile.glamoodroid.model.Friend;

import java.util.List;

public class FriendsAdapter extends ArrayAdapter<Friend> {

	private ImageLoader imageLoader = GlamooApplication.imageloader;
	/**
	 * Shows the same placeholder while an image loads and when it fails, and caches images both in
	 * memory and on disk.
	 */
	private DisplayImageOptions options;

	public FriendsAdapter(Context context, int textViewResourceId, List<Friend> friends) {
		super(context, textViewResourceId, friends);
		this.options = new DisplayImageOptions.Builder().showStubImage(R.drawable.generic_friend_list).showImageOnFail(R.drawable.generic_friend_list)
				.cacheInMemory(true).cacheOnDisc(true).build();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new row is inflated on every call; convertView is not reused.
		LayoutInflater vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		Friend friend = getItem(position);
		View view = vi.inflate(R.layout.friend_row, null);
		ImageView friendImage = (ImageView) view.findViewById(R.id.friendImage);
		TextView friendName = (TextView) view.findViewById(R.id.friendName);
		TextView friendBirthday = (TextView) view.findViewById(R.id.friendBirthday);

		imageLoader.displayImage(friend.getSnPicture(), friendImage, options);
		// The name is followed by the surname only when a surname exists: name A with surname B
		// gives "A B", while a null surname gives just "A".
		friendName.setText(friend.getSnName() + (friend.getSnSurname() != null ? " " + friend.getSnSurname() : ""));
		// A null or empty name replaces whatever was set above, including a text like "null B"
		// built from a null name.
		if (friend.getSnName() == null || friend.getSnName().equalsIgnoreCase("")){
			friendName.setText("Utente Anonimo");
		}
		friendBirthday.setText(friend.getSnBirthday());
		return view;
	}
}
