/*
 * Holds the state behind the create-list screen: the VideoListDraft being edited and the shared
 * AddVideoCache of videos, while title and description are read live from the view. The
 * constructor loads the draft by the intent's type extra, shows it and replaces the cache with its
 * videos. Each later cache edit redraws the list. saveDraft copies the view text and the cache
 * into the draft and stores types 0 and 2 through DraftTool; submit saves, marks itself submitted,
 * broadcasts and publishes.
 */
package com.obbetia.skyclientcenter.videolist;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.obbetia.skyclientcenter.application.data.AddVideoCache;
import com.obbetia.skyclientcenter.userCenter.SkyUserDomain;
import com.obbetia.skyclientcenter.videolist.bean.VideoBean;
import com.obbetia.skyclientcenter.videolist.bean.VideoListDraft;
import com.obbetia.skyclientcenter.videolist.interfcace.ICreateListActivity;
import com.obbetia.torberel.tools.http.DraftTool;
import com.obbetia.torberel.utils.SkyBroadcast;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 影单发布的主控制类
 */
public class CreateListPresenter {
    private ICreateListActivity view;
    private SkyUserDomain userDomain;
    private AddVideoCache videoCache;
    private DraftTool draftTool;
    private Context context;

    private VideoListDraft draft;
    private boolean submitted = false;  // 是否已提交过，如果提交过就不存草稿

    public CreateListPresenter(ICreateListActivity view){
        this.view = view;
        // The view must also be a Context, as CreateListActivity is; any other implementation
        // fails this cast.
        this.context = (Context)view;
        draftTool = DraftTool.getInstance(context);
        videoCache = AddVideoCache.getInsance();
        userDomain = SkyUserDomain.getInstance(context);
        submitted = false;

        // 加载草稿，并显示
        draft = loadDraft();
        view.showDraft(draft);

        // 用草稿中的视频列表替换当前缓存列表，并显示
        videoCache.clearVideo();
        videoCache.addAll(draft.videos);
        view.showVideos(videoCache.getList());
    }

