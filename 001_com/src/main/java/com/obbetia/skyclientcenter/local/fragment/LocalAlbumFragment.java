/*
 * Shows the device's MediaStore images either as a list of album covers or as a grid of one
 * album's images, and switches between the two with animations. loadAlbums reads the album names
 * and their image lists. initViews then builds both adapters and opens the album that was opened
 * last. Clicking a cover fills the grid with that album's cursor and plays a disperse animation.
 * The title-bar right text or closeAlbumImages collapses the grid back onto the cover. Shared
 * fields carry the clicked cover's position, size and offset, and the scroll idle flags, between
 * these handlers.
 */
package com.obbetia.skyclientcenter.local.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.process.BitmapProcessor;
import com.obbetia.deservice.api.SKYDeviceController;
import com.obbetia.deservice.api.SKYMediaManager;
import com.obbetia.skyclientcenter.R;
import com.obbetia.skyclientcenter.base.app.DSPAplication;
import com.obbetia.skyclientcenter.base.app.ViewHolder;
import com.obbetia.skyclientcenter.base.dlna.ImageData;
import com.obbetia.skyclientcenter.base.utils.CommonUtil;
import com.obbetia.skyclientcenter.base.utils.LogUtil;
import com.obbetia.skyclientcenter.base.utils.ToastUtil;
import com.obbetia.skyclientcenter.local.adapter.LocalAlbumCoverAdapter;
import com.obbetia.skyclientcenter.local.adapter.LocalAlbumImagesAdapter;
import com.obbetia.skyclientcenter.local.util.MediaStoreHelper;
import com.obbetia.skyclientcenter.local.view.AlbumGridView;
import com.obbetia.torberel.utils.SkyBroadcast;
import com.obbetia.torberel.view.TitleBarFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class LocalAlbumFragment extends TitleBarFragment {
    /**
     * Album names and each album's image list come from MediaStoreHelper; an album's position in
     * albumNames is the index passed to coverAdapter.getGroup.
     */
    List<String> albumNames;
    HashMap<String, ArrayList<ImageData>> albumImages;
    private String currentAlbum = "";
    private TextView titleRightText;
    private View imageCoverLayout;
    private AlbumGridView imageGridView;
    private ListView albumListView;

    private Context context;

    private LocalAlbumCoverAdapter coverAdapter;
    private LocalAlbumImagesAdapter imagesAdapter;

    private SharedPreferences preferences;
    private DSPAplication app;
    private View rootView;
    private ImageView noPhotoTip;
    private ImageLoader imageLoader;
    private DisplayImageOptions displayOptions;
    /**
     * Number of local images: it comes first from the "count" fragment argument, then from
     * COUNT_OF_LOCAL_IMAGE broadcasts; a value of zero or less shows the empty tip.
     */
    private int count = 0;
    private SKYDeviceController deviceController;
    private SKYMediaManager mediaManager;

    /**
     * Set by the grid's first touch scroll and cleared only by collapseImages, so the adapter
     * animation is stopped at most once between collapses.
     */
    private boolean gridScrolling = false;

    /**
     * Starts as IMAGES because initViews opens an album straight away; only switchMode changes it.
     */
    AlbumMode mode = AlbumMode.IMAGES;

    enum AlbumMode {
        COVER, IMAGES
    }

    @Override
    protected void onCreateView(View view) {
        // loadAlbums must run first because it sets context, preferences and app, which
        // initImageOptions and initViews read; initDeviceManager fills mediaManager, which
        // onDestroyView uses.
        rootView = view;
        setContentView(R.layout.fragment_local_album);
        loadAlbums();
        initImageOptions();
        initViews();
        initDeviceManager();
    }

    private void initDeviceManager() {
        deviceController = SKYDeviceController.sharedDevicesController();
        mediaManager = deviceController.getMediaManager();
    }

    @Override
    public void onDestroyOptionsMenu() {
        super.onDestroyOptionsMenu();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private void loadAlbums() {
        context = getActivity();
        preferences = context.getSharedPreferences("SP", Context.MODE_PRIVATE);
        app = (DSPAplication) context.getApplicationContext();
        Bundle args = getArguments();
        if (args != null) {
            // A missing argument bundle or key leaves count at 0, which updateNoPhotoTip treats as
            // having no photos.
            count = args.getInt("count", 0);
        }
        // reload is called before the getters so they return the current MediaStore contents.
        MediaStoreHelper.reload(context);
        albumNames = MediaStoreHelper.getAlbumNames();
        albumImages = MediaStoreHelper.getAlbumImages();
    }

    private void updateNoPhotoTip(int count) {
        if (count <= 0) {
            noPhotoTip.setVisibility(View.VISIBLE);
            // A count of zero or less also forces cover mode, so an empty library is never left
            // showing the images grid.
            switchMode(false, "我的相册");
        } else {
            noPhotoTip.setVisibility(View.GONE);
        }
    }

    private void initImageOptions() {
        imageLoader = ImageLoader.getInstance();
        final int screenWidth = CommonUtil.getScreenWidth(context);
        displayOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.bg_pic_white).showImageOnFail(R.drawable.local_picture_default)
                .cacheInMemory(true).considerExifParams(true).preProcessor(new BitmapProcessor() {

                    // scales the bitmap so its shorter side is an eighth of the screen width
                    @Override
                    public Bitmap process(Bitmap bitmap) {
                        int width = bitmap.getWidth();
                        int height = bitmap.getHeight();
                        // Example: on a 1080-pixel-wide screen the target is 135, so a 1000x500
                        // bitmap is divided by its height, giving 0.27, and becomes 270x135.
                        float scale = (screenWidth / 8.0f);

                        // A square bitmap takes the else branch, which divides by the width and
                        // gives the same result.
                        if (width > height) {
                            scale = scale / height;
                        } else {
                            scale = scale / width;
                        }

                        Matrix matrix = new Matrix();
                        matrix.postScale(scale, scale);

                        Bitmap resizeBmp = Bitmap.createBitmap(bitmap, 0, 0,
                                width, height, matrix, true);
                        return resizeBmp;
                    }
                }).imageScaleType(ImageScaleType.EXACTLY).bitmapConfig(Bitmap.Config.RGB_565).build();
    }

    private void initViews() {
        initTitleBar();

        // Default title for when there are no albums to reopen.
        currentAlbum = "我的相册";

        noPhotoTip = (ImageView) rootView.findViewById(R.id.no_photo_tip);

        // album list
        coverAdapter = new LocalAlbumCoverAdapter(context, imageLoader,
                displayOptions, albumNames, albumImages);

        if (albumNames.size() > 0) {
            // Reopens the album saved under ALBUM_NAME_LASH_OPEN by the album click listener;
            // otherwise it opens the first album.
            currentAlbum = preferences.getString("ALBUM_NAME_LASH_OPEN",
                    albumNames.get(0));

            noPhotoTip.setVisibility(View.GONE);
        } else {
            noPhotoTip.setVisibility(View.VISIBLE);
        }

        Cursor cursor = queryAlbumImages(currentAlbum);
        // indexOf returns -1 when the saved name is no longer among the albums, so the index falls
        // back to 0.
        int albumIndex = Math.max(0, albumNames.indexOf(currentAlbum));
        imagesAdapter = new LocalAlbumImagesAdapter(this, cursor, imageLoader,
                displayOptions, coverAdapter.getGroup(albumIndex));

        // grid
        imageGridView = (AlbumGridView) rootView.findViewById(R.id.gvImage);
        imageGridView.setAdapter(imagesAdapter);
        imagesAdapter.setGridView(imageGridView);
        imageGridView.setOnScrollListener(scrollListener);

        // The application's image list mirrors the group shown in the grid; each album click
        // replaces it.
        app.setImageDataList(coverAdapter.getGroup(albumIndex));

        imageCoverLayout = rootView.findViewById(R.id.layoutImageCover);
        // The cover layout starts invisible because the fragment opens in images mode; fadeInCover
        // shows it when the grid collapses.
        imageCoverLayout.setVisibility(View.INVISIBLE);

        albumListView = (ListView) rootView.findViewById(R.id.lvImageGroup);
        albumListView.setAdapter(coverAdapter);
        albumListView.setOnItemClickListener(albumClickListener);
        // One listener serves both views and tells them apart by identity, keeping separate idle
        // flags.
        albumListView.setOnScrollListener(scrollListener);

        // updateNoPhotoTip runs after this, so a count of zero or less turns images mode back into
        // cover mode.
        switchMode(true, currentAlbum);

        updateNoPhotoTip(count);

        // Registered here and unregistered in onDestroyView.
        SkyBroadcast.register(context, countReceiver,
                SkyBroadcast.SkyAction.COUNT_OF_LOCAL_IMAGE);

    }

    private void initTitleBar() {
        setTitle(R.string.local_picture);

        setTBRightViewType(RightViewType.TEXTVIEW);
        titleRightText = (TextView) getTBRightItem();

        titleRightText.setText(R.string.local_picture_title);
        titleRightText.setOnClickListener(rightClickListener);
    }

    /**
     * Returns true only when images mode was open and has now been collapsed; in cover mode it
     * does nothing and returns false.
     */
    public boolean closeAlbumImages() {
        if (mode == AlbumMode.IMAGES) {
            switchMode(false, "");
            collapseImages();

            return true;
        }
        return false;
    }

    /**
     * text is used only when toImages is true; cover mode always shows the fixed
     * local_picture_title string.
     */
    private void switchMode(boolean toImages, String text) {
        if (toImages) {
            mode = AlbumMode.IMAGES;

            titleRightText.setVisibility(View.VISIBLE);

            setTitle(text);
        } else {
            mode = AlbumMode.COVER;

            titleRightText.setVisibility(View.INVISIBLE);

            setTitle(R.string.local_picture_title);
        }
    }

    private void fadeOutCover() {
        AlphaAnimation anim = new AlphaAnimation(1.0f, 0.0f);
        anim.setDuration(200);
        // fillAfter keeps the alpha at 0 after 200 ms, so the cover is unseen even though its
        // visibility stays VISIBLE.
        anim.setFillAfter(true);

        imageCoverLayout.startAnimation(anim);
    }

    private void fadeInCover() {
        imageCoverLayout.setVisibility(View.VISIBLE);

        AlphaAnimation anim = new AlphaAnimation(0.0f, 1.0f);
        anim.setDuration(400);
        // Begins 100 ms after the call and runs 400 ms, ending fully opaque.
        anim.setStartOffset(100);
        anim.setFillAfter(true);

        imageCoverLayout.startAnimation(anim);
    }

    /**
     * Both are taken from the last clicked cover in albumClickListener and reused by
     * collapseImages; they stay 0 until an album is clicked.
     */
    private int gridOffset = 0, coverWidth = 0;

    private void collapseImages() {
        // Touch is disabled while collapsing; the album click listener enables it again.
        imageGridView.setTouchable(false);
        fadeInCover();
        imagesAdapter.startCollect(0, gridOffset, coverWidth);
        imageGridView.setAdapter(imagesAdapter);
        // Clearing this lets the first touch scroll after the next open stop the adapter animation
        // again.
        gridScrolling = false;

        // getListHeight is used as a delay in milliseconds; until this runs the grid stays
        // visible, and the right title click in cover mode returns early.
        imageGridView.postDelayed(new Runnable() {

            @Override
            public void run() {
                imagesAdapter.prepareDisperse();
                imageGridView.setVisibility(View.INVISIBLE);
            }
        }, imagesAdapter.getListHeight());
    }

    private BroadcastReceiver countReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing extra gives 0, which shows the empty tip and switches to cover mode.
            count = intent.getIntExtra("count", 0);
            LogUtil.debug("jdoe", "count:" + count);
            updateNoPhotoTip(count);
        }
    };
    /**
     * Remember the last opened album so the right title click in cover mode can reopen it.
     */
    int selectedPosition = 0;
    View selectedView = null;

    AdapterView.OnItemClickListener albumClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view,
                                final int position, long id) {

            // Clicks from any other view, or while the album list is still scrolling or flinging,
            // are ignored.
            if (parent != albumListView || !listIdle) {
                return;
            }

            selectedPosition = position;
            selectedView = view;

            imageGridView.setTouchable(true);

            imageGridView.setVisibility(View.VISIBLE);

            // Done before the grid content changes, so the application's image list matches the
            // clicked album.
            app.setImageDataList(coverAdapter.getGroup(position));

            ImageView ivCover = (ImageView) ViewHolder.get(view, R.id.ivCover);
            coverWidth = ivCover.getWidth();

            int coverY = getWindowY(ivCover);
            // Example: a cover at window y 400 under a 120-pixel title bar gives an offset of 280,
            // the height the disperse animation starts from.
            gridOffset = coverY - getTitleBarHeight();

            final String albumName = coverAdapter.getGroupKey(position);

            Cursor cursor = queryAlbumImages(albumName);
            imagesAdapter.changeCursor(cursor);
            // The cursor and the image list are both swapped before startDisperse, so the
            // animation runs over the clicked album.
            imagesAdapter.setImages(coverAdapter.getGroup(position));

            imagesAdapter.startDisperse(0, gridOffset);
            fadeOutCover();

            // commit writes synchronously; initViews reads this name the next time the fragment is
            // built.
            preferences.edit()
                    .putString("ALBUM_NAME_LASH_OPEN", albumName)
                    .commit();

            // The title and mode change only after getAnimDuration milliseconds; until then mode
            // stays COVER, so the right title text remains hidden during the animation.
            imageGridView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    switchMode(true, albumName);
                }
            }, imagesAdapter.getAnimDuration());
        }
    };

    View.OnClickListener rightClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            int id = v.getId();

            switch (id) {
                case R.id.titlebar_right_textview:
                    if (mode == AlbumMode.IMAGES) {
                        // While the grid is still moving, a one-pixel smooth scroll is issued
                        // instead of closing, and the user must click again once the grid is idle.
                        if (gridIdle) {
                            closeAlbumImages();
                        } else {
                            imageGridView.smoothScrollBy(0, 1);
                        }
                    } else if (mode == AlbumMode.COVER) {
                        if (!listIdle) {
                            albumListView.smoothScrollBy(0, 1);
                        } else {
                            // The grid is still visible while collapseImages' delayed hide is
                            // pending, so reopening is refused until it finishes.
                            if (imageGridView.getVisibility() == View.VISIBLE) {
                                return;
                            }
                            int first = albumListView.getFirstVisiblePosition();
                            int last = albumListView.getLastVisiblePosition();
                            // An off-screen row's stored view may have been recycled, so the list
                            // is scrolled to the row and its laid-out view is clicked. An on-screen
                            // row rebinds the stored view.
                            if (selectedPosition < first
                                    || selectedPosition > last) {
                                albumListView.setSelection(selectedPosition);
                                albumListView.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        View v2 = albumListView.getChildAt(selectedPosition
                                                - albumListView.getFirstVisiblePosition());
                                        albumListView.performItemClick(v2, selectedPosition, coverAdapter.getItemId(selectedPosition));
                                    }
                                });
                            } else {
                                // Rebinds the stored row view through getView, so performItemClick
                                // passes albumClickListener a view bound to the selected album and
                                // a cover that can be measured.
                                View v2 = coverAdapter.getView(selectedPosition,
                                        selectedView, albumListView);
                                albumListView.performItemClick(v2, selectedPosition, coverAdapter.getItemId(selectedPosition));
                            }

                        }
                    }
                    break;

                default:
                    break;
            }

        }
    };

    boolean gridIdle = true, listIdle = true;
    AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            if (view == albumListView) {
                LogUtil.debug("rroe", "status " + scrollState);
                // listIdle is true only in SCROLL_STATE_IDLE; album clicks and reopening wait for
                // it.
                listIdle = scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE;
            } else if (view == imageGridView) {
                // Only the first touch scroll after a collapse stops the adapter animation; every
                // state other than IDLE marks the grid busy.
                if (!gridScrolling
                        && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
                    gridScrolling = true;
                    imagesAdapter.stopAnimation();
                    gridIdle = false;
                } else if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    gridIdle = true;
                } else {
                    gridIdle = false;
                }
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem,
                             int visibleItemCount, int totalItemCount) {
        }
    };

    /**
     * getLocationInWindow fills x then y; only y is returned, for the offset calculation in the
     * click listener.
     */
    private int getWindowY(View view) {
        int[] coord = new int[2];
        view.getLocationInWindow(coord);

        return coord[1];
    }

    private Cursor queryAlbumImages(String albumName) {
        String[] projection = new String[]{MediaStore.Images.Media._ID,
                MediaStore.Images.Media.DATA, MediaStore.Images.Media.TITLE,
                MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
                MediaStore.Images.Media.DATE_TAKEN,
                MediaStore.Images.Media.WIDTH, MediaStore.Images.Media.HEIGHT};

        // Example: an album named "Camera" gives the selection bucket_display_name=? with argument
        // "Camera"; a null name matches images that have no bucket name and passes no arguments.
        String selection = MediaStore.Images.Media.BUCKET_DISPLAY_NAME + (albumName == null ? " IS NULL" : "=?");

        // Rows come newest first by DATE_TAKEN; the caller hands the cursor to imagesAdapter.
        Cursor cursor = context.getContentResolver().query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection,
                selection, albumName == null ? null : new String[]{albumName},
                MediaStore.Images.Media.DATE_TAKEN + " desc");

        return cursor;
    }

    // 推送图片
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request 1001 with RESULT_OK pushes; a null intent is ignored.
        if (requestCode == 1001 && resultCode == Activity.RESULT_OK) {
            if (data == null) {
                return;
            }

            String title = data.getStringExtra("title");
            String url = data.getStringExtra("url");
            // The title and url extras are sent to the device through the media manager, then a
            // push toast is shown.
            deviceController.getMediaManager().pushImage(title, url);

            ToastUtil.showPushToast(getActivity());
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Tears down what initDeviceManager and initViews set up: the media manager, the count
        // receiver and the adapter's cursor.
        mediaManager.destory();

        SkyBroadcast.unregister(context, countReceiver);

        imagesAdapter.changeCursor(null);

    }

    @Override
    public boolean onBackPress() {
        return false;
    }

}
