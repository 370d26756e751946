/*
 * Loads the device's images from the MediaStore on a background thread, groups them by the year
 * and month they were taken, and shows them in a ListView as month header rows, each followed by
 * rows of up to three thumbnails. The constructor binds views and helpers. onPreExecute starts the
 * loading animation, doInBackground queries and groups the images, and onPostExecute orders the
 * months newest first, puts "Camera" folder images at the front of each month, stores the
 * flattened list on the application and installs the adapter. The adapter and the click listener
 * share imageRows, which maps a list position to that row's images. Tapping a thumbnail either
 * pushes the image to the connected device and shows a progress circle, or opens the connect
 * screen with the image and its flat index.
 */
package com.obbetia.skyclientcenter.local.task;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.obbetia.deservice.api.SKYDeviceController;
import com.obbetia.deservice.api.SKYMediaManager;
import com.obbetia.skyclientcenter.R;
import com.obbetia.skyclientcenter.activity.LocalMediaActivity;
import com.obbetia.skyclientcenter.base.app.DSPAplication;
import com.obbetia.skyclientcenter.base.dlna.ImageData;
import com.obbetia.skyclientcenter.base.utils.CommonUtil;
import com.obbetia.skyclientcenter.base.utils.LocalPhotoLoader;
import com.obbetia.skyclientcenter.base.utils.VibratorUtil;
import com.obbetia.skyclientcenter.base.view.CircleProgress;
import com.obbetia.skyclientcenter.connect.ConnectActivity;
import com.obbetia.skyclientcenter.local.LocalResource;
import com.obbetia.skyclientcenter.umeng.ClickAgent;
import com.obbetia.skyclientcenter.umeng.ClickEnum;

import java.sql.Date;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;

/**
 * The result maps a month key such as "2024;03" to that month's images; the task takes no
 * parameters and publishes no progress.
 */
public class PictureBrowseAsyncTask extends AsyncTask<Void, Void, HashMap<String, List<ImageData>>> {
    private Context context;
    private DSPAplication app;
    private LinearLayout loadingLayout;
    private ImageView loadImage;
    private AnimationDrawable loadingAnimation;
    private ListView listView;
    private PictureAdapter adapter;
    private LocalPhotoLoader photoLoader;
    /**
     * Keyed by adapter position, holding the one to three images shown on that row; filled by
     * PictureAdapter.getCount and read by getView and MyClickListener, so getCount must run before
     * either reads it.
     */
    private HashMap<Integer, List<ImageData>> imageRows = new HashMap<>();
    private SKYMediaManager mediaManager;
    private SKYDeviceController deviceController;

    @Override
    protected HashMap<String, List<ImageData>> doInBackground(Void... params) {
        // Runs off the UI thread, so only the content resolver is touched here, never the views.
        return loadImagesInBackground(params);
    }

    @Override
    protected void onPostExecute(HashMap<String, List<ImageData>> result) {
        // Runs on the UI thread, which is why all view updates happen in showImages.
        showImages(result);
    }

    /**
     * Create a new instance.
     */
    public PictureBrowseAsyncTask(Context context, View view) {
        this.context = context;
        // The cast requires the application object to be a DSPAplication, otherwise a
        // ClassCastException is thrown here.
        app = (DSPAplication) context.getApplicationContext();
        listView = (ListView) view.findViewById(R.id.list);
        loadingLayout = (LinearLayout) view.findViewById(R.id.loading);
        loadImage = (ImageView) view.findViewById(R.id.load_image);
        // The loading resource must be an animation-list for this cast to succeed; it is attached
        // to loadImage now so onPreExecute only has to start it.
        loadingAnimation = (AnimationDrawable) context.getResources().getDrawable(R.anim.loading);
        loadImage.setImageDrawable(loadingAnimation);
        photoLoader = new LocalPhotoLoader(context, R.drawable.local_pic);
        deviceController = SKYDeviceController.sharedDevicesController();
        // The media manager is fetched once here and reused by every click that pushes an image.
        mediaManager = deviceController.getMediaManager();
    }

