/*
 * Shows a deal's user reviews and its like rating, and reloads them after the user writes a
 * review. The detail comes from newInstance or, after the system recreates the fragment, from the
 * saved state read in onCreate. onCreateView builds either the list or an error layout from it. A
 * signed-in user's tap opens WriteReviewActivity for a result, and RESULT_OK starts a
 * DealDetailTask that reports to onTaskCompleted, which refreshes the list, adapter and rating in
 * place.
 */
package it.seat.fe.mobile.glamoodroid.presentation.tab;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import it.seat.fe.mobile.glamoodroid.GlamooApplication;
import it.seat.fe.mobile.glamoodroid.LoginActivity;
import it.seat.fe.mobile.glamoodroid.R;
import it.seat.fe.mobile.glamoodroid.WriteReviewActivity;
import it.seat.fe.mobile.glamoodroid.listener.TaskListener;
import it.seat.fe.mobile.glamoodroid.model.DealDetail;
import it.seat.fe.mobile.glamoodroid.model.Review;
import it.seat.fe.mobile.glamoodroid.presentation.adapter.ReviewAdapter;
import it.seat.fe.mobile.glamoodroid.service.GlamooFunctions;
import it.seat.fe.mobile.glamoodroid.task.DealDetailTask;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * The tab containing a list of users reviews.
 *
 */
public class ReviewTab extends FragmentWithTasks implements TaskListener {

	/**
	 * Request code passed to startActivityForResult and matched again in onActivityResult to
	 * recognise the review screen's answer.
	 */
	private final int WRITE_REVIEW_REQUEST = 1;
	private ReviewAdapter adapter;
	private ListView reviewList;
	private TextView userReviewsTitle;
	private DealDetail dealDetail;
	/**
	 * A copy of the detail's reviews, made so later clearing and refilling never touches the
	 * DealDetail's own list; stays null while no view has found any reviews.
	 */
	private List<Review> reviews;
	private RatingBar numberLikeRating;
	private ViewGroup root;

	/**
	 * The detail is passed through a setter, not arguments. It survives configuration changes
	 * because the instance is retained, and the system's recreation because it is saved with the
	 * state.
	 */
	public static ReviewTab newInstance(DealDetail dealDetail) {
		ReviewTab f = new ReviewTab();
		f.setDetail(dealDetail);
		return f;
	}

