/* Stand-in for Glide's com.bumptech.glide.RequestBuilder on the JVM host: into() shows the
   placeholder, then decodes the image with BitmapFactory on the calling thread and shows it, or the
   error drawable when it can't be read. Files and paths are read directly, uris through the
   ContentResolver (file, content and android.resource schemes; no network). */
package com.bumptech.glide;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.widget.ImageView;

import com.bumptech.glide.request.RequestOptions;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class RequestBuilder<TranscodeType> {
    private final Context context;
    private final Object model;
    private RequestOptions options = new RequestOptions();

    RequestBuilder(Context context, Object model) {
        this.context = context;
        this.model = model;
    }

    public RequestBuilder<TranscodeType> apply(RequestOptions requestOptions) {
        options = requestOptions;
        return this;
    }

    public void into(ImageView view) {
        show(view, options.getPlaceholderId());
        Bitmap bitmap = decode();
        if (bitmap != null) {
            view.setImageDrawable(new BitmapDrawable(view.getResources(), bitmap));
        } else {
            // Like Glide, the placeholder stays when there is no error drawable.
            show(view, options.getErrorId() != 0 ? options.getErrorId() : options.getPlaceholderId());
        }
    }

    private static void show(ImageView view, int drawableId) {
        if (drawableId != 0) {
            view.setImageResource(drawableId);
        } else {
            view.setImageDrawable(null);
        }
    }

    /** The decoded image, or null when the model is missing or not a readable image. */
    private Bitmap decode() {
        try (InputStream in = open()) {
            return in != null ? BitmapFactory.decodeStream(in) : null;
        } catch (Exception e) {
            return null;
        }
    }

    private InputStream open() throws IOException {
        if (model instanceof File) {
            return new FileInputStream((File) model);
        }
        Uri uri = model instanceof Uri ? (Uri) model : null;
        if (model instanceof String) {
            uri = Uri.parse((String) model);
            if (uri.getScheme() == null) {
                return new FileInputStream((String) model);
            }
        }
        return uri != null ? context.getContentResolver().openInputStream(uri) : null;
    }
}
