/*
 * List adapter that draws each capture as a row with a thumbnail and a delete button. Image files
 * are scaled once and the result is cached by row position. getView reuses recycled rows and picks
 * a PDF icon, a generic document icon or the scaled bitmap. It tags both the thumbnail and the
 * delete button with the row position, so the fragment's shared open and delete listeners can tell
 * which capture was clicked. setItems drops the cache because the cached positions no longer match
 * the new items.
 */
package com.zenvolio.service.capture.views;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.zenvolio.service.R;
import com.zenvolio.service.capture.Capture;
import com.zenvolio.service.util.widget.ItemListAdapter;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CaptureListAdapter extends ItemListAdapter {

    final CaptureFragment fragment;

    public CaptureListAdapter(CaptureFragment fragment) {
        super(fragment.getActivity(), 0);
        this.fragment = fragment;
    }

    public CaptureListAdapter(CaptureFragment fragment, List captures) {
        super(fragment.getActivity(), 0, captures);
        this.fragment = fragment;
    }

    @Override
    public View getView(int pos, View convertView, ViewGroup parent) {
        // Negative positions and positions greater than the count return convertView unchanged,
        // which is null when no row is being recycled.
        if (pos < 0 || pos > getCount()) {
            return convertView;
        }
        Capture capture = (Capture) getItem(pos);
        if (capture == null) {
            return convertView;
        }
        RelativeLayout itemView;

        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) this.fragment.getActivity().getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
            itemView = (RelativeLayout) inflater.inflate(R.layout.capture_item, null);
        } else {
            itemView = (RelativeLayout) convertView;
        }

        // Scaling runs only on a cache miss and only for names ending in lowercase ".jpg" or
        // ".png", so "photo.JPG" is neither scaled nor cached.
        Bitmap image = null;
        image = getCachedBitmap(pos);
        if (image == null) {
            if (capture.getFilename().endsWith(".jpg") || capture.getFilename().endsWith(".png")) {

                Resources resources = this.fragment.getResources();
                int captureImageWidth = resources.getDimensionPixelSize(R.dimen.capture_image_width);
                int captureImageHeight = resources.getDimensionPixelSize(R.dimen.capture_image_height);

                image = this.fragment.scaleImage(capture.getAbsolutePath(), captureImageWidth, captureImageHeight);
                // A null result is cached too, but getCachedBitmap cannot tell it apart from a
                // miss, so scaling is tried again on the next call.
                cacheBitmap(image, pos);
            }
        }

        ImageView imageView = (ImageView) itemView.findViewWithTag("image");
        // The extension check comes first, so a ".pdf" file gets the PDF icon whatever its type.
        // Every other case falls back to the bitmap, which may be null.
        if (capture.getFilename().endsWith(".pdf")) {
            imageView.setBackgroundResource(R.color.whitetransp);
            imageView.setImageResource(R.drawable.pdf);
            imageView.setScaleType(ImageView.ScaleType.CENTER);
        } else if (capture.getType() == 5) {
            imageView.setBackgroundResource(R.color.whitetransp);
            imageView.setImageResource(R.drawable.document);
            imageView.setScaleType(ImageView.ScaleType.CENTER);
        } else {
            imageView.setBackgroundColor(Color.WHITE);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageView.setImageBitmap(image);
        }
        // The row position is stored under R.id.indicator for the shared click listeners. It is
        // rewritten on every bind because a recycled view still carries an earlier row's position.
        imageView.setTag(R.id.indicator, Integer.valueOf(pos));
        imageView.setOnClickListener(this.fragment.openListener);

        // Attach listener to delete button
        Button deleteButton = (Button) itemView.findViewWithTag("imageRemove");
        deleteButton.setTag(R.id.indicator, Integer.valueOf(pos));
        deleteButton.setOnClickListener(this.fragment.deleteListener);

        // Prevent the focus properties to be given to the list item
        itemView.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);

        return itemView;
    }

    @Override
    public void setItems(List items) {
        super.setItems(items);

        // Clear bitmap cache
        if (this.bitmapCache != null) {
            this.bitmapCache.clear();
        }
    }

    /**
     * Created lazily on the first cacheBitmap call. Keys are autoboxed positions, so entries stay
     * valid only until the item list changes.
     */
    private Map bitmapCache;

    public void cacheBitmap(Bitmap bitmap, int position) {
        if (this.bitmapCache == null) {
            this.bitmapCache = new HashMap();
        }
        this.bitmapCache.put(position, bitmap);
    }

    public Bitmap getCachedBitmap(int position) {
        Bitmap bitmap = null;
        if (this.bitmapCache != null) {
            bitmap = (Bitmap) this.bitmapCache.get(position);
        }
        return bitmap;
    }
}