	public void setDetail(DealDetail dealDetail) {
		this.dealDetail = dealDetail;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

		// Removes every item already in the menu, so this tab shows no options.
		menu.clear();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
		setRetainInstance(true);
		// Reads back the detail stored under the same key in onSaveInstanceState; on a first
		// creation there is no bundle and the setter's value is kept.
		if (savedInstanceState != null)
			dealDetail = (DealDetail) savedInstanceState.getSerializable("dealDetail");
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putSerializable("dealDetail", dealDetail);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		root = (ViewGroup) inflater.inflate(R.layout.tab_review, null);

		reviewList = (ListView) root.findViewById(R.id.reviewList);

		userReviewsTitle = (TextView) root.findViewById(R.id.userReviewsTitle);

		// Requires a non-null detail whose reviews wrapper and inner list object both exist; only
		// the innermost list may be null, which selects the error layout below.
		if (dealDetail.getReviews().getReviewsList().getReviews() != null) {

			reviews = new ArrayList<Review>(dealDetail.getReviews()
					.getReviewsList().getReviews());

			// With the instance retained, an adapter from an earlier view is reused as it is; only
			// the first view creates one.
			if (adapter == null) {
				adapter = new ReviewAdapter(getActivity(),
						R.layout.review_row, reviews);
			}
			reviewList.setAdapter(adapter);
		} else {

			// if there are no reviews an error layout is showed.
			LinearLayout errorLayout = (LinearLayout) root
					.findViewById(R.id.reviewErrorLayout);
			errorLayout.setVisibility(View.VISIBLE);
			TextView text = (TextView) errorLayout
					.findViewById(R.id.errorMessage);
			text.setText("Non sono presenti recensioni");
			reviewList.setVisibility(View.GONE);
			userReviewsTitle.setVisibility(View.GONE);
		}

		numberLikeRating = (RatingBar) root
				.findViewById(R.id.numberLikeRating);
		// intValue drops any fraction, so the bar is given a whole number of stars.
		numberLikeRating.setRating(dealDetail.getNumeroLiked().intValue());

		Button submitReview = (Button) root.findViewById(R.id.submitReview);
		submitReview.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				SharedPreferences sharedP = GlamooApplication.getContext()
						.getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
				// Writing a review needs both a stored username and a session; either missing
				// sends the user to login instead.
				if (sharedP.contains("username") && sharedP.contains("session")) {

					Intent intent = new Intent(getActivity(),
							WriteReviewActivity.class);
					intent.putExtra("dealId", dealDetail.getId());
					startActivityForResult(intent, WRITE_REVIEW_REQUEST);
				} else {

					Toast.makeText(
							getActivity().getApplicationContext(),
							"Per effettuare recensioni è necesario essere registrati",
							Toast.LENGTH_SHORT).show();
					Intent intent = new Intent(getActivity(),
							LoginActivity.class);
					intent.putExtra("origin", "DetailActivity");
					startActivity(intent);
				}
			}
		});

		return root;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == WRITE_REVIEW_REQUEST) {
			// if a review was written, the deal detail is reloaded to
			// show the new one.
			if (resultCode == Activity.RESULT_OK) {
				// The name "dealdetail" is the one onTaskCompleted checks to pick out this reload.
				task = new DealDetailTask("dealdetail", getActivity());
				task.addListener(this);
				task.execute(dealDetail.getId());
			}
		}
	}

	@Override
	public void onTaskCompleted(String taskName, Object results) {
		GlamooFunctions.dismissProgressDialog();
		if (taskName == "dealdetail") {
			DealDetail dealDetail = (DealDetail) results;

			// The screen is updated only when the reply has no error and at least one review; an
			// empty or missing list without an error leaves the current view unchanged.
			if (dealDetail.getError().getId() == null
					&& dealDetail.getReviews().getReviewsList().getReviews() != null
					&& dealDetail.getReviews().getReviewsList().getReviews()
					.size() > 0) {
				// Kept, so a view built again shows the reloaded reviews and rating.
				this.dealDetail = dealDetail;

				// A null list means the view was built with the error layout, so a list and
				// adapter are created and the list is shown in its place before the refill below.
				if (reviews == null) {

					reviews = new ArrayList<Review>(dealDetail.getReviews()
							.getReviewsList().getReviews());
					adapter = new ReviewAdapter(getActivity(),
							R.layout.review_row, reviews);
					reviewList.setAdapter(adapter);
					root.findViewById(R.id.reviewErrorLayout).setVisibility(
							View.GONE);
					reviewList.setVisibility(View.VISIBLE);
					userReviewsTitle.setVisibility(View.VISIBLE);

				}

				// Both the copy and the adapter are emptied and refilled from the new detail, so
				// the reviews shown match the reloaded ones.
				reviews.clear();
				reviews.addAll(dealDetail.getReviews().getReviewsList()
						.getReviews());
				adapter.clear();
				adapter.notifyDataSetChanged();
				for (Review review : dealDetail.getReviews().getReviewsList()
						.getReviews()) {

					adapter.add(review);
				}

				numberLikeRating.setRating(dealDetail.getNumeroLiked().intValue());
			} else if (dealDetail.getError().getId() != null) {
				GlamooFunctions.startErrorActivity(getActivity(), dealDetail
						.getError().getId(), null);
			}

		}

	}

	@Override
	public void onTaskFailed(String taskName) {
		// Any failure of a task opens the error screen with neither an id nor a message.
		GlamooFunctions.startErrorActivity(getActivity(), null, null);
	}

}
