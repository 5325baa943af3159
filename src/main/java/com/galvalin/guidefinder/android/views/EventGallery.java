/*
 * Horizontal gallery that rebuilds its child views from a list of ImageViewWrapper entries each
 * time refreshGallery runs. With no images it shows an add-picture placeholder in edit mode or a
 * background image in preview mode. One, two, or three or more images are laid out as a full cell,
 * two side-by-side halves, or one half beside two stacked quarters, each loaded through
 * ImageLoader. addImage and the remove buttons change the list, rebuild the view and then notify
 * the property listener, while add taps go to the OnRequestImageListener for the caller to supply
 * an image. Rebuilding waits until the window has had a focus change.
 */
package com.galvalin.guidefinder.android.views;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galvalin.guidefinder.android.R;
import com.galvalin.guidefinder.android.models.ImageViewWrapper;
import com.galvalin.guidefinder.android.models.interfaces.OnPropertyChangeListener;

import java.util.LinkedList;

import android.support.v4.content.ContextCompat;
import unnamed.ImageLoader;

/**
 * Gallery of Event images.
 * Displays up to 3 bound images and lets the user add and remove them in edit mode.
 */
public class EventGallery extends LinearLayout {

    public interface OnRequestImageListener {
        void onRequestImage();
    }

    /**
     * Set when refreshGallery is called before any focus change, so that onWindowFocusChanged can
     * run the deferred rebuild.
     */
    private boolean pendingLayout;
    private OnRequestImageListener onRequestImageListener;

    private int mode;                                               // 0 = edit, otherwise preview
	private Context context;
	private LinkedList<ImageViewWrapper> imageList = new LinkedList<ImageViewWrapper>();
	
	/**
	 * Becomes true on the first focus change, whether focus is gained or lost, and is never reset.
	 */
	boolean windowFocused = false;

    private OnPropertyChangeListener onPropertyChangeListener;

	public EventGallery(Context context) {
		super(context);
		init(context);
	}

	public EventGallery(Context context, AttributeSet attrs) {
		super(context, attrs);

		init(context);
	}

	private void init(Context context) {
		mode = 1;
		this.context = context;
		
		this.setOrientation(LinearLayout.HORIZONTAL);
	}

	@Override
	public void onWindowFocusChanged(boolean hasWindowFocus) {
		super.onWindowFocusChanged(hasWindowFocus);
		
		windowFocused = true;
		// Runs only the rebuild that refreshGallery skipped earlier; if none was requested the
		// existing children stay.
		if (pendingLayout) {
			refreshGallery();
		}
	}
	
	/**
	 * Returns the live list; changing it directly neither rebuilds the gallery nor notifies the
	 * property listener.
	 */
	public LinkedList<ImageViewWrapper> getImageList() {
		
		return this.imageList;
	}
	
	public void setOnRequestImageListener(OnRequestImageListener l) {
		
		this.onRequestImageListener = l;
	}
	
	/**
	 * Mode is read only while the children are built, so a change shows after the next
	 * refreshGallery.
	 */
	public void setMode(int mode) {
		
		this.mode = mode;
	}
	
