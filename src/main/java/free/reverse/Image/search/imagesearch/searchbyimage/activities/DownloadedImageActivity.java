/*
 * Lists the files in the download folder as a three-column image grid. Images can be picked
 * through a contextual action mode, and a tapped image opens in DownloadedImagpagerActivity. The
 * file list lives in the static downloadedImages field, which the adapter, the selection code and
 * the pager all index by position. Loading depends on a "PERMISSISON" boolean in the
 * "APP_PREF_KEY" preferences: methodRequiresTwoPermission either lists the folder or asks for
 * permissions, and onRequestPermissionsResult stores the outcome and calls it again after a grant.
 * Selection state is kept in inActionMode, selectedPositions and allSelected, and every change to
 * it rebinds the whole grid.
 */
package free.reverse.Image.search.imagesearch.searchbyimage.activities;

import android.Manifest;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;

import free.reverse.Image.search.imagesearch.searchbyimage.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import pub.devrel.easypermissions.helper.PermissionHelper;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions.PermissionCallbacks;
import pub.devrel.easypermissions.AppSettingsDialog;

import app.ui.DeleteSelectedListener;
import app.ui.FileDateComparator;

import utils.ShareHelper;

public class DownloadedImageActivity extends AppCompatActivity implements PermissionCallbacks
{
	public MenuItem selectAllItem;
	public RecyclerView recyclerView;
	/**
	 * Set in onBindViewHolder to whichever holder was bound last, so it does not follow any item
	 * the user chose.
	 */
	public ImageViewHolder selectedHolder;
	public ImageView backButton;
	public TextView titleView;
	
	public TextView defaultMsgView;
	public SharedPreferences prefs;
	public SharedPreferences.Editor prefsEditor;
	
	/**
	 * True from onCreateActionMode until onDestroyActionMode. While it is set, tapping a cell
	 * toggles its selection instead of opening the pager.
	 */
	public boolean inActionMode = false;
	
	/**
	 * onPermissionsDenied checks these to decide whether to offer the app settings dialog.
	 */
	public String[] storagePermissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
	
	/**
	 * Static so DownloadedImagpagerActivity can read the same list by position. It outlives this
	 * activity, and a reload replaces the list object instead of editing it.
	 */
	public static ArrayList<File> downloadedImages = new ArrayList<>();
	
	public boolean allSelected = false;
	
	/**
	 * Adapter positions, which are indexes into downloadedImages. It holds Integer objects, so
	 * remove can be given a value rather than an index.
	 */
	public ArrayList<Integer> selectedPositions = new ArrayList<>();
	
