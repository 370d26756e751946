/*
 * Plays a two-stage animated guide and then sends the user on to the next screen. On start,
 * initViews kicks off a chain of reveals for text_1 to text_10, where each animation's end
 * callback starts the next step and Handler delays add pauses. The chain ends in a looping nudge
 * on text_10. Tapping yesLayout starts a second chain: the intro layout and text_11, then images
 * 1, 2, 4, 3 and 5, then the first-page and function buttons. The first-page button and the back
 * key both leave through skipGuide. skipGuide reads and clears the "NEED_SKIP_NEW" flag in the
 * "SP" preferences to choose between NewGuideActivity and HomeActivity.
 */
package com.obbetia.skyclientcenter;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.obbetia.skyclientcenter.adv.NormalWebActivity;
import com.obbetia.skyclientcenter.base.utils.LogUtil;
import com.obbetia.skyclientcenter.base.utils.ViewUtil;
import com.obbetia.skyclientcenter.home.HomeActivity;

/**
 * 影单更新说明
 */

public class FilmlistGuideActivity extends Activity {

    /**
     * Text images revealed one after another by the showTextN chain; text11Image belongs to the
     * second chain started from yesLayout.
     */
    private ImageView text1Image,text2Image,text3Image,
     text4Image, text5Image, text6Image, text7Image,
    text8Image, text9Image, text10Image,text11Image;
    /**
     * Images of the second chain, shown in the order 1, 2, 4, 3, 5 rather than in numeric order.
     */
    private ImageView image1, image2, image3,
          image4, image5;
    /**
     * Buttons faded in last; firstPageImage leaves the guide and filmFunctionImage opens a web
     * page.
     */
    private ImageView firstPageImage,filmFunctionImage;

