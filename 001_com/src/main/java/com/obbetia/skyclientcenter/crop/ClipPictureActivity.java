/*
 * Lets the user pan, pinch-zoom and rotate an image behind a crop frame, then saves the framed
 * region as a JPEG. onCreate decodes the bitmap from the intent's data URI and takes the output
 * URI from the MediaStore.EXTRA_OUTPUT extra, finishing at once if nothing was decoded. After the
 * first layout a ClipView overlay is added, and on its first draw the image is scaled to the
 * frame's width, or its height for landscape images, and moved near the frame centre. Touches then
 * edit baseMatrix. Done grabs the window's drawing cache inside the frame and writes it through a
 * CropUtil background job.
 */
package com.obbetia.skyclientcenter.crop;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import com.obbetia.skyclientcenter.R;
import com.obbetia.skyclientcenter.base.utils.LogUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 类说明:裁剪图片
 */
public class ClipPictureActivity extends MonitoredActivity implements View.OnClickListener, View.OnTouchListener{

    private static final int NONE = 0;
    private static final int DRAG = 1;
    private static final int ZOOM = 2;

    /**
     * baseMatrix is the matrix shown on screen. savedMatrix holds a snapshot from the gesture
     * start, so each move is computed from that start instead of piling up.
     */
    private Matrix baseMatrix = new Matrix();
    private Matrix savedMatrix = new Matrix();

    private ImageView cropImageView;

    /**
     * 动作标志：无
     */

    private int touchMode = NONE;
    /**
     * 记录起始坐标
     */
    private PointF startPoint = new PointF();
    /**
     * 记录双指初始距离
     */
    private float oldDist = 1f;


    private final Handler handler = new Handler();
    private View doneButton;
    private View rotateButton;
    /**
     * Degrees, kept at 0, 90, 180 or 270.
     */
    private int rotation;
    private PointF midPoint = new PointF();
    private ClipView clipView;



