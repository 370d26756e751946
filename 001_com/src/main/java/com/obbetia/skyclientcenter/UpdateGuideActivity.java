/*
 * Shows a two-page swipeable update guide and sends the user onward when they tap the start button
 * on the last page or press back. Both exits read the NEED_SKIP_NEW flag from the private "SP"
 * preferences. While that flag is still unset (read as true), they clear it and open
 * NewGuideActivity; once it is false, they open HomeActivity instead. The pager's adapter holds
 * the inflated page views directly, so each page object is its own view.
 */
package com.obbetia.skyclientcenter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;

import com.obbetia.skyclientcenter.home.HomeActivity;

import java.util.ArrayList;
import java.util.List;

public class UpdateGuideActivity extends Activity implements ViewPager.OnPageChangeListener, View.OnClickListener {
	
	private ViewPager viewPager;  
    private ViewPagerAdapter vpAdapter;  
    private List<View> guideViews;  
    /**
     * Read by isNeedSkipNew and written by both exit paths; assigned in onCreate before
     * setupViews, so it exists before any click or key event.
     */
    private SharedPreferences prefs;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.update_guide_main);
		prefs = this.getSharedPreferences("SP", Context.MODE_PRIVATE);
		setupViews();
	}
	
	private void setupViews(){  
        LayoutInflater mLi = LayoutInflater.from(this);
        View view1 = mLi.inflate(R.layout.update_guide_one, null);  
        View view3 = mLi.inflate(R.layout.update_guide_three, null);  
        
        guideViews = new ArrayList<View>();  
        guideViews.add(view1);  
        guideViews.add(view3);
        
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        vpAdapter = new ViewPagerAdapter(guideViews, this); 
        viewPager.setAdapter(vpAdapter);
        viewPager.setOnPageChangeListener(this);
        
        // Index 1 is the last page (view3); the start button exists only in that page's layout, so
        // it is looked up on the page view rather than on the activity.
        View button_start = guideViews.get(1).findViewById(R.id.update_guide_start);
        button_start.setOnClickListener(this);
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		
	}

	@Override
	public void onPageSelected(int position) {
		
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.update_guide_start:
			// On the first pass the key is absent and reads as true. Writing false with commit()
			// stores it synchronously before leaving, so every later pass takes the else branch to
			// HomeActivity.
			if(isNeedSkipNew()){
			    SharedPreferences.Editor editor = prefs.edit();  
			    editor.putBoolean("NEED_SKIP_NEW", false); 
			    editor.commit();
				Intent intent = new Intent(UpdateGuideActivity.this, NewGuideActivity.class);
				startActivity(intent);
				finish();
				// Called right after finish() so the fade animations apply to the switch to
				// NewGuideActivity; the home path keeps the default transition.
				UpdateGuideActivity.this.overridePendingTransition(R.anim.activity_fade_in, R.anim.activity_fade_out);
			}else{
				Intent intent = new Intent();
				intent.setClass(this, HomeActivity.class);
				intent.setAction(Intent.ACTION_MAIN);
				startActivity(intent);
				finish();
			}
			break;
		default:
			break;
		
		}
	}
	
	/**
	 * Serves the prebuilt page list. instantiateItem adds the stored view to the pager and returns
	 * that same view as the page key, and destroyItem removes it again, so pages are reused rather
	 * than re-inflated.
	 */
	private class ViewPagerAdapter extends PagerAdapter{    
        
        
        private List<View> views;
        private Context context;
                
        public ViewPagerAdapter (List<View> views, Context context){
            this.views = views;    
            this.context = context;
        }
        
        @Override  
        public void destroyItem(View container, int position, Object object) {  
            ((ViewPager)container).removeView(views.get(position));  
        }  
    
        @Override  
        public Object instantiateItem(View container, int position){  
            ((ViewPager)container).addView(views.get(position));     
            return views.get(position);  
        }  
    
        @Override  
        public int getCount() {  
            return views.size();  
        }  
    
        @Override  
        public boolean isViewFromObject(View view, Object object) {   
            // Identity comparison works because instantiateItem returns the page view itself as
            // the key.
            return view == (object);  
        }       
    }
	
	private boolean isNeedSkipNew(){
		// Defaults to true, so a missing key counts as still needing the new-user guide.
		return prefs.getBoolean("NEED_SKIP_NEW", true);
	}

	@Override
	public boolean onKeyDown(int keyCode, android.view.KeyEvent event) 
	{
	    // Only the first event of a back press is handled; repeats from a held key fall through to
	    // super. Returning true consumes the press, so the default back handling does not also
	    // run.
	    if ((keyCode == KeyEvent.KEYCODE_BACK)
	        	&& (event.getRepeatCount() == 0)){
	    	if(isNeedSkipNew()){
			    SharedPreferences.Editor editor = prefs.edit();  
			    editor.putBoolean("NEED_SKIP_NEW", false); 
			    editor.commit();
				Intent intent = new Intent(UpdateGuideActivity.this, NewGuideActivity.class);
				startActivity(intent);
				finish();
				UpdateGuideActivity.this.overridePendingTransition(R.anim.activity_fade_in, R.anim.activity_fade_out);
			}else{
				Intent intent = new Intent();
				intent.setClass(this, HomeActivity.class);
				intent.setAction(Intent.ACTION_MAIN);
				startActivity(intent);
				finish();
			}
	        return true;
	    }
	    return super.onKeyDown(keyCode, event);
	}

}