	@Override public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_downloaded_image);
		
		defaultMsgView = findViewById(R.id.defaultMsg);
		
		titleView = findViewById(R.id.title);
		
		backButton = findViewById(R.id.back_history);
		backButton.setOnClickListener(
				new View.OnClickListener() {
					@Override public void onClick(View v)
					{
						onBackPressed();
					}
				});
		
		recyclerView = findViewById(R.id.downloadImageRecyclerView);
		// Three cells per row, one image per cell.
		recyclerView.setLayoutManager(new GridLayoutManager(this, 3));
		recyclerView.setItemAnimator(null);
		
		recyclerView.setAdapter(new RecyclerView.Adapter()
		{
			@NonNull @Override
			public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
			{
				return new ImageViewHolder(
						LayoutInflater.from(parent.getContext())
									  .inflate(R.layout.dow_image_holder, parent, false));
			}
			
			@Override public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position)
			{
				if(holder instanceof ImageViewHolder)
				{
					// The selection mark shows only while action mode is on and this position is
					// in selectedPositions. The rebinds that follow each selection change refresh
					// it.
					selectedHolder = (ImageViewHolder)holder;
					selectedHolder.selectionMark.setVisibility(inActionMode && selectedPositions
							.contains(position) ? View.VISIBLE : View.GONE);
					// Glide with the application context ties the request to the application's
					// lifetime, not this activity's. centerCrop fills the cell, and the
					// placeholder shows until the file is decoded.
					RequestBuilder<Drawable> request = Glide.with(getApplicationContext())
													  .load(downloadedImages.get(position)
																		 .getAbsolutePath());
					request = request.centerCrop();
					request = request.placeholder(R.drawable.default_image);
					request.into(selectedHolder.imageView);
				}
			}
			
			@Override public int getItemCount()
			{
				// The count is read on each layout pass, so after the static list is replaced,
				// notifyDataSetChanged is enough to show the new files.
				return downloadedImages.size();
			}
		});
		// Files load here only if the stored flag is already true. Otherwise they load once
		// onRequestPermissionsResult stores a grant.
		methodRequiresTwoPermission();
	}
	
	@Override public void onDestroy()
	{
		super.onDestroy();
	}
	
	@AfterPermissionGranted(501)
	private void methodRequiresTwoPermission()
	{
		prefs = getSharedPreferences("APP_PREF_KEY", MODE_PRIVATE);
		prefsEditor = prefs.edit();
		// The stored flag decides whether files are listed, not the live permission state.
		// onRequestPermissionsResult writes it.
		boolean ispermissionGranted = prefs.getBoolean("PERMISSISON", false);
		if(ispermissionGranted)
		{
			File folder = new File(ShareHelper.getDownloadPath());
			// If the folder is missing or listFiles returns null, the previous list stays in place
			// and the grid is not refreshed.
			if(folder.isDirectory())
			{
				File[] files = folder.listFiles();
				if(files != null)
				{
					// Arrays.asList is fixed-size, so it is copied into an ArrayList that can grow
					// or shrink later.
					downloadedImages = new ArrayList<>(Arrays.asList(files));
					// FileDateComparator sets the order. Grid cells, selected positions and pager
					// pages all follow this order.
					Collections.sort(downloadedImages, new FileDateComparator(this));
					if(downloadedImages.size() <= 0)
					{
						defaultMsgView.setVisibility(View.GONE);
					}
					// Rebinds every cell because the whole list object has changed.
					recyclerView.getAdapter().notifyDataSetChanged();
				}
			}
		}
		else
		{
			// Up to API 31, storage and camera are requested under code 31. API 33 and above
			// request media images and camera under code 33. API 32 requests camera and read
			// storage under code 32.
			if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.S)
			{
				boolean cameraDenied = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED;
				boolean writeStorageDenied = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED;
				boolean readStorageDenied = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED;
				// Nothing is requested when all three are already held.
				if(writeStorageDenied || readStorageDenied || cameraDenied)
				{
					ActivityCompat.requestPermissions(
							this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
							Manifest.permission.CAMERA}, 31);
				}
			}
			else
			{
				boolean cameraDenied = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED;
				if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
				{
					boolean readMediaImagesDenied = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_MEDIA_IMAGES) != PackageManager.PERMISSION_GRANTED;
					if(readMediaImagesDenied || cameraDenied)
					{
						ActivityCompat.requestPermissions(
								this, new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_MEDIA_IMAGES}, 33);
					}
				}
				else
				{
					boolean readStorageDenied = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED;
					if(cameraDenied || readStorageDenied)
					{
						ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE}, 32);
					}
				}
			}
		}
	}
	
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] results) {
		super.onRequestPermissionsResult(requestCode, permissions, results);
		prefs = getSharedPreferences("APP_PREF_KEY", MODE_PRIVATE);
		prefsEditor = prefs.edit();
		// Result indexes follow the order of the permission array built in
		// methodRequiresTwoPermission for the same code.
		switch (requestCode) {
			case 31:
				// Read and camera access decide; a denied write permission alone does not matter.
				if (results.length > 0
						&& (results[0] == PackageManager.PERMISSION_GRANTED && results[1] == PackageManager.PERMISSION_GRANTED
						&& results[2] == PackageManager.PERMISSION_GRANTED
						|| results[1] == PackageManager.PERMISSION_GRANTED && results[2] == PackageManager.PERMISSION_GRANTED)) {
					// Permission is granted.
					prefsEditor.putBoolean("PERMISSISON", true);
				} else {
					// Permission request was denied.
					prefsEditor.putBoolean("PERMISSISON", false);
				}
 
				break;
			// Index 0 is camera and index 1 is READ_MEDIA_IMAGES, as in the code-33 request. Both
			// must be granted.
			case 33:
				if (results.length > 0
						&& results[0] == PackageManager.PERMISSION_GRANTED && results[1] == PackageManager.PERMISSION_GRANTED) {
					// Permission is granted.
					prefsEditor.putBoolean("PERMISSISON", true);
				} else {
					// Permission request was denied.
					prefsEditor.putBoolean("PERMISSISON", false);
				}

				break;
			case 32: {
				// Camera, then read storage; both must be granted.
				if (results.length > 0 && results[0] == PackageManager.PERMISSION_GRANTED && results[1] == PackageManager.PERMISSION_GRANTED) {
					// Permission is granted.
					prefsEditor.putBoolean("PERMISSISON", true);
				} else {
					// Permission request was denied.
					prefsEditor.putBoolean("PERMISSISON", false);
				}
				break;
			}
			default:
				// Codes this activity did not send store nothing and skip the reload.
				return;
		}

		prefsEditor.apply();
		prefsEditor.commit();
		// A grant lists the files at once; a denial leaves the grid empty without asking again.
		if (prefs.getBoolean("PERMISSISON", false))
		{
			methodRequiresTwoPermission();
		}
	}

	/**
	 * onPermissionsDenied gives this code to AppSettingsDialog, so onActivityResult can recognise
	 * the return from that settings screen.
	 */
	private static final int Settings_REQUEST_CODE = AppSettingsDialog.DEFAULT_SETTINGS_REQ_CODE;	
	@Override
	public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Returning from the settings screen runs the same check, which lists the files only if
		// the stored flag is true.
		if (requestCode == Settings_REQUEST_CODE)
		{
			methodRequiresTwoPermission();
		}
	}

	@Override
	public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {
		// The dialog shows if any denied permission is permanently denied, or if either storage
		// permission is not granted at this moment.
		if (PermissionHelper.newInstance(this).somePermissionPermanentlyDenied(perms) || PermissionHelper.newInstance(this).somePermissionDenied(storagePermissions)) {
			String rationale = getString(R.string.rationale_ask_again);
			String title = getString(R.string.title_settings_dialog);
			String yesButton = getString(android.R.string.ok);
			String noButton = getString(android.R.string.cancel);

			// The settings screen's result comes back to onActivityResult under
			// Settings_REQUEST_CODE.
			new AppSettingsDialog.Builder(this).setThemeResId(-1).setRationale(rationale).setTitle(title).setPositiveButton(yesButton)
					.setNegativeButton(noButton).setRequestCode(Settings_REQUEST_CODE)
					.build().show();
		}
	}
	
	@Override
	public void onPermissionsGranted(int requestCode, @NonNull List<String> perms)
	{
		
	}
	
	@Override public void onBackPressed()
	{
		finish();
		super.onBackPressed();
	}
	
	public ActionMode.Callback actionModeCallback = new ActionMode.Callback()
	{
		// Entering action mode tints the menu icons, back button and title white. It keeps the
		// select-all item so its icon can be swapped later. Returning true lets the mode start.
		@Override public boolean onCreateActionMode(ActionMode mode, Menu menu)
		{
			inActionMode = true;
			
			getMenuInflater().inflate(R.menu.action_menu, menu);
			
			menu.getItem(0).getIcon().setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);
			menu.getItem(1).getIcon().setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);
			backButton.setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);
			titleView.setTextColor(getResources().getColor(R.color.white));
			
			selectAllItem = menu.findItem(R.id.selectall);
			
			return true;
		}
		
		@Override public boolean onPrepareActionMode(ActionMode actionMode, Menu menu)
		{
			// Returning false reports that the menu was not changed after creation.
			return false;
		}
		
		@Override public boolean onActionItemClicked(ActionMode mode, MenuItem item)
		{
			int id = item.getItemId();
			
			// Any action item click puts the primary colour back on the back button and title,
			// even though the mode stays open.
			backButton.setColorFilter(getResources().getColor(R.color.colorPrimary), PorterDuff.Mode.SRC_ATOP);
			titleView.setTextColor(getResources().getColor(R.color.colorPrimary));
			
			if(id == R.id.delete)
			{
				// Files are deleted only through the dialog's positive button, which
				// DeleteSelectedListener handles. Cancel just closes the dialog.
				new AlertDialog.Builder(DownloadedImageActivity.this)
										   .setMessage(getString(R.string.delete_title))
										   .setPositiveButton(R.string.delete,
												   new DeleteSelectedListener(DownloadedImageActivity.this))
										   .setNegativeButton(R.string.cancel, null).show();
			}
			else if(id == R.id.selectall)
			{
				selectedPositions.clear();
				
				// allSelected flips on each select-all click. Single toggles leave it; leaving
				// action mode resets it.
				if(!allSelected)
				{
					selectAllItem.setIcon(R.drawable.ic_checked);
					selectAllItem.getIcon().setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);
					
					// Selects every position; for example, 4 images give selectedPositions [0, 1,
					// 2, 3]. The list was cleared above, so no position appears twice.
					for(int i = 0; i < downloadedImages.size(); i++)
					{
						selectedPositions.add(i);
					}
					
					allSelected = true;
				}
				else
				{
					// Because of the clear above, deselecting leaves selectedPositions empty.
					selectAllItem.setIcon(R.drawable.ic_select_all);
					selectAllItem.getIcon().setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);
					allSelected = false;
				}
				
				recyclerView.getAdapter().notifyDataSetChanged();
			}
			
			// Every item click is reported as handled.
			return true;
		}
		
		@Override public void onDestroyActionMode(ActionMode mode)
		{
			// Resets all selection state, so the next action mode starts with nothing selected and
			// select-all in its first state.
			inActionMode = false;
			
			selectedPositions.clear();
			allSelected = false;
			
			backButton.setColorFilter(getResources().getColor(R.color.colorPrimary), PorterDuff.Mode.SRC_ATOP);
			titleView.setTextColor(getResources().getColor(R.color.colorPrimary));
			
			mode.finish();
			
			// Rebinds the grid so every selection mark hides.
			recyclerView.getAdapter().notifyDataSetChanged();
		}
	};
	
	/**
	 * Holds one grid cell's image and its selection mark. Its listeners send a tap either to
	 * selection or to the pager, depending on inActionMode.
	 */
	public class ImageViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener
	{
		public ImageView imageView, selectionMark;
		
		public ImageViewHolder(@NonNull View itemView)
		{
			super(itemView);
			
			imageView = itemView.findViewById(R.id.imageData);
			selectionMark = itemView.findViewById(R.id.selectedView);
			itemView.setOnClickListener(new View.OnClickListener()
			{
				@Override public void onClick(final View view)
				{
					DownloadedImageActivity activity = getOuterActivity();
					
					// In action mode, a tap adds or removes this cell's position.
					if(activity.inActionMode)
						toggleSelection(ImageViewHolder.this, getAdapterPosition());
					else
					{
						// Passes the cell's adapter position as "ImagePosition". The pager reads
						// the same static list, so the index points at the same file.
						Intent intent = new Intent(DownloadedImageActivity.this, DownloadedImagpagerActivity.class).putExtra("ImagePosition", getAdapterPosition());
						activity.startActivity(intent);
					}
				}
			});
			itemView.setOnLongClickListener(new View.OnLongClickListener()
			{
				@Override public boolean onLongClick(View view)
				{
					// Outside action mode, a long press starts it and selects the pressed cell.
					// Inside action mode it does nothing but is still consumed.
					if(!getOuterActivity().inActionMode)
					{
						// startActionMode runs onCreateActionMode, which sets inActionMode, so the
						// toggle on the next line adds the position instead of being ignored.
						startActionMode(actionModeCallback);
						toggleSelection(ImageViewHolder.this, getAdapterPosition());
					}
					// Consumed, so the release after the long press is not also a tap that
					// toggles the selection back.
					return true;
				}
			});
		}
		
		@Override public void onClick(View view)
		{
		
		}
		
		/**
		 * Adds the position if it is absent and removes it if present, but only while in action
		 * mode. The grid is rebound either way.
		 */
		public static void toggleSelection(ImageViewHolder imageView, int position)
		{
			DownloadedImageActivity activity = imageView.getActivity();
			
			if(activity.inActionMode)
			{
				if(activity.selectedPositions.contains(position))
					imageView.getActivity().selectedPositions.remove((Integer)position);
				else
					imageView.getActivity().selectedPositions.add(position);
			}

			imageView.getActivity().recyclerView.getAdapter().notifyDataSetChanged();
		}
	
		final DownloadedImageActivity getOuterActivity()
		{
			return DownloadedImageActivity.this;
		}
		private DownloadedImageActivity getActivity()
		{
			return DownloadedImageActivity.this;
		}
	}

}
