/*
 * Shows one search result on the detail screen and pages in similar images below it.
 * onActivityCreated reads the result and options from the arguments, then builds the adapter and a
 * three-column grid whose scroll listener calls fetchSimilarSearch. That method fetches a hint id
 * over HTTP on a worker thread and then starts an ImageSearchTask on the main thread;
 * onSearchResults appends the results and advances page. Paging state such as loading, page and
 * nextPageState is read through the host activity's current fragment. Permission results are
 * dispatched EasyPermissions-style to this fragment.
 */
package app.ui;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import app.search.ImageSearchTask;

import free.reverse.Image.search.imagesearch.searchbyimage.Model.ImageData_old;
import free.reverse.Image.search.imagesearch.searchbyimage.Model.SearchOptions;
import free.reverse.Image.search.imagesearch.searchbyimage.R;
import free.reverse.Image.search.imagesearch.searchbyimage.activities.ImageDetailActivity;
import free.reverse.Image.search.imagesearch.searchbyimage.activities.SingleImageViewActivity;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions.PermissionCallbacks;
import pub.devrel.easypermissions.helper.PermissionHelper;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import ui.results.ImageDetailAdapter;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DetailFragment extends Fragment implements ImageSearchTask.ImageSearchCallback, PermissionCallbacks {



    public ImageData_old imageData;
    public RecyclerView recyclerView;
    /**
     * Similar images shown after the main image; adapter position p maps to index p - 1, as
     * openDetail shows.
     */
    public ArrayList<ImageData_old>imageList=new ArrayList<>();

   public SearchOptions searchOptions;
public ImageDetailAdapter adapter;

    public ImageSearchTask searchTask;
    /**
     * Checked again in onPermissionsDenied to decide whether the settings dialog appears.
     */
    public String[] storagePermissions = {android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.READ_EXTERNAL_STORAGE};

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // This fragment is the only receiver. Results are split into granted and denied lists, and
        // each non-empty list is reported. When nothing was denied, every method annotated with a
        // matching request code runs.
        Object[] receivers = {this};
        ArrayList<String> granted = new ArrayList<>();
        ArrayList<String> denied = new ArrayList<>();
        for (int index = 0; index < permissions.length; index++) {
            String permission = permissions[index];
            // Any value other than PERMISSION_GRANTED counts as denied.
            if (grantResults[index] == PackageManager.PERMISSION_GRANTED) {
                granted.add(permission);
            } else {
                denied.add(permission);
            }
        }
        for (int index = 0; index < receivers.length; index++) {
            Object receiver = receivers[index];
            if (!granted.isEmpty() && receiver instanceof PermissionCallbacks) {
                ((PermissionCallbacks) receiver).onPermissionsGranted(requestCode, granted);
            }
            if (!denied.isEmpty() && receiver instanceof PermissionCallbacks) {
                ((PermissionCallbacks) receiver).onPermissionsDenied(requestCode, denied);
            }
            if (!granted.isEmpty() && denied.isEmpty()) {
                // Once everything is granted, run the methods annotated with this request code.
                Class<?> type = receiver.getClass();
                boolean usesAndroidAnnotations;
                // A class counts as generated by AndroidAnnotations only if its simple name ends
                // in "_" and it implements HasViews; if that library is absent, forName fails and
                // the check is false.
                if (receiver.getClass().getSimpleName().endsWith("_")) {
                    try {
                        usesAndroidAnnotations = Class.forName("org.androidannotations.api.view.HasViews").isInstance(receiver);
                    } catch (ClassNotFoundException e) {
                        usesAndroidAnnotations = false;
                    }
                } else {
                    usesAndroidAnnotations = false;
                }
                // Generated subclasses keep the annotated methods in their superclass.
                if (usesAndroidAnnotations) {
                    type = type.getSuperclass();
                }
                // The search climbs through every superclass, so annotated methods inherited from
                // parents run too.
                while (type != null) {
                    for (Method method : type.getDeclaredMethods()) {
                        AfterPermissionGranted annotation = method.getAnnotation(AfterPermissionGranted.class);
                        if (annotation != null && annotation.value() == requestCode) {
                            // Annotated methods must take no parameters; one that takes any aborts
                            // the dispatch with a RuntimeException.
                            if (method.getParameterTypes().length > 0) {
                                throw new RuntimeException(new StringBuilder("Cannot execute method ")
                                        .append(method.getName())
                                        .append(" because it is non-void method and/or has input parameters.")
                                        .toString());
                            }
                            try {
                                // setAccessible lets private annotated methods run; access and
                                // invocation errors are logged and the loop continues.
                                if (!method.isAccessible()) {
                                    method.setAccessible(true);
                                }
                                method.invoke(receiver);
                            } catch (IllegalAccessException e) {
                                Log.e("EasyPermissions", "runDefaultMethod:IllegalAccessException", e);
                            } catch (InvocationTargetException e) {
                                Log.e("EasyPermissions", "runDefaultMethod:InvocationTargetException", e);
                            }
                        }
                    }
                    type = type.getSuperclass();
                }
            }
        }


    }

    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {


    }

    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {
        // The settings dialog appears when any denied permission was permanently denied, or when
        // either storage permission is still not granted.
        if (PermissionHelper.newInstance(this).somePermissionPermanentlyDenied(perms)
                || PermissionHelper.newInstance(this).somePermissionDenied(storagePermissions)) {

            Context context = getContext();
            new AppSettingsDialog.Builder(this)
                    .setThemeResId(-1)
                    .setRationale(context.getString(R.string.rationale_ask_again))
                    .setTitle(context.getString(R.string.title_settings_dialog))
                    .setPositiveButton(context.getString(android.R.string.ok))
                    .setNegativeButton(context.getString(android.R.string.cancel))
                    .setRequestCode(AppSettingsDialog.DEFAULT_SETTINGS_REQ_CODE)
                    .build().show();

        }

    }
    public SharedPreferences prefs;
    public boolean loading = false;
    /**
     * Returns true when the "PERMISSISON" preference is already true or the needed permissions are
     * held. Otherwise it asks the activity for the missing ones and returns false, so callers must
     * wait for the result instead of proceeding.
     */
    @AfterPermissionGranted(501)
    public boolean methodRequiresTwoPermission() {
        final ImageDetailActivity activity=((ImageDetailActivity)getActivity());
   prefs = activity.getSharedPreferences("APP_PREF_KEY", Context.MODE_PRIVATE);
  // A missing preference reads as false, so the system permission checks run.
  boolean grant = prefs.getBoolean("PERMISSISON", false);
if (grant)

                {
                    return  true;
                }
else {


    // Build.VERSION_CODES.S is API 31; up to it, write storage, read storage and camera are
    // requested together under code 31.
    if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.S) {

        boolean writeStorageDenied = (ContextCompat.checkSelfPermission(activity, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED);
        boolean readStorageDenied = (ContextCompat.checkSelfPermission(activity, android.Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED);
        boolean cameraDenied = (ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED);
        if (writeStorageDenied || readStorageDenied || cameraDenied) {
            ActivityCompat.requestPermissions(activity, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.CAMERA}, 31);
            return false;

        } else
            return true;
    } else {
        // API 32 and later no longer ask for write storage.
        boolean cameraDenied = (ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED);
        // API 33 and later read images through READ_MEDIA_IMAGES (code 33); API 32 still reads
        // them through read storage, asked with the camera (code 32).
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (((ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_MEDIA_IMAGES) != PackageManager.PERMISSION_GRANTED)) || cameraDenied) {
                ActivityCompat.requestPermissions(activity, new String[]{android.Manifest.permission.CAMERA, Manifest.permission.READ_MEDIA_IMAGES}, 33);
                return false;
            } else
                return true;
        } else {
            if (cameraDenied || ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(activity, new String[]{android.Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE}, 32);
                return false;
            } else
                return true;
        }

    }
}
    }


    /**
     * Shared zero used for the start page, the initial counters and the first-span index.
     */
    public static final int DEFAULT_VALUE=0;

    /**
     * Loads the next page of similar images for the activity's current fragment. It builds the
     * async image URL from the query, the image id and its docid, then reads a hint id from the
     * response on a worker thread. An HTTP error, an unsuccessful status or no match leaves the
     * hint empty. Back on the UI thread it stores the hint, marks the current fragment as loading
     * and runs a new ImageSearchTask for the current page.
     */
    public void fetchSimilarSearch() {
        ImageDetailActivity activity=((ImageDetailActivity) getActivity());
        // With no attached activity nothing is fetched and loading stays as it was.
        if (activity!=null) {

            activity.getCurrentFragment().adapter.setShowProgress(false);

              // Grid images start at adapter position 1, so size + 1 is the position just past the
              // last one.
              activity.getCurrentFragment().adapter.notifyItemChanged(imageList.size()+1);
            if (searchTask == null)

            {

                searchTask = new ImageSearchTask();
            }

            // The hint is stored on this options object, the current fragment's, which is also the
            // one the search task receives.
            SearchOptions searchOptions = activity.getCurrentFragment().searchOptions;



    // The query comes from this fragment's options, while both ids come from the current
    // fragment's image.
    String query=this.searchOptions.query;
    String id=activity.getCurrentFragment().imageData.id;
    String referenceId=activity.getCurrentFragment().imageData.rid;
    Request.Builder requestBuilder = new Request.Builder();
    StringBuilder sb = new StringBuilder();
    sb.append("https://www.google.com/async/imgrc?imgdii=");
    sb.append(Uri.encode(id, "utf-8"));
    sb.append("&q=");
    sb.append(Uri.encode(query, "utf-8"));
    sb.append("&docid=");
    sb.append(referenceId);
    sb.append("&uact=3&iact=rc&async=cidx:1,saved:0,iu:0,lp:0,_fmt:prog");
    String url = sb.toString();
    // execute() blocks, so the hint is fetched on a worker thread and the search starts back on the
    // main thread.
    new Thread(() -> {
    String hintId = "";
    try {
        OkHttpClient client = ImageSearchTask.getHttpClient();
        Call newCall = client.newCall(requestBuilder.url(url).get().header("User-Agent", "Mozilla/5.0 (Linux; Android 6.0; Nexus 5 Build/MRA58N) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/66.0.3359.181 Mobile Safari/537.36").header("Referer", "https://www.google.com").build());
        Response response = newCall.execute();
        if (response.isSuccessful()) {
            String body = response.body().string();
            // With DOTALL the greedy prefix spans lines and the last "rimg:" wins:
            // "rimg:a&amp..rimg:b&amp" yields "b".
            Matcher matcher = Pattern.compile("^.+rimg:(.+?)&amp", Pattern.DOTALL).matcher(body);
            if (matcher.find()) {
                hintId = matcher.group(1);
            }
        }
        response.close();
    } catch (Exception e) {
        hintId = "";
    }

    // Copied into an effectively final local so the UI-thread lambda can capture it.
    String hint = hintId;
    activity.runOnUiThread(() -> {
            searchOptions.similiarSearchHint = hint;
            // While this flag is set, the scroll listener returns early; onSearchResults clears
            // it.
            activity.getCurrentFragment().loading = true;
            try {
              // A fresh task is built for every fetch, keyed by the image id, and this fragment
              // receives its results.
              searchTask  = new ImageSearchTask(activity.getCurrentFragment().imageData.id);
      searchTask.callback = this;
                searchTask.execute(activity.getCurrentFragment().searchOptions,Integer.valueOf(activity.getCurrentFragment().page));
            } catch (Exception e) {
                e.printStackTrace();
            }
    });
    }).start();
        }
    }

    /**
     * Handles a finished page, but only when the query it receives equals the current image's id,
     * ignoring case; a mismatch leaves the loading flag as it was. If nextPageState is 2, the
     * loading flag clears and the progress state is restored without adding results. Otherwise
     * results are appended, loading clears and page becomes page + 1, so finishing page 0 makes
     * the next fetch ask for page 1.
     */
    @Override
    public void onSearchResults(ArrayList<ImageData_old> results, int page, String query) {
        ImageDetailActivity activity=((ImageDetailActivity) getActivity());
        if (activity!=null)
    {
        if (!activity.getCurrentFragment().imageData.id.equalsIgnoreCase(query))
        {


        }
   else
   {
   if (2==activity.getCurrentFragment().nextPageState)
   {
       loading=false;
       activity.getCurrentFragment().adapter.setShowProgress(true);
   activity.getCurrentFragment().adapter.notifyDataSetChanged();
       return;

   }
   else
   {
        activity.getCurrentFragment().imageList.addAll(results);
        activity.getCurrentFragment().loading = false;
        activity.getCurrentFragment().page = page + 1;

   }
   }
        // Also reached when the query did not match, so the progress state is restored in that
        // case too.
        activity.getCurrentFragment().adapter.setShowProgress(true);
        activity.getCurrentFragment().adapter.notifyDataSetChanged();



    }}

    /**
     * Configures recyclerView, which onCreateView sets, so onCreateView must run first. Without
     * arguments, neither the adapter nor the grid is set up.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        final Bundle bundle = getArguments();
        if (bundle!=null)
        {
            this.imageData =bundle.getParcelable("googleSearchResult");
            this.searchOptions=(SearchOptions) bundle.getSerializable("searchOption");
// The FetchMore callbacks route adapter events: onFetch loads another page and openDetail opens a
// single-image view.
adapter=new ImageDetailAdapter(getActivity(),imageData,imageList,getActivity(),this,new ImageDetailAdapter.FetchMore() {
    @Override
    public void onFetch() {

        fetchSimilarSearch();

    }

    @Override
    public void openDetail(int pos) {
        // -2 is the related button; -1 the big image, 1 and up a similar image in the grid.
        if (pos == -2)
            onFetch();
        else
            startActivity(new Intent(getActivity(), SingleImageViewActivity.class).putExtra("imageDataOld", pos == -1 ? imageData : imageList.get(pos - 1)));
    }
});

      // Three vertical staggered columns, with item prefetch and item animations turned off.
      final StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(3, LinearLayoutManager.VERTICAL);
            layoutManager.setItemPrefetchEnabled(false);
       recyclerView.setLayoutManager(layoutManager);
            recyclerView.setItemAnimator(null);
            recyclerView.setAdapter(adapter);
            recyclerView.setNestedScrollingEnabled(false);
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);

                }

                // A guard local to this listener and separate from the fragment's flag: it is set
                // when a fetch starts and cleared once the item count grows past previousCount.
                public boolean loading = false;
                public int previousCount = DEFAULT_VALUE;

                @Override
                public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    final ImageDetailActivity activity=((ImageDetailActivity) getActivity());
if (activity!=null) {
    // While the current fragment is loading, scrolling triggers nothing.
    if (activity.getCurrentFragment().loading) {
        return;
    }
    if (activity.getCurrentFragment().imageList.size() > DEFAULT_VALUE) {
        int totalItemCount = layoutManager.getItemCount();
        int visibleItemCount = layoutManager.getChildCount();
        // With three spans, index 0 gives the first visible position in the first span.
        int firstVisibleItemPosition = layoutManager.findFirstVisibleItemPositions(null)[DEFAULT_VALUE];

        if (loading && totalItemCount > previousCount) {
            loading = false;
            previousCount = totalItemCount;
        }


        // By precedence, nextPageState == 1 forces a fetch regardless of the guard. Otherwise, 15
        // visible items from position 60 of 100 give 75 >= 70, so a fetch starts; position 0 never
        // qualifies through the distance test.
        if (!loading && (visibleItemCount + firstVisibleItemPosition >= (totalItemCount - 30) && firstVisibleItemPosition != DEFAULT_VALUE) || activity.getCurrentFragment().nextPageState == 1) {
            // Resetting to 0 makes a forced fetch happen once per request.
            activity.getCurrentFragment().nextPageState = 0;
            loading = true;
            fetchSimilarSearch();

        }
    }
}

                }
            });


        }



    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    public int page = DEFAULT_VALUE;
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated with a null parent, so the layout's root params are not resolved against a
        // container.
        final View view = getLayoutInflater().inflate(R.layout.fragment_detail, null);
        // Must be assigned here, before onActivityCreated configures it.
        this.recyclerView = view.findViewById(R.id.detail_recyclerview);


        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 901 is the request code used when opening ImageDetailActivity; returning from it sets
        // nextPageState to 1 so the next scroll forces a fetch.
        if (requestCode== 901) {
            final ImageDetailActivity  activity = (ImageDetailActivity) getActivity();
            if (activity != null) {
                activity.getCurrentFragment().nextPageState = 1;
            }
        }

    }
    /**
     * Read by the scroll listener and onSearchResults: 1 forces a fetch on the next scroll, 2
     * makes onSearchResults skip appending, and 0 is the reset state.
     */
    public int nextPageState=DEFAULT_VALUE ;
}
