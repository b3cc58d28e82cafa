/*
 * Turns each Review into a row showing the reviewer's name, a rating bar, a text label for the
 * rating and the review text.
 */
package it.seat.fe.mobile.glamoodroid.presentation.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RatingBar;
import android.widget.TextView;

import it.seat.fe.mobile.glamoodroid.R;
import it.seat.fe.mobile.glamoodroid.model.Review;

import java.util.List;

public class ReviewAdapter extends ArrayAdapter<Review> {
	public ReviewAdapter(Context context, int textViewResourceId, List<Review> reviews) {
		super(context, textViewResourceId, reviews);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		Review review = getItem(position);
		// A fresh row is inflated on every call; convertView is not reused.
		View v = vi.inflate(R.layout.review_row, null);

		TextView reviewerName = (TextView) v.findViewById(R.id.reviewerName);
		reviewerName.setText(review.getName());

		RatingBar reviewRatingBar = (RatingBar) v.findViewById(R.id.reviewRatingBar);
		// The same integer smile status drives both the bar and the label below; a status of 3
		// sets the bar to 3 and picks the NotBad string.
		reviewRatingBar.setRating(review.getSmileStatus());

		TextView reviewRatingBarText = (TextView) v.findViewById(R.id.reviewRatingBarText);
		// Each status from 1 to 5 selects its own string resource. Any other value sets no text,
		// leaving whatever the layout holds.
		switch (review.getSmileStatus()) {
		// Faccina triste
		case 1:
			reviewRatingBarText.setText(R.string.reviewRatingBarTextBad);
			break;
		// Faccina neutra
		case 2:
			reviewRatingBarText.setText(R.string.reviewRatingBarTextAlmostOk);
			break;
		// Faccina contenta
		case 3:
			reviewRatingBarText.setText(R.string.reviewRatingBarTextNotBad);
			break;
		// Ottimo! faccina contenta + sorriso
		case 4:
			reviewRatingBarText.setText(R.string.reviewRatingBarTextGood);
			break;
		// Eccellente! faccina contenta++
		case 5:
			reviewRatingBarText.setText(R.string.reviewRatingBarTextVeryGood);
			break;
		}

		TextView reviewText = (TextView) v.findViewById(R.id.reviewText);
		reviewText.setText(review.getTextReview());

		return v;
	}
}
