/*
 * Shows a three-column grid of images from a media store cursor, pushes an image to the connected
 * device when a cell is touched, and runs staggered open and close animations. A push builds an
 * HTTP URL on this phone's local server from the image id, or opens the connect screen if no
 * device is connected. prepareDisperse or startDisperse sets the open mode and startCollect sets
 * the close mode; bindView runs the animation and counts rows, which size the timing and list
 * height that callers read.
 */
package com.obbetia.skyclientcenter.local.adapter;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.CursorAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.obbetia.deservice.api.SKYDeviceController;
import com.obbetia.skyclientcenter.R;
import com.obbetia.skyclientcenter.base.app.DSPAplication;
import com.obbetia.skyclientcenter.base.app.ViewHolder;
import com.obbetia.skyclientcenter.base.dlna.ImageData;
import com.obbetia.skyclientcenter.base.utils.CommonUtil;
import com.obbetia.skyclientcenter.base.utils.ToastUtil;
import com.obbetia.skyclientcenter.base.utils.VibratorUtil;
import com.obbetia.skyclientcenter.base.utils.ViewUtil;
import com.obbetia.skyclientcenter.base.view.CircleProgress;
import com.obbetia.skyclientcenter.connect.ConnectActivity;
import com.obbetia.skyclientcenter.local.util.MediaStoreHelper;
import com.obbetia.skyclientcenter.umeng.ClickAgent;
import com.obbetia.skyclientcenter.umeng.ClickEnum;

import java.util.ArrayList;


public class LocalAlbumImagesAdapter extends CursorAdapter {

  
    Context context;
    Fragment fragment;
    ArrayList<ImageData> images = new ArrayList<ImageData>();
    private ViewGroup gridView;
    /**
     * Shared with LocalAlbumCoverAdapter. It takes the first nonzero measured image view width and
     * keeps it for later binds, and is retried on the next bind while it is still 0.
     */
    public static int thumbnailSize = 0;

    /**
     * Only positions at or after this one animate, so views rebound for earlier rows while
     * scrolling back do not replay; -1 lets position 0 animate.
     */
    private int lastAnimatedPosition = -1;

    private ImageLoader imageLoader;
    private DisplayImageOptions displayOptions;
    /**
     * Set by stopAnimation; it halts open animations and row counting in bindView, while close
     * animations ignore it.
     */
    private boolean animationStopped = false;

    AnimStatus animStatus = AnimStatus.NONE;
    private DSPAplication app;

