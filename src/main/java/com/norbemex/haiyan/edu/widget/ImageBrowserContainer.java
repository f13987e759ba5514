/*
 * Shows one image full screen in a fragment with pinch zoom. getInstance puts the URL into the
 * arguments, onCreate builds an ImageDownloader with this fragment as both listeners, onCreateView
 * inflates the view and attaches PhotoViewAttacher, and onActivityCreated asks the downloader for
 * the image. If it isn't ready, a spinner shows until a download callback sets the image or
 * reports failure; tapping the photo finishes the activity.
 */
package com.norbemex.haiyan.edu.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.norbemex.haiyan.edu.R;

import uk.co.senab.photoview.PhotoViewAttacher;

public class ImageBrowserContainer extends Fragment implements ImageDownloader.OnDownloadCompleteListener,
		ImageDownloader.OnDownloadFailedListener {
	private Context mContext;
	private ImageDownloader imageDownloader;
	private PhotoViewAttacher pvaFullFigure;
	private ImageView imgFullFigure;
	private ProgressBar pbLoading;
	private String sImageUrl;

	public static ImageBrowserContainer getInstance(Context context, String imageUrl) {
		ImageBrowserContainer fragment = new ImageBrowserContainer();
		// The context lives only in this field and isn't kept with the arguments, so onCreate
		// falls back to the activity when it is null.
		fragment.mContext = context;
		Bundle args = new Bundle();
		args.putString("IMAGE_URL", imageUrl);
		fragment.setArguments(args);

		return fragment;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Runs after onCreateView, so the views already exist; a null URL leaves the image empty
		// and shows the spinner.
		imgFullFigure.setTag(sImageUrl);
		Drawable drawable = null;
		if (sImageUrl != null) {
			// Returns at once for a cached or local image; for a remote one it may start a
			// download and return null.
			drawable = imageDownloader.getImageDrawable(sImageUrl);
		}
		imgFullFigure.setImageDrawable(drawable);

		if (drawable == null) {
			pbLoading.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A fragment the system recreates comes through the no-argument constructor, without
		// getInstance's context; its activity serves instead.
		if (mContext == null) {
			mContext = getActivity();
		}
		imageDownloader = new ImageDownloader(mContext);
		imageDownloader.setOnDownloadCompleteListener(this);
		imageDownloader.setOnDownloadFailedListener(this);

		if (getArguments() != null) {
			sImageUrl = getArguments().getString("IMAGE_URL");
		} else {
			sImageUrl = null;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.alubm_image_browser_container, container, false);
		imgFullFigure = (ImageView) v.findViewById(R.id.imgFullFigure);
		pvaFullFigure = new PhotoViewAttacher(imgFullFigure);
		pbLoading = (ProgressBar) v.findViewById(R.id.pbLoading);
		pvaFullFigure.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {

			@Override
			public void onPhotoTap(View view, float x, float y) {
				getActivity().finish();
			}
		});

		return v;
	}

	/**
	 * The drawable must be a BitmapDrawable or the cast fails. The bitmap is copied rotated by
	 * degree with filtering, and update lets the attacher take in the new image.
	 */
	public void setRotateDegree(int degree, Drawable drawable) {
		Matrix matrix = new Matrix();
		matrix.postScale(1, 1); // 长和宽放大缩小的比例
		matrix.postRotate(degree, imgFullFigure.getWidth() / 2, imgFullFigure.getHeight() / 2);

		BitmapDrawable bd = (BitmapDrawable) drawable;
		Bitmap bitmap = bd.getBitmap();
		Bitmap rotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
		drawable = new BitmapDrawable(rotatedBitmap);
		imgFullFigure.setAdjustViewBounds(true);// 使ImageView框架支持拉伸至适用于多分辨图片
		imgFullFigure.setImageDrawable(drawable);
		pvaFullFigure.setZoomable(true);
		pvaFullFigure.update();
	}

	/**
	 * Called through the downloader's handler with whatever URL finished, which here is the single
	 * image this fragment asked for; exceptions are swallowed, so a callback that arrives after
	 * the views are gone shows nothing.
	 */
	public void onDownloadComplete(String imageUrl, Drawable drawableImage) {
		try {
			pbLoading.setVisibility(View.GONE);
			imgFullFigure.setImageDrawable(drawableImage);

			pvaFullFigure.update();
		} catch (Exception e) {
		}
	}

	public void onDownloadFailed(String imageUrl) {
		try {
			pbLoading.setVisibility(View.GONE);
			Toast.makeText(getActivity(), "下载图片失败", Toast.LENGTH_SHORT).show();
		} catch (Exception e) {
		}
	}
}
