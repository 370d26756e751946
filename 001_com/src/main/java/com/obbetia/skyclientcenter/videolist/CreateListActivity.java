/*
 * Lets the user build a video list and then submit it or keep it as a draft. A list has a cover
 * image cropped to 16:9, a title, a description, a recommend toggle and a list of videos. The
 * activity only draws state and forwards actions to CreateListPresenter, which owns the draft and
 * the shared AddVideoCache of videos and calls back through ICreateListActivity methods such as
 * showDraft and showVideos. Videos are added in ChoiceMovieActivity and redrawn in onResume, video
 * titles are edited through EditViewActivity under request 1010, and the cover is picked and
 * cropped through Crop. On leaving, confirmExit, onStop, the discarding flag and the presenter's
 * submitted flag together decide whether a draft is stored.
 */
package com.obbetia.skyclientcenter.videolist;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.obbetia.skyclientcenter.R;
import com.obbetia.skyclientcenter.activity.NewMobileActivity;
import com.obbetia.skyclientcenter.application.ChoiceMovieActivity;
import com.obbetia.skyclientcenter.application.data.AddVideoCache;
import com.obbetia.skyclientcenter.base.utils.ToastUtil;
import com.obbetia.skyclientcenter.base.utils.UtilClass;
import com.obbetia.skyclientcenter.base.view.ScrollViewDetector;
import com.obbetia.skyclientcenter.crop.Crop;
import com.obbetia.skyclientcenter.umeng.ClickAgent;
import com.obbetia.skyclientcenter.umeng.UMEventId;
import com.obbetia.skyclientcenter.userCenter.SkyUserDomain;
import com.obbetia.skyclientcenter.videolist.adapter.VideoListSimpleAdapter;
import com.obbetia.skyclientcenter.videolist.bean.VideoBean;
import com.obbetia.skyclientcenter.videolist.bean.VideoListDraft;
import com.obbetia.skyclientcenter.videolist.interfcace.ICreateListActivity;
import com.obbetia.skyclientcenter.videolist.view.ItemListDialog;
import com.obbetia.skyclientcenter.videolist.view.LimitEditView;
import com.obbetia.skyclientcenter.videolist.view.slidedraglistview.DragListView;
import com.obbetia.skyclientcenter.videolist.view.slidedraglistview.Menu;
import com.obbetia.skyclientcenter.videolist.view.slidedraglistview.SlideAndDragListView;
import com.obbetia.skyclientcenter.web.WebActivity;
import com.obbetia.torberel.utils.KeyboardUtil;

import java.io.File;
import java.util.List;

import org.json.JSONException;

/**
 * Screen for creating or editing a video list. State lives in CreateListPresenter; this class
 * shows it and forwards user actions. The "type" extra picks the mode: 1 edits a published list
 * (draft type 1), 2 reopens a stored draft (type 2), and no extra starts a new one (type 0).
 */
public class CreateListActivity extends NewMobileActivity implements ICreateListActivity{

    private Context context = this;
    private View uploadImageButton;
    private ImageView coverImage;

    private EditText nameEdit;
    private LimitEditView detailEdit;
    private SlideAndDragListView videoListView;
    private VideoListSimpleAdapter videoAdapter;
    private List<VideoBean> videoBeans;
    private ImageView closeImage;
    private ImageView deleteImage;
    private ScrollViewDetector scrollDetector;
    private View headView;
    private View titleBarBg;
    private View recommendView;
    private View recommendInfoLayout;
    private boolean recommended = false;
    /**
     * Row whose title is being renamed in EditViewActivity, or -1 for none; it is set when the
     * rename item is chosen, then read and reset when request 1010 returns.
     */
    private int editingPosition = -1;
    private CreateListPresenter presenter;
    /**
     * Set by the don't-save choice in confirmExit so that onStop, which runs after finish, skips
     * its autosave.
     */
    boolean discarding = false;
    ImageLoader imageLoader;

