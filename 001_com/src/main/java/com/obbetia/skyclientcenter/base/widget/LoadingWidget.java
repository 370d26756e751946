/*
 * Loading dialog shared by several concurrent tasks, each identified by an integer. showLoading
 * marks a task as running and shows the dialog; hideLoading marks it finished and dismisses the
 * dialog only when no recorded task is still running. Back or Home dismisses the dialog directly,
 * and show, hide and dismiss bypass the task map.
 */
package com.obbetia.skyclientcenter.base.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;

import com.obbetia.skyclientcenter.R;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class LoadingWidget {
    private Dialog dialog ;
    private Context context ;
    /**
     * Maps each task index to a finished flag; entries are never removed, so a finished index
     * stays true until it is shown again.
     */
    private Map<Integer,Boolean> loadingStates=new HashMap<>();
    public LoadingWidget(Context context){
        initDialog(context);
    }

    public void initDialog(Context context){
        this.context = context;
        dialog = new Dialog(context, R.style.loading_dialog);
        dialog.setContentView(R.layout.widget_loading);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener()
        {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode,
                                 KeyEvent event) {
                boolean res=false;
                // Back or Home closes the dialog regardless of pending tasks and the key is
                // consumed; other keys pass through.
                if (keyCode == KeyEvent.KEYCODE_BACK||keyCode==KeyEvent.KEYCODE_HOME)
                {
                    dialog.dismiss();
                    res=true;
                }
                return res;
            }
        });
    }

    public void hideDialog(){
        // hide keeps the dialog for a later show, whereas dismiss removes its window.
        dialog.hide();
    }

    public void showDialog(){
        try {
            dialog.show();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public void dismissDialog(){
        dialog.dismiss();
    }

    public void show(){
        showDialog();
    }

    public void hide(){
        hideDialog();
    }

    public void dismiss(){
        dismissDialog();
    }

    /**
     * 显示loading框
     * @param index loading的名字
     */
    public void showLoading(int index){
        // Showing an index that had finished resets it to running.
        loadingStates.put(index,false);
        if(!dialog.isShowing()) {
            try {
                dialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     *隐藏loading框，只有所有的loading框都隐藏才会消失
     */
    public void hideLoading(int index){
        // Example: showLoading(1), showLoading(2), hideLoading(1) keeps the dialog up, and
        // hideLoading(2) then dismisses it. An index that was never shown is simply added as
        // finished.
        loadingStates.put(index,true);
        boolean hide = true;
        Set<Integer> keySet = loadingStates.keySet();
        Iterator<Integer> it = keySet.iterator();
        while(it.hasNext()){
            int key = it.next();
            if(!loadingStates.get(key)){
                hide = false;
                break;
            }
        }
        if(hide){
            try {
                dialog.dismiss();
            }catch (Exception e){
                e.printStackTrace();
            }

        }

    }
}