    @Override
    protected void onPreExecute() {
        // Starts the spinner on the UI thread before the background query begins.
        loadingAnimation.start();
        super.onPreExecute();
    }

    /**
     * Load images.
     *
     * @return The images grouped by month key ("year;month").
     */
    protected HashMap<String, List<ImageData>> loadImagesInBackground(Void... param) {
        return queryImages(context);
    }

    /**
     * Display the images grouped by month, or an empty image when there are none.
     *
     * @param imageList The images grouped by month key. May be null or empty.
     */
    protected void showImages(HashMap<String, List<ImageData>> imageList) {
        // A null map (no cursor returned) and an empty map are handled alike: the loading layout
        // stays visible with a static image and no adapter is set.
        if (imageList != null && imageList.size() > 0) {
            loadingLayout.setVisibility(View.GONE);
        } else {
            loadImage.setImageResource(R.drawable.image_photo);
            return;
        }

        List<String> monthList = new ArrayList<String>();
        List<String> keys = new ArrayList<String>();
        List<ImageData> results = new ArrayList<ImageData>();

        HashMap<String, List<ImageData>> imageDatas = new HashMap<String, List<ImageData>>();
        for (String key : imageList.keySet()) {
            keys.add(key);
        }
        // Keys sort as strings, and the loop walks them backwards so the newest month comes first,
        // e.g. "2024;03" before "2023;12"; zero-padded months keep "2023;09" below "2023;10".
        Collections.sort(keys);
        for (int i = keys.size() - 1; i > -1; i--) {
            List<ImageData> imageDataList = imageList.get(String.valueOf(keys.get(i)));
            HashMap<String, List<ImageData>> foldDatas = new HashMap<String, List<ImageData>>();
            List<ImageData> monthImages = new ArrayList<ImageData>();
            if (imageDataList != null) {
                for (int k = 0; k < imageDataList.size(); k++) {
                    // Images in a month are grouped by parent folder so folder groups stay
                    // together in the month's list.
                    String folderName = getFolderName(imageDataList.get(k).path);
                    if (foldDatas.get(folderName) == null) {
                        List<ImageData> folderImages = new ArrayList<ImageData>();
                        folderImages.add(imageDataList.get(k));
                        foldDatas.put(folderName, folderImages);
                    } else {
                        foldDatas.get(folderName).add(imageDataList.get(k));
                    }
                }
                // HashMap gives folders no fixed order, but the Camera group is inserted at index
                // 0, so it leads regardless; each folder keeps the date-descending order from the
                // query.
                for (String key : foldDatas.keySet()) {
                    if (key.equals("Camera")) {
                        monthImages.addAll(0, foldDatas.get(key));
                    } else {
                        monthImages.addAll(foldDatas.get(key));
                    }
                }
                monthList.add(keys.get(i));
                imageDatas.put(keys.get(i), monthImages);
                results.addAll(monthImages);
            }
        }
        // The flattened list follows display order, so the index MyClickListener computes by
        // counting images in earlier rows points into it.
        app.setImageDataList(results);
        adapter = new PictureAdapter(monthList, imageDatas);
        listView.setAdapter(adapter);

    }

