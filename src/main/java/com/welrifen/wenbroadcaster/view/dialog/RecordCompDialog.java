/*
 * Shows a recorded video's summary: a thumbnail, the file name, the duration, and the size with
 * resolution. All of it is read from the path given to the four-argument constructor. onCreate
 * sets the thumbnail, and updateInfo reloads it, reads metadata with MediaMetadataRetriever and
 * fills the labels. Tapping the thumbnail opens the file in an external player through a chooser.
 * An exception inside updateInfo is printed, and any labels not yet reached keep their layout
 * text.
 */
package com.welrifen.wenbroadcaster.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.ExifInterface;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.welrifen.vivider.R;
import com.welrifen.wenbroadcaster.util.RyudUtil;

import java.io.File;
import java.io.IOException;

public class RecordCompDialog extends Dialog {
    private static final String TAG = RecordCompDialog.class.getSimpleName();

    public RecordCompDialog(@NonNull Context context) {
        super(context);
    }

    public RecordCompDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }

    protected RecordCompDialog(@NonNull Context context, boolean cancelable, @Nullable OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    public RecordCompDialog(@NonNull Context context, String vPath, boolean cancelable, @Nullable OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        // This is the one constructor that sets vPath, which onCreate uses to load the thumbnail
        // and the details.
        this.vPath = vPath;
    }

    private String vPath;
    private ImageView img;
    private TextView tvName;
    private TextView tvTime;
    private TextView tvSize;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_image);
        img = findViewById(R.id.di_iv);
        img.setImageBitmap(getThumbnail(vPath));
        Log.d(TAG, vPath);
        tvName = findViewById(R.id.di_tv_filename);
        tvTime = findViewById(R.id.di_tv_time);
        tvSize = findViewById(R.id.di_tv_size);
        updateInfo(vPath);
    }

    public void updateInfo(String path) {
        try {
            // The click listener is attached before any metadata is read. Playback therefore stays
            // available even if extraction fails further down the block.
            img.setOnClickListener(new android.view.View.OnClickListener() {
                @Override
                public void onClick(android.view.View view) {
                    playVideo(path);
                }
            });
            img.setImageBitmap(getThumbnail(path));

            MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
            // setDataSource throws for a missing or unreadable path. The jump to the catch leaves
            // every label unfilled.
            mediaMetadataRetriever.setDataSource(path);
            File file = new File(path);
            long len = file.length();
            // Duration arrives as a millisecond string. A missing key yields null, which parseLong
            // rejects, again ending in the catch.
            long duration = Long.parseLong(mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
            int width = Integer.valueOf(mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
            int height = Integer.valueOf(mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
            mediaMetadataRetriever.release();
            // The name is the text after the last slash, so "/sdcard/rec/a.mp4" gives "a.mp4". A
            // path without slashes is shown whole.
            String[] names = path.split("/");
            tvName.setText(names[names.length - 1]);
            // Integer division truncates to whole seconds, so 65,900 ms is formatted as 65 s.
            tvTime.setText(RyudUtil.getLongToHHMMSS2(duration / 1000));
            // File.length gives the byte count, which is 0 when the file does not exist. The
            // resolution label and width x height follow, as in "…, 1920x1080".
            tvSize.setText(RyudUtil.formatSize(len, 2, true) + ", " + getContext().getString(R.string.rcp_resolution) + width + "x" + height);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private Bitmap getThumbnail(String path) {
        // MINI_KIND asks for a small frame. createVideoThumbnail returns null when the video
        // cannot be decoded, which leaves the image view empty.
        return ThumbnailUtils.createVideoThumbnail(path, MediaStore.Video.Thumbnails.MINI_KIND);
    }

    private void getPlayTime(String path) {
        try {
            ExifInterface exif = new ExifInterface(path);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void playVideo(String path) {
        Uri uri = Uri.fromFile(new File(path));
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "video/*");
        // Checking resolveActivity first avoids ActivityNotFoundException when no app handles
        // video. The chooser lets the user pick a player each time.
        if (intent.resolveActivity(getContext().getPackageManager()) != null) {
            getContext().startActivity(Intent.createChooser(intent, null));
        }
    }
}