    private View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            // The tag is the cursor position set in bindView. Returning true on down keeps the
            // touch stream, so the up event arrives here; the up pushes the image and uses the
            // progress ring found in the cell's parent view.
            int position = (Integer) view.getTag();
            if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                return true;
            } else if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                CircleProgress circleProgress = ViewHolder.get((View) view.getParent(), R.id.vCircle);
                pushImage2(position, circleProgress);
                return false;
            }
            return false;
        }

    };

    /**
     * For example, a cell in row 2 of an opening grid starts 70 ms after the first row.
     */
    private int animDelay = 35;//图片进出动画（两动画间）
    /**
     * peakRow is the highest row bound since creation and is never reset; maxRow is reset for each
     * open and drives the close offsets and getListHeight.
     */
    private int visibleCount = 0;
    private int peakRow = 0;
    private int maxRow = 0;

    public LocalAlbumImagesAdapter(Fragment fragment, Cursor c,ImageLoader imageLoader,DisplayImageOptions displayOptions,ArrayList<ImageData> images) {
        super(fragment.getActivity(), c, true);

        this.context = fragment.getActivity();
        this.imageLoader = imageLoader;
        this.displayOptions = displayOptions;
        this.fragment = fragment;
        this.images = images;
        app = (DSPAplication) context.getApplicationContext();
    }

    public void setGridView(ViewGroup gridView) {
        this.gridView = gridView;
    }

    public String getAlbumTitle() {
        return images.size() == 0 ? "空相册" : images.get(0).bucket == null ? "unknown" : images.get(0).bucket;
    }

    /**
     * Resets without rebinding, so the open animation plays as the grid next binds its cells.
     */
    public void prepareDisperse() {
        animStatus = AnimStatus.DISPERSE;
        lastAnimatedPosition = -1;
        animationStopped = false;

        maxRow = 0;
    }

    /**
     * Stores the point where the cells should gather and invalidates the data, so each visible
     * cell is rebound and starts its close animation.
     */
    public void startCollect(int toX, int toY,int toWidth) {
        animStatus = AnimStatus.COLLECT;
        lastAnimatedPosition = -1;

        this.toX = toX;
        this.toY = toY;
        this.toW = toWidth;

        notifyDataSetInvalidated();
    }

    int toX;
    int toY;
    int toW;

    /**
     * Unlike prepareDisperse, it leaves lastAnimatedPosition, animationStopped and toW unchanged,
     * so the open uses the width from the last startCollect.
     */
    public void startDisperse(int toX, int toY) {
        animStatus = AnimStatus.DISPERSE;

        maxRow = 0;

        this.toX = toX;
        this.toY = toY;
        notifyDataSetInvalidated();
    }

    public void setImages(ArrayList<ImageData> images) {
        this.images = images;
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        // The end listener is set once per created view; when the ring's cartoon finishes it hides
        // the ring and shows the push toast.
        View convertView = LayoutInflater.from(this.context).inflate(R.layout.item_local_image_grid, parent, false);

        final CircleProgress circleProgress = ViewHolder.get(convertView, R.id.vCircle);
        circleProgress.setCartoonListener(new CircleProgress.CartoonListerner() {
            @Override
            public void onCartoonEnd() {
                circleProgress.setVisibility(View.GONE);
                ToastUtil.showPushToast(LocalAlbumImagesAdapter.this.context);
            }
        });
        return convertView;
    }

    @Override
    public void bindView(View convertView, Context context, Cursor cursor) {
        int position = cursor.getPosition();
        final ImageView ivImage = ViewHolder.get(convertView, R.id.ivImage);
        ivImage.setTag(position);
        ivImage.setOnTouchListener(touchListener);
        // The measured width is 0 before the first measure pass, so later binds keep trying until
        // a real width is seen.
        if (thumbnailSize == 0) {
            thumbnailSize = Math.max(ivImage.getMeasuredWidth(), thumbnailSize);
        }
        ViewUtil.setViewSize(ivImage, thumbnailSize);

        // The media store thumbnail is preferred; with no thumbnail path, the full image file from
        // the DATA column is loaded instead, both as file URLs.
        long id = cursor.getLong(cursor.getColumnIndex(MediaStore.Images.Media._ID));
        String path = MediaStoreHelper.getThumbnailPath(id);

        String url = "file://" + (TextUtils.isEmpty(path) ? cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA)) : path);
        imageLoader.displayImage(url, ivImage, displayOptions);
        // Rows hold three cells each, so position 7 is row 2.
        if (!animationStopped) {
            visibleCount = position + 1;
            peakRow = Math.max(peakRow, position / 3);
            maxRow = Math.max(maxRow, position / 3);
        }

        convertView.clearAnimation();
        switch (animStatus) {
            case DISPERSE:
                animateDisperse(position, convertView, gridView);
                break;
            case COLLECT:
                animateCollect(position, convertView, gridView);
                break;
        }
    }

    //推送图片
    private void pushImage2(int position, final CircleProgress circleProgress) {
        // getItem moves the cursor to the position and returns it, so the columns read below
        // belong to that image; the title column is the name that gets pushed.
        SKYDeviceController deviceController = SKYDeviceController.sharedDevicesController();
        Cursor c = (Cursor) getItem(position);
        long id = c.getLong(c.getColumnIndex(MediaStore.Images.Media._ID));
        String imagePath = c.getString(c.getColumnIndex(MediaStore.Images.Media.TITLE));
        
        StringBuffer uri= new StringBuffer();
        uri.append("http://").
        append(CommonUtil.getLocalIpAddress(context).getHostAddress()).
        append(":").append(app.getServerPort()).
        append("/r?id=").
        append(String.valueOf(id)).
        append("&type=image");

        int width = c.getInt(c.getColumnIndex(MediaStore.Images.Media.WIDTH));
        int height = c.getInt(c.getColumnIndex(MediaStore.Images.Media.HEIGHT));
        
        // Images of at least 1920*1080*4 = 8,294,400 pixels are flagged 4k; 3840x2160 is exactly
        // that and qualifies.
        if(width*height >= 1920*1080*4)
      	  uri.append("&resolution=4k");
        // With no device connected, the connect screen opens with the title and URL, and request
        // code 1001 is started from the fragment, so the fragment's onActivityResult receives the
        // result.
        if (deviceController.isDeviceConnected()) {
            VibratorUtil.getInstance(context).vibrateIfEnabled();
             app.setCurrentIndex(position);
            deviceController.getMediaManager().pushImage(imagePath, uri.toString());

            // The progress ring runs only when the server has a port, so nothing animates when the
            // port is -1.
            if (app.getServerPort() != -1 && circleProgress != null) {
                circleProgress.setVisibility(View.VISIBLE);
                circleProgress.startCartoon(1);
            }
            
            ClickAgent.clickLocalResourcePush(context, ClickEnum.MediaEnum.Image.toString());
        } else {
            Intent intent = new Intent(context, ConnectActivity.class);
            intent.putExtra("PURPOSE_FOR_CONNECTING", "PURPOSE_TO_PUSH");
            intent.putExtra("title", imagePath);
            intent.putExtra("url", uri.toString());
            fragment.startActivityForResult(intent, 1001);

        }
    }


    public void stopAnimation() {
        animationStopped = true;
    }

    enum AnimStatus {
        NONE, DISPERSE, COLLECT
    }

    private void animateDisperse(int position, View view, ViewGroup list) {
        // Runs only for positions not before the last animated one, while not stopped, and only
        // for positions within the grid's current child count.
        if (lastAnimatedPosition <= position && !animationStopped && view != null && list != null) {

            int childCount = list.getChildCount();
            int column = position % 3;
            int row = position / 3;

            int[] out = new int[2];
            view.getLocationInWindow(out);

            maxRow = Math.max(maxRow, row);

            lastAnimatedPosition = position;
            if (position <= childCount) {
                if (row == 0) {
                    Animation fadeAnim = new AlphaAnimation(0.0f, 1.0f);
                    // First-row cells fade in and grow from a point set by toW and by toY relative
                    // to the cell's window position, over 150 ms (210*5/7) with no delay.
                    Animation shrinkAnim = new ScaleAnimation(0, 1, 0, 1, ScaleAnimation.ABSOLUTE, -thumbnailSize * (column) + toW /2,
                            ScaleAnimation.ABSOLUTE, toY - out[1]);

                    AnimationSet moveAnim = new AnimationSet(true);
                    moveAnim.setInterpolator(new AccelerateDecelerateInterpolator());
                    moveAnim.addAnimation(fadeAnim);
                    moveAnim.addAnimation(shrinkAnim);
                    moveAnim.setDuration(210 * 1 * 5 / 7);
                    moveAnim.setFillAfter(true);

                    view.startAnimation(moveAnim);
                } else {
                    Animation fadeAnim = new AlphaAnimation(0.0f, 1.0f);


                    // Lower rows grow from a pivot shifted one thumbnail left per column and one
                    // up per row past the first, over 210 ms, delayed by row; position 7 (column
                    // 1, row 2) pivots at (-s, -s) and starts at 70 ms.
                    Animation shrinkAnimTo = new ScaleAnimation(0, 1, 0, 1, ScaleAnimation.ABSOLUTE, -thumbnailSize * (column),
                            ScaleAnimation.ABSOLUTE, -thumbnailSize * (row - 1));

                    AnimationSet moveAnim = new AnimationSet(true);
                    moveAnim.setInterpolator(new AccelerateDecelerateInterpolator());
                    moveAnim.addAnimation(fadeAnim);
                    moveAnim.addAnimation(shrinkAnimTo);
                    moveAnim.setDuration(210 * 1 * 1);
                    moveAnim.setStartOffset(animDelay * row * 1);
                    moveAnim.setFillAfter(true);

                    view.startAnimation(moveAnim);
                }
            }
        }
    }

    /**
     * Gives the open time to wait: 150 ms for three or fewer images, otherwise two thirds of the
     * last row's delay plus 210, with the row capped at the grid's last row. Example: 10 images
     * with peakRow 5 give min(5, 3) = 3 and (105 + 210) * 2 / 3 = 210.
     */
    public int getAnimDuration() {
        if (getCount() <= 3) {
            return 210 * 1 * 5 / 7;
        }
        int peakRowCount = peakRow < ((getCount() - 1) / 3) ? peakRow : ((getCount() - 1) / 3);
        return (animDelay * peakRowCount + 210) * 1 * 2 / 3;
    }

    /**
     * A single image gives 135; otherwise it is 35 per maxRow plus 135, so maxRow 4 gives 275.
     */
    public int getListHeight() {
        if (getCount() == 1) {
            return 45 * 3;
        }

        return animDelay * maxRow * 1 + 105 + 30;
    }

    private void animateCollect(int position, View view, ViewGroup list) {
        // Unlike the open animation, this ignores animationStopped, so the close plays even after
        // stopAnimation.
        if (lastAnimatedPosition <= position && view != null && list != null) {

            int childCount = list.getChildCount();
            int column = position % 3;
            int row = position / 3;

            int[] out = new int[2];
            view.getLocationInWindow(out);
            out[1] = out[1] < 0 ? 0 : out[1];

            lastAnimatedPosition = position;

            if (position <= childCount) {
                if (row == 0) {
                    Animation fadeAnim = new AlphaAnimation(1.0f, 0.0f);
                    // First-row cells slide left by their column and down by toY while fading and
                    // shrinking to 0.8 around their centre, starting after all lower rows.
                    Animation shrinkAnim = new TranslateAnimation(TranslateAnimation.ABSOLUTE, 0, TranslateAnimation.ABSOLUTE, -thumbnailSize * column, TranslateAnimation.ABSOLUTE, 0, TranslateAnimation.ABSOLUTE, toY);

                    Animation shrinkScaleAnim = new ScaleAnimation(1, 0.8f, 1, 0.8f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f,
                            ScaleAnimation.RELATIVE_TO_SELF, 0.5f);

                    AnimationSet moveAnim = new AnimationSet(true);
                    moveAnim.setInterpolator(new AccelerateInterpolator());
                    moveAnim.addAnimation(fadeAnim);
                    moveAnim.addAnimation(shrinkAnim);
                    moveAnim.addAnimation(shrinkScaleAnim);
                    moveAnim.setDuration(105 * 1);
                    moveAnim.setStartOffset(animDelay * maxRow * 1);
                    moveAnim.setFillAfter(true);//页面重刷前,保证原状态(消失)不变

                    view.startAnimation(moveAnim);
                } else {
                    Animation fadeAnim = new AlphaAnimation(1.0f, 0.0f);


                    // Lower rows collapse toward the same pivot that opened them, bottom row
                    // first: with maxRow 4, row 4 starts at once, row 1 at 105 ms and row 0 at 140
                    // ms.
                    Animation shrinkAnimTo = new ScaleAnimation(1, 0, 1, 0f, ScaleAnimation.ABSOLUTE, -thumbnailSize * (column),
                            ScaleAnimation.ABSOLUTE, -thumbnailSize * (row - 1));

                    AnimationSet moveAnim = new AnimationSet(true);
                    moveAnim.setInterpolator(new AccelerateInterpolator());
                    moveAnim.addAnimation(fadeAnim);
                    moveAnim.addAnimation(shrinkAnimTo);
                    moveAnim.setDuration(50);
                    moveAnim.setStartOffset(animDelay * (maxRow - row) * 1);
                    moveAnim.setFillAfter(true);

                    view.startAnimation(moveAnim);
                }
            }
        }
    }
}