    /**
     * Source image for the next crop: the URI from the pick result, or the camera temp file when
     * the result has none.
     */
    private Uri imageUri;

    /**
     * Opens a published list for editing as type 1 with request code 100. The context must be an
     * Activity, or the cast throws ClassCastException. The data extra is a JSON array of videos
     * that the presenter parses in loadDraft.
     */
    public static final void startWithDetails(Context context, int id, String name, String detail,
                                              String urlCover, String data) {
        Intent intent = new Intent(context, CreateListActivity.class);
        intent.putExtra("id", id);
        intent.putExtra("type", 1);
        intent.putExtra("name", name);
        intent.putExtra("detail", detail);
        intent.putExtra("urlCover", urlCover);
        intent.putExtra("data", data);
        ((Activity) context).startActivityForResult(intent, 100);
    }

    /**
     * Reopens the stored draft with this id as type 2, with the same Activity requirement and
     * request code 100 as startWithDetails.
     */
    public static final void startForDraft(Context context,int id){
        Intent intent = new Intent(context, CreateListActivity.class);
        intent.putExtra("type", 2);
        intent.putExtra("id", id);
        ((Activity) context).startActivityForResult(intent, 100);
    }

    /**
     * Sends no "type" extra, so the presenter opens a new type-0 draft. When not logged in, it
     * only shows a toast.
     */
    public static final void startCreate(Context context){
        boolean login = SkyUserDomain.getInstance(context).getIsLogin();
        if(! login){
            Toast.makeText(context, "请先登录", Toast.LENGTH_SHORT).show();
            return;
        }
        context.startActivity(new Intent(context, CreateListActivity.class));
    }

