/*
 * Shows each kept attachment file as a grid row with a thumbnail, the file name and a delete
 * button. getView inflates or reuses a row and looks for a cached thumbnail by position. For .jpg
 * or .png files it decodes a downsampled bitmap sized to the capture image dimensions and caches
 * it, while PDF files get a fixed icon instead. Clicks on the image and on the delete button go to
 * listeners owned by the fragment, which read the position stored under R.id.indicator to find the
 * file. setItems empties the cache so that thumbnails decoded for an earlier list are not reused
 * by position.
 */
package com.zenvolio.service.attachments.views;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenvolio.service.R;
import com.zenvolio.service.util.widget.ItemListAdapter;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Adapter for kept attachment files.
 *
 * @see AttachmentKeepFragment
 *
 */
public class AttachmentAdapter extends ItemListAdapter {

	/**
	 * Thumbnails keyed by Integer list position, created on the first cacheBitmap call. A null
	 * bitmap stored here reads back the same as a miss, so a failed decode is tried again on the
	 * next getView.
	 */
	private Map bitmapCache;

	/** Scale type of the image view as declared in the item layout. */
	private ImageView.ScaleType layoutScaleType;

    /**
     * Supplies the activity, the resources and both click listeners, which are read from it each
     * time a row is bound rather than at construction.
     */
    final AttachmentKeepFragment fragment;
    /**
     * Creates a new instance for the given fragment.
     *
     * @param fragment
     *            fragment in which this adapter will be used
     */
    public AttachmentAdapter(AttachmentKeepFragment fragment) {
        super(fragment.getActivity(), 0);
        this.fragment = fragment;
    }

    @Override
	public View getView(int position, View row, ViewGroup parent) {
		if ((position < 0) || (position > getCount()))
			return row;

		File fileForListItem = (File) getItem(position);

		if (fileForListItem == null)
			return row;

		RelativeLayout layout;
		// Inflate only when there is no recycled row. The layout's own image scale type is
		// captured here so it can be restored when a row that showed a PDF, with its forced
		// CENTER, is reused for an image.
		if (row == null) {
			LayoutInflater inflater = (LayoutInflater) fragment.getActivity().getSystemService(
					Context.LAYOUT_INFLATER_SERVICE);
			layout = (RelativeLayout) inflater.inflate(R.layout.attachment_keep_item, null);
			layoutScaleType = ((ImageView) layout.findViewWithTag("image")).getScaleType();
			row = layout;
		} else {
			layout = (RelativeLayout) row;
		}

		// Only .jpg and .png names are decoded. Any other file leaves bitmap null, so a non-PDF,
		// non-image file shows an empty white image.
		Bitmap bitmap = getCachedBitmap(position);
		if (bitmap == null) {
			if (fileForListItem.getName().endsWith(".jpg") || fileForListItem.getName().endsWith(".png")) {
				Resources resources = fragment.getResources();
				// Pixel sizes of the capture image dimensions become the requested size that
				// decodeSampled divides the image size by.
				final float width = resources.getDimensionPixelSize(R.dimen.capture_image_width);
				final float height = resources.getDimensionPixelSize(R.dimen.capture_image_height);
				bitmap = decodeSampled(fileForListItem.getAbsolutePath(), (int) width, (int) height);
				cacheBitmap(bitmap, position);
			} 
		}

		ImageView imageView = (ImageView) layout.findViewWithTag("image");
		if (fileForListItem.getName().endsWith(".pdf")) {
			imageView.setBackgroundResource(R.color.whitetransp);
			imageView.setImageResource(R.drawable.pdf);
			imageView.setScaleType(ImageView.ScaleType.CENTER);
		} else {
			imageView.setBackgroundColor(Color.WHITE);
			imageView.setScaleType(layoutScaleType);
			imageView.setImageBitmap(bitmap);
		}
		// The position is stored on the clickable views; OpenFileListener and DeleteClickListener
		// read it back to fetch the file from this adapter.
		imageView.setTag(R.id.indicator, position);
		imageView.setOnClickListener(fragment.openFileListener);

		Button delete = (Button) layout.findViewWithTag("imageRemove");
		delete.setTag(R.id.indicator, position);
		delete.setOnClickListener(fragment.deleteListener);

		TextView imageDescription = (TextView) layout.findViewWithTag("imageDescription");
		imageDescription.setText(fileForListItem.getName());

		// Descendants cannot take focus, so the row's children do not take focus away from the
		// grid item.
		layout.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);

		return row;
	}

	@Override
	public void setItems(List items) {
		// The cache is cleared after the new items are set because cached bitmaps are keyed by
		// position, not by file.
		super.setItems(items);

		if (bitmapCache != null)
			bitmapCache.clear();
	}

	public void cacheBitmap(Bitmap bitmap, int position) {
		if (bitmapCache == null) {
			bitmapCache = new HashMap();
		}

		bitmapCache.put(position, bitmap);
	}

	public Bitmap getCachedBitmap(int position) {
		if (bitmapCache != null)
			return (Bitmap) bitmapCache.get(position);

		return null;
	}

	/**
	 * Decodes the image file scaled down by a sample size derived from the
	 * requested dimensions.
	 *
	 * @param uri
	 *            path of the image file
	 * @param reqWidth
	 *            requested width
	 * @param reqHeight
	 *            requested height
	 * @return the decoded bitmap.
	 */
	private Bitmap decodeSampled(String uri, int reqWidth, int reqHeight) {
		// The first pass only reads the image bounds into options without decoding pixels. The
		// second pass decodes the pixels using the computed sample size.
		final BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(uri, options);

		int imageWidth = options.outWidth;
		int imageHeight = options.outHeight;
		// Taking the smaller truncated ratio keeps both sides at least as large as requested. For
		// example, a 1600x1200 image with a 200x150 request gives min(8, 8) = 8, which yields a
		// 200x150 bitmap.
		int desiredSampleSize = Math.min(imageWidth / reqWidth, imageHeight / reqHeight);

		options.inJustDecodeBounds = false;
		options.inSampleSize = desiredSampleSize;
		options.inPurgeable = true;
		return BitmapFactory.decodeFile(uri, options);
	}

}
