/*
 * Shows saved search history in a vertical list through HistoryAdapter, using the SearchHistory
 * entries for the value 2. When getEntries(2) is not empty, it also picks a banner ad unit from
 * the stored preferences and loads a banner into the History_Banner container. The container is
 * hidden when no unit applies. The back key and up navigation both close the screen with result
 * code 103.
 */
package free.reverse.Image.search.imagesearch.searchbyimage.activities;

import ui.results.HistoryAdapter;

import adlog.AdLog;

import adsdk.AdLoadRequest;
import adsdk.BannerAdSize;
import adsdk.BannerAdView;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.RemoteException;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import ads.loader.BannerAdConfig;
import ads.loader.BannerAdListener;

import com.google.android.gms.internal.ads.e7;

import app.ads.callback.DebugLogHistory;

import free.reverse.Image.search.imagesearch.searchbyimage.R;

import app.ui.FinishClickListener;

import utils.SearchHistory;

public class HistoryActivity extends AppCompatActivity implements View.OnClickListener
{
	public SearchHistory mHistory;
	public FrameLayout bannerContainer;
	public static final int NONE = 0;
	public BannerAdConfig adManager;
	
	@Override public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_history_past);
		
		((LinearLayout)findViewById(R.id.defaultMsg)).setVisibility(View.GONE);
		
		mHistory = new SearchHistory(this);
		
		// With no entries the whole ad block is skipped, which leaves bannerContainer null and the
		// container as the layout defines it.
		if(mHistory.getEntries(2).size() != NONE)
		{
			Context applicationContext = getApplicationContext();
			adManager = new BannerAdConfig(applicationContext, this);
			// "ABC" marks that no banner should be loaded
			String adUnitId;
			// A real unit ID needs ads allowed, ADX enabled and the "IS_BANNER" flag set. The ID
			// is then read from "ADX_BANNER", falling back to the ADMOB_BANNER string resource.
			// Any failed check gives "ABC".
			if(adManager.preferences.canLoadAds(applicationContext) && adManager.preferences.isAdxEnabled(adManager.context))
			{
				if(adManager.context.getSharedPreferences("APP_PREF_KEY", MODE_PRIVATE).getBoolean("IS_BANNER", false))
				{
					SharedPreferences sharedPreferences = adManager.context.getSharedPreferences("APP_PREF_KEY", MODE_PRIVATE);
					if(adManager.preferences.isAdxEnabled(adManager.context))
					{
						adUnitId = sharedPreferences.getString("ADX_BANNER",
								adManager.context.getResources().getString(R.string.ADMOB_BANNER));
					}
					else
					{
						adUnitId = "ABC";
					}
				}
				else
				{
					adUnitId = "ABC";
				}
			}
			else
			{
				adUnitId = "ABC";
			}
			adManager.adUnitId = adUnitId;
			
			bannerContainer = findViewById(R.id.History_Banner);
			if(!adManager.adUnitId.equals("ABC"))
			{
				FrameLayout container = bannerContainer;
				String unitId = adManager.adUnitId;
				new DebugLogHistory("ADMOB_Image_Banner_Ads_ADX_ADMOB", "ADX ADMOB Activated");
				try
				{
					// An existing banner view is removed from the container, and E is called on
					// its remote ad if there is one. A RemoteException there is logged and the
					// replacement goes on.
					if(adManager.adView != null)
					{
						container.removeView(adManager.adView);
						try
						{
							e7 remoteAd = adManager.adView.controller.remoteAd;
							if(remoteAd != null)
							{
								remoteAd.E();
							}
						}
						catch(RemoteException e)
						{
							AdLog.error("#007 Could not call remote method.", e);
						}
					}
					adManager.adView = new BannerAdView(this);
					adManager.adView.setAdUnitId(unitId);
					adManager.adView.setAdSize(BannerAdSize.STANDARD);
					// The new view requests a standard-size ad with a default request, and
					// BannerAdListener receives the container.
					adManager.adView.load(new AdLoadRequest(new AdLoadRequest.Builder()));
					adManager.adView.setAdListener(new BannerAdListener(adManager, container));
				}
				catch(Exception e)
				{
					new DebugLogHistory("ADMOB_Image_Banner_Ads_ADX_ADMOB", new StringBuilder("Fail").append(e.getMessage()).toString());
				}
			}
			else
			{
				bannerContainer.setVisibility(View.GONE);
			}

		}
		
		RecyclerView recyclerView = findViewById(R.id.downloadImageRecyclerView);
		
		ImageView backButton = findViewById(R.id.back_history);
		backButton.setOnClickListener(new FinishClickListener(this));
		
		recyclerView.setLayoutManager(new LinearLayoutManager(this));
		// The adapter gets the same SearchHistory instance and the same value 2 used for the ad
		// check.
		recyclerView.setAdapter(new HistoryAdapter(this, mHistory, 2));
	}

	@Override
	public void onClick(View v) {
	}
	
	@Override public boolean onSupportNavigateUp()
	{
		onBackPressed();
		// Up navigation goes through onBackPressed, so it returns the same result as the back key.
		return super.onSupportNavigateUp();
	}
	
	@Override public void onBackPressed()
	{
		// Hands the launching intent back with result code 103 before the activity closes.
		setResult(103, getIntent());
		super.onBackPressed();
	}
}
