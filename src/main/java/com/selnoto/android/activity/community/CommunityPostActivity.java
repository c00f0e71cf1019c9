/*
 * Composes and publishes a community post made of a title, body text, one topic and up to nine
 * photos. Callers launch it through the static start helpers, either with a fixed topic or with a
 * list of topics to pick from. onCreate then wires up the editors, the emoji board, the character
 * counter and the photo strip. Each photo starts uploading as soon as it is picked, and its
 * UploadPhoto keeps the upload status and resulting key, which the photo strip renders and
 * validateInput checks. Publishing waits until every photo has finished uploading; buildFeedItem
 * then turns the form into a FeedItem sent through CommunityApi, after which points are claimed
 * and the new feed is opened.
 */
package com.selnoto.android.activity.community;

import com.selnoto.android.util.ImageUploader;
import com.selnoto.android.ui.base.BaseActivity;
import com.selnoto.android.ui.photography.CommentPostPhotoActivity;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.BaseInputConnection;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.dalnelix.lib.util.DensityUtils;
import com.dalnelix.lib.util.ToastUtils;
import com.dalnelix.lib.view.NetworkDraweeView;
import com.lsjwzh.widget.materialloadingprogressbar.CircleProgressBar;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.prireno.R;
import com.umeng.comm.core.beans.FeedItem;
import com.umeng.comm.core.beans.ImageItem;
import com.umeng.comm.core.beans.Topic;
import com.umeng.comm.core.listeners.Listeners;
import com.umeng.comm.core.nets.responses.FeedItemResponse;
import com.umeng.common.ui.emoji.EmojiBean;
import com.umeng.common.ui.emoji.EmojiBorad;
import com.selnoto.android.DalneLixApplicationLike;
import com.selnoto.android.ui.tool.PickPhotoActivity;
import com.selnoto.android.component.JsonCallback;
import com.selnoto.android.component.ListCallback;
import com.selnoto.android.model.UploadPhoto;
import com.selnoto.android.widget.TouchImageView;
import com.selnoto.android.widget.dialog.LoadingDialog;
import com.selnoto.android.util.ApiClient;
import com.selnoto.android.util.CommunityApi;
import com.selnoto.android.util.ViewUtil;
import com.selnoto.android.util.KeyboardHeightListener;
import com.selnoto.android.common.util.KeyboardUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class CommunityPostActivity extends BaseActivity {

    /**
     * Public values callers pass as the "source" extra; initViews treats 2 as the fixed-topic mode
     * and any other value as the pick-from-list mode.
     */
    public static final int SOURCE_TOPIC_LIST = 1;
    public static final int SOURCE_TOPIC = 2;
    /**
     * Set only in pick-from-list mode; it backs TopicMenuAdapter and the popup height rule.
     */
    private List<Topic> topics;
    private ListView topicListView;
    private PopupWindow topicPopup;
    /**
     * Comes from the popup or from the intent, and must be non-null before validateInput passes.
     */
    private Topic selectedTopic;
    private TextView selectTopicView;
    private int source;
    /**
     * Photos in strip order, shared by the adapter, the upload callbacks, validation and
     * buildImageItems, so every change to it is followed by notifyDataSetChanged.
     */
    private ArrayList<UploadPhoto> selectedPhotos;
    private EditText contentEdit;
    /**
     * With more topics than this, the popup list gets a fixed height instead of its layout height.
     */
    private final int MAX_VISIBLE_TOPICS = 7;
    private EditText titleEdit;
    private final int MAX_TITLE_LENGTH = 30;
    private final int MAX_CONTENT_LENGTH = 3000;
    private final int MAX_PHOTO_COUNT = 9;
    private RecyclerView photoRecycler;
    /**
     * One watcher shared by both editors; it is moved to whichever field has focus and given that
     * field's limit.
     */
    private TextLimitWatcher textLimitWatcher;
    private TextView countView;
    private ImageView expressionSelectImage;
    private EmojiBorad emojiBoard;
    /**
     * Used to send delete key events into the focused editor when the emoji board's delete item is
     * tapped.
     */
    private BaseInputConnection titleInputConnection;
    private BaseInputConnection contentInputConnection;
    private final int SOURCE_DEFAULT = 1;
    private final int SOURCE_FROM_TOPIC = 2;

    /**
     * Request codes told apart in onActivityResult: photos picked in the gallery versus deletions
     * made in the photo viewer.
     */
    private static final int REQUEST_ADD_PHOTO = 0;
    private static final int REQUEST_EDIT_PHOTOS = 1;

    /**
     * Launches for a result, so the caller receives the posted feed under "feed" when publishing
     * succeeds; passing SOURCE_TOPIC as source skips the topic picker.
     */
    public static void startWithTopic(Activity activity, Topic topic, int requestCode, int source) {
        Intent intent = new Intent(activity, CommunityPostActivity.class);
        intent.putExtra("topic", (Parcelable) topic);
        intent.putExtra("source", source);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Launches without a result. The list must really be an ArrayList because it is cast before
     * being put into the intent, and any source other than 2 shows the topic picker.
     */
    public static void startWithTopics(Activity activity, List<Topic> topics, int source) {
        Intent intent = new Intent(activity, CommunityPostActivity.class);
        intent.putParcelableArrayListExtra("topics", (ArrayList<? extends Parcelable>) topics);
        intent.putExtra("source", source);
        activity.startActivity(intent);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_community_post);
        initViews();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Both cases ignore cancelled results, so data is only read when resultCode is RESULT_OK.
        switch (requestCode){
            case REQUEST_ADD_PHOTO:
                if (resultCode == Activity.RESULT_OK){
                    // The picker returns the complete new selection, not only additions, and
                    // addPhotos rebuilds the list from it.
                    addPhotos(data.<Uri>getParcelableArrayListExtra("photoList"));
                }
                break;
            case REQUEST_EDIT_PHOTOS:
                if (resultCode == Activity.RESULT_OK){
                    // Removes each returned photo by URI. A URI no longer in the list gives -1 and
                    // is skipped, so repeated or stale entries do nothing.
                    for (UploadPhoto deletePhoto : data.<UploadPhoto>getParcelableArrayListExtra("deletePhotoList")) {
                        int index = indexOfPhoto(deletePhoto.uri);
                        if (index != -1){
                            selectedPhotos.remove(index);
                        }
                    }
                    photoRecycler.getAdapter().notifyDataSetChanged();
                }
                break;
        }
    }

    @Override
    public void finish() {
        // A typed title, typed body or any picked photo counts as a draft that needs confirming;
        // an empty form closes at once.
        if (titleEdit.getText().length() > 0 || contentEdit.getText().length() > 0 || selectedPhotos.size() > 0){
            new AlertDialog.Builder(this, R.style.AlertDialog)
                    .setMessage("是否放弃发表帖子？")
                    .setPositiveButton("是", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Calls the superclass directly, because calling finish() here would
                            // show the same dialog again.
                            CommunityPostActivity.super.finish();
                        }
                    })
                    .setNegativeButton("否", null)
                    .show();
        }else {
            super.finish();
        }
    }

    public void onClick(View v){
        switch (v.getId()){
            case R.id.community_post_back:
                finish();
                break;
            case R.id.community_post_ok:
                // Nothing is sent unless validation passes; validateInput shows its own message
                // otherwise.
                if (validateInput()){
                    final LoadingDialog dialog = new LoadingDialog(this);
                    dialog.show();
                    // The loading dialog stays up until the SDK answers and is dismissed on both
                    // success and failure.
                    CommunityApi.getSdk().postFeed(buildFeedItem(), new Listeners.SimpleFetchListener() {
                        @Override
                        public void onComplete(Object response) {
                            handleResponse((FeedItemResponse) response);
                        }

                        public void handleResponse(FeedItemResponse response){
                            // errCode 0 is the success case; any other code leaves the form
                            // untouched so the user can try again.
                            if (response.errCode == 0){
                                // Point claiming runs on its own request, and its callback shows
                                // the post-success message.
                                awardPostPoints();
                                Intent intent = new Intent();
                                intent.putExtra("feed", (Parcelable) response.result);
                                setResult(Activity.RESULT_OK, intent);
                                // super.finish skips the discard prompt, which would otherwise
                                // appear because the fields still hold text.
                                CommunityPostActivity.super.finish();
                                // The new feed is opened using the feed returned in the response,
                                // after this activity has been finished.
                                CommunityFeedActivity.start(CommunityPostActivity.this, response.result);
                            }else {
                                ToastUtils.makeText(CommunityPostActivity.this, "发表失败", Toast.LENGTH_SHORT).show();
                            }
                            dialog.dismiss();
                        }
                    });
                }
                break;
            case R.id.select_topic_textview:
                // The keyboard is hidden first so it does not cover the dropdown. The arrow points
                // up while the popup is open and back down on dismiss.
                ViewUtil.hideKeyboard(contentEdit);
                selectTopicView.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.arrow_up_black), null);
                // The popup is built once and reused, so later taps only show it again. This
                // branch is reachable only in pick-from-list mode, where topics and
                // selectTopicView are set.
                if (topicPopup == null){
                    View contentView = getLayoutInflater().inflate(R.layout.menu_topic_list, null);
                    ListView listView = (ListView) contentView.findViewById(R.id.topic_list);
                    // Caps the list at seven rows' worth of height: seven times 38dp plus seven
                    // times 1dp. At a density of 2 that is 7*76 + 7*2 = 546 pixels. With seven or
                    // fewer topics the list keeps its layout height.
                    if (topics.size() > MAX_VISIBLE_TOPICS){
                        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) listView.getLayoutParams();
                        params.height = DensityUtils.dpToPx(this, 38.0F) * MAX_VISIBLE_TOPICS + DensityUtils.dpToPx(this, 1.0F) * MAX_VISIBLE_TOPICS;
                    }
                    listView.setAdapter(new TopicMenuAdapter());
                    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            // Positions map straight into topics because TopicMenuAdapter shows
                            // them in list order.
                            selectedTopic = topics.get(position);
                            selectTopicView.setText(selectedTopic.name);
                            selectTopicView.setTextColor(getResources().getColor(R.color.text_black));
                            topicPopup.dismiss();
                        }
                    });
                    // The final true makes the popup focusable, so it takes input while shown;
                    // together with the background set below, a touch outside dismisses it.
                    topicPopup = new PopupWindow(contentView, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, true);
                    topicPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                        @Override
                        public void onDismiss() {
                            selectTopicView.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.arrow_down_black), null);
                        }
                    });
                    topicPopup.setBackgroundDrawable(getResources().getDrawable(R.drawable.shadow));
                }
                topicPopup.showAsDropDown(selectTopicView);
                break;
            case R.id.community_post_image:
                // Hands the picker the URIs already chosen and the nine-photo cap; the result
                // comes back through REQUEST_ADD_PHOTO.
                ArrayList<Uri> photoList = new ArrayList<>();
                for (UploadPhoto uploadPhoto : selectedPhotos) {
                    photoList.add(uploadPhoto.uri);
                }
                PickPhotoActivity.startPick(this, MAX_PHOTO_COUNT, photoList, true, REQUEST_ADD_PHOTO);
                break;
            case R.id.expression_select_image:
               // A tap while the board is shown hides it and brings back the keyboard for the
               // focused editor: the title if it has focus, otherwise the body.
               if (emojiBoard.getVisibility() == View.VISIBLE){
                   emojiBoard.setVisibility(View.GONE);
                   if (titleEdit.hasFocus()){
                       KeyboardUtil.showKeyboard(this, titleEdit);
                   }else {
                       KeyboardUtil.showKeyboard(this, contentEdit);
                   }
               }else {
                   // Otherwise the board is made visible 200 ms later, and the keyboard is
                   // requested for the focused editor.
                   emojiBoard.postDelayed(new Runnable() {
                       @Override
                       public void run() {
                           emojiBoard.setVisibility(View.VISIBLE);
                       }
                   }, 200);
                   if (titleEdit.hasFocus()){
                       KeyboardUtil.showKeyboard(this, titleEdit);
                   }else {
                       KeyboardUtil.showKeyboard(this, contentEdit);
                   }
               }
                break;
        }
    }

    /**
     * Asks the server to credit points for the post; the feed has already been published when this
     * runs.
     */
    private void awardPostPoints() {
        ApiClient.post("/pointTask/communityPost", null, new JsonCallback(Map.class) {
            @Override
            public void onSuccess(Object result) {
                handleResult((Map) result);
            }

            @Override
            public void onFailure() {
                // A failed point claim still reports the post as published, since publishing
                // itself already succeeded.
                ToastUtils.makeText(CommunityPostActivity.this, "发表成功", Toast.LENGTH_SHORT).show();
            }

            public void handleResult(Map<String, Object> map){
                if (map != null){
                    // A positive point value shows the server's own message, and zero or less
                    // shows the plain success toast. The application instance is used because the
                    // activity has already been finished by the time this answer arrives.
                    if (((Integer) map.get("point")) > 0){
                        ToastUtils.show(DalneLixApplicationLike.instance, (String) map.get("message"));
                    } else {
                        ToastUtils.makeText(CommunityPostActivity.this, "发表成功", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }

    private void initViews(){
        // A missing extra gives 0, which takes the pick-from-list branch.
        source = getIntent().getIntExtra("source", 0);
        // In fixed-topic mode, topics and selectTopicView stay null and the topic area is not made
        // visible.
        if (source == SOURCE_FROM_TOPIC){
            selectedTopic = getIntent().getParcelableExtra("topic");
        }else {
            topics = getIntent().getParcelableArrayListExtra("topics");
            LinearLayout selectTopicArea = (LinearLayout) findView(R.id.select_topic_area);
            selectTopicView = (TextView) findView(R.id.select_topic_textview);
            selectTopicArea.setVisibility(View.VISIBLE);
        }
        selectedPhotos = new ArrayList<>();
        textLimitWatcher = new TextLimitWatcher();
        titleEdit = (EditText) findView(R.id.community_post_title);
        contentEdit = (EditText) findView(R.id.community_post_content);
        photoRecycler = (RecyclerView) findView(R.id.community_post_recycler);
        countView = (TextView) findView(R.id.community_post_count);
        expressionSelectImage = (ImageView) findView(R.id.expression_select_image);
        emojiBoard = (EmojiBorad) findView(R.id.emojiborad);
        // The second argument marks these as full editors, so the DEL events sent through them act
        // on the field's text.
        titleInputConnection = new BaseInputConnection(titleEdit, true);
        contentInputConnection = new BaseInputConnection(contentEdit, true);
        // Whenever the soft keyboard is reported as visible, the emoji board is hidden.
        new KeyboardHeightListener(this).setOnKeyboardVisibilityListener(new KeyboardHeightListener.OnKeyboardVisibilityListener() {
            @Override
            public void onVisibilityChanged(boolean keyboardVisible, int keyboardHeight) {
                if (keyboardVisible){
                    emojiBoard.setVisibility(View.GONE);
                }
            }
        });
        emojiBoard.setOnEmojiItemClickListener(new EmojiBorad.OnEmojiItemClickListener() {
            @Override
            public void onItemClick(EmojiBean emojiBean) {
                // The board's delete item arrives as the text "delete" and becomes a backspace key
                // press. Input goes to the title only while the title has focus and to the body in
                // every other case.
                if ("delete".equals(emojiBean.getEmoji())){
                    if (titleEdit.hasFocus()){
                        titleInputConnection.sendKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
                    }else {
                        contentInputConnection.sendKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
                    }
                }else {
                    if (titleEdit.hasFocus()){
                        // Replaces the current selection with the emoji, ordering the two ends
                        // because a selection can be reversed: start 5 and end 2 replace
                        // characters 2 to 5, and equal ends simply insert at the cursor. A
                        // negative start means there is no cursor, so the emoji is appended.
                        int start = titleEdit.getSelectionStart();
                        int end = titleEdit.getSelectionEnd();
                        if (start<0) {
                            titleEdit.append(emojiBean.getEmoji());
                        }else {
                            titleEdit.getText().replace(Math.min(start, end), Math.max(start, end), emojiBean.getEmoji(), 0, emojiBean.getEmoji().length());
                        }
                    }else {
                        // Same insertion rule as for the title, applied to the body.
                        int start = contentEdit.getSelectionStart();
                        int end = contentEdit.getSelectionEnd();
                        if (start < 0){
                            contentEdit.append(emojiBean.getEmoji());
                        }else {
                            contentEdit.getText().replace(Math.min(start, end), Math.max(start, end), emojiBean.getEmoji(), 0, emojiBean.getEmoji().length());
                        }
                    }
                }
            }
        });
        // A horizontal strip in which PhotoGridAdapter decides whether the first tile is the add
        // button.
        photoRecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        photoRecycler.setAdapter(new PhotoGridAdapter());
        photoRecycler.setItemAnimator(new DefaultItemAnimator());
        contentEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean focus) {
                // On focus, the shared watcher takes this field's limit of 3000, is attached, and
                // is run once so the counter shows the remaining count before any typing. On blur
                // it is detached and the counter is cleared, so it never counts a field without
                // focus.
                if (focus){
                    textLimitWatcher.setLimit(MAX_CONTENT_LENGTH);
                    contentEdit.addTextChangedListener(textLimitWatcher);
                    textLimitWatcher.afterTextChanged(contentEdit.getText());
                }else {
                    countView.setText("");
                    contentEdit.removeTextChangedListener(textLimitWatcher);
                }
            }
        });
        titleEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean focus) {
                if (focus){
                    // Same handover as for the body, with the title limit of 30.
                    textLimitWatcher.setLimit(MAX_TITLE_LENGTH);
                    titleEdit.addTextChangedListener(textLimitWatcher);
                    textLimitWatcher.afterTextChanged(titleEdit.getText());
                }else {
                    countView.setText("");
                    titleEdit.removeTextChangedListener(textLimitWatcher);
                }
            }
        });
    }

    /**
     * Rebuilds the selection in the order returned, keeping at most nine photos. A photo already
     * in the list, matched by UploadPhoto equality, keeps its existing object with its upload
     * status and key, and only new photos start uploading. Photos missing from the returned list
     * are dropped.
     */
    private void addPhotos(List<Uri> photoList){
        ArrayList<UploadPhoto> uploadPhotos = new ArrayList<>();
        for (Uri uri : photoList) {
            if (uploadPhotos.size() >= MAX_PHOTO_COUNT) break;
            UploadPhoto photo = new UploadPhoto(uri);
            int index = selectedPhotos.indexOf(photo);
            if (index != -1){
                uploadPhotos.add(selectedPhotos.get(index));
            }else {
                uploadPhotos.add(photo);
                uploadPhoto(photo);
            }
        }
        selectedPhotos.clear();
        selectedPhotos.addAll(uploadPhotos);
        photoRecycler.getAdapter().notifyDataSetChanged();
    }

    /**
     * Marks the photo as uploading, fetches a file name and token for one image, then uploads the
     * file with them. Success stores bucket + key in photo.key and marks the photo as succeeded.
     * An empty token list, a failed request or a failed upload all mark it as failed, which the
     * strip shows as a retry tile. Every status change refreshes the adapter.
     */
    private void uploadPhoto(final UploadPhoto photo) {
        photo.uploadStatus = UploadPhoto.Status.ongoing;
        photoRecycler.getAdapter().notifyDataSetChanged();
        RequestParams params = new RequestParams();
        params.put("count", 1);
        ApiClient.get("/community/getImageFileNameAndToken", params, new ListCallback<Map<String, String>>(Map.class) {
            @Override
            public void onFailure() {
                photo.uploadStatus = UploadPhoto.Status.failure;
                photoRecycler.getAdapter().notifyDataSetChanged();
            }

            @Override
            public void onSuccess(List<Map<String, String>> list) {
                if (list == null || list.size() == 0){
                    onFailure();
                }else {
                    final String fileName = list.get(0).get("fileName");
                    final String token = list.get(0).get("token");
                    final String bucket = list.get(0).get("bucket");
                    ImageUploader.upload(CommunityPostActivity.this, photo.uri, false, fileName, token, new UpCompletionHandler() {
                        @Override
                        public void complete(String key, ResponseInfo info, JSONObject response) {
                            if (!info.isOK()){
                                // Resolves to the enclosing callback's onFailure, so upload errors
                                // take the same path as request errors.
                                onFailure();
                            }else {
                                // The key kept for the feed is the bucket string joined directly
                                // to the uploaded key; buildImageItems adds suffixes to it.
                                photo.key = bucket + key;
                                photo.uploadStatus = UploadPhoto.Status.succeed;
                                photoRecycler.getAdapter().notifyDataSetChanged();
                            }
                        }
                    }, null);
                }
            }
        });
    }

    /**
     * Checks title, body, topic and photos in that order and reports only the first problem. A
     * photo still uploading and a photo whose upload failed both block posting until it succeeds
     * or is deleted.
     */
    private boolean validateInput(){
        boolean isValid = false;
        if (titleEdit.getText().length() == 0){
            ToastUtils.show(this, "标题不能为空");
        }else if (contentEdit.getText().length() == 0){
            ToastUtils.show(this, "内容不能为空");
        }else if (selectedTopic == null){
            ToastUtils.show(this, "话题不能为空");
        }else {
            boolean hasUploading = false;
            for (UploadPhoto uploadPhoto : selectedPhotos) {
                if (uploadPhoto.uploadStatus != UploadPhoto.Status.succeed) {
                    hasUploading = true;
                    break;
                }
            }
            if (hasUploading) {
                new AlertDialog.Builder(this, R.style.AlertDialog)
                        .setCancelable(true)
                        .setMessage("图片还没完成上传")
                        .setPositiveButton("确定", null).show();
            } else {
                isValid = true;
            }
        }
        return isValid;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        return super.dispatchKeyEvent(event);
    }

    /**
     * Always sends exactly one topic, the selected one, along with the title and body text as
     * typed.
     */
    private FeedItem buildFeedItem(){
        FeedItem feedItem = new FeedItem();
        feedItem.title = titleEdit.getText().toString();
        feedItem.text = contentEdit.getText().toString();
        feedItem.imageUrls = buildImageItems();
        feedItem.topics = new ArrayList<>();
        feedItem.topics.add(selectedTopic);
        return feedItem;
    }

    /**
     * Each image gets three addresses from its key: thumbnail and middle both use key + "-middle",
     * and the original uses key + "-origin", so a key "k" gives "k-middle" and "k-origin". This
     * relies on every photo having a key, which validateInput ensures before publishing.
     */
    private List<ImageItem> buildImageItems(){
        List<ImageItem> imageItems = new ArrayList<>(selectedPhotos.size());
        for (UploadPhoto uploadPhoto : selectedPhotos) {
            ImageItem imageItem = new ImageItem();
            imageItem.thumbnail = uploadPhoto.key + "-middle";
            imageItem.middleImageUrl = uploadPhoto.key + "-middle";
            imageItem.originImageUrl = uploadPhoto.key + "-origin";
            imageItems.add(imageItem);
        }
        return imageItems;
    }

    /**
     * Matches by URI equality and returns the first hit, or -1 when no photo has that URI.
     */
    private int indexOfPhoto(Uri uri){
        for (int i = 0; i < selectedPhotos.size(); i++) {
            if (selectedPhotos.get(i).uri.equals(uri)){
                return i;
            }
        }
        return -1;
    }

    /**
     * Backs the topic popup list with topics in their given order, reusing a row view when one is
     * offered.
     */
    private class TopicMenuAdapter extends BaseAdapter{

        @Override
        public int getCount() {
            return topics.size();
        }

        @Override
        public Object getItem(int position) {
            return topics.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final Topic item = topics.get(position);
            if (convertView == null){
                convertView = getLayoutInflater().inflate(R.layout.item_topic_menu, null);
            }
            TextView topicName = (TextView) convertView.findViewById(R.id.topic_name);
            topicName.setText(item.name);
            return convertView;
        }
    }

    private class PhotoGridAdapter extends RecyclerView.Adapter{

        private final int TYPE_ADD = 0;
        private final int TYPE_PHOTO = 1;

        /**
         * Adapter positions include an add tile at position 0 while fewer than nine photos are
         * selected; with nine photos every position is a photo.
         */
        @Override
        public int getItemViewType(int position) {
            if (position == 0 && selectedPhotos.size() < MAX_PHOTO_COUNT){
                return TYPE_ADD;
            }
            return TYPE_PHOTO;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder holder = null;
            switch (viewType){
                case TYPE_ADD:
                    holder = new AddPhotoViewHolder(getLayoutInflater().inflate(R.layout.activity_community_post_add, parent, false));
                    break;
                case TYPE_PHOTO:
                    holder = new PhotoViewHolder(getLayoutInflater().inflate(R.layout.activity_community_post_image, parent, false));
                    break;
            }
            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            if (holder instanceof PhotoViewHolder){
                // With 3 photos, adapter position 2 maps to photo index 1; with 9 photos there is
                // no add tile and the position is used as it is.
                if (selectedPhotos.size() < MAX_PHOTO_COUNT){
                    //因为有一个"+"号, 这里得到真正的图片位置的时候, 要减去一个位置
                    position --;
                }
                final UploadPhoto uploadPhoto = selectedPhotos.get(position);
                // The overlay frame is hidden for finished uploads. While uploading it shows a
                // spinner and ignores taps. After a failure it shows an icon, and a tap retries
                // the upload of this same photo.
                switch (uploadPhoto.uploadStatus){
                    case succeed:
                        ((PhotoViewHolder) holder).frame.setVisibility(View.GONE);
                        break;
                    case ongoing:
                        ((PhotoViewHolder) holder).frame.setVisibility(View.VISIBLE);
                        ((PhotoViewHolder) holder).statusText.setText("正在上传");
                        ((PhotoViewHolder) holder).progressBar.setVisibility(View.VISIBLE);
                        ((PhotoViewHolder) holder).failureIcon.setVisibility(View.GONE);
                        ((PhotoViewHolder) holder).frame.setOnClickListener(null);
                        ((PhotoViewHolder) holder).frame.setClickable(false);
                        break;
                    case failure:
                        ((PhotoViewHolder) holder).frame.setVisibility(View.VISIBLE);
                        ((PhotoViewHolder) holder).statusText.setText("点击重试");
                        ((PhotoViewHolder) holder).progressBar.setVisibility(View.GONE);
                        ((PhotoViewHolder) holder).failureIcon.setVisibility(View.VISIBLE);
                        ((PhotoViewHolder) holder).frame.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                uploadPhoto(uploadPhoto);
                            }
                        });
                        break;
                }
                ((PhotoViewHolder) holder).photo.setImageUrl(uploadPhoto.uri.toString());
                // The index is captured at bind time; every change to selectedPhotos calls
                // notifyDataSetChanged, which rebinds the tiles so these captured indices stay
                // current.
                final int photoIndex = position;
                ((PhotoViewHolder) holder).photo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(CommunityPostActivity.this, CommentPostPhotoActivity.class);
                        intent.putParcelableArrayListExtra("uploadPhotoList", selectedPhotos);
                        intent.putExtra("position", photoIndex);
                        startActivityForResult(intent, REQUEST_EDIT_PHOTOS);
                    }
                });
                ((PhotoViewHolder) holder).deleteButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        selectedPhotos.remove(photoIndex);
                        photoRecycler.getAdapter().notifyDataSetChanged();
                    }
                });
            }
        }

        @Override
        public int getItemCount() {
            // There are no tiles at all until a photo is chosen, so the strip is empty on a blank
            // form. After that there is one extra tile for adding, capped at nine in total: 3
            // photos give 4 tiles, 8 give 9, and 9 give 9 photo tiles with no add tile.
            if (selectedPhotos.isEmpty()){
                return 0;
            }
            return Math.min(selectedPhotos.size() + 1, MAX_PHOTO_COUNT);
        }

        @Override
        public long getItemId(int position) {
            // Ids follow the same layout: -1 for the add tile and the URI hash for a photo, so a
            // photo keeps the same id when its position shifts.
            if (selectedPhotos.size() < MAX_PHOTO_COUNT) {
                return position == 0 ? -1 : selectedPhotos.get(position - 1).uri.hashCode();
            } else {
                return selectedPhotos.get(position).uri.hashCode();
            }
        }

        /**
         * The add tile only reopens the picker with the current URIs, the same as the toolbar
         * image button.
         */
        private class AddPhotoViewHolder extends RecyclerView.ViewHolder{

            TouchImageView photo;

            public AddPhotoViewHolder(View itemView) {
                super(itemView);
                photo = (TouchImageView) itemView.findViewById(R.id.photo);
                photo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ArrayList<Uri> photoList = new ArrayList<>();
                        for (UploadPhoto uploadPhoto : selectedPhotos) {
                            photoList.add(uploadPhoto.uri);
                        }
                        PickPhotoActivity.startPick(CommunityPostActivity.this, MAX_PHOTO_COUNT, photoList, true, REQUEST_ADD_PHOTO);
                    }
                });
            }
        }

        /**
         * Holds the tile's image, its status overlay (frame, spinner, failure icon and text) and
         * its delete button, looked up once per view.
         */
        private class PhotoViewHolder extends RecyclerView.ViewHolder{

            NetworkDraweeView photo;
            LinearLayout frame;
            CircleProgressBar progressBar;
            ImageView failureIcon;
            TextView statusText;
            ImageView deleteButton;

            public PhotoViewHolder(View itemView) {
                super(itemView);
                photo = (NetworkDraweeView) itemView.findViewById(R.id.photo);
                frame = (LinearLayout) itemView.findViewById(R.id.frame);
                progressBar = (CircleProgressBar) itemView.findViewById(R.id.pb);
                failureIcon = (ImageView) itemView.findViewById(R.id.failure);
                statusText = (TextView) itemView.findViewById(R.id.text);
                deleteButton = (ImageView) itemView.findViewById(R.id.delete);
            }
        }
    }

    /**
     * Only displays how many characters remain and does not trim the text, so 32 characters in the
     * title show -2.
     */
    private class TextLimitWatcher implements TextWatcher{

        private int limit;

        public void setLimit(int limit) {
            this.limit = limit;
        }

        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            // The remaining count is the limit minus the current length, so a title "abc" with a
            // limit of 30 shows 27.
            countView.setText("" + (limit - editable.length()));
        }
    }
}
