package free.reverse.Image.search.imagesearch.searchbyimage.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.github.chrisbanes.photoview.PhotoView;

import free.reverse.Image.search.imagesearch.searchbyimage.Model.ImageData_old;
import free.reverse.Image.search.imagesearch.searchbyimage.R;

import imageloader.ImageLoader;
import imageloader.ImageRequest;

import java.io.File;

import request.ImageLoadListener;

import resource.ImageResource;

import share.ShareHelper;

import target.ImageTarget;

import app.search.DownloadImageTask;

/**
 * Full-screen zoomable image with back, set-as-background and share actions. It shows either a
 * downloaded image or a search result passed as a parcel.
 */
public class SingleImageViewActivity extends AppCompatActivity implements View.OnClickListener {
    public String imageUrl = "";
    public ImageData_old imageData;
    public PhotoView photoView;

    public ImageView backButton;

    public RelativeLayout backgroundButton;
    public RelativeLayout shareButton;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_single_image_view);
        final ProgressBar bar = (ProgressBar) findViewById(R.id.progressBar);
        photoView = (PhotoView) findViewById(R.id.fullImageView);

        backButton = (ImageView) findViewById(R.id.back_main);
        backgroundButton = (RelativeLayout) findViewById(R.id.background_);
        shareButton = (RelativeLayout) findViewById(R.id.share);


        backButton.setOnClickListener(this);
        backgroundButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);

        // The extra keys, including the spelling "FromDownloded", must match what the launching
        // screen puts.
        boolean FromDownloded = getIntent().getBooleanExtra("FromDownloded", false);

        imageUrl = getIntent().getStringExtra("imageUrl");


        if (!FromDownloded) {
            // For a search result, the parcel's oImageUrl replaces any "imageUrl" extra.
            imageData = getIntent().getParcelableExtra("imageDataOld");
            if (imageData != null) {
                imageUrl = imageData.oImageUrl;
            }
        }

        if (!FromDownloded) {

            // The progress bar is hidden again by either listener callback. Both callbacks return
            // false and do nothing else.
            bar.setVisibility(View.VISIBLE);
            ImageRequest imageRequest = ImageLoader.with(getApplicationContext()).load(imageUrl);
            imageRequest.defaultImageId = R.drawable.default_image;
            imageRequest.listener = new ImageLoadListener() {

                @Override // request.ImageLoadListener
                public boolean onLoadFailed(Exception exc, Object model, ImageTarget target, boolean isFirstResource) {
                    String str = (String) model;
                    bar.setVisibility(View.GONE);
                    return false;
                }

                @Override // request.ImageLoadListener
                public boolean onResourceReady(Object resource, Object model, ImageTarget target, boolean isFirstResource, boolean isFromCache) {
                    ImageResource imageResource = (ImageResource) resource;
                    String str = (String) model;
                    bar.setVisibility(View.GONE);
                    return false;
                }
            };
            // A second request for imageData.imageUrl is attached as the thumbnail of the
            // oImageUrl request. This branch reads imageData directly.
            imageRequest.thumbnail(ImageLoader.with(getApplicationContext()).load(imageData.imageUrl));
            imageRequest.into(photoView);

        } else {
            // Downloaded images load from the "imageUrl" extra with no progress bar or listener.
            bar.setVisibility(View.GONE);
            ImageRequest imageRequest = ImageLoader.with(getApplicationContext()).load(imageUrl);
            imageRequest.defaultImageId = R.drawable.default_image;
            imageRequest.into(photoView);
        }
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View view) {
        int id = view.getId();
        if (id != R.id.back_main) {
            if (id != R.id.background_) {
                if (id == R.id.share) {
                    // A search result is first downloaded from oImageUrl to the save directory
                    // before sharing. The file name is always "image_1", so every share uses the
                    // same path. For example, with a mimetype of "jpg" the target is <save
                    // dir>/image_1.jpg.
                    if (imageData != null) {
                        StringBuilder sb = new StringBuilder();
                        sb.append(ShareHelper.getSaveDirectory(getApplicationContext()));
                        sb.append(File.separator).append("image_").append("1").append(".");
                        sb.append(imageData.getMimetype());
                        int requestCode = ShareHelper.requestCode;
                        new DownloadImageTask(getApplicationContext(), 0, this).execute(imageData.oImageUrl, sb.toString());
                        return;
                    }

                    // Without parcel data, the string in imageUrl is passed to shareImage as it
                    // is.
                    ShareHelper.shareImage(this, imageUrl);
                    return;
                }

            } else {
                ShareHelper.setAsBackground(this, photoView, null);
                return;
            }

        } else {
            finish();
        }
    }
}