    @Override
    public void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        setContent(R.layout.activity_create_list);
        imageLoader = ImageLoader.getInstance();
        initViews();
        initListeners();
        // Created last because its constructor calls showDraft and showVideos at once, and those
        // need the views found in initViews.
        presenter = new CreateListPresenter(this);
    }

    private void initViews() {
        setTitleBarVisible(false);
        scrollDetector = (ScrollViewDetector)findViewById(R.id.scrollContent);
        headView = findViewById(R.id.vHead);
        titleBarBg = findViewById(R.id.vTitleBarBg);
        // Starts fully transparent; the scroll listener fades it in as the header scrolls away.
        titleBarBg.setAlpha(0f);
        closeImage = (ImageView)findViewById(R.id.imgClose);
        closeImage.setOnClickListener(clickListener);
        deleteImage = (ImageView)findViewById(R.id.imgDelete);
        deleteImage.setOnClickListener(clickListener);
        videoListView = (SlideAndDragListView)findViewById(R.id.lvVideo);
        videoAdapter = new VideoListSimpleAdapter(context);
        videoListView.setMenu(new Menu(true, true));

        videoListView.setAdapter(videoAdapter);
        nameEdit = (EditText)findViewById(R.id.etName);
        detailEdit = (LimitEditView)findViewById(R.id.limitEditView);
        coverImage = (ImageView)findViewById(R.id.upload_image);
        uploadImageButton = findViewById(R.id.upload_image_btn);

        recommendView = findViewById(R.id.vRecommend);
        recommendView.setOnClickListener(clickListener);
        recommendInfoLayout = findViewById(R.id.layoutRecommendInfo);
    }


    @Override
    public void showDraft(VideoListDraft draft){
        nameEdit.setText(draft.name);
        detailEdit.setText(draft.detail);

        // A local cropped file takes priority over a remote cover URL; with neither, the upload
        // button stays visible.
        if (!TextUtils.isEmpty(draft.localCoverPath)){
            uploadImageButton.setVisibility(View.GONE);
            Uri uri = Uri.fromFile(new File(draft.localCoverPath));
            coverImage.setImageURI(uri);
        } else if (!TextUtils.isEmpty(draft.coverUrl)){
            uploadImageButton.setVisibility(View.GONE);
            imageLoader.displayImage(draft.coverUrl,coverImage);
        }

        // 编辑已有草稿时显示删除按钮
        if(draft.type==2){
            deleteImage.setVisibility(View.VISIBLE);
        }
        // The clickable view and the flag are both set, so the next toggle in clickListener starts
        // from the stored value.
        recommendView.setSelected(draft.recommend);
        setRecommended(draft.recommend);
    }

    @Override
    public String getListTitle() {
        return nameEdit.getText().toString().trim();
    }

    @Override
    public String getListDescription() {
        return detailEdit.getText().trim();
    }

    /**
     * Returns the recommend toggle, which saveDraft stores in draft.recommend.
     */
    @Override
    public boolean isEditMode() {
        return recommended;
    }

    @Override
    public void showVideos(List<VideoBean> videos) {
        // The adapter and the drag list view are both given the list, and the adapter is told to
        // redraw.
        videoAdapter.setVideos(videos);
        videoAdapter.notifyDataSetChanged();
        videoListView.setDataList(videos);
    }

    private void initListeners() {

        new KeyboardUtil(this).attachTo(findViewById(R.id.rootView));

        videoListView.setOnDragListener(dragListener, videoBeans);
        scrollDetector.setOnScrollChangedListener(new ScrollViewDetector.OnScrollChangedListener() {
            @Override
            public void onScrollChanged(int l, int t, int oldl, int oldt) {
                // Maps the scroll offset, clamped to 0..header height, to a 0..1 fade. With a
                // 400px header, t=300 gives alpha 0.75, so dark icons and a bar alpha of 0.5625;
                // t=200 gives 0.5, so light icons and a bar alpha of 0.25.
                int headHeight = headView.getMeasuredHeight();
                if(t<0)
                    t = 0;
                if(t>=headHeight)
                    t = headHeight;
                float alpha = t/(float)headHeight;

                if( alpha >= 0.7){
                    closeImage.setImageResource(R.drawable.titlebar_icon_back);
                    deleteImage.setImageResource(R.drawable.titlebar_icon_deleteblack);
                }
                else{
                    closeImage.setImageResource(R.drawable.titlebar_icon_back_1);
                    deleteImage.setImageResource(R.drawable.titlebar_icon_delete);
                }

                // Squaring keeps the bar faint early in the scroll and makes it solid only near
                // the end.
                titleBarBg.setAlpha((float) Math.pow(alpha,2));
            }
        });
        videoListView.setOnListItemLongClickListener(new SlideAndDragListView.OnListItemLongClickListener() {
            @Override
            public void onListItemLongClick(View view, int position) {
            }
        });
        videoListView.setOnListItemClickListener(new SlideAndDragListView.OnListItemClickListener() {
            @Override
            public void onListItemClick(View view, final int position) {

                // Each tap builds a fresh dialog, and position is captured so that rename and
                // delete act on the tapped row.
                final VideoBean video = videoAdapter.getVideo(position);
                final ItemListDialog dialog = new ItemListDialog(context);
                dialog.setOnItemClickListener(new ItemListDialog.OnItemClickListener() {
                    @Override
                    public void onItemClick(Dialog dialog, String text) {
                        if ("查看网页".equals(text)) {
                            WebActivity.launch(context,video.getTitle(),video.getCover());
                        } else if ("修改名称".equals(text)) {
                            // The 26-character limit goes to EditViewActivity, which refuses
                            // longer input before returning.
                            EditViewActivity.startEdit(context, "修改名称", video.getTitle(), 26);
                            editingPosition = position;
                        } else if ("删除".equals(text)) {
                            // Removes the video from the shared cache, and the presenter redraws
                            // the list.
                            presenter.removeVideo(position);
                        }
                        dialog.hide();
                    }
                });
                dialog.addItem("查看网页", -1);
                dialog.addItem("修改名称",  -1);
                dialog.addItem("删除",  0xfff45c4f);
                dialog.populateItems();
                dialog.show();
            }
        });

        coverImage.setOnClickListener(clickListener);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Redraws from the shared cache each time the screen comes back, which is how videos added
        // in ChoiceMovieActivity appear.
        presenter.refreshList();
    }

    public void onSubmitClick(View view) throws JSONException {
        // validateInput toasts the first failing check itself, so an invalid form just stays open.
        if(!presenter.validateInput()){
            return;
        }

        ClickAgent.onEvent(UMEventId.click_submit_videolist);
        // submit saves the draft and sets the submitted flag before finish, so the onStop autosave
        // is skipped.
        presenter.submit();
        // RESULT_OK tells a caller that used request 100 that the list was submitted.
        setResult(RESULT_OK);
        finish();
    }

    public void onAddClick(View view) {
        // The add screen is blocked once the shared cache holds 10 videos.
        if(AddVideoCache.getInsance().count()>=10){
            ToastUtil.showToast(this,"视频数量达到上限");
        }else {
            startActivity(new Intent(this, ChoiceMovieActivity.class));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent result) {
        if(requestCode == Crop.REQUEST_PICK && resultCode == RESULT_OK){
            if(result!=null && result.getData()!=null){
                imageUri = result.getData();
            }
            else{
                // 如果data为空，裁剪URi设置为相机拍照临时文件地址
                imageUri = Uri.fromFile(new File(Environment.getExternalStorageDirectory().getAbsolutePath()
                        +File.separator+"temp_image.jpg"));
            }
            // Starts the crop; its output comes back below under 6710, the request code that
            // cropCover passes to Crop.
            cropCover(imageUri);
        }else if(requestCode == 6710){
            if(result!=null && resultCode == RESULT_OK) {
                // The path is recorded once the crop has written it. setCoverPath also clears
                // coverUrl, so this local file takes priority over any remote cover.
                presenter.setCoverPath(Crop.getOutput(result).getPath());
                coverImage.setImageDrawable(null);
                coverImage.setImageURI(Crop.getOutput(result));
                uploadImageButton.setVisibility(View.GONE);
            }
        }
        else if(requestCode == Crop.REQUEST_CROP){
        }
        else if(requestCode == 1010 && resultCode == RESULT_OK){
            // output_words is the text EditViewActivity returns on confirm.
            String words = result.getStringExtra("output_words");
            // Skipped when no row was chosen; the reset afterwards stops a later result from
            // renaming a stale row.
            if(editingPosition!=-1)
                presenter.renameVideo(editingPosition, words);
            editingPosition = -1;
        }
    }

    /** 封面裁剪，输出到本地文件*/
    private void cropCover(Uri sourceUri){
        // A timestamped name gives each crop its own file in the app directory, so the new cover
        // gets a fresh path.
        File imgFile = new File(UtilClass.getObbetiaDir(), System.currentTimeMillis()+".jpg");
        // The output is fixed to a 16:9 aspect.
        Crop.of(sourceUri, Uri.fromFile(imgFile))
                .withAspect(16,9)
                .start(this, 6710);
    }

    /** 推荐编辑*/
    private void setRecommended(boolean recommended){
        // The recommend info section is shown and focused only while the flag is on, and hidden
        // otherwise.
        this.recommended = recommended;
        findViewById(R.id.imgRecommend).setSelected(recommended);
        findViewById(R.id.txtRecommend).setSelected(recommended);
        if(this.recommended){
            recommendInfoLayout.setVisibility(View.VISIBLE);
            recommendInfoLayout.requestFocus();
        }else{
            recommendInfoLayout.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // 非空草稿自动保存, 若已经提交过点击返回也不保存；若之前点击放弃编辑也不保存；；可编辑的草稿不存，可发布编辑直接就是修改内容
        if(presenter.getDraftStatus()==0
                && !presenter.isEmptyDraft()
                && !presenter.isSubmitted()
                && !discarding){
            // Autosave covers only new, non-empty drafts (type 0). A reopened draft (type 2)
            // is saved only from the confirmExit prompt, and a published list (type 1) is never
            // saved as a draft.
            presenter.saveDraft();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Empties the shared AddVideoCache singleton, so this list's videos are not left in it
        // after the screen is gone.
        presenter.clearCache();
        overridePendingTransition(R.anim.activty_left_in,R.anim.activity_right_out);
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.activty_left_in,R.anim.activity_right_out);
    }

    /** 页面按钮的点击监听*/
    View.OnClickListener clickListener = new View.OnClickListener(){
        @Override
        public void onClick(View view) {
            int id = view.getId();
            if(id == R.id.vRecommend){
                // Flips the selected state first, then setRecommended reads it back.
                view.setSelected(!view.isSelected());
                setRecommended(view.isSelected());
            }else if(id == R.id.imgClose){
                confirmExit();
            }else if(id == R.id.imgDelete){
                confirmDelete();
            }else if( id == R.id.upload_image ){
                // The picked image returns through onActivityResult as Crop.REQUEST_PICK.
                Crop.pickImage(CreateListActivity.this);
            }
        }
    };

    private void confirmDelete(){
        ItemListDialog dialog = new ItemListDialog(context);
        dialog.addWarningItem("确实要删除影单草稿么？");
        dialog.addHighlightItem("删除");
        dialog.populateItems();
        dialog.setOnItemClickListener(new ItemListDialog.OnItemClickListener() {
            @Override
            public void onItemClick(Dialog dialog, String text) {
                if ("删除".equals(text)){
                    // The delete icon is shown only for type 2 drafts; finish then leaves without
                    // an autosave, because onStop saves only type 0.
                    presenter.deleteDraft();
                    finish();
                }
            }
        });
        dialog.show();
    }


    DragListView.OnDragListener dragListener = new DragListView.OnDragListener() {
        @Override
        public void onDragStart(int source) {

        }

        @Override
        public void onDragMove(int line) {

        }

        @Override
        public void onDragDrop(int dest) {

        }
    };

    /** 是否保存草稿*/
    private void confirmExit(){
        // An empty draft just closes, and onStop also skips the autosave for it.
        if(presenter.isEmptyDraft()){
            finish();
        }else if(presenter.getDraftStatus()==2 || presenter.getDraftStatus()==0){
            ItemListDialog dialog = new ItemListDialog(context);
            dialog.addWarningItem("是否保存为草稿");
            dialog.addPrimaryItem("保存");
            dialog.addDefaultItem("不保存");
            dialog.populateItems();
            dialog.setOnItemClickListener(new ItemListDialog.OnItemClickListener() {
                @Override
                public void onItemClick(Dialog dialog, String text) {
                    if ("保存".equals(text)){
                        presenter.saveDraft();
                        finish();
                    }
                    else if("不保存".equals(text)){
                        discarding = true;   // 否则onStop里会存草稿
                        // A new draft may already have been stored by an earlier onStop autosave,
                        // so it is deleted; a stored type 2 draft keeps its last saved state.
                        if(presenter.getDraftStatus() == 0) {
                            presenter.deleteDraft();
                        }
                        finish();
                    }
                }
            });
            dialog.show();
        }else if(presenter.getDraftStatus() == 1){
            ItemListDialog dialog = new ItemListDialog(context);
            dialog.addWarningItem("确认要放弃编辑吗？");
            dialog.addHighlightItem("放弃");
            dialog.populateItems();
            dialog.setOnItemClickListener(new ItemListDialog.OnItemClickListener() {
                @Override
                public void onItemClick(Dialog dialog, String text) {
                    if ("放弃".equals(text)){
                        // Leaving a type 1 list stores nothing, since onStop autosaves only type
                        // 0.
                        finish();
                    }
                }
            });
            dialog.show();
        }
    }

    @Override
    public void onBackPressed() {
        // Back goes through the same save-or-discard prompt as the close icon.
        confirmExit();
    }
}
