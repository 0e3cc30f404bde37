/*
 * Shows the downloaded images full screen, one per page, starting at the "ImagePosition" index
 * sent by DownloadedImageActivity. It reads the static DownloadedImageActivity.downloadedImages
 * list, so positions refer to the same files in the same order as the grid. The title shows the
 * opening page as position/count, and the background and share buttons act on the page on screen.
 */
package free.reverse.Image.search.imagesearch.searchbyimage.activities;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.github.chrisbanes.photoview.PhotoView;

import free.reverse.Image.search.imagesearch.searchbyimage.Model.HackyViewPager;
import free.reverse.Image.search.imagesearch.searchbyimage.R;

import java.io.File;
import java.util.ArrayList;

import app.ui.PageChangeListener;

import utils.ShareHelper;

public class DownloadedImagpagerActivity extends AppCompatActivity
{
	public ArrayList<File> images = new ArrayList<>();
	public HackyViewPager viewPager;
	public TextView titleView;
	public int currentPosition = 0;
	public RelativeLayout backContainer;
	public ImageView backgroundView, shareButton;
	
	@Override public void onCreate(@Nullable Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_full_image);
		
		viewPager = findViewById(R.id.viewImagePager);
		titleView = findViewById(R.id.text_title);
		backContainer = findViewById(R.id.back_main_);
		backgroundView = findViewById(R.id.background_);
		shareButton = findViewById(R.id.share);
		// Takes the same list object, not a copy.
		images = DownloadedImageActivity.downloadedImages;
		// Opens on the first page when the extra is missing.
		currentPosition = getIntent().getIntExtra("ImagePosition", 0);
		
		// With an empty list, no adapter is set and the title keeps its layout text.
		if(images.size() > 0)
		{
			PhotoPagerAdapter photoPagerAdapter = new PhotoPagerAdapter(getApplicationContext(),
			                                                            images, 0);
			viewPager.setAdapter(photoPagerAdapter);
			viewPager.setCurrentItem(currentPosition);
			updatePageTitle(currentPosition);
			viewPager.addOnPageChangeListener(new PageChangeListener(this));
		}
		
		backContainer.setOnClickListener(new View.OnClickListener()
		{
			@Override public void onClick(View view)
			{
				finish();
			}
		});

		backgroundView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// This acts on the page currently shown. currentPosition keeps only the opening
				// value. With no images there is no page, and the tap does nothing.
				if (images.size() > 0) {
					ShareHelper.setAsBackground(DownloadedImagpagerActivity.this, null, images.get(viewPager.getCurrentItem()));
				}
			}
		});

		shareButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (images.size() > 0) {
					ShareHelper.shareImage(DownloadedImagpagerActivity.this, images.get(viewPager.getCurrentItem()).getAbsolutePath());
				}
			}
		});
	}
	
	/**
	 * Builds one page per file, loading each file into a PhotoView with Glide.
	 */
	public class PhotoPagerAdapter extends PagerAdapter
	{
		public final ArrayList<File> images;
		public final LayoutInflater inflater;
		/**
		 * Holds the view of the page instantiated most recently. This can be a neighbour of the
		 * page on screen, because ViewPager builds off-screen pages in advance.
		 */
		public PhotoView currentPhotoView;
		
		public PhotoPagerAdapter(Context context, ArrayList<File> images, int mode)
		{
			this.images = images;
			inflater = LayoutInflater.from(context);
		}
		
		@Override public void destroyItem(ViewGroup container, int position, Object object)
		{
			container.removeView((View)object);
		}
		
		@Override public int getCount()
		{
			// A null list counts as zero pages.
			return images != null ? images.size() : 0;
		}
		
		@Override public Object instantiateItem(ViewGroup view, int position)
		{
			View imageLayout = inflater.inflate(R.layout.slidingimages_layout, view, false);
			currentPhotoView = imageLayout.findViewById(R.id.fullImageView);
			RequestBuilder<Drawable> request = Glide.with(getApplicationContext())
			                                                         .load(images.get(position)
			                                                                                            .getAbsolutePath());
			request = request.placeholder(R.drawable.default_image);
			request.into(currentPhotoView);
			// The returned layout is the page's key object: isViewFromObject matches it by
			// equality, and destroyItem removes it from the container.
			view.addView(imageLayout, 0);
			return imageLayout;
		}
		
		@Override public boolean isViewFromObject(View view, Object object)
		{
			return view.equals(object);
		}
		
		@Override public void restoreState(Parcelable state, ClassLoader loader)
		{
		}
		
		/**
		 * Nothing is saved, so restoreState has nothing to read back.
		 */
		@Override public Parcelable saveState()
		{
			return null;
		}
		
		@Override public int getItemPosition(Object object)
		{
			// POSITION_NONE makes ViewPager drop and rebuild every page on notifyDataSetChanged
			// instead of keeping old pages.
			return POSITION_NONE;
		}
	}
	
	public final void updatePageTitle(int position)
	{
		int count = images.size();
		// Counts from one for display: position 0 of 5 images gives "1/5".
		titleView.setText((position + 1) + "/" + count);
	}
	
	@Override public void onBackPressed()
	{
		super.onBackPressed();
	}
}
