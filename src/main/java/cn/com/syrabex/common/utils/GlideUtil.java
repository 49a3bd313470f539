package cn.com.syrabex.common.utils;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

/**
 * Image loading with Glide.
 */
public class GlideUtil {
    /**
     * Shows the placeholder until the image at url is loaded, and instead of it if it fails.
     */
    public static void loadImageView(Context context, String url, ImageView imageView, int placeholder) {
        // The same resource serves as placeholder and as error image.
        Glide.with(context).load(url).placeholder(placeholder).error(placeholder).into(imageView);
    }
}
