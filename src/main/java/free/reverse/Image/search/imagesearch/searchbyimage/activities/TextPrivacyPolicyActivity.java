/*
 * Shows the bundled privacy policy HTML in a WebView, with a progress dialog until the page
 * finishes and a tinted back icon that acts like the back key. The page always loads from the
 * app's assets. The connectivity check only decides whether a toast asking for internet is also
 * shown.
 */
package free.reverse.Image.search.imagesearch.searchbyimage.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import free.reverse.Image.search.imagesearch.searchbyimage.R;

import app.ui.AdSessionState;

public class TextPrivacyPolicyActivity extends AppCompatActivity {
    public ProgressDialog progressDialog;
    public WebView webView1;
    public ImageView fback;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Called before super.onCreate and setContentView, because window features must be
        // requested before content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        super.onCreate(savedInstanceState);
        // Keeps the screen on while this activity's window is shown.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_privacy_policy);
        progressDialog = new ProgressDialog(this,
                ProgressDialog.THEME_DEVICE_DEFAULT_LIGHT);
        progressDialog.setMessage("Please wait...");
        // Cancelable, so back or a tap outside hides the spinner even if the page never reports
        // finished.
        progressDialog.setCancelable(true);
        progressDialog.setCanceledOnTouchOutside(true);
        fback = (ImageView) findViewById(R.id.fback);
        // SRC_ATOP tints only the icon's opaque pixels with the Background_1 color.
        fback.setColorFilter(fback.getContext().getResources().getColor(R.color.Background_1), PorterDuff.Mode.SRC_ATOP);
        webView1 = (WebView) findViewById(R.id.webView1);
        fback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        webView1.getSettings().setJavaScriptEnabled(true); // enable javascript
        final Activity activity = this;
        webView1.setWebViewClient(new WebViewClient() {
            // Dismisses the progress dialog when the page reports that loading ended.
            @Override
            public void onPageFinished(WebView view, String url) {
                progressDialog.dismiss();
                super.onPageFinished(view, url);
            }

            // Shows the WebView's error description as a short toast.
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                Toast.makeText(activity, description, Toast.LENGTH_SHORT).show();
            }
        });
        // Both branches load the same asset file. If loadUrl throws, the progress dialog is only
        // dismissed.
        if (AdSessionState.checkConnectivity(getApplicationContext())){
            progressDialog.show();
            try {
                webView1.loadUrl("file:///android_asset/Privacypolicy.html");
            }
            catch (Exception e){
                progressDialog.dismiss();
            }
        }
        else {
            progressDialog.show();
            try {
                webView1.loadUrl("file:///android_asset/Privacypolicy.html");
            }
            catch (Exception e){
                progressDialog.dismiss();
            }
            // Shown in addition to loading the page, which comes from local assets.
            Toast.makeText(getApplicationContext(), "Please connect to internet! ", Toast.LENGTH_LONG).show();

        }
    }
        @Override
        public void onBackPressed() {
            super.onBackPressed();
        }
        }
