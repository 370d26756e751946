/*
 * Keeps one process-wide list of video entries, capped at ten by addVideo, with lookup and removal
 * keyed on each entry's cover string. The list is a static field, so every caller shares it, and
 * getList hands out that live list itself.
 */
package com.obbetia.skyclientcenter.application.data;

import com.obbetia.deservice.api.data.MonitorCache;
import com.obbetia.skyclientcenter.videolist.bean.VideoBean;

import java.util.ArrayList;
import java.util.List;

public class AddVideoCache {

    private static AddVideoCache instance=new AddVideoCache();
    private static List<VideoBean> list=new ArrayList<>();

    private AddVideoCache() {
    }

    public static AddVideoCache getInsance(){
        if(instance==null){
            synchronized (MonitorCache.class){
                if(instance==null){
                    instance=new AddVideoCache();
                }
            }
        }
        return instance;
    }


    public boolean addVideo(VideoBean bean){
        // With ten entries already held, the bean is dropped and false is returned; addAll does
        // not apply this limit, so the list can grow past ten.
        if(list.size()>=10){
            return false;
        }
        list.add(bean);
        return true;
    }

    public List<VideoBean> getList(){
        return list;
    }

    public void addAll(List<VideoBean> temp){
        list.addAll(temp);
    }

    public void clearVideo(){
        list.clear();
    }

    public int count(){
        return list.size();
    }

    public VideoBean get(int index){
        return list.get(index);
    }

    public void removeVideo(String cover) {
        boolean isHave=false;
        VideoBean bean=null;
        // The loop does not stop at a match, so with duplicate covers the last matching entry is
        // the one removed; cover must be non-null.
        for (VideoBean video : list) {
            if(cover.equals(video.getCover())){
                isHave=true;
                bean=video;
            }
        }

        if(isHave){
            list.remove(bean);
        }
    }

    public boolean isExistVideo(String cover) {
        boolean isHave=false;
        for(VideoBean bean:getInsance().getList()){
            if(cover.equals(bean.getCover())){
                isHave=true;
                break;
            }
        }
        return isHave;
    }


}
