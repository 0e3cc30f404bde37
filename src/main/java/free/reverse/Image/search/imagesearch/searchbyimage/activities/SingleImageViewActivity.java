/*
 * Shows one image full-screen in a zoomable PhotoView, with back, set-as-background and share
 * actions. When "FromDownloded" is true, the "imageUrl" extra is loaded directly with a
 * placeholder. Otherwise an "imageDataOld" parcel, when present, replaces that URL with its
 * oImageUrl and also supplies a thumbnail, and a progress bar is shown until loading ends. Sharing
 * downloads oImageUrl to a file through DownloadImageTask when a parcel exists, and otherwise
 * hands imageUrl to ShareHelper.
 */
package free.reverse.Image.search.imagesearch.searchbyimage.activities;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.github.chrisbanes.photoview.PhotoView;

import free.reverse.Image.search.imagesearch.searchbyimage.Model.ImageData_old;
import free.reverse.Image.search.imagesearch.searchbyimage.R;

import java.io.File;

import utils.ShareHelper;

import app.search.DownloadImageTask;

public class SingleImageViewActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * The "" default is overwritten in onCreate by getStringExtra, which returns null when the
     * extra is absent.
     */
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

        // A missing extra counts as false, so a caller that sends only the parcel takes the remote
        // path.
        boolean FromDownloded = getIntent().getBooleanExtra("FromDownloded", false);

        imageUrl = getIntent().getStringExtra("imageUrl");


        if (!FromDownloded) {
            // This is null when no parcel was sent, and then the "imageUrl" extra remains the
            // source.
            imageData = getIntent().getParcelableExtra("imageDataOld");
            if (imageData != null) {
                imageUrl = imageData.oImageUrl;
            }
        }

        if (!FromDownloded) {

            // The spinner is shown only on the remote path. Both listener callbacks hide it,
            // whether the load succeeds or fails.
            bar.setVisibility(View.VISIBLE);
            RequestBuilder<Drawable> imageRequest = Glide.with(getApplicationContext()).load(imageUrl);
            imageRequest = imageRequest.placeholder(R.drawable.default_image);
            imageRequest = imageRequest.listener(new RequestListener<Drawable>() {

                @Override // RequestListener
                public boolean onLoadFailed(GlideException exc, Object model, Target<Drawable> target, boolean isFirstResource) {
                    bar.setVisibility(View.GONE);
                    // Returning false leaves the request unhandled, so Glide still updates the
                    // target itself.
                    return false;
                }

                @Override // RequestListener
                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                    bar.setVisibility(View.GONE);
                    return false;
                }
            });
            // A second request for imageData.imageUrl is attached as the thumbnail of the
            // oImageUrl request. Without a parcel only the "imageUrl" extra is loaded.
            if (imageData != null) {
                imageRequest = imageRequest.thumbnail(Glide.with(getApplicationContext()).load(imageData.imageUrl));
            }
            imageRequest.into(photoView);

        } else {
            // Local files load without a listener, so the spinner is hidden at once.
            bar.setVisibility(View.GONE);
            RequestBuilder<Drawable> imageRequest = Glide.with(getApplicationContext()).load(imageUrl);
            imageRequest = imageRequest.placeholder(R.drawable.default_image);
            imageRequest.into(photoView);
        }
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View view) {
        int id = view.getId();
        // Back finishes the activity, background sets the shown PhotoView image as the background,
        // and share depends on the parcel. Any other id does nothing.
        if (id != R.id.back_main) {
            if (id != R.id.background_) {
                if (id == R.id.share) {
                    if (imageData != null) {
                        StringBuilder sb = new StringBuilder();
                        sb.append(ShareHelper.getSaveDirectory(getApplicationContext()));
                        // The name is always "image_1." plus the value of getMimetype(), so every
                        // share uses the same path in the save directory.
                        sb.append(File.separator).append("image_").append("1").append(".");
                        sb.append(imageData.getMimetype());
                        int requestCode = ShareHelper.requestCode;
                        // execute receives the full-size oImageUrl first and the destination path
                        // second.
                        new DownloadImageTask(this, 0, this).execute(imageData.oImageUrl, sb.toString());
                        return;
                    }

                    // Without a parcel, the displayed URL is passed to ShareHelper as it is, with
                    // no download step here.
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