	public void refreshGallery() {

        // Before the first focus change nothing is built and the request is remembered instead.
        // This also delays reading getWidth and getHeight, which are passed to ImageLoader, until
        // then.
        if (!windowFocused) {
            pendingLayout = true;
            return;
        }
		
		pendingLayout = false;
		
		// Past the focus check, each call discards all children and builds them again from
		// imageList and mode, so no per-cell view state survives a refresh.
		this.removeAllViews();

		if (imageList.size() == 0) {
			if (mode == 0) {
				// add missing background

				FrameLayout f = new FrameLayout(context);
				f.setLayoutParams( new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT) );
				ImageView iv = new ImageView(context);

                // Insets the dotted border from the gallery edge by background_dotted_line_padding
                // on all four sides.
                int padding = (int) getResources().getDimension(R.dimen.background_dotted_line_padding);

                iv.setLayoutParams( new LinearLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT) );
                iv.setPadding(padding, padding, padding, padding);
				iv.setImageResource(R.drawable.background_dotted_border);
				
				// add button onclick

				iv.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						
						onRequestImageListener.onRequestImage();
					}
				});
								
				f.addView(iv);

                // add with both iconImage and text

                LinearLayout ll = new LinearLayout(context);
                ll.setOrientation(VERTICAL);
                ll.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
                ll.setGravity(Gravity.CENTER);

                ImageButton button = new ImageButton(context);
                button.setImageResource(R.drawable.icon_add_small);
                button.setBackgroundColor(Color.TRANSPARENT);
                // Made non-clickable, like the label below it, so taps on the overlay fall through
                // to the dotted image and its image-request handler.
                button.setClickable(false);

                ll.addView(button);

                TextView text = new TextView(context);
                text.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
                text.setGravity(Gravity.CENTER);
                text.setText(R.string.event_label_add_picture);
                text.setTextColor(ContextCompat.getColor(getContext(), R.color.blue));
                text.setClickable(false);

                ll.addView(text);

                f.addView(ll);

				this.addView(f);
			} else { // PREVIEW_MODE
				
				// add background event image
				
				final ImageView iv = new ImageView(context);
				iv.setLayoutParams( new LinearLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT) );
				this.addView(iv);

                // CENTER_CROP fills the whole gallery with the background and cuts off whatever
                // overflows.
                iv.setScaleType(ImageView.ScaleType.CENTER_CROP);

                // No wrapper is set on this loader, unlike the per-image cells built in
                // createImageCell.
                ImageLoader loader = new ImageLoader(getContext(), ImageLoader.ImageType.EVENT_BACKGROUND, getWidth(), getHeight(), iv, true);
                loader.load();
			}
		} else if (imageList.size() == 1) {
			
			// Add 1 imageView with the image at list's position 0
			
			this.addView(createImageCell(0, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1f));
			
		} else if (imageList.size() == 2) {
			
			// Add 2 imageViews with half width each
			
			this.addView(createImageCell(0, 0, LayoutParams.MATCH_PARENT, 0.5f));
			// Zero width with weight 0.5 on each cell splits the row evenly between the two
			// images.
			this.addView(createImageCell(1, 0, LayoutParams.MATCH_PARENT, 0.5f));
			
		} else { // 3 or more images, first 3 shown
			
			// Add 1 imageView with half parent width and full height
			// and 2 imageViews with full width and half height each,
			// contained vertically
			
			this.addView(createImageCell(0, 0, LayoutParams.MATCH_PARENT, 0.5f));
			
			LinearLayout v = new LinearLayout(context);													// view grouping 2 vertical images
			v.setOrientation(LinearLayout.VERTICAL);
			// The right column takes the other half of the width. Its two cells use zero height
			// and weight 0.5 to split it vertically. Entries past index 2 stay in the list but get
			// no cell.
			v.setLayoutParams( new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 0.5f) );
			
			v.addView(createImageCell(1, LayoutParams.MATCH_PARENT, 0, 0.5f));
			v.addView(createImageCell(2, LayoutParams.MATCH_PARENT, 0, 0.5f));
			this.addView(v);
			
		}
        requestLayout();
	}
	
	/**
	 * Appends with no limit of its own; only the add buttons stop offering more at three, and only
	 * the first three entries are drawn.
	 */
	public void addImage(ImageViewWrapper image) {
		
		imageList.add(image);
		
		refreshGallery();

        notifyChanged();
    }
	
	/**
	 * Removes the first entry equal to the given one, then rebuilds, so the remaining cells and
	 * their index tags are numbered again from 0.
	 */
	private void removeImage(ImageViewWrapper image) {

		imageList.remove(image);

		refreshGallery();

        notifyChanged();
    }

    public OnPropertyChangeListener getOnPropertyChangeListener() {
        return onPropertyChangeListener;
    }

    public void setOnPropertyChangeListener(OnPropertyChangeListener onPropertyChangeListener) {
        this.onPropertyChangeListener = onPropertyChangeListener;
    }

    /**
     * Called after the rebuild, so a listener that inspects the gallery sees the updated views.
     */
    private void notifyChanged() {
        if (onPropertyChangeListener != null) {
            onPropertyChangeListener.OnPropertyChanged();
        }
    }
	
	// Places global image from index parameter into the cell that as <i>layout</i> properties of width, height, weight
	// Also if in Edit mode, possibly attach "junk" button

	private FrameLayout createImageCell(int index, int width, int height, float weight) {
		
		// The layout params come from the caller, so the same builder serves the full, half-width
		// and stacked cells.
		FrameLayout f = new FrameLayout(context);
		f.setLayoutParams(new LinearLayout.LayoutParams(width, height, weight));

		ImageView iv = new ImageView(context);
		iv.setLayoutParams( new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT) );

        // load image from ImageWrapper in list

        ImageLoader imageLoader = new ImageLoader(getContext(), ImageLoader.ImageType.EVENT_BACKGROUND, getWidth(), getHeight(), iv, false);
        // Each cell gets the gallery's whole width and height as its load size, whatever share it
        // takes, together with the wrapper at the given index.
        imageLoader.setImageWrapper(imageList.get(index));
        imageLoader.load();

        iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
		
		f.addView(iv);

        // adding button

		if (this.mode == 0) {

			// add "junk" image-button to delete this image:

			ImageButton removeButton = new ImageButton(context);

			removeButton.setTag(index);                                                                                                        // setting tag as image index in array to retrieve this value on click

            removeButton.setLayoutParams( new FrameLayout.LayoutParams( (int) this.getResources().getDimension(R.dimen.button_remove_image_width), (int) this.getResources().getDimension(R.dimen.button_remove_image_height),
                    (Gravity.RIGHT | Gravity.TOP) ) );

			removeButton.setBackgroundColor(Color.WHITE);

            // 178 out of 255 matches the 0.7 alpha used on newer releases; older releases use the
            // int overload, which sets the image alpha.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                removeButton.setAlpha(0.7f);
            else
                removeButton.setAlpha(178);

			removeButton.setImageResource(R.drawable.icon_junk_small);
			
			removeButton.setScaleType(ScaleType.CENTER_INSIDE);
			
			removeButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					// Reads the index from the tag at click time. Every removal rebuilds all
					// cells, so the tags match list positions when tapped.
					int index = (Integer) arg0.getTag();
					removeImage( imageList.get(index) );
				}
			});
			f.addView(removeButton);

            // its word, left of it

            TextView removeText = new TextView(context);
            FrameLayout.LayoutParams removeTextParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, (Gravity.RIGHT | Gravity.TOP));
            // The right margin equals the remove button's width, which places the label just left
            // of the button.
            removeTextParams.rightMargin = (int) this.getResources().getDimension(R.dimen.button_remove_image_width);
            removeText.setLayoutParams(removeTextParams);
            removeText.setBackgroundColor(Color.WHITE);
            removeText.setText(R.string.event_label_remove_picture);
            f.addView(removeText);

            // add "plus" image-button to add another image (if last added)

            if (index == (imageList.size() - 1) && imageList.size() < 3) {
                // Only the last shown cell gets an add button, and only with fewer than three
                // images: with two images cell 1 has one, with three none appear.
                ImageButton addButton = new ImageButton(context);

                addButton.setLayoutParams(new FrameLayout.LayoutParams( (int) this.getResources().getDimension(R.dimen.button_add_image_width), (int) this.getResources().getDimension(R.dimen.button_add_image_height),
                        (Gravity.RIGHT | Gravity.BOTTOM) ) );

                addButton.setBackgroundColor(Color.WHITE);

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                    addButton.setAlpha(0.7f);
                else
                    addButton.setAlpha(178);

                addButton.setImageResource(R.drawable.icon_add_small);

                addButton.setScaleType(ScaleType.CENTER_INSIDE);

                addButton.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Only asks for a new image; the gallery changes once the caller passes
                        // that image to addImage.
                        onRequestImageListener.onRequestImage();
                    }
                });

                f.addView(addButton);

                // its word, under its icon

                TextView addText = new TextView(context);
                // The width matches the add button, so the centred label sits directly beneath its
                // icon.
                addText.setLayoutParams(new FrameLayout.LayoutParams((int) this.getResources().getDimension(R.dimen.button_add_image_width), FrameLayout.LayoutParams.WRAP_CONTENT, (Gravity.RIGHT | Gravity.BOTTOM)));
                addText.setGravity(Gravity.CENTER);
                addText.setText(R.string.event_label_add_picture);
                f.addView(addText);
            }
		}
		return f;
	}

}
