/*
 * One shared instance, created eagerly, serves every caller. fetch starts an asynchronous Glide
 * load tied to the application context and returns at once. When the bitmap arrives, the listener
 * gets the URL, the full bitmap and a square copy. The listener is called only on success, since
 * only onResourceReady is handled.
 */
package garremex.com.movistarsixseconds;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

/**
 * Loads album art through Glide, which also caches it, and hands back the bitmap with a small
 * icon of it.
 */
public class AlbumArtCache {

    /**
     * Edge of the square icon in pixels. Art of another shape is stretched, so 300×200 art becomes
     * 128×128.
     */
    private static final int ICON_SIZE = 128;

    private static final AlbumArtCache instance = new AlbumArtCache();

    public static AlbumArtCache getInstance() {
        return instance;
    }

    public void fetch(final String artUrl, final FetchListener listener) {
        Glide.with(AppController.getInstance().getApplicationContext())
                .asBitmap()
                .load(artUrl)
                .into(new CustomTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(@NonNull Bitmap bitmap, @Nullable Transition<? super Bitmap> transition) {
                        listener.onFetched(artUrl, bitmap, Bitmap.createScaledBitmap(bitmap, ICON_SIZE, ICON_SIZE, false));
                    }

                    @Override
                    public void onLoadCleared(@Nullable Drawable placeholder) {

                    }
                });
    }

    public interface FetchListener {
        void onFetched(String artUrl, Bitmap bitmap, Bitmap icon);
    }
}