    private RelativeLayout filmIntroLayout;
    /**
     * Private "SP" preferences holding the NEED_SKIP_NEW flag that skipGuide reads and clears.
     */
    private SharedPreferences prefs;
    /**
     * Created with the activity, so it posts to that thread's looper and the delayed steps run on
     * the UI thread alongside the animation callbacks.
     */
    private Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.update_guide_filmlist);

        prefs = getSharedPreferences("SP", MODE_PRIVATE);

        initViews();
    }

    /**
     * Binds every view before showText1 runs, because the animation chain reaches each field
     * through callbacks and needs all of them assigned.
     */
    private void initViews() {
        text1Image = (ImageView)findViewById(R.id.text_1);
        text2Image = (ImageView)findViewById(R.id.text_2);
        text3Image = (ImageView)findViewById(R.id.text_3);
        text4Image = (ImageView)findViewById(R.id.text_4);
        text5Image = (ImageView)findViewById(R.id.text_5);
        text6Image = (ImageView)findViewById(R.id.text_6);
        text7Image = (ImageView)findViewById(R.id.text_7);
        text8Image = (ImageView)findViewById(R.id.text_8);
        text9Image = (ImageView)findViewById(R.id.text_9);
        text10Image = (ImageView)findViewById(R.id.text_10);


        filmIntroLayout =(RelativeLayout) findViewById(R.id.rl_filminteduce);

        text11Image =(ImageView)findViewById(R.id.text_11);

        image1 = (ImageView)findViewById(R.id.imageView_1);
        image2 = (ImageView)findViewById(R.id.imageView_2);
        image4 = (ImageView)findViewById(R.id.imageView_4);
        image3 = (ImageView)findViewById(R.id.imageView_3);
        image5 = (ImageView)findViewById(R.id.imageView_5);
        firstPageImage =(ImageView)findViewById(R.id.iv_firstpage);
        filmFunctionImage =(ImageView)findViewById(R.id.iv_filmfuction);
        ViewUtil.addAlphaEffect(firstPageImage  ,0.4f);
        ViewUtil.addAlphaEffect(filmFunctionImage,0.4f);
        firstPageImage .setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                skipGuide();
            }
        });
        filmFunctionImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //影单功能介绍界面
                NormalWebActivity.start(FilmlistGuideActivity.this, "http://www.filmapp.example/app/about/upload.html", "影单功能介绍");
            }
        });
        // Starts the first chain at once. With 4×400 ms fades, two 800 ms pauses, 3×300 ms fades,
        // the 700 ms slide and a 300 ms fade, text_10 starts looping about 5100 ms after this
        // call.
        showText1();

        // This listener is independent of the first chain, so the second chain can start at any
        // point. Each tap starts it again from showFilmIntro.
        findViewById(R.id.yesLayout).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showFilmIntro();
                    }
                });


    }
    /**
     * Chooses the next screen from the stored flag. On the first run the flag is absent and reads
     * as true, so the user goes to NewGuideActivity and the flag is stored as false. Later runs go
     * straight to HomeActivity.
     */
    private void skipGuide() {

        if (isNeedSkipNew()) {
            // Writes the flag before starting the next activity. commit is synchronous, so the
            // false value is already on disk when NewGuideActivity opens.
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean("NEED_SKIP_NEW", false);
            editor.commit();

            Intent intent = new Intent(this, NewGuideActivity.class);
            startActivity(intent);
            finish();
            overridePendingTransition(R.anim.activity_fade_in, R.anim.activity_fade_out);
        } else {
            // Uses ACTION_MAIN with an explicit class, so the intent targets HomeActivity
            // directly.
            Intent intent = new Intent();
            intent.setClass(this, HomeActivity.class);
            intent.setAction(Intent.ACTION_MAIN);
            startActivity(intent);
            finish();
        }
    }
    /**
     * The superclass call runs first and then skipGuide, so pressing back still moves on to the
     * next screen instead of just closing the guide.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        skipGuide();
    }

    /**
     * Defaults to true, so a missing key counts as "show the new-feature guide".
     */
    private boolean isNeedSkipNew(){
        return prefs.getBoolean("NEED_SKIP_NEW", true);
    }

    /**
     * First link of the text chain: the view is made visible, then faded from 0 to 1 over 400 ms.
     * Its end callback starts showText2, which triggers the next step in the same way.
     */
    private void showText1() {
        text1Image.setVisibility(View.VISIBLE);
        // A view animation that only changes how the view is drawn. The view's own alpha property
        // stays unchanged.
        AlphaAnimation alphaAnimation = new AlphaAnimation(0, 1);
        alphaAnimation.setDuration(400);
        alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                showText2();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        text1Image.startAnimation(alphaAnimation);
    }

    private void showText2() {
        text2Image.setVisibility(View.VISIBLE);
        AlphaAnimation alphaAnimation = new AlphaAnimation(0, 1);
        alphaAnimation.setDuration(400);
        alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                showText3();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        text2Image.startAnimation(alphaAnimation);
    }

    private void showText3() {
        text3Image.setVisibility(View.VISIBLE);
        AlphaAnimation alphaAnimation = new AlphaAnimation(0, 1);
        alphaAnimation.setDuration(400);
        alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                showText4();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        text3Image.startAnimation(alphaAnimation);
    }

    private void showText4() {
        text4Image.setVisibility(View.VISIBLE);
        AlphaAnimation alphaAnimation = new AlphaAnimation(0, 1);
        alphaAnimation.setDuration(400);
        alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Holds text_4 on screen for 800 ms before text_5 starts, splitting the text chain
                // into a first group of four and a second group of three.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showText5();
                    }
                }, 800);

            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        text4Image.startAnimation(alphaAnimation);
    }

    private void showText5() {
        text5Image.setVisibility(View.VISIBLE);
        AlphaAnimation alphaAnimation = new AlphaAnimation(0, 1);
        // The second group uses 300 ms fades instead of the first group's 400 ms.
        alphaAnimation.setDuration(300);
        alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                showText6();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        text5Image.startAnimation(alphaAnimation);
    }

    private void showText6() {
        text6Image.setVisibility(View.VISIBLE);
        AlphaAnimation alphaAnimation = new AlphaAnimation(0, 1);
        alphaAnimation.setDuration(300);
        alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                showText7();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        text6Image.startAnimation(alphaAnimation);
    }

    private void showText7() {
        text7Image.setVisibility(View.VISIBLE);
        AlphaAnimation alphaAnimation = new AlphaAnimation(0, 1);
        alphaAnimation.setDuration(300);
        alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {

                // A second 800 ms pause, this one before text_8 slides in.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showText8();
                    }
                }, 800);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        text7Image.startAnimation(alphaAnimation);
    }

    private void showText8() {
        text8Image.setVisibility(View.VISIBLE);

        // Reads the resting offset so the keyframes can end where the layout placed the view.
        float ty = text8Image.getTranslationY();
        LogUtil.log("MM","" + ty);
        // Four keyframes spread evenly over 700 ms, about 233 ms each. With ty = 0 the view starts
        // 500 px below, rises to 0, overshoots to -20 and settles back at 0.
        final ObjectAnimator animator = ObjectAnimator.ofFloat(text8Image,"translationY",
                500,ty,ty - 20,ty);
        animator.setDuration(700);
        animator.start();
        // The listener is attached right after start on the same thread, so the end event still
        // reaches it. onAnimationEnd continues the chain with showText9.
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {

                showText9();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
    }

    private void showText9() {
        text9Image.setVisibility(View.VISIBLE);
        AlphaAnimation alphaAnimation = new AlphaAnimation(0, 1);
        alphaAnimation.setDuration(300);
        alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                showText10();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        text9Image.startAnimation(alphaAnimation);
    }

    /**
     * Last step of the first chain: text_10 shifts 15 px right every 500 ms and snaps back,
     * repeating without end. Its end callback does nothing, so nothing follows automatically.
     */
    private void showText10() {
        text10Image.setVisibility(View.VISIBLE);
        TranslateAnimation moveAnimation = new TranslateAnimation(0, 15, 0, 0);
        moveAnimation.setRepeatCount(Animation.INFINITE);
        moveAnimation.setDuration(500);
        moveAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        text10Image.startAnimation(moveAnimation);
    }
    /**
     * Starts the second chain. The whole intro layout is shown before text_11 fades in over 300
     * ms, and then the image fly-ins begin.
     */
    private void showFilmIntro() {
        filmIntroLayout . setVisibility(View.VISIBLE);
        text11Image .setVisibility(View.VISIBLE);
        AlphaAnimation alphaAnimation = new AlphaAnimation(0, 1);
        alphaAnimation.setDuration(300);
        alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                showImage1();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        text11Image.startAnimation(alphaAnimation);
    }

    /**
     * Moves image1 in from the lower left while fading it in. The three animators share 300 ms, so
     * each keyframe segment lasts 100 ms. With x = y = 0, it goes from (-400, 400) to (0, 0),
     * overshoots to (40, -40) and settles at (0, 0).
     */
    private void showImage1() {
        image1.setVisibility(View.VISIBLE);

        AnimatorSet animatorSet = new AnimatorSet();

        float y = image1.getTranslationY();
        float x = image1.getTranslationX();
        ObjectAnimator alpha = ObjectAnimator.ofFloat(image1,"alpha",0f,1f);
        ObjectAnimator tranX = ObjectAnimator.ofFloat(image1,"translationX",
                x-400,x,x + 40,x);
        ObjectAnimator tranY = ObjectAnimator.ofFloat(image1,"translationY",
                y + 400,y,y - 40, y);

        animatorSet.playTogether(alpha,tranX,tranY);
        animatorSet.setDuration(300);
        animatorSet.start();
        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {

                showImage2();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
    }

    /**
     * Same fly-in as image1. Its end callback jumps to showImage4, not showImage3, which gives the
     * on-screen order 1, 2, 4, 3, 5.
     */
    private void showImage2() {
        image2.setVisibility(View.VISIBLE);

        AnimatorSet animatorSet = new AnimatorSet();

        float y = image2.getTranslationY();
        float x = image2.getTranslationX();
        ObjectAnimator alpha = ObjectAnimator.ofFloat(image2,"alpha",0f,1f);
        ObjectAnimator tranX = ObjectAnimator.ofFloat(image2,"translationX",
                x-400,x,x + 40,x);
        ObjectAnimator tranY = ObjectAnimator.ofFloat(image2,"translationY",
                y + 400,y,y - 40, y);

        animatorSet.playTogether(alpha,tranX,tranY);
        animatorSet.setDuration(300);
        animatorSet.start();
        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                showImage4();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
    }


    /**
     * Shorter move: 80 px from the lower left with no overshoot, over 300 ms.
     */
    private void showImage4() {
        image4.setVisibility(View.VISIBLE);

        AnimatorSet animatorSet = new AnimatorSet();

        float y = image4.getTranslationY();
        float x = image4.getTranslationX();
        ObjectAnimator alpha = ObjectAnimator.ofFloat(image4,"alpha",0f,1f);
        ObjectAnimator tranX = ObjectAnimator.ofFloat(image4,"translationX",
                x-80,x);
        ObjectAnimator tranY = ObjectAnimator.ofFloat(image4,"translationY",
                y + 80,y);

        animatorSet.playTogether(alpha,tranX,tranY);
        animatorSet.setDuration(300);
        animatorSet.start();

        // Starts image3 200 ms in, before this 300 ms set ends, so the two animations overlap by
        // 100 ms. The listener below is empty, so this timer alone continues the chain.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                showImage3();
            }
        },200);

        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {

            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
    }

    private void showImage3() {
        image3.setVisibility(View.VISIBLE);

        AnimatorSet animatorSet = new AnimatorSet();

        float y = image3.getTranslationY();
        float x = image3.getTranslationX();
        ObjectAnimator alpha = ObjectAnimator.ofFloat(image3,"alpha",0f,1f);
        ObjectAnimator tranX = ObjectAnimator.ofFloat(image3,"translationX",
                x-80,x);
        ObjectAnimator tranY = ObjectAnimator.ofFloat(image3,"translationY",
                y + 80,y);

        animatorSet.playTogether(alpha,tranX,tranY);
        animatorSet.setDuration(300);
        animatorSet.start();

        // Staggers image5 the same way, 200 ms after image3 starts.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                showImage5();
            }
        },200);

        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {

            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
    }

    private void showImage5() {
        image5.setVisibility(View.VISIBLE);

        AnimatorSet animatorSet = new AnimatorSet();

        float y = image5.getTranslationY();
        float x = image5.getTranslationX();
        ObjectAnimator alpha = ObjectAnimator.ofFloat(image5,"alpha",0f,1f);
        ObjectAnimator tranX = ObjectAnimator.ofFloat(image5,"translationX",
                x-80,x);
        ObjectAnimator tranY = ObjectAnimator.ofFloat(image5,"translationY",
                y + 80,y);

        animatorSet.playTogether(alpha,tranX,tranY);
        animatorSet.setDuration(300);
        animatorSet.start();
        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Waits 400 ms after the last image lands before showing the buttons.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showFirstPage();
                    }
                },400);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
    }
    /**
     * Fades in the first-page button over 300 ms. The button's click listener was set in
     * initViews, so it may respond before it is visible.
     */
    private void showFirstPage() {

        firstPageImage .setVisibility(View.VISIBLE);
        AlphaAnimation alphaAnimation = new AlphaAnimation(0, 1);
        alphaAnimation.setDuration(300);
        alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                showFilmFunction();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        firstPageImage .startAnimation(alphaAnimation);

    }
    /**
     * Final step. The function button fades in over 300 ms and nothing follows it.
     */
    private void showFilmFunction() {
        filmFunctionImage .setVisibility(View.VISIBLE);
        AlphaAnimation alphaAnimation = new AlphaAnimation(0, 1);
        alphaAnimation.setDuration(300);
        alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        filmFunctionImage .startAnimation(alphaAnimation);

    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
