/*
 * Shows the photo-source popup and turns the user's choice into a PictureSelectorActivity launch.
 * Later it sends the chosen bitmap as PNG bytes to the game thread. showDialog loads the three
 * button labels before it posts popup creation to the UI thread, because PhotoPopupWindow reads
 * them in its constructor.
 */
package com.utils.uploadpic;

import android.content.Intent;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.View;

import com.hourgames.hazed.AppActivity;
import com.utils.tools.CommonTools;

import java.io.ByteArrayOutputStream;

import survival.zombie.war.strategy.games.overhazed.hourgames.R;

public class PictureHelper {

	/**
	 * Holds the most recent popup. The click listener dismisses it, so clicks depend on showDialog
	 * having set it first.
	 */
	private static PhotoPopupWindow dialog;

	protected static String fromPhotoText = "";
	protected static String fromPictureText = "";
	protected static String cancelText = "";

	private static View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			dialog.dismiss();
			Intent mIntent = new Intent(AppActivity.instance, PictureSelectorActivity.class);
			// Cancel has no case, so it only dismisses the popup and never starts the selector.
			switch (view.getId()) {
				case R.id.pickPhotoBtn:
					mIntent.putExtra("type","picPhoto");
					AppActivity.instance.startActivity(mIntent);
					break;
				case R.id.takePhotoBtn:
					mIntent.putExtra("type","takePhoto");
					AppActivity.instance.startActivity(mIntent);
					break;
			}
		}
	};



	public static void uploadBitmap(Bitmap bitmap) {
		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		// PNG is lossless, so the quality value 100 has no effect on the output.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
		// The compression runs on the caller's thread; only the upload is posted to the game
		// thread, and it reads the stream after it has been filled.
		AppActivity.instance.gameView.runOnGameThread(new Runnable() {
			@Override
			public void run() {
				CommonTools.UploadCustomizedPortrait(stream.toByteArray());
			}
		});
	}


	public static void showDialog() {
		fromPhotoText = AppActivity.instance.getString(R.string.fromPhoto);
		fromPictureText = AppActivity.instance.getString(R.string.fromPicture);
		cancelText = AppActivity.instance.getString(R.string.cancel);

		AppActivity.instance.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				dialog = new PhotoPopupWindow(AppActivity.instance, clickListener);

				dialog.showAtLocation(AppActivity.instance.findViewById(R.id.gameLayout), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			}
		});


	}
}
