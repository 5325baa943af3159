/*
 * Loads an image URI into an ImageView through Picasso, with a per-type default drawable shown as
 * placeholder. The image is resized and, except for the event background, passed through
 * AvatarBitmaps.maskAvatar. Each ImageType's default comes from a bundled resource that
 * preloadType fetches into the static drawableCache. It does so through a DrawableTarget that
 * stays in targetCache until Picasso delivers the bitmap. Setting a type starts that preload.
 * load() needs the type's default in the cache: when it is missing, load() starts the preload and
 * runs again from the target's listener once the default arrives. Only then does it pick the URI
 * from the wrapper and issue the real request.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.galvalin.guidefinder.android.R;
import com.galvalin.guidefinder.android.models.ImageViewWrapper;
import com.squareup.picasso.Callback;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.squareup.picasso.Target;
import com.squareup.picasso.Transformation;

import java.util.ArrayList;
import java.util.List;

public class ImageLoader {

    private static final String TAG = ImageLoader.class.getSimpleName();

    /**
     * Holds the default drawable for each ImageType, keyed by ordinal. An entry appears only after
     * its DrawableTarget has received the bitmap.
     */
    private static SparseArray<BitmapDrawable> drawableCache = new SparseArray<>(ImageType.values().length);
    // one load target per image type, kept here while the default drawables load
    private static SparseArray<DrawableTarget> targetCache = new SparseArray<>(ImageType.values().length);

    public enum ImageType { CIRCULAR_SPONSOR, CIRCULAR, CIRCULAR_GUIDE, EVENT_BACKGROUND, CIRCULAR_DELETE, ADD_BUTTON }

    private Context context;
    private ImageViewWrapper imageWrapper;
    private ImageView imageView;
    private int width;
    private int height;
    private ImageType imageType;
    private boolean animateEnabled;
    /**
     * Passed to Picasso's into() for the URI request, so it must be set before load() to take part
     * in that request.
     */
    private Callback callback;
    /**
     * Shared by all loaders and loaded from R.anim.fade_in with the first context passed to init.
     */
    private static Animation fadeInAnimation;

    public ImageLoader(Context context, int width, int height, ImageView imageView, boolean animate) {
        init(context, width, height, imageView, animate);
    }

    /**
     * Setting the type here already starts the default drawable's preload. When animate is true,
     * it also puts the cached default into the view, or null if the default is not cached yet.
     */
    public ImageLoader(Context context, ImageType type, int width, int height, ImageView imageView, boolean animate) {
        init(context, width, height, imageView, animate);
        setImageType(type);
    }

    public ImageLoader(Context context, ImageType type, int width, int height, ImageView imageView, ImageViewWrapper wrapper, boolean animate) {
        init(context, width, height, imageView, animate);
        this.imageWrapper = wrapper;
        setImageType(type);
    }

    /**
     * Wraps the URL in a new ImageViewWrapper, so getUri falls back to it as the original image
     * URL.
     */
    public ImageLoader(Context context, ImageType type, int width, int height, ImageView imageView, String imageUrl, boolean animate) {
        init(context, width, height, imageView, animate);
        this.imageWrapper = new ImageViewWrapper();
        this.imageWrapper.setOriginalImageUrl(imageUrl);
        setImageType(type);
    }

    public void setImageWrapper(ImageViewWrapper imageWrapper) {
        this.imageWrapper = imageWrapper;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    /**
     * Replaces any existing wrapper, so a previously set Uri or transformed URLs are no longer
     * used.
     */
    public void setImageUrl(String url) {
        this.imageWrapper = new ImageViewWrapper();
        this.imageWrapper.setOriginalImageUrl(url);
    }

    /**
     * Call only after init has set the context and view. It looks up the default drawable at once
     * and starts its preload if missing, without reloading the image afterwards because the load
     * flag is false.
     */
    public void setImageType(ImageType type) {
        this.imageType = type;

        loadDrawable(false);
    }

    /**
     * The width and height become the target size for URI requests in load().
     */
    private void init(Context context, int width, int height, ImageView imageView, boolean animate) {
        this.width = width;
        this.height = height;
        this.imageView = imageView;
        this.context = context;
        this.animateEnabled = animate;

        if (fadeInAnimation == null) {
            fadeInAnimation = AnimationUtils.loadAnimation(context, R.anim.fade_in);
        }
    }

    /**
     * Adds the listener to each type's target. The listener is then called as each type's bitmap
     * arrives.
     */
    public static void preload(final Context context, OnLoadedListener listener) {
        for (ImageType type : ImageType.values()) {
            preloadType(type, context, listener);
        }
    }

    /**
     * Does nothing for a null context. A type with no pending target gets a new DrawableTarget
     * holding the listener; a null listener is stored too and skipped later. A type already
     * loading only gains the listener, so several callers waiting on the same type share one
     * target. In both cases a new high-priority Picasso request is sent into that target.
     */
    public static void preloadType(final ImageType type, final Context context, OnLoadedListener listener) {

        if (context != null) {

            if (targetCache.indexOfKey(type.ordinal()) < 0) {
                targetCache.put(type.ordinal(), new DrawableTarget(context, listener, type));
            } else if (listener != null) {
                targetCache.get(type.ordinal()).listeners.add(listener);
            }

            switch (type) {
                case CIRCULAR:
                case CIRCULAR_GUIDE:
                case CIRCULAR_DELETE:
                    // The three plain circular types share the default avatar resource. The
                    // transformation key is the type name, so Picasso caches a separately masked
                    // bitmap for each type instead of reusing another type's result.
                    Picasso.with(context)
                            .load(R.drawable.guide_avatar_default)
                            .priority(Picasso.Priority.HIGH)
                            .transform(new Transformation() {
                                @Override
                                public Bitmap transform(Bitmap source) {
                                    return AvatarBitmaps.maskAvatar(context, source, type);
                                }

                                @Override
                                public String key() {
                                    return type.name();
                                }
                            })
                            .into(targetCache.get(type.ordinal()));
                    break;
                case CIRCULAR_SPONSOR:
                    Picasso.with(context)
                            .load(R.drawable.default_sponsor)
                            .priority(Picasso.Priority.HIGH)
                            .transform(new Transformation() {
                                @Override
                                public Bitmap transform(Bitmap source) {
                                    return AvatarBitmaps.maskAvatar(context, source, type);
                                }

                                @Override
                                public String key() {
                                    return type.name();
                                }
                            })
                            .into(targetCache.get(type.ordinal()));
                    break;
                // The event background is the only type whose default is loaded without a mask.
                case EVENT_BACKGROUND:
                    Picasso.with(context)
                            .load(R.drawable.event_bg_default)
                            .priority(Picasso.Priority.HIGH)
                            .into(targetCache.get(type.ordinal()));
                    break;
                case ADD_BUTTON:
                    Picasso.with(context)
                            .load(R.drawable.icon_add_small_white)
                            .priority(Picasso.Priority.HIGH)
                            .transform(new Transformation() {
                                @Override
                                public Bitmap transform(Bitmap source) {
                                    return AvatarBitmaps.maskAvatar(context, source, type);
                                }

                                @Override
                                public String key() {
                                    return type.name();
                                }

                            })
                            .into(targetCache.get(type.ordinal()));
                    break;
            }
        }
    }

    /**
     * Returns the cached default for the current type, or null while it is still loading. That
     * result is put into the view only when animation is enabled.
     */
    private BitmapDrawable loadDrawable(boolean load) {
        BitmapDrawable drawable = lookupDrawable(load);
        if (animateEnabled) {
            imageView.setImageDrawable(drawable);
        }
        return drawable;
    }

    /**
     * With load true, the preload listener calls load() once the default arrives, and load() then
     * finds it cached. With load false, the preload only fills the cache. Nothing is called back
     * when the default is already cached.
     */
    private BitmapDrawable lookupDrawable(final boolean load) {
        BitmapDrawable drawable = null;
        int index = drawableCache.indexOfKey(imageType.ordinal());
        if (index >= 0) {
            drawable = drawableCache.valueAt(index);
        } else {
            preloadType(imageType, context, new OnLoadedListener() {
                @Override
                public void onLoaded(ImageType type) {
                    if (load)
                        load();
                }
            });
        }
        return drawable;
    }

    /**
     * Picks the image address in order: the wrapper's own Uri, then the Android 2x transformed
     * URL, then the original URL, skipping empty strings. Returns null when there is no wrapper or
     * none of these is set.
     */
    public Uri getUri() {
        Uri u = null;
        if (imageWrapper != null) {
            u = imageWrapper.getUri();
            if (u == null) {
                if (imageWrapper.getTransformedUrls() != null && !TextUtils.isEmpty(imageWrapper.getTransformedUrls().getAndroid2x())) {
                    u = Uri.parse(imageWrapper.getTransformedUrls().getAndroid2x());
                } else if (!TextUtils.isEmpty(imageWrapper.getOriginalImageUrl())) {
                    u = Uri.parse(imageWrapper.getOriginalImageUrl());
                }
            }
        }
        return u;
    }

    /**
     * Returns without doing anything while the type's default is not cached; the preload started
     * by loadDrawable(true) calls load() again once it is. With no URI, the view keeps the default
     * and fades in when animating. ADD_BUTTON has no case below, so a URI for that type starts no
     * request.
     */
    public void load() {
        BitmapDrawable drawable = loadDrawable(true);
        if (drawable != null) {
            Uri u = getUri();
            if (u == null) {
                if (animateEnabled) {
                    imageView.startAnimation(fadeInAnimation);
                }
            } else {

                RequestCreator req = null;
                switch (imageType) {
                    case CIRCULAR:
                    case CIRCULAR_GUIDE:
                    case CIRCULAR_DELETE:
                        // Resizes to the loader's width and height, scaling down only and cropping
                        // to fill, and shows the type's default drawable until the image arrives.
                        // The masking transformation is keyed by type name, as in preloadType.
                        req = Picasso.with(context)
                                .load(u)
                                .priority(Picasso.Priority.NORMAL)
                                .transform(new Transformation() {
                                    @Override
                                    public Bitmap transform(Bitmap source) {
                                        return AvatarBitmaps.maskAvatar(context, source, imageType);
                                    }

                                    @Override
                                    public String key() {
                                        return imageType.name();
                                    }
                                })
                                .resize(width, height)
                                .onlyScaleDown()
                                .centerCrop()
                                .placeholder(drawable);
                        // Delete avatars bypass Picasso's memory cache. invalidate drops any entry
                        // for this URI, and NO_CACHE with NO_STORE neither reads nor writes that
                        // cache, so each load decodes the image again instead of reusing a memory
                        // copy.
                        if (imageType == ImageType.CIRCULAR_DELETE) {
                            Picasso.with(context).invalidate(u);
                            req = req.memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE);
                        }

                        req.into(imageView, callback);
                        break;
                    case CIRCULAR_SPONSOR:
                        req = Picasso.with(context)
                                .load(u)
                                .priority(Picasso.Priority.NORMAL)
                                .transform(new Transformation() {
                                    @Override
                                    public Bitmap transform(Bitmap source) {
                                        return AvatarBitmaps.maskAvatar(context, source, imageType);
                                    }

                                    @Override
                                    public String key() {
                                        return imageType.name();
                                    }

                                })
                                .resize(width, height)
                                .onlyScaleDown()
                                .centerCrop()
                                .placeholder(drawable);

                        req.into(imageView, callback);
                        break;
                    // Uses the same sizing and placeholder as the circular types, but with no
                    // transformation.
                    case EVENT_BACKGROUND:
                        Picasso.with(context)
                                .load(u)
                                .priority(Picasso.Priority.NORMAL)
                                .resize(width, height)
                                .onlyScaleDown()
                                .centerCrop()
                                .placeholder(drawable)
                                .into(imageView, callback);
                        break;
                }
            }
        }
    }

    public interface OnLoadedListener {
        void onLoaded(ImageType type);
    }

    /**
     * Receives the default resource's bitmap for one type. It stays in targetCache from creation
     * until the bitmap arrives.
     */
    public static class DrawableTarget implements Target {

        Context context;
        /**
         * Holds the listeners waiting on this type; preloadType appends to it while the load is
         * pending.
         */
        List<OnLoadedListener> listeners = new ArrayList<>();
        ImageType type;

        public DrawableTarget(Context context, OnLoadedListener listener, ImageType type) {
            this.context = context;
            this.listeners.add(listener);
            this.type = type;
        }

        /**
         * Caches the bitmap as a drawable under the type's ordinal and removes this target from
         * targetCache before notifying anyone. A listener that calls load() therefore finds the
         * default cached, and a later preloadType creates a fresh target.
         */
        @Override
        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom loadedFrom) {
            if (context != null) {
                BitmapDrawable drawable = new BitmapDrawable(context.getResources(), bitmap);
                drawableCache.put(type.ordinal(), drawable);
                targetCache.remove(type.ordinal());

                for (OnLoadedListener listener : listeners) {
                    if (listener != null) {
                        listener.onLoaded(type);
                    }
                }
            }
        }

        /**
         * Asks for the same default again with no new listener. The target is still in
         * targetCache, so preloadType sends the new request into this same target and the current
         * listeners keep waiting.
         */
        @Override
        public void onBitmapFailed(Drawable errorDrawable) {
            // retry, for the listeners already waiting
            preloadType(type, context, null);
        }

        @Override
        public void onPrepareLoad(Drawable drawable) {}
    }
}