    /**
     * 参数来源：草稿、编辑
     */
    private VideoListDraft loadDraft(){
        VideoListDraft draft = new VideoListDraft();
        // A missing type extra gives 0, a new empty draft.
        int type = view.getIntent().getIntExtra("type", 0);

        if(type == 2){ // 打开已有草稿
            // The id defaults to 0 when absent, and the queried draft is used as returned.
            int id = view.getIntent().getIntExtra("id", 0);
            draft = DraftTool.getInstance(context).queryDraft(context,id);
            // The type is forced to 2 so that saveDraft writes back to this stored draft.
            draft.type = 2;
        }else if(type == 1){
            draft.type = 1;
            draft.id = view.getIntent().getIntExtra("id", -1);
            draft.name = view.getIntent().getStringExtra("name");
            draft.detail = view.getIntent().getStringExtra("detail");
            draft.coverUrl = view.getIntent().getStringExtra("urlCover");
            draft.localCoverPath = "";
            draft.data = view.getIntent().getStringExtra("data");

            draft.videos = new ArrayList<>();
            try {
                // Each element maps name to title, createTime to url and url to cover. A
                // JSONException stops the loop but keeps the videos parsed so far, so a bad third
                // element leaves two videos.
                JSONArray jsonArray = new JSONArray(draft.data);
                for(int i=0;i<jsonArray.length();i++) {
                    JSONObject object = jsonArray.getJSONObject(i);
                    VideoBean videoBean = new VideoBean();
                    videoBean.setTitle(object.getString("name"));
                    videoBean.setUrl(object.getString("createTime"));
                    videoBean.setCover(object.getString("url"));
                    draft.videos.add(videoBean);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }else{
            draft = new VideoListDraft();
            draft.type = 0;
        }
        return draft;
    }

    public void refreshList(){
        view.showVideos(videoCache.getList());
    }

    public void removeVideo(int position){
        // Positions are adapter rows, and the adapter is filled from this same cache list.
        videoCache.getList().remove(position);
        view.showVideos(videoCache.getList());
    }

    public void renameVideo(int position,String title){
        // Changes the bean in place, so the cache entry itself carries the new title.
        videoCache.get(position).setTitle(title);
        view.showVideos(videoCache.getList());
    }

    public void setCoverPath(String filePath){
        draft.localCoverPath = filePath;
        draft.coverUrl = "";
    }


    public void clearCache(){
        videoCache.clearVideo();
    }

    public int getDraftStatus(){
        return draft.type;
    }

    /** 提交与保存前检验输入是否正确 */
    public boolean validateInput(){
        // 非空与长度校验
        if(TextUtils.isEmpty(draft.coverUrl)
                && TextUtils.isEmpty(draft.localCoverPath)){
            Toast.makeText(context,"忘记上传封面图啦", Toast.LENGTH_SHORT).show();
        }
        else {
            // Checks run in a fixed order and only the first failure is toasted: cover, title
            // present, title characters, description present, description at most 100 characters,
            // then 1 to 99 videos. For example, a cover, the title "A" and a 101-character
            // description stop at the length check.
            String name = view.getListTitle();
            if (TextUtils.isEmpty(view.getListTitle())) {
                Toast.makeText(context,"忘记填写影单标题啦", Toast.LENGTH_SHORT).show();
            } else if (containsIllegalChar(name)){
                Toast.makeText(context,"影单标题含有非法字符", Toast.LENGTH_SHORT).show();
            }else {
                String detail = view.getListDescription();
                if (TextUtils.isEmpty(detail)) {
                    Toast.makeText(context,"忘记填写影单描述啦", Toast.LENGTH_SHORT).show();
                } else if(detail.length() > 100){
                    Toast.makeText(context,"影单详情超出字数", Toast.LENGTH_SHORT).show();
                }else {
                    if(videoCache.count()==0){
                        Toast.makeText(context, "至少添加一个视频", Toast.LENGTH_SHORT).show();
                    }else if(videoCache.count()>99){
                        Toast.makeText(context, "最多添加99个视频", Toast.LENGTH_SHORT).show();
                    }else {
                        return true;
                    }
                }
            }
        }

        return false;
    }

    /** 检查字符串中是否包含非法字符
     * 判断是否是emoji
     **/
    private static boolean containsIllegalChar(String content){
        // Scans char by char and stops at the first illegal one; an empty string returns false,
        // but validateInput rejects an empty title earlier.
        boolean illegal = false;
        for(int i=0,len = content.length();i<len;i++){
            if(isIllegalChar(content.charAt(i))){
                illegal = true;
                break;
            }
        }
        return illegal;
    }

    private static boolean isIllegalChar(char codePoint) {
        // A Java char is 16-bit, so the last range cannot match and the surrogate units 0xD800 to
        // 0xDFFF fall outside every allowed range. Characters beyond the Basic Multilingual Plane,
        // such as most emoji, are therefore refused, as are 0xFFFE, 0xFFFF and control characters
        // other than 0x0, tab, newline and carriage return.
        return !((codePoint == 0x0) ||
                (codePoint == 0x9) ||
                (codePoint == 0xA) ||
                (codePoint == 0xD) ||
                ((codePoint >= 0x20) && (codePoint <= 0xD7FF)) ||
                ((codePoint >= 0xE000) && (codePoint <= 0xFFFD)) ||
                ((codePoint >= 0x10000) && (codePoint <= 0x10FFFF)));
    }

    /** 当前是否为空草稿
     */
    public boolean isEmptyDraft(){
        // Title and description are read from the view, not from the draft, whose copies only
        // saveDraft updates.
        return TextUtils.isEmpty(view.getListTitle())
                && TextUtils.isEmpty(view.getListDescription())
                && TextUtils.isEmpty(draft.localCoverPath)
                && TextUtils.isEmpty(draft.coverUrl)
                && AddVideoCache.getInsance().count() == 0 ;
    }

    public boolean isSubmitted(){
        return submitted;
    }

    public void saveDraft(){
        // 尝试生成视频列表JSON
        JSONArray videoList = new JSONArray();
        try {
            if (videoCache.count() > 0) {
                for (VideoBean video : videoCache.getList()) {
                    JSONObject jsonObject = new JSONObject();
                    // Each video is stored only as its title under name and its cover under url.
                    jsonObject.put("name", video.getTitle());
                    jsonObject.put("url", video.getCover());
                    videoList.put(jsonObject);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // 构造草稿实体并设置属性
        draft.userId = userDomain.user_id;
        draft.name = view.getListTitle();
        draft.detail = view.getListDescription();
        draft.recommend = view.isEditMode();
        draft.data = videoList.toString();
        draft.setVideoList(videoCache.getList());

        // Type 1 is never saved. For 0 and 2, the draft DraftTool returns replaces this one,
        // and later saves and publish use it.
        switch (draft.type) {
            case 0:
                draft = DraftTool.saveDraft(context, draft);
                break;
            case 2:
                draft = DraftTool.saveDraft(context, draft);
                break;
            default:
                break;
        }
    }

    public void deleteDraft(){
        // Deletes the current draft object, which after a save of type 0 or 2 is the one DraftTool
        // returned.
        DraftTool.deleteDraft(context, draft);
    }

    /** 提交投稿
     * */
    public void submit(){
        // Saving first means publish gets the draft DraftTool returned for types 0 and 2; a type 1
        // draft is not stored but still carries the fields saveDraft just copied from the view.
        saveDraft();
        submitted = true;

        // 刷新我的投稿列表
        SkyBroadcast.send(context, SkyBroadcast.SkyAction.SUBMIT_VIDEOLIST);

        draftTool.publish(draft);
    }

}
