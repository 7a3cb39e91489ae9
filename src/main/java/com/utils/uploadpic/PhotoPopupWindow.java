/*
 * Bottom popup with take-photo, pick-photo and cancel buttons. All three share one click listener
 * from the caller, which tells them apart by view id. The button labels are read from
 * PictureHelper's static strings during construction, so those strings must be set first.
 */
package com.utils.uploadpic;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.PopupWindow;

import survival.zombie.war.strategy.games.overhazed.hourgames.R;

public class PhotoPopupWindow extends PopupWindow {

	private Button takePhotoButton, pickPhotoButton, cancelButton;
	private View contentView;

	@SuppressLint("InflateParams")
	public PhotoPopupWindow(Context context, View.OnClickListener itemsOnClick) {
		super(context);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		contentView = inflater.inflate(R.layout.layout_dialog_pic, null);
		takePhotoButton = contentView.findViewById(R.id.takePhotoBtn);
		pickPhotoButton = contentView.findViewById(R.id.pickPhotoBtn);
		cancelButton = contentView.findViewById(R.id.cancelBtn);


		// The window does not dismiss itself on a button click; the listener passed in has to do
		// that.
		cancelButton.setOnClickListener(itemsOnClick);
		pickPhotoButton.setOnClickListener(itemsOnClick);
		takePhotoButton.setOnClickListener(itemsOnClick);
		takePhotoButton.setText(PictureHelper.fromPhotoText);
		pickPhotoButton.setText(PictureHelper.fromPictureText);
		cancelButton.setText(PictureHelper.cancelText);

		// Dismiss when the touch is released above the popup layout
		contentView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			@SuppressLint("ClickableViewAccessibility")
			public boolean onTouch(View v, MotionEvent event) {
				// Both values are in contentView coordinates. A release at y = 100 over a
				// pop_layout whose top is 400 dismisses the popup.
				int popTop = contentView.findViewById(R.id.pop_layout).getTop();
				int y = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (y < popTop) {
						dismiss();
					}
				}
				// Every touch on the content is consumed, even one that does not dismiss.
				return true;
			}
		});

		this.setContentView(contentView);
		this.setWidth(FrameLayout.LayoutParams.MATCH_PARENT);
		this.setHeight(FrameLayout.LayoutParams.WRAP_CONTENT);
		this.setFocusable(true);

		// ARGB colour with alpha 0x80, about 50% opaque black, which dims whatever sits behind the
		// sheet.
		this.setBackgroundDrawable(new ColorDrawable(0x80000000));
	}
}