    /**
     * Get a list of all the Images on the phone.
     *
     * @param context Android context.
     * @return A map with the month key as key and the images as value.
     */
    private HashMap<String, List<ImageData>> queryImages(Context context) {
        String[] projection = {
                MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA,
                MediaStore.Images.Media.TITLE,
                MediaStore.Images.Media.SIZE,
                MediaStore.Images.Media.MIME_TYPE,
                MediaStore.Images.Media.DATE_TAKEN};
        // Sorting by DATE_TAKEN descending makes each month's list newest first.
        Cursor cursor = context.getContentResolver().query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, null, null,
                MediaStore.Images.Media.DATE_TAKEN + " desc");
        // Stays null when the resolver returns no cursor, which showImages treats as no images.
        HashMap<String, List<ImageData>> imageDatas = null;
        if (cursor != null) {
            imageDatas = new HashMap<String, List<ImageData>>();
            while (cursor.moveToNext()) {
                ImageData data = new ImageData();
                data.path = cursor.getString(cursor
                        .getColumnIndex(MediaStore.Images.Media.DATA));
                data.id = cursor.getLong(cursor
                        .getColumnIndex(MediaStore.Images.Media._ID));
                data.title = cursor.getString(cursor
                        .getColumnIndex(MediaStore.Images.Media.TITLE));
                data.size = cursor.getLong(cursor
                        .getColumnIndex(MediaStore.Images.Media.SIZE));
                long dateTaken = cursor.getLong(cursor
                        .getColumnIndex(MediaStore.Images.Media.DATE_TAKEN));
                // DATE_TAKEN is milliseconds since the epoch; a value of 0 produces the epoch date
                // handled below.
                data.date = new Date(dateTaken);
                if (!isHiddenPath(data.path)) {
                    Calendar calendar = new GregorianCalendar();
                    calendar.setTime(data.date);
                    String key = null;
                    // Calendar.MONTH is zero-based, so March gives 2 and becomes 3 here, producing
                    // the key "2024;03".
                    int month = calendar.get(Calendar.MONTH) + 1;
                    if (dateTaken == 0) {
                        // No taken date: the two-digit year sorts after every four-digit year,
                        // so this group comes first and its header shows the placeholder.
                        key = "70;01";
                    } else if (month < 10) {
                        key = String.valueOf(calendar.get(Calendar.YEAR)) + ";0"
                                + month;
                    } else {
                        key = String.valueOf(calendar.get(Calendar.YEAR)) + ";"
                                + month;
                    }
                    // The first image of a month creates its list; later ones append to the same
                    // list, so the put on the else branch stores the list already there.
                    if (imageDatas.get(key) == null) {
                        List<ImageData> imageList = new ArrayList<ImageData>();
                        imageList.add(data);
                        imageDatas.put(key, imageList);
                    } else {
                        List<ImageData> imageList = imageDatas.get(key);
                        imageList.add(data);
                        imageDatas.put(key, imageList);
                    }
                }
            }
            // The cursor is closed only on the branch where it was obtained.
            if (cursor != null)
                cursor.close();
        }
        return imageDatas;
    }

    /**
     * Only releases the photo loader's resources; it does not query again or touch the list.
     */
    public void refresh() {
        photoLoader.destroy();
    }

    /**
     * Flattens the months into one list in which each month takes a header position followed by
     * one position per row of up to three images.
     */
    private class PictureAdapter extends BaseAdapter {
        private List<String> months;
        private HashMap<String, List<ImageData>> imageDatas;
        /**
         * Maps a header position to its month key; positions missing here are image rows.
         */
        private HashMap<Integer, String> lists = new HashMap<Integer, String>();
        private int columns = 3;
        private int typeItem = 0;
        private int typeHeader = 1;
        /**
         * Shared across getView calls and rebound to the current row's holder on each call.
         */
        PictureHolder holder = null;
        /**
         * Encodes the highlighted cell as position * 3 + column; -1 means none.
         */
        private int selectedIndex = -1;

        public PictureAdapter(List<String> months, HashMap<String, List<ImageData>> imageDatas) {
            this.months = months;
            this.imageDatas = imageDatas;
        }

        @Override
        public int getCount() {
            // Rebuilds the header and row maps on every call. Example with 7 images in month A and
            // 3 in month B: A's header at 0, rows at 1 (images 0-2), 2 (3-5) and 3 (6); B's header
            // at 4 and row at 5; the count is 6.
            int size = 0;
            for (int i = 0; i < months.size(); i++) {
                int position = size;
                lists.put(position, months.get(i));
                int row = imageDatas.get(months.get(i)).size() / columns;
                int rem = imageDatas.get(months.get(i)).size() % columns;
                List<ImageData> imageList = imageDatas.get(months.get(i));

                if (rem > 0) {
                    for (int j = 0; j < row; j++) {
                        // subList returns views over the month list rather than copies.
                        imageRows.put(position + j + 1, imageList.subList(j * columns, (j + 1) * columns));
                    }
                    imageRows.put(position + row + 1, imageList.subList(row * columns, imageDatas.get(String.valueOf(months.get(i))).size()));
                    size = size + row + 1 + 1;
                } else {
                    for (int j = 0; j < row; j++) {
                        imageRows.put(position + j + 1, imageList.subList(j * columns, (j + 1) * columns));
                    }
                    size = size + row + 1;
                }
            }
            return size;
        }

        @Override
        public Object getItem(int position) {
            // Returns the month key for a header position, otherwise that row's image list.
            return lists.get(position) != null ? lists.get(position) : imageRows.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getItemViewType(int position) {
            return lists.get(position) != null ? typeHeader : typeItem;
        }

        @Override
        public int getViewTypeCount() {
            // Two types let the ListView recycle header and image rows separately, though both
            // inflate the same layout.
            return 2;
        }

        public void setSelectedIndex(int position) {
            selectedIndex = position;
            // notifyDataSetChanged makes the ListView call getCount and getView again, which
            // redraws the highlight.
            this.notifyDataSetChanged();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // One layout serves both row types; the branches below toggle its picture and month
            // sections.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(
                        R.layout.picture_list_item, null);
                holder = new PictureHolder();
                holder.firstImage = (ImageView) convertView.findViewById(R.id.image1);
                holder.secondImage = (ImageView) convertView.findViewById(R.id.image2);
                holder.thirdImage = (ImageView) convertView.findViewById(R.id.image3);
                holder.firstLoadLayout = (LinearLayout) convertView.findViewById(R.id.loadLayout1);
                holder.secondLoadLayout = (LinearLayout) convertView.findViewById(R.id.loadLayout2);
                holder.thirdLoadLayout = (LinearLayout) convertView.findViewById(R.id.loadLayout3);
                holder.firstCircle = (CircleProgress) convertView.findViewById(R.id.circle1);
                holder.secondCircle = (CircleProgress) convertView.findViewById(R.id.circle2);
                holder.thirdCircle = (CircleProgress) convertView.findViewById(R.id.circle3);
                holder.firstFrame = (FrameLayout) convertView.findViewById(R.id.frame1);
                holder.secondFrame = (FrameLayout) convertView.findViewById(R.id.frame2);
                holder.thirdFrame = (FrameLayout) convertView.findViewById(R.id.frame3);
                holder.pictureLayouts = (LinearLayout) convertView.findViewById(R.id.pictureLayouts);
                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) holder.pictureLayouts.getLayoutParams();
                // Row height is a third of the screen width minus two gaps, e.g. (1080 - 2 * 6) /
                // 3 = 356 pixels.
                layoutParams.height = (int) ((CommonUtil.getScreenWidth(context) - 2 * context.getResources().getDimension(R.dimen.length_2)) / 3);
                holder.monthLayout = (LinearLayout) convertView.findViewById(R.id.monthLayout);
                holder.monthText = (TextView) convertView.findViewById(R.id.month);
                holder.yearText = (TextView) convertView.findViewById(R.id.year);
                convertView.setTag(holder);
            } else {
                holder = (PictureHolder) convertView.getTag();
            }
            if (getItemViewType(position) == typeItem) {
                holder.pictureLayouts.setVisibility(View.VISIBLE);
                holder.monthLayout.setVisibility(View.GONE);
                // Row lists hold one to three images, which the switch below covers.
                final List<ImageData> imageList = imageRows.get(position);
                // Each listener captures the adapter position and the column so a click can work
                // out the image's flat index.
                holder.firstImage.setOnClickListener(new MyClickListener(imageList.get(0), position, 0));
                switch (imageList.size()) {
                    case 1:
                        holder.firstImage.setVisibility(View.VISIBLE);
                        holder.secondImage.setVisibility(View.GONE);
                        holder.thirdImage.setVisibility(View.GONE);
                        photoLoader.displayImage(holder.firstImage, imageList.get(0).id);
                        break;
                    case 2:
                        holder.firstImage.setVisibility(View.VISIBLE);
                        holder.secondImage.setVisibility(View.VISIBLE);
                        holder.thirdImage.setVisibility(View.GONE);
                        photoLoader.displayImage(holder.firstImage, imageList.get(0).id);
                        photoLoader.displayImage(holder.secondImage, imageList.get(1).id);
                        holder.secondImage.setOnClickListener(new MyClickListener(imageList.get(1), position, 1));
                        break;
                    case 3:
                        holder.firstImage.setVisibility(View.VISIBLE);
                        holder.secondImage.setVisibility(View.VISIBLE);
                        holder.thirdImage.setVisibility(View.VISIBLE);
                        photoLoader.displayImage(holder.firstImage, imageList.get(0).id);
                        photoLoader.displayImage(holder.secondImage, imageList.get(1).id);
                        photoLoader.displayImage(holder.thirdImage, imageList.get(2).id);
                        holder.secondImage.setOnClickListener(new MyClickListener(imageList.get(1), position, 1));
                        holder.thirdImage.setOnClickListener(new MyClickListener(imageList.get(2), position, 2));
                        break;
                }
                // Matches the value set by a click (row * 3 + column) to decide which cell shows
                // the progress overlay and starts its circle.
                if (selectedIndex == position * columns) {
                    holder.firstLoadLayout.setVisibility(View.VISIBLE);
                    holder.firstCircle.startCartoon(1);
                    holder.firstCircle.setCartoonListener(cartoonListener);
                    holder.secondLoadLayout.setVisibility(View.GONE);
                    holder.thirdLoadLayout.setVisibility(View.GONE);
                } else if (selectedIndex == position * columns + 1) {
                    holder.secondLoadLayout.setVisibility(View.VISIBLE);
                    holder.secondCircle.startCartoon(1);
                    holder.secondCircle.setCartoonListener(cartoonListener);
                    holder.firstLoadLayout.setVisibility(View.GONE);
                    holder.thirdLoadLayout.setVisibility(View.GONE);
                } else if (selectedIndex == position * columns + 2) {
                    holder.thirdLoadLayout.setVisibility(View.VISIBLE);
                    holder.thirdCircle.startCartoon(1);
                    holder.thirdCircle.setCartoonListener(cartoonListener);
                    holder.firstLoadLayout.setVisibility(View.GONE);
                    holder.secondLoadLayout.setVisibility(View.GONE);
                } else {
                    holder.firstLoadLayout.setVisibility(View.GONE);
                    holder.secondLoadLayout.setVisibility(View.GONE);
                    holder.thirdLoadLayout.setVisibility(View.GONE);
                    holder.firstFrame.setPadding(0, 0, 0, 0);
                    holder.secondFrame.setPadding(0, 0, 0, 0);
                    holder.thirdFrame.setPadding(0, 0, 0, 0);
                }
            } else {
                holder.pictureLayouts.setVisibility(View.GONE);
                holder.monthLayout.setVisibility(View.VISIBLE);
                String date = lists.get(position);
                String[] region = date.split(";");
                // A key that does not split into exactly year and month shows the placeholder text
                // for both fields.
                if (region.length != 2) {
                    holder.monthText.setText("某");
                    holder.yearText.setText("某");
                    return convertView;
                }
                // The no-date group ("70;01") sorts first, so it is expected at position 0 and
                // shown with placeholders instead of year 70.
                if (position == 0 && region[0].equals("70")) {
                    holder.monthText.setText("某");
                    holder.yearText.setText("某");
                } else {
                    holder.monthText.setText(region[1]);
                    holder.yearText.setText(region[0]);
                }
            }
            return convertView;
        }
    }

    static class PictureHolder {
        private LinearLayout pictureLayouts;
        private LinearLayout monthLayout;
        private TextView monthText;
        private TextView yearText;
        private ImageView firstImage;
        private ImageView secondImage;
        private ImageView thirdImage;
        private LinearLayout firstLoadLayout;
        private LinearLayout secondLoadLayout;
        private LinearLayout thirdLoadLayout;
        private CircleProgress firstCircle;
        private CircleProgress secondCircle;
        private CircleProgress thirdCircle;
        private FrameLayout firstFrame;
        private FrameLayout secondFrame;
        private FrameLayout thirdFrame;
    }

    /**
     * row is the adapter position of the clicked row and column is 0 to 2 within it.
     */
    private class MyClickListener implements View.OnClickListener {
        private ImageData image;
        private int row;
        private int column;

        public MyClickListener(ImageData image, int row, int column) {
            this.image = image;
            this.row = row;
            this.column = column;
        }

        @Override
        public void onClick(View v) {
            // When a device is connected the image is pushed directly; otherwise the connect
            // screen is opened.
            if (deviceController.isDeviceConnected()) {
                VibratorUtil.getInstance(context).vibrateIfEnabled();
                int position = 0;
                // Counts the images on positions before this row; headers have no imageRows entry
                // and are skipped. Example: position 3, column 0 in a month laid out at 1, 2, 3
                // gives 3 + 3 + 0 = 6.
                for (int i = 0; i < row; i++) {
                    if (imageRows.get(i) != null)
                        position = position + imageRows.get(i).size();
                }
                app.setCurrentIndex(position + column);
                View view = (View) v.getParent();
                if (view != null) {
                    // Pads the clicked image's parent by 4% of the image width to mark it; getView
                    // clears it once nothing is selected.
                    int padding = (int) (v.getWidth() * 0.04);
                    view.setPadding(padding, padding, padding, padding);
                }
                adapter.setSelectedIndex(row * 3 + column);
                // The image URL is built from the phone's local IP address and the application's
                // server port.
                mediaManager.pushImage(image.title, image.getUrl(CommonUtil.getLocalIpAddress(context).getHostAddress(), app.getServerPort()));
                ClickAgent.clickLocalResourcePush(context, ClickEnum.MediaEnum.Image.toString());
            } else {
                // Same flat-index computation as the connected branch, passed along so the connect
                // screen knows which image was chosen.
                int position = 0;
                for (int i = 0; i < row; i++) {
                    if (imageRows.get(i) != null)
                        position += imageRows.get(i).size();
                }

                // The context must be an Activity for the casts below; the result is returned with
                // request code 1.
                Intent intent = new Intent(context, ConnectActivity.class);
                intent.putExtra("data", image);
                intent.putExtra("number", position + column);
                ((Activity) context).startActivityForResult(intent, 1);
                ((Activity) context).overridePendingTransition(R.anim.activity_right_in,
                        R.anim.activity_left_out);
            }
        }
    }

    /**
     * Clears the selected picture when the progress circle's cartoon ends and notifies the hosting screen.
     */
    private CircleProgress.CartoonListerner cartoonListener = new CircleProgress.CartoonListerner() {

        @Override
        public void onCartoonEnd() {
            // Setting -1 removes the progress overlay from every cell on the next redraw.
            if (adapter != null)
                adapter.setSelectedIndex(-1);
            // Notifies whichever known screen hosts the list; other hosts get no notification.
            if (context instanceof LocalResource) {
                ((LocalResource) context).showToast();
            } else if (context instanceof LocalMediaActivity) {
                ((LocalMediaActivity) context).showToast();
            }
        }
    };

    /**
     * 判断是否为隐藏文件
     */
    private boolean isHiddenPath(String path) {
        // Any path segment starting with "." marks the image hidden, e.g. "/sdcard/.thumbs/a.jpg"
        // or a file named ".a.jpg".
        String[] folders = path.split("/");
        if (folders != null) {
            for (int i = 0; i < folders.length; i++) {
                if (folders[i].startsWith(".")) {
                    return true;
                }
            }
        } else
            return false;
        return false;
    }

    /**
     * 获取图片的文件夹名
     */
    private String getFolderName(String path) {
        // Returns the parent directory name: "/storage/DCIM/Camera/x.jpg" splits into five parts,
        // giving "Camera"; paths with fewer than three parts return "".
        String folderName = "";
        String[] folders = path.split("/");
        int length = folders.length;
        if (length > 2) {
            folderName = folders[length - 2];
        }
        return folderName;
    }
}
