/*
 * Opens the picture selector library in camera or gallery mode, depending on the "type" extra. The
 * image is cropped to a 130×130 square and compressed, then the decoded bitmap goes to
 * PictureHelper.uploadBitmap. The activity finishes after every result, successful or not.
 */
package com.utils.uploadpic;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;

import java.util.List;

public class PictureSelectorActivity extends Activity {
	/**
	 * Crop output size in pixels, used with a 1:1 aspect ratio so the portrait always comes out
	 * square.
	 */
	private int cropHeight = 130;
	private int cropWidth = 130;
	/**
	 * Quality from 0 to 100 that the library uses when it compresses the picked image.
	 */
	private int compressQuality = 90;

	/**
	 * Same settings as openCamera apart from source and request code. Keep both in step, since
	 * onActivityResult handles the two codes alike.
	 */
	protected void openGallery() {
		PictureSelector.create(this)
				.openGallery(PictureMimeType.ofImage())
				.imageEngine(PictureSupport.getImageEngine())
				.selectionMode(PictureConfig.SINGLE)
				.isEnableCrop(true)                               // 是否裁剪
				.cropImageWideHigh(cropWidth, cropHeight)                     // 裁剪宽高
				.withAspectRatio(1, 1)                            // 裁剪比例
				.freeStyleCropEnabled(true)                      // 裁剪框是否可拖拽
				.showCropFrame(true)                              // 是否显示裁剪矩形边框
				.showCropGrid(true)                               // 是否显示裁剪矩形网格
				.rotateEnabled(true)                              // 裁剪是否可旋转图片
				.scaleEnabled(true)                               // 裁剪是否可放大缩小图片
				.isDragFrame(true)
				.isCompress(true)                         // 是否压缩
				.compressFocusAlpha(true)
				.compressQuality(compressQuality)                       // 图片压缩后输出质量
				.forResult(PictureConfig.CHOOSE_REQUEST);                 // 结果回调onActivityResult code
	}


	/**
	 * Takes a new photo with the camera; the result comes back under REQUEST_CAMERA with the same
	 * crop and compression settings.
	 */
	protected void openCamera() {
		PictureSelector.create(this)
				.openCamera(PictureMimeType.ofImage())
				.imageEngine(PictureSupport.getImageEngine())
				.selectionMode(PictureConfig.SINGLE)
				.isEnableCrop(true)                               // 是否裁剪
				.cropImageWideHigh(cropWidth, cropHeight)                      // 裁剪宽高
				.withAspectRatio(1, 1)                            // 裁剪比例
				.freeStyleCropEnabled(true)                      // 裁剪框是否可拖拽
				.showCropFrame(true)                              // 是否显示裁剪矩形边框
				.showCropGrid(true)                               // 是否显示裁剪矩形网格
				.rotateEnabled(true)                              // 裁剪是否可旋转图片
				.scaleEnabled(true)                               // 裁剪是否可放大缩小图片
				.isDragFrame(true)
				.isCompress(true)                         // 是否压缩
				.compressFocusAlpha(true)
				.compressQuality(compressQuality)                       // 图片压缩后输出质量
				.forResult(PictureConfig.REQUEST_CAMERA);                 // 结果回调onActivityResult code
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled or failed selection skips straight to finish(), so nothing is uploaded.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
				case PictureConfig.CHOOSE_REQUEST:
				case PictureConfig.REQUEST_CAMERA:
					final List<LocalMedia> selectList = PictureSelector.obtainMultipleResult(data);
					// SINGLE selection mode limits the result to one image, so only the first
					// entry is read.
					LocalMedia localMedia = selectList.get(0);
					// Only a result that is both compressed and cut gets uploaded, decoded from
					// its compressed path; any other result is dropped without a message.
					if (localMedia != null) {
						// 是否开启了压缩&&已压缩
						if (localMedia.isCompressed()) {
							// 已裁剪
							if (localMedia.isCut()) {
								String imgPath = localMedia.getCompressPath();
								Bitmap bitmap = BitmapFactory.decodeFile(imgPath);
								PictureHelper.uploadBitmap(bitmap);
							}
						}
					}
					break;
			}
		}
		// Runs for every request code and result, which closes this screen and returns to the
		// game.
		this.finish();

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A recreated screen waits for the result of the selector it already opened.
		if (savedInstanceState != null) {
			return;
		}
		Intent mIntent = getIntent();
		// PictureHelper sends "takePhoto" or "picPhoto"; any value other than exactly "takePhoto"
		// opens the gallery.
		String type=mIntent.getStringExtra("type");
		if(type.equals("takePhoto")){  // 拍照上传
			openCamera();
		}
		else{ // 选择照片上传
			openGallery();
		}
	}


}
