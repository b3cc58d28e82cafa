/*
 * Builds alert dialogs around a custom header of an icon and a title, wrapping an
 * AlertDialog.Builder. The message constructor inflates that header layout and uses it whole as
 * the dialog body, with the message filled in. The two list constructors go through init, which
 * hides the layout's content panels, sets it as the custom title, and then adds plain or
 * single-choice items. Button setters return this for chaining, and show builds and displays the
 * dialog.
 */
package it.seat.fe.mobile.glamoodroid.service;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import it.seat.fe.mobile.glamoodroid.R;

public class AlertDialogBuilder 
{
	private AlertDialog.Builder builder;

	public AlertDialogBuilder (Context context, int customTitleIcon, String customTitleText, String message)
	{
		// Uses the default theme, unlike init, which picks the traditional theme where available.
		builder = new AlertDialog.Builder(context);
		View view = initLayout(context, customTitleIcon, customTitleText);
		TextView text = ((TextView)view.findViewById(R.id.alertMessage));
		text.setText(message);
		builder.setView(view);
		
	}

	public AlertDialogBuilder (Context context, int customTitleIcon, String customTitleText, CharSequence[] items, DialogInterface.OnClickListener listener)
	{
		init (context, customTitleIcon, customTitleText);
		builder.setItems (items, listener);
	}
	
	public AlertDialogBuilder (Context context, int customTitleIcon, String customTitleText, CharSequence[] items, int checkedItem, DialogInterface.OnClickListener listener)
	{
		init (context, customTitleIcon, customTitleText);
		builder.setSingleChoiceItems (items, checkedItem, listener);
	}

	public AlertDialogBuilder setPositiveButton (String text)
	{
		// A null listener still lets the button dismiss the dialog, as AlertDialog does by
		// default.
		return setPositiveButton (text, null);
	}
	
	public AlertDialogBuilder setPositiveButton (String text, DialogInterface.OnClickListener listener)
	{
		builder.setPositiveButton(text, listener);
		return this;
	}
	
	public AlertDialogBuilder setNegativeButton (String text, DialogInterface.OnClickListener listener)
	{
		builder.setNegativeButton(text, listener);
		return this;
	}

	public AlertDialog show()
	{
		return builder.show();
	}
	
	@SuppressLint("NewApi")
	private void init (Context context, int customTitleIcon, String customTitleText)
	{
		// The Builder constructor taking a theme exists from API 11 on; older devices get the
		// default builder.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			builder = new AlertDialog.Builder(context, AlertDialog.THEME_TRADITIONAL);
		else
			builder = new AlertDialog.Builder(context);
		
		View view = initLayout(context, customTitleIcon, customTitleText);
		// Only the icon and title stay visible, since the items take the body.
		view.findViewById(R.id.contentPanel).setVisibility(View.GONE);
		view.findViewById(R.id.customPanel).setVisibility(View.GONE);
		builder.setCustomTitle(view);
	}
	
	private View initLayout(Context context, int customTitleIcon, String customTitleText)
	{
		LayoutInflater inflater = LayoutInflater.from(context.getApplicationContext());
		View layout = inflater.inflate(R.layout.glamooo_alertdialog_title, null);
		ImageView image = ((ImageView)layout.findViewById(R.id.alertIcon));
		image.setImageResource(customTitleIcon);
		TextView text = ((TextView)layout.findViewById(R.id.alertTitle));
		text.setText(customTitleText);
		return layout;
	}
}