    @Override
    public void onCreate(Bundle icicle) {

        super.onCreate(icicle);

        setContentView(R.layout.clip_layout);
        cropImageView = (ImageView) findViewById(R.id.crop_image);

        // Fills sourceBitmap, inputUri and outputUri. A read failure has already set the error
        // result, so finish returns that; a plain decode failure leaves the default canceled
        // result.
        loadBitmap();
        if (sourceBitmap == null) {
            finish();
            return;
        }

        // The overlay needs the image view's laid-out bottom edge, which exists only after layout.
        // The listener removes itself so the overlay is added once.
        cropImageView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                cropImageView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                setupClipView(cropImageView.getBottom());
                LogUtil.d("CLIP",""+cropImageView.getBottom());
            }
        });

        cropImageView.setOnTouchListener(this);
        doneButton = findViewById(R.id.btn_done);
        rotateButton = findViewById(R.id.btn_rotate_right);
        findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
        rotateButton.setOnClickListener(this);
        doneButton.setOnClickListener(this);
    }

    private void loadBitmap() {
        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        if(extras != null) {
            // outputUri stays null when the intent has no extras, and saveBitmap later opens it as
            // is.
            outputUri = extras.getParcelable(MediaStore.EXTRA_OUTPUT);
        }
        inputUri = intent.getData();

        if(inputUri != null) {
            InputStream is = null;

            try {
                is = getContentResolver().openInputStream(inputUri);
                BitmapFactory.Options option = new BitmapFactory.Options();
                // A sample size of 1 decodes at full resolution, so large images can raise the
                // OutOfMemoryError caught below.
                option.inSampleSize = 1;
                sourceBitmap = BitmapFactory.decodeStream(is, null, option);
            } catch (IOException e) {
                Log.e("Error reading image: " + e.getMessage(), e);
                setErrorResult(e);
            } catch (OutOfMemoryError e) {
                Log.e("OOM reading image: " + e.getMessage(), e);
                setErrorResult(e);
            } finally {
                // Runs on every path, so the stream is closed after errors too.
                CropUtil.closeSilently(is);
            }
        }
    }

    private void setErrorResult(Throwable throwable) {
        // Result code 404 carries the throwable under the "error" extra.
        Intent data = (new Intent()).putExtra("error", throwable);
        setResult(404, data);
    }

    private Bitmap sourceBitmap;

    private void setupClipView(final int bottomBarHeight) {
        clipView = new ClipView(ClipPictureActivity.this);
        clipView.setCustomBottomBarHeight(bottomBarHeight);
        clipView.setOnDrawListenerComplete(new ClipView.OnDrawListenerComplete() {

            @Override
            public void onDrawComplete() {
                // Removed on the first draw so the initial matrix is set once; later redraws would
                // otherwise undo the user's pan and zoom.
                clipView.removeOnDrawListenerComplete();

                int clipHeight = clipView.getClipHeight();
                int clipWidth = clipView.getClipWidth();
                int x = clipView.getClipLeftMargin() + clipWidth / 2;
                int y = clipView.getClipTopMargin() + clipHeight / 2;

                int rawW = sourceBitmap.getWidth();
                int rawH = sourceBitmap.getHeight();

                // Example: a 600x600 frame and a 1200x800 image give a landscape scale of 600/800
                // = 0.75 and a 900x600 image. Then imgX = 450, imgY = 300 plus the top bar height,
                // and the image is moved by (x-450, y-imgY).
                float scale = 1.0f * clipWidth / rawW;
                if (rawW > rawH) scale = 1.0f * clipHeight / rawH;

                float imgX = 1.0f * rawW * scale / 2;
                float imgY = 1.0f * rawH * scale / 2 + clipView.getCustomTopBarHeight();

                // setImageMatrix only takes effect under the MATRIX scale type.
                cropImageView.setScaleType(ImageView.ScaleType.MATRIX);

                baseMatrix.postScale(scale, scale);
                baseMatrix.postTranslate(x - imgX, y - imgY);

                cropImageView.setImageMatrix(baseMatrix);
                cropImageView.setImageBitmap(sourceBitmap);

            }
        });

        addContentView(clipView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

    }


    @Override
    public boolean onTouch(View v, MotionEvent event) {
        ImageView imageView = (ImageView) v;
        // ACTION_MASK strips the pointer-index bits, so a second finger's down and up are
        // recognised whichever pointer it is.
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                savedMatrix.set(baseMatrix);
                startPoint.set(event.getX(), event.getY());
                touchMode = DRAG;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_UP:
                // Lifting any finger ends the gesture, so the remaining finger does nothing until
                // a fresh ACTION_DOWN.
                touchMode = NONE;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                oldDist = calcSpacing(event);
                // Zoom starts only when the fingers are more than 10 px apart, which keeps the
                // later division from using a tiny oldDist.
                if (oldDist > 10f) {
                    savedMatrix.set(baseMatrix);
                    calcMidPoint(midPoint, event);
                    touchMode = ZOOM;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (touchMode == DRAG) {
                    baseMatrix.set(savedMatrix);
                    // Offsets from the start point are applied to the saved matrix, so the image
                    // follows the finger without drifting.
                    baseMatrix.postTranslate(event.getX() - startPoint.x, event.getY() - startPoint.y);
                } else if (touchMode == ZOOM) {
                    float newDist = calcSpacing(event);
                    if (newDist > 10f) {
                        baseMatrix.set(savedMatrix);
                        // Example: fingers that start 100 px apart and are now 150 px apart give a
                        // scale of 1.5 around the midpoint recorded at pointer down.
                        float scale = newDist / oldDist;
                        baseMatrix.postScale(scale, scale, midPoint.x, midPoint.y);
                    }
                }
                break;
        }
        // Applied after every event, even when the matrix did not change.
        imageView.setImageMatrix(baseMatrix);

        return true;
    }

    /**
     * Reads only pointers 0 and 1. It is called only from pointer-down or from a move in ZOOM
     * mode, and both imply at least two pointers.
     */
    private float calcSpacing(MotionEvent event) {
        float x = event.getX(0)-event.getX(1);
        float y = event.getY(0)-event.getY(1);
        return (float)Math.sqrt(x * x + y * y);    }

    private void calcMidPoint(PointF mid, MotionEvent event) {
        mid.set(
                (event.getX(0)+event.getX(1))/2,
                (event.getY(0)+event.getY(1))/2
        );
    }

    @Override
    public void onClick(View view) {
				final int id = view.getId();
				if (id == R.id.btn_done)
				{
					// The capture runs on the UI thread because it reads the view drawing cache;
					// the background job only encodes and writes the result.
					final Bitmap bitmap = captureClipBitmap();
					CropUtil.startBackgroundJob(ClipPictureActivity.this, null, "保存", new Runnable()
					{
						@Override
						public void run()
						{
							saveBitmap(bitmap);
						}
					}, handler);
				}
				else if (id == R.id.btn_rotate_right)
				{
					// Each rotation starts from sourceBitmap, so the angles do not stack: 90, 180,
					// 270, then back to 0. The image matrix is kept as it was.
					rotation += 90;
					rotation %= 360;
					Bitmap rate = rotateBitmap(rotation, sourceBitmap);
					cropImageView.setImageBitmap(rate);
				}
    }

    private Uri inputUri;
    private Uri outputUri;
    private void setResultUri(Uri saveUri) {
        Intent data = (new Intent()).putExtra(MediaStore.EXTRA_OUTPUT, saveUri);
        setResult(RESULT_OK, data);
    }

    private void saveBitmap(final Bitmap bitmap) {
        OutputStream outputStream = null;
        try {
            outputStream = this.getContentResolver().openOutputStream(outputUri);
            if (outputStream != null) {
                // Written as JPEG at quality 100; the result is set to outputUri even when no
                // stream was opened.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
            }
            setResultUri(outputUri);
        } catch (IOException e) {
            setErrorResult(e);
            Log.e("Cannot open file: " + outputUri, e);
        } finally {
            CropUtil.closeSilently(outputStream);
        }

        // Copies the source image's EXIF data onto the saved file after the stream has been closed
        // in finally.
        CropUtil.copyExif(CropUtil.getFromMediaUri(this, this.getContentResolver(), inputUri),
                CropUtil.getFromMediaUri(this, this.getContentResolver(), outputUri));

        // The handler was created on the main thread, so the recycle runs there after this job
        // ends.
        handler.post(new Runnable() {
            @Override
            public void run() {
                cropImageView = null;
                bitmap.recycle();
            }
        });

        finish();
    }

    private Bitmap captureClipBitmap() {
        View contentView = this.getWindow().getDecorView();
        contentView.setDrawingCacheEnabled(true);
        contentView.buildDrawingCache();

        Rect rect = new Rect();
        this.getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
        // The decor view's cache includes the status bar, so the frame's top margin is shifted
        // down by the visible frame's top.
        int statusBarHeight = rect.top;//状态栏高度

        // Example: a left margin of 40, a top margin of 200, a 50 px status bar and a 600x600
        // frame give a source rectangle at (40, 250) of size 600x600.
        Bitmap bitmap = Bitmap.createBitmap(contentView.getDrawingCache(),
                clipView.getClipLeftMargin(),
                statusBarHeight + clipView.getClipTopMargin(),
                clipView.getClipWidth(),
                clipView.getClipHeight());

        contentView.destroyDrawingCache();

        return bitmap;
    }

    /**
     * bitmap 旋转指定角度
     */
    public static Bitmap rotateBitmap(int degree,Bitmap bm){
        // createBitmap with this matrix sizes the output to fit the rotated image, so rotating
        // 800x600 by 90 gives 600x800; filtering smooths the result.
        Matrix matrix = new Matrix();
        matrix.postRotate(degree);
        Bitmap dstbmp = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(),
                bm.getHeight(), matrix, true);
        if(dstbmp != bm && bm != null && !bm.isRecycled()){
        }
        return dstbmp;
    }

}
