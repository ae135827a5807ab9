/*
 * Screen for writing a post with a title, body text, emoji and up to six pictures, and sending it
 * to the submit URL. Pictures from the camera or gallery are checked and decoded on worker threads
 * and shown newest-first in a four-column grid that ends with an "add image" placeholder. Each
 * picture is then compressed to get an info key. Tapping post runs publishTask on a worker thread,
 * which waits a short time for those keys and then sends msgPublishSend to onMessageHook. That
 * handler validates the fields, builds an HttpHelper2 request and starts it, and the reply comes
 * back to the same handler as msgPublishResult. imageList is the state they share: the grid, the
 * wait loop and the parameter builder all read it in that order, pictures first.
 */
package com.melredor.zhuanba.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.melredor.zhuanba.R;
import com.melredor.zhuanba.adapter.BaseRecyclerAdapter;
import com.melredor.zhuanba.adapter.PostImageAdapter;
import com.melredor.zhuanba.activity.swipeback.SwipeBackActivity;
import com.melredor.zhuanba.api.ApiUrls;
import com.melredor.zhuanba.api.HttpHelper2;
import com.melredor.zhuanba.api.response.ResponseParser;
import com.melredor.zhuanba.bean.DynamicAddImagesModle;
import com.melredor.zhuanba.bean.DynamicCategoryModle;
import com.melredor.zhuanba.bean.EmojiModle;
import com.melredor.zhuanba.adapter.emoji.EmojiGridAdapter;
import com.melredor.zhuanba.adapter.emoji.FacePagerAdapter;
import com.melredor.zhuanba.utils.BitmapUtils;
import com.melredor.zhuanba.utils.CommonUtils;
import com.melredor.zhuanba.utils.DialogUtils;
import com.melredor.zhuanba.utils.FileUtils;
import com.melredor.zhuanba.utils.FileUtils2;
import com.melredor.zhuanba.utils.JsonUtils;
import com.melredor.zhuanba.utils.LogUtils;
import com.melredor.zhuanba.utils.StringUtils;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;

public class WritePostActivity extends SwipeBackActivity {

    private static final String TAG = "WritePostActivity";
    /**
     * Request codes for startActivityForResult; onActivityResult switches on them, so each must
     * stay distinct.
     */
    private static final int REQUEST_PUBLISH = 0;
    private static final int REQUEST_PICK_IMAGE = 1;
    private static final int REQUEST_CAMERA = 2;
    private static final int REQUEST_CHOOSE_CATEGORY = 3;
    /**
     * Upper bound on imageList entries. With six pictures the placeholder is pushed out, so six
     * pictures can be chosen.
     */
    private static final int MAX_IMAGES = 6;
    /**
     * Number of grid columns; also used to size the grid height and the picture thumbnails.
     */
    private static final int MAX_IMAGE_SHOWN = 4;

    /**
     * Message codes for messageHandler. msgPublishResult is also passed to HttpHelper2 as the
     * action type, and ResponseHandler only fills the bundle when it sees that value.
     */
    private final int msgPublishResult = 1;
    private final int msgPublishSend = 2;

    private Dialog exitDialog;
    /**
     * Where the camera app is told to write the photo; kept in a field because the camera result
     * intent is not read for the location.
     */
    private Uri cameraImageUri;
    private TextView categoryText;
    private TextView postButton;
    private LinearLayout classifySelector;
    private EditText postTitleEdit;
    private EditText postContentEdit;
    private RecyclerView imageRecyclerView;
    private PopupWindow imagePopup;
    private LinearLayout faceContainer;
    private ViewPager facePager;
    private LinearLayout faceDotsContainer;
    private List<View> faceViews = new ArrayList<>();
    private List<EmojiModle> emojiList;
    /**
     * Board picked in ChooseDynamicModelActivity; when set, its type wins over youhuiType in
     * startPublish.
     */
    private DynamicCategoryModle selectedCategory;
    private PostImageAdapter imageAdapter;
    /**
     * Pictures in the order shown, newest first, followed by addImageModel while fewer than six
     * pictures are present.
     */
    private LinkedList<DynamicAddImagesModle> imageList;
    /**
     * The placeholder entry. Its empty path is how the grid click listener tells it apart from
     * real pictures.
     */
    private DynamicAddImagesModle addImageModel;
    private HttpHelper2 requestTask;
    private GradientDrawable postButtonBackground;

    private int faceColumns = 7;
    private int faceRows = 4;
    private String youhuiType;
    private String youhuiTypeName;
    /**
     * Set when a board name comes in with the intent or a board is picked; collectPostParams
     * refuses to post without it only when requiresChannel is true.
     */
    private boolean categorySelected = false;
    /**
     * True when the type starts with "19"; it shows the board selector, forces the title text and
     * makes a board mandatory.
     */
    private boolean requiresChannel = false;

    /**
     * Reads the type and board name from the extras before any view setup, because
     * initHeaderAndInputs uses requiresChannel and youhuiTypeName to decide what to show.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_write_post);
        initBaseView();
        extras = getIntent().getExtras();
        if (extras != null) {
            youhuiType = extras.getString("youhuitype");
            HashMap<String, String> params = (HashMap<String, String>) extras
                    .getSerializable("url_params");
            // A "youhuitype" extra starting with "19" decides at once; otherwise the value inside
            // url_params, if present, replaces it and is tested the same way.
            if (!StringUtils.isEmpty(youhuiType) && youhuiType.startsWith("19")) {
                requiresChannel = true;
            } else if (params != null) {
                if (params.containsKey("youhuitype")) {
                    youhuiType = params.get("youhuitype");
                }
                if (!StringUtils.isEmpty(youhuiType) && youhuiType.startsWith("19")) {
                    requiresChannel = true;
                }
            }
            try {
                if (params != null) {
                    // The board name arrives URL-encoded inside url_params and is decoded here for
                    // display.
                    String encodedName = params.get("youhuitypename");
                    if (!StringUtils.isEmpty(encodedName)) {
                        youhuiTypeName = URLDecoder.decode(encodedName, "UTF-8");
                    }
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        // Order matters: the header wires the edit fields, bindClickListeners builds the emoji
        // panel those fields hide, and initImageList needs the RecyclerView found in
        // initHeaderAndInputs.
        initHeaderAndInputs();
        bindClickListeners();
        initImageList();
    }

    /**
     * Handles both publish steps on the UI thread. Loading is dismissed for every message, and
     * each failure path turns the post button back on, since submitPost turned it off.
     */
    @Override
    protected void onMessageHook(Message msg) {
        super.onMessageHook(msg);
        Bundle data = msg.getData();
        dismissLoading();
        // A reply counts as success only when requset_ok is true and error_code is "0"; otherwise
        // the server's message is shown and the screen stays open.
        if (msg.what == msgPublishResult) {
            postButton.setClickable(true);
            if (!data.getBoolean("requset_ok")
                    || !data.getString("error_code").equals("0")) {
                showToast(data.getString("error_msg"));
                return;
            }
        }
        switch (msg.what) {
            case msgPublishSend:
                // msgPublishSend arrives from publishTask once the image wait is over. A null map
                // means validation already showed its own toast; an empty map means encoding
                // failed.
                HashMap<String, String> postParams = collectPostParams();
                if (postParams == null) {
                    postButton.setClickable(true);
                    return;
                }
                if (postParams.size() == 0) {
                    showToast("发布数据异常，请退出当前页重复发布");
                    postButton.setClickable(true);
                    return;
                }
                // startPublish builds requestTask, and start2 then runs it. If startPublish
                // returns early because no board is known, requestTask is not replaced here.
                startPublish(postParams);
                if (requestTask != null) {
                    requestTask.start2();
                }
                break;
            case msgPublishResult:
                showToast("发表成功");
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * In channel mode the title is fixed; otherwise a "skip_title" extra, if given, replaces it.
     */
    private void initHeaderAndInputs() {
        String pageTitle = extras.getString("skip_title");
        if (requiresChannel) {
            ((TextView) findViewById(R.id.tv_title_recent)).setText("发帖");
        } else if (!StringUtils.isEmpty(pageTitle)) {
            ((TextView) findViewById(R.id.tv_title_recent)).setText(pageTitle);
        }

        postButton = (TextView) findViewById(R.id.tv_dynamic_post);
        postButton.setVisibility(View.VISIBLE);
        postButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // When checkLogin returns true the post is sent at once. REQUEST_PUBLISH is also
                // handled in onActivityResult, where a RESULT_OK result calls submitPost.
                if (checkLogin(REQUEST_PUBLISH, WritePostActivity.this)) {
                    submitPost();
                }
            }
        });
        // The watchers below recolour this drawable in place to show whether both fields have
        // text.
        postButtonBackground = (GradientDrawable) postButton.getBackground();

        classifySelector = (LinearLayout) findViewById(R.id.ll_choose_bankuai);
        if (requiresChannel) {
            classifySelector.setVisibility(View.VISIBLE);
        }
        // The emoji panel is hidden before leaving so it is not left open over the inputs on
        // return; the pick comes back under REQUEST_CHOOSE_CATEGORY.
        classifySelector.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (faceContainer.isShown()) {
                    faceContainer.setVisibility(View.GONE);
                }
                openActivityWithBundle(ChooseDynamicModelActivity.class, extras, REQUEST_CHOOSE_CATEGORY);
            }
        });

        categoryText = (TextView) findViewById(R.id.tv_choose_dynamic);
        if (!StringUtils.isEmpty(youhuiTypeName)) {
            categoryText.setText(youhuiTypeName);
            categorySelected = true;
        }

        postTitleEdit = (EditText) findViewById(R.id.et_post_title);
        postTitleEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(
                    CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(
                    CharSequence charSequence, int i, int beforeLength, int afterLength) {
                // beforeLength is how many characters the edit replaced. A pure insertion that
                // leaves text here turns the button to the main colour only if the content field
                // is non-empty too. An edit that removes text and empties the field turns it gray
                // whatever the other field holds.
                if (charSequence.length() > 0 && beforeLength == 0) {
                    if (postContentEdit.length() > 0) {
                        postButtonBackground.setColor(
                                getResources().getColor(R.color.main_color));
                        postButton.setTextColor(getResources().getColor(R.color.white));
                    }
                } else if (charSequence.length() == 0 && beforeLength > 0) {
                    postButtonBackground.setColor(
                            getResources().getColor(R.color.simple_eeeeee));
                    postButton.setTextColor(getResources().getColor(R.color.graylight));
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
        // Returning false lets the EditText still handle the touch for focus and cursor placement;
        // the listener only closes the emoji panel on finger-up.
        postTitleEdit.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_UP
                        && faceContainer.isShown()) {
                    faceContainer.setVisibility(View.GONE);
                }
                return false;
            }
        });

        postContentEdit = (EditText) findViewById(R.id.et_post_content);
        postContentEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(
                    CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(
                    CharSequence charSequence, int i, int beforeLength, int afterLength) {
                // Mirror of the title watcher: colour only when the title also has text, gray when
                // this field is emptied.
                if (charSequence.length() > 0 && beforeLength == 0) {
                    if (postTitleEdit.length() > 0) {
                        postButtonBackground.setColor(
                                getResources().getColor(R.color.main_color));
                        postButton.setTextColor(getResources().getColor(R.color.white));
                    }
                } else if (charSequence.length() == 0 && beforeLength > 0) {
                    postButtonBackground.setColor(
                            getResources().getColor(R.color.simple_eeeeee));
                    postButton.setTextColor(getResources().getColor(R.color.graylight));
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
        postContentEdit.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_UP
                        && faceContainer.isShown()) {
                    faceContainer.setVisibility(View.GONE);
                }
                return false;
            }
        });

        // The grid must exist before initImageList attaches the adapter and sets its height.
        imageRecyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        initImageGrid();
    }

    private void initImageGrid() {
        // Vertical scrolling is off, so what shows is fixed by the height set in
        // updateImageGridHeight: one row for up to four entries, two rows beyond that.
        GridLayoutManager layoutManager = new GridLayoutManager(this, MAX_IMAGE_SHOWN) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };
        imageRecyclerView.setLayoutManager(layoutManager);
        imageRecyclerView.setHasFixedSize(false);
        imageRecyclerView.setItemAnimator(new DefaultItemAnimator());
    }

    private void bindClickListeners() {
        // initFaces runs first so faceContainer exists before any listener, including the ones set
        // earlier, can touch it.
        initFaces();
        findViewById(R.id.iv_dynamic_photo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openCamera();
            }
        });
        findViewById(R.id.iv_dynamic_pic).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The keyboard is hidden before the gallery opens; the camera button does not do
                // this.
                CommonUtils.hideSoftInput(postContentEdit, WritePostActivity.this);
                openGallery();
            }
        });
        findViewById(R.id.iv_dynamic_face).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleFacePanel();
            }
        });
    }

    /**
     * Builds the camera or gallery popup, seeds imageList with only the placeholder, and hooks the
     * grid's click and remove events.
     */
    private void initImageList() {
        List<String> popupOptions = new ArrayList<>();
        popupOptions.add("拍照");
        popupOptions.add("本地相册");
        popupOptions.add("取消");
        imagePopup = DialogUtils.createSimplePopupList(
                this,
                (ViewGroup) findViewById(R.id.ll_write_post),
                popupOptions,
                new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                        imagePopup.dismiss();
                        // Positions follow popupOptions: 0 camera, 1 gallery; 2, cancel, only
                        // dismisses.
                        switch (position) {
                            case 0:
                                openCamera();
                                break;
                            case 1:
                                openGallery();
                                break;
                            default:
                                break;
                        }
                    }
                }
        );
        imagePopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Undoes the 0.4 dimming applied when the popup is shown, whether it closed by
                // choice or by touch outside.
                DialogUtils.setWindowAlpha(1f, WritePostActivity.this);
            }
        });

        // The last entry is always the "add image" placeholder
        imageList = new LinkedList<>();
        addImageModel = new DynamicAddImagesModle();
        addImageModel.setName("添加图片");
        addImageModel.setBitmap(BitmapFactory.decodeResource(
                getResources(), R.drawable.dynamic_add_img));
        addImageModel.setPath("");
        imageList.add(addImageModel);

        imageAdapter = PostImageAdapter.create(this);
        imageAdapter.setOnItemClickListener(new BaseRecyclerAdapter.ItemClickListener<DynamicAddImagesModle>() {
            @Override
            public void onItemClick(View v, int position, DynamicAddImagesModle model) {
                if (faceContainer.isShown()) {
                    faceContainer.setVisibility(View.GONE);
                }
                // Only the placeholder has an empty path, so tapping a real picture does nothing
                // here.
                if (StringUtils.isEmpty(model.getPath())) {
                    imagePopup.showAtLocation(
                            (View) findViewById(R.id.ll_write_post), Gravity.BOTTOM, 0, 0);
                    DialogUtils.setWindowAlpha(0.4f, WritePostActivity.this);
                }
            }
        });
        imageAdapter.setOnImageRemoveListener(new PostImageAdapter.OnImageRemoveListener() {
            @Override
            public void onRemove(View v, int position, DynamicAddImagesModle model) {
                // After removal, a list holding just the placeholder gets back the empty-state
                // image. If the list was full and had lost the placeholder, the placeholder is
                // added back at the end with the "add more" image, so the user can pick again.
                imageList.remove(model);
                if (imageList.size() == 1) {
                    imageList.get(0).setBitmap(BitmapFactory.decodeResource(
                            getResources(), R.drawable.dynamic_add_img));
                } else if (!imageList.contains(addImageModel)) {
                    addImageModel.setBitmap(BitmapFactory.decodeResource(
                            getResources(), R.mipmap.select_publish_image));
                    imageList.add(addImageModel);
                }
                // The adapter holds its own item list, so it is cleared and refilled from
                // imageList rather than edited one item at a time.
                imageAdapter.getItems().clear();
                imageAdapter.appendItems(imageList);
                updateImageGridHeight(imageAdapter.getItems().size());
            }
        });
        imageAdapter.appendItems(imageList);
        updateImageGridHeight(imageAdapter.getItems().size());
        imageRecyclerView.setAdapter(imageAdapter);
    }

    /**
     * Sets the grid to one or two rows of square-ish cells. Example: a 1080 px screen and 10 dp at
     * 30 px gives (1080 - 30) / 4 = 262 px for up to four entries, and 1080 * 2 / 4 = 540 px for
     * five or more.
     */
    private void updateImageGridHeight(int total) {
        int width = CommonUtils.getScreenWidth(this);
        int padding = CommonUtils.dpToPx(this, 10.0F);
        ViewGroup.LayoutParams params = imageRecyclerView.getLayoutParams();
        params.height = (width - padding) / MAX_IMAGE_SHOWN;
        if (total > MAX_IMAGE_SHOWN) {
            params.height = width * 2 / MAX_IMAGE_SHOWN;
        }
        imageRecyclerView.setLayoutParams(params);
    }

    private void openGallery() {
        if (faceContainer.isShown()) {
            faceContainer.setVisibility(View.GONE);
        }
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        startActivityForResult(intent, REQUEST_PICK_IMAGE);
    }

    private void openCamera() {
        // A null file means creating it threw; the user is pointed to the gallery instead.
        File imageFile = createImageFile();
        if (imageFile == null) {
            showToast("本机不支持该功能，请从相册上传图片");
        } else {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // A file URI is handed to the camera as EXTRA_OUTPUT and kept, because
            // onActivityResult reads the photo from cameraImageUri.
            cameraImageUri = Uri.fromFile(imageFile);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraImageUri);
            startActivityForResult(intent, REQUEST_CAMERA);
        }
    }

    /**
     * Name is "img_" plus a second-resolution timestamp plus ".jpg". The folder is the external
     * storage root when media is mounted, else the app's external Pictures folder.
     */
    private File createImageFile() {
        String timestamp = new SimpleDateFormat(
                "yyyyMMdd_HHmmss").format(new Date());
        String filename = "img_" + timestamp + ".jpg";
        File dir = (Environment.getExternalStorageState()
                .equals(Environment.MEDIA_MOUNTED))
                ? Environment.getExternalStorageDirectory()
                : getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File imageFile = new File(dir, filename);
        try {
            // A file already holding this name is deleted so the camera writes into a fresh empty
            // file. If createNewFile reports false, a toast is shown but the file object is still
            // returned.
            if (imageFile.exists()) {
                imageFile.delete();
            }
            if (!imageFile.createNewFile()) {
                showToast("本机不支持该功能，请从相册上传图片");
            }
        } catch (IOException e) {
            return null;
        }
        return imageFile;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled pickers, camera and login all end here with no change.
        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case REQUEST_PICK_IMAGE:
                handleSelectedImage(data.getData());
                break;
            case REQUEST_CAMERA:
                handleSelectedImage(cameraImageUri);
                break;
            case REQUEST_PUBLISH:
                submitPost();
                break;
            case REQUEST_CHOOSE_CATEGORY:
                // The picked board comes back as a Serializable extra; a null leaves the earlier
                // choice and categorySelected untouched.
                selectedCategory = (DynamicCategoryModle) data.getSerializableExtra("selectedModle");
                if (selectedCategory != null) {
                    categorySelected = true;
                    categoryText.setText(selectedCategory.getName());
                }
                break;
            default:
                break;
        }
    }

    private void submitPost() {
        // The button stays unclickable until a publish result arrives or validation fails in
        // onMessageHook.
        postButton.setClickable(false);
        showLoading();
        new Thread(publishTask).start();
    }

    /**
     * Resolves the URI to a file path, skips empty or already added paths, and then does the slow
     * file checks and decoding off the UI thread.
     */
    private void handleSelectedImage(Uri imageUri) {
        if (imageUri != null) {
            try {
                final String path = FileUtils2.getPathFromUri(this, imageUri);
                if (StringUtils.isEmpty(path)) {
                    return;
                }
                // Duplicates are rejected by path, which also keeps markImageCompressed updating
                // just one entry per path.
                if (isImageAdded(path)) {
                    return;
                }
                // Wait for the file to be written out, e.g. by the camera app, on a worker thread
                // so the screen stays responsive; the picture is added on the UI thread.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        Runnable tooLarge = new Runnable() {
                            @Override
                            public void run() {
                                showToast("亲，你选择的图片太大了，我承受不起。");
                            }
                        };
                        try {
                            File imageFile;
                            // Polls for up to 8 seconds, one second apart, until the file has a
                            // non-zero length.
                            int waitCount = 0;
                            do {
                                imageFile = new File(path);
                                // A file of length 0 is treated as not yet written. Each miss
                                // sleeps one second, so a file that never fills gives up after
                                // about eight seconds.
                                if (0 == imageFile.length()) {
                                    Thread.sleep(1000);
                                    waitCount++;
                                }
                            } while (0 == imageFile.length() && waitCount < 8);
                            Log.e(TAG, "" + imageFile.length());
                            // A file still empty after the wait gets the same "too large" toast as
                            // an oversized one.
                            if (imageFile != null && 0 == imageFile.length()) {
                                runOnUiThread(tooLarge);
                                return;
                            }
                            // Integer megabytes: 10.9 MB divides to 10 and is kept, 11 MB divides
                            // to 11 and is refused.
                            if (imageFile.length() / (1024 * 1024) > 10) {
                                runOnUiThread(tooLarge);
                                return;
                            }
                            // The full-size bitmap is decoded here on the worker thread;
                            // addImageWithBitmap scales it down on the UI thread.
                            final Bitmap imageBitmap = BitmapFactory.decodeFile(path);
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    addImageWithBitmap(path, imageBitmap);
                                }
                            });
                        } catch (Exception e) {
                            LogUtils.logError(TAG, e.getMessage());
                        }
                    }
                }).start();
            } catch (Exception e) {
                LogUtils.logError(TAG, e.getMessage());
            }
        }
    }

    /**
     * New pictures go to the front. The first picture also switches the placeholder from the
     * empty-state image to the "add more" one.
     */
    private void addImage(DynamicAddImagesModle newImage) {
        if (imageList.size() == 1) {
            imageList.get(0).setBitmap(BitmapFactory.decodeResource(
                    getResources(), R.mipmap.select_publish_image));
        }
        imageList.addFirst(newImage);
        // Example: five pictures plus placeholder is six; a new one makes seven, so the last
        // entry, the placeholder, is dropped. When already full, the dropped entry is the oldest
        // picture.
        if (imageList.size() > MAX_IMAGES) {
            imageList.removeLast();
        }
        imageAdapter.getItems().clear();
        imageAdapter.appendItems(imageList);
        updateImageGridHeight(imageAdapter.getItems().size());
    }

    /** The pictures in imageList: all but the placeholder, which a full list of six no longer holds. */
    private int pickedImageCount() {
        return imageList.contains(addImageModel) ? imageList.size() - 1 : imageList.size();
    }

    private boolean isImageAdded(String path) {
        Iterator<DynamicAddImagesModle> it = imageList.iterator();
        while (it.hasNext()) {
            // The placeholder's path is "", which never equals a resolved path because empty paths
            // are turned away before this is called.
            if (it.next().getPath().equals(path)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Stores the URL-encoded key on the entry with this path and flags it ready; publishTask waits
     * on that flag and collectPostParams sends the key.
     */
    private void markImageCompressed(String path, String key) throws UnsupportedEncodingException {
        Iterator<DynamicAddImagesModle> it = imageList.iterator();
        while (it.hasNext()) {
            DynamicAddImagesModle image = it.next();
            if (image.getPath().equals(path)) {
                image.setImageInfo(URLEncoder.encode(key, "UTF-8"));
                image.setHadAdded(true);
            }
        }
    }

    /**
     * Luban compresses the picture asynchronously; only onSuccess marks the entry ready, so a
     * failed compression leaves it pending and its key is left out of the post.
     */
    private void compressImage(final String path) {
        try {
            Luban.with(this)
                    .load(new File(path))
                    .setCompressListener(new OnCompressListener() {
                        @Override
                        public void onStart() {
                        }

                        @Override
                        public void onSuccess(File file) {
                            try {
                                // The key is the value FileUtils.getFileMd5 returns for the
                                // compressed file.
                                markImageCompressed(path, FileUtils.getFileMd5(file));
                            } catch (Exception e) {
                                LogUtils.logError(TAG, e.getMessage());
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            // The error text is shown to the user as well as logged.
                            showToast(e.getMessage());
                            LogUtils.logError(TAG, e.getMessage());
                        }
                    })
                    .launch();
        } catch (Exception e) {
            LogUtils.logError(TAG, e.getMessage());
        }
    }

    private void addImageWithBitmap(String path, Bitmap bitmap) {
        // Thumbnail side is a quarter of the screen less 30 px, e.g. 1080 / 4 - 30 = 240 px.
        int thumbSize = CommonUtils.getScreenWidth(this) / MAX_IMAGE_SHOWN - 30;
        DynamicAddImagesModle image = new DynamicAddImagesModle();
        image.setPath(path);
        image.setBitmap(BitmapUtils.scaleBitmap(bitmap, thumbSize));
        // The picture shows in the grid before compression starts, so it can appear before it is
        // ready to post.
        addImage(image);
        compressImage(path);
    }

    /**
     * Returns null after showing a toast when a required field is missing. Returns an empty map
     * when encoding fails. onMessageHook treats each case differently, and both re-enable the post
     * button.
     */
    private HashMap<String, String> collectPostParams() {
        String title = postTitleEdit.getText().toString();
        if (StringUtils.isEmpty(title)) {
            showToast("主题不可为空");
            return null;
        }
        // Checks run in order title, content, then board, so only the first missing field is
        // reported.
        String content = postContentEdit.getText().toString();
        if (StringUtils.isEmpty(content)) {
            showToast("内容不可为空");
            return null;
        }
        if (!categorySelected && requiresChannel) {
            showToast("请选择发布模块");
            return null;
        }
        // Starts from the url_params map the screen was opened with, so those values go out with
        // the post; the entries below are added on top.
        HashMap<String, String> params = (HashMap<String, String>) extras
                .getSerializable("url_params");
        if (params == null) {
            params = new HashMap<>();
        }
        try {
            // Title and content are URL-encoded here; HttpHelper2 gets them already encoded.
            params.put("title", URLEncoder.encode(title, "UTF-8"));
            params.put("content", URLEncoder.encode(content, "UTF-8"));
            // Images whose compression has not produced an info key yet are skipped, so numbering
            // can have gaps: if only the second of three is pending, the keys are imagInfo1 and
            // imagInfo3.
            int imageCount = pickedImageCount();
            if (imageCount > 0) {
                for (int i = 0; i < imageCount; i++) {
                    String info = imageList.get(i).getImageInfo();
                    if (!StringUtils.isEmpty(info)) {
                        params.put("imagInfo" + (i + 1), info);
                    }
                }
            }
        } catch (Exception e) {
            LogUtils.logError(TAG, e.getMessage());
            // Any failure while filling the map replaces it with an empty one, which onMessageHook
            // reports as a data error.
            params = new HashMap<>();
        }
        return params;
    }

    /**
     * In channel mode a picked board's type overrides youhuiType; with neither, a toast is shown
     * and no request is built. Outside channel mode youhuitype is left as url_params had it.
     */
    private void startPublish(HashMap<String, String> params) {
        if (requiresChannel) {
            String typeId = null;
            if (selectedCategory == null && StringUtils.isEmpty(youhuiType)) {
                showToast("未选中版块");
                return;
            }
            if (!StringUtils.isEmpty(youhuiType)) {
                typeId = youhuiType;
            }
            if (selectedCategory != null) {
                typeId = selectedCategory.getYouhuitype();
            }
            if (!StringUtils.isEmpty(typeId)) {
                params.put("youhuitype", typeId);
            }
        }
        // The request reports back through messageHandler as msgPublishResult, which onMessageHook
        // then handles, and ResponseHandler parses the reply.
        requestTask = new HttpHelper2(
                this,
                true,
                buildRequestParams(params),
                msgPublishResult,
                ApiUrls.infoSubmitUrl,
                messageHandler);
        // Caching is off so each publish goes to the server.
        requestTask.setNeedCache(false);
        requestTask.setListener(new ResponseHandler());
    }

    private HashMap<String, String> buildRequestParams(HashMap<String, String> requestParams) {
        // Adds the shared request fields from ApiUrls to the post's own parameters.
        return ApiUrls.buildCommonParams(this, requestParams);
    }

    // Waits for the selected images to finish compressing, then asks the handler to publish
    Runnable publishTask = new Runnable() {
        @Override
        public void run() {
            // Checks imageList from this worker thread. The first pass has no sleep, later ones
            // wait 500 ms, and at most totalImages + 1 passes run. Example: three pictures give
            // four passes and at most 1.5 s of waiting; no pictures give one pass and an immediate
            // send.
            boolean allReady = true;
            int totalImages = pickedImageCount();
            int loopCount = 0;
            do {
                if (loopCount > 0) {
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                // Each pass checks every image afresh, so the wait ends once all are ready.
                allReady = true;
                for (int i = 0; i < totalImages; i++) {
                    if (!imageList.get(i).isHadAdded()) {
                        allReady = false;
                    }
                }
                loopCount++;
            } while (!allReady && loopCount <= totalImages);
            // The send goes ahead even if some pictures are still not ready; their keys are then
            // missing from the post.
            messageHandler.sendEmptyMessage(msgPublishSend);
        }
    };

    /**
     * Confirm-dialog "cancel" button: closes the dialog and keeps editing.
     */
    View.OnClickListener dismissListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (exitDialog != null && exitDialog.isShowing()) {
                exitDialog.dismiss();
            }
        }
    };

    /**
     * Confirm-dialog "exit" button: discards the draft by finishing the screen.
     */
    View.OnClickListener exitListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            exitDialog.dismiss();
            WritePostActivity.this.finish();
        }
    };

    /**
     * Asks for confirmation only when hasUnsavedContent finds something to lose.
     */
    @Override
    public void doBack(View v) {
        if (hasUnsavedContent()) {
            exitDialog = DialogUtils.createConfirmDialog(
                    this, "退出此次编辑?", "取消", "退出", dismissListener, exitListener);
            exitDialog.show();
        } else {
            finish();
        }
    }

    private boolean hasUnsavedContent() {
        if (!StringUtils.isEmpty(postTitleEdit.getText().toString())) {
            return true;
        } else if (!StringUtils.isEmpty(postContentEdit.getText().toString())) {
            return true;
        } else if (imageList != null && imageList.size() > 1) {
            return true;
        }
        return false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        DialogUtils.dismissPopupSafely(imagePopup);
        // Sets the shared background drawable back to its gray, disabled-looking state.
        postButtonBackground.setColor(getResources().getColor(R.color.simple_eeeeee));
        postButton.setTextColor(getResources().getColor(R.color.graylight));
    }

    /**
     * Only marks the request as ok. The error code and message that onMessageHook reads come from
     * elsewhere in the response handling.
     */
    protected class ResponseHandler extends ResponseParser {
        public ResponseHandler() {
        }

        @Override
        public void parseResponse(JSONObject result, Bundle data, int actionType) {
            // Runs only for the publish action type passed to HttpHelper2.
            if (actionType == msgPublishResult) {
                try {
                    data.putBoolean("requset_ok", true);
                } catch (Exception e) {
                    data.putBoolean("requset_ok", false);
                    data.putString("error_msg", "数据解析异常");
                }
            }
        }
    }

    private void initFaces() {
        faceContainer = (LinearLayout) findViewById(R.id.chat_face_container);
        faceContainer.setBackgroundColor(getResources().getColor(R.color.white));
        facePager = (ViewPager) findViewById(R.id.face_viewpager);
        // Page changes move the selected dot under the emoji pager.
        facePager.setOnPageChangeListener(new FacePageChangeListener());
        faceDotsContainer = (LinearLayout) findViewById(R.id.face_dots_container);
        loadEmojiList();
        setupFacePager();
    }

    private void loadEmojiList() {
        try {
            emojiList = new ArrayList<>();
            // Reads a JSON array of emoji from assets. If reading or parsing fails, the list stays
            // empty and no pages are built.
            String emojiJson = CommonUtils.readAssetFile(this, "emoji/emoji.txt");
            if (emojiJson != null) {
                emojiList = JsonUtils.parseList(
                        new JSONArray(emojiJson), emojiList, EmojiModle.class);
                // Only entries from index 58 on are offered in the panel.
                emojiList = emojiList.subList(58, emojiList.size());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds one grid page and one 20 x 20 px dot per page; the first dot is marked selected to
     * match page 0.
     */
    private void setupFacePager() {
        faceViews.clear();
        for (int i = 0; i < facePageCount(); i++) {
            faceViews.add(createFacePage(i));
            // Dots are added as the pages are built, so dot i belongs to page i, which
            // FacePageChangeListener relies on.
            ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(20, 20);
            faceDotsContainer.addView(createDot(i), lp);
        }
        if (faceViews.size() > 0) {
            FacePagerAdapter pagerAdapter = new FacePagerAdapter(faceViews);
            facePager.setAdapter(pagerAdapter);
            faceDotsContainer.getChildAt(0).setSelected(true);
        }
    }

    private View createFacePage(int pageIndex) {
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View pageView = inflater.inflate(R.layout.item_face_gridview, null);
        GridView grid = (GridView) pageView.findViewById(R.id.chart_face_gv);
        List<EmojiModle> pageEmojis = new ArrayList<>();
        // One cell of each page is reserved for the delete key
        int itemsPerPage = faceColumns * faceRows - 1;
        int totalEmojis = emojiList.size();
        // The last page takes what is left. Example: with 60 emoji, page 2 takes indexes 54 to 60,
        // six emoji, then the delete key.
        pageEmojis.addAll(emojiList.subList(
                pageIndex * itemsPerPage,
                ((pageIndex + 1) * itemsPerPage > totalEmojis)
                        ? totalEmojis
                        : (pageIndex + 1) * itemsPerPage
        ));
        // Key "000" is the delete marker; the click listener checks for it.
        pageEmojis.add(new EmojiModle("000", "删除"));

        EmojiGridAdapter gridAdapter = new EmojiGridAdapter(pageEmojis, this);
        grid.setAdapter(gridAdapter);
        grid.setNumColumns(faceColumns);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                try {
                    // Reads the value and key from the second and third TextViews of the item
                    // layout, which ties this code to that layout's child order.
                    String emojiValue = ((TextView) ((LinearLayout) view).getChildAt(1))
                            .getText().toString();
                    String emojiKey = ((TextView) ((LinearLayout) view).getChildAt(2))
                            .getText().toString();
                    // Any key containing "000" is treated as delete; other keys insert their emoji
                    // at the cursor.
                    if (!emojiKey.contains("000")) {
                        insertText(buildEmojiSpan(emojiKey, emojiValue));
                    } else {
                        deleteText();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        return grid;
    }

    private ImageView createDot(int index) {
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View dotView = inflater.inflate(R.layout.dot_image, null);
        ImageView dot = (ImageView) dotView.findViewById(R.id.face_dot);
        // The dot's id is its page index.
        dot.setId(index);
        return dot;
    }

    class FacePageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageSelected(int position) {
            // Clears every dot and then selects the one for the new page, so exactly one dot is
            // selected.
            for (int i = 0; i < faceDotsContainer.getChildCount(); i++) {
                faceDotsContainer.getChildAt(i).setSelected(false);
            }
            faceDotsContainer.getChildAt(position).setSelected(true);
        }

        @Override
        public void onPageScrollStateChanged(int i) {
        }

        @Override
        public void onPageScrolled(int i, float v, int i1) {
        }
    }

    /**
     * Appends the label text and covers it with an ImageSpan of asset "emoji/png/f" + code +
     * ".png". The post text keeps the label while the field shows the picture, and if the asset
     * cannot be read the label stays as plain text.
     */
    private SpannableStringBuilder buildEmojiSpan(String code, String label) {
        SpannableStringBuilder sb = new SpannableStringBuilder();
        try {
            sb.append(label);
            Bitmap bitmap = BitmapFactory.decodeStream(
                    getAssets().open("emoji/png/f" + code + ".png"));
            ImageSpan imageSpan = new ImageSpan(this, bitmap);
            sb.setSpan(
                    imageSpan,
                    sb.length() - label.length(),
                    sb.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sb;
    }

    private int facePageCount() {
        int total = emojiList.size();
        int itemsPerPage = faceColumns * faceRows - 1;
        // Ceiling division. Example: 60 emoji at 27 per page gives 60 / 27 = 2 with remainder 6,
        // so 3 pages; 54 emoji give exactly 2.
        return total % itemsPerPage == 0
                ? total / itemsPerPage
                : total / itemsPerPage + 1;
    }

    private void toggleFacePanel() {
        // The keyboard is hidden each time so it and the panel are not both open.
        CommonUtils.hideSoftInput(postContentEdit, this);
        if (faceContainer.getVisibility() == View.GONE) {
            faceContainer.setVisibility(View.VISIBLE);
        } else {
            faceContainer.setVisibility(View.GONE);
        }
    }

    private void insertText(CharSequence text) {
        Editable editable = postContentEdit.getText();
        int start = Selection.getSelectionStart(editable);
        int end = Selection.getSelectionEnd(editable);
        // A selection is replaced by the emoji, not kept beside it.
        if (start != end) {
            editable.replace(start, end, "");
        }
        int cursor = Selection.getSelectionEnd(editable);
        editable.insert(cursor, text);
    }

    private void deleteText() {
        Editable editable = postContentEdit.getText();
        int length = editable.length();
        if (length == 0) {
            return;
        }
        int end = Selection.getSelectionEnd(editable);
        int start = Selection.getSelectionStart(editable);
        // With the cursor at 0 there is nothing before it to delete, so nothing happens.
        if (end > 0) {
            if (end == start) {
                // A whole emoji label is removed in one step so no partial tag is left behind;
                // otherwise one character is deleted.
                int emojiLen = emojiLengthBeforeCursor(end);
                if (emojiLen > 0) {
                    editable.delete(end - emojiLen, end);
                } else {
                    editable.delete(end - 1, end);
                }
            } else {
                editable.delete(start, end);
            }
        }
    }

    // Length of the "[...]" emoji tag right before the cursor, or 0 if there is none
    private int emojiLengthBeforeCursor(int end) {
        // A tag is taken from the last "[" before the cursor up to the cursor, and counts only if
        // it ends with "]" and equals an emoji value exactly. Example: text "hi[ab]" with cursor 6
        // gives "[ab]", length 4, if "[ab]" is in emojiList.
        String beforeCursor = postContentEdit.getText().toString().substring(0, end);
        String lastChar = beforeCursor.substring(beforeCursor.length() - 1);
        int tagStart = beforeCursor.lastIndexOf("[");
        if (lastChar.equals("]") && tagStart >= 0) {
            String emojiTag = beforeCursor.substring(tagStart);
            for (int i = 0; i < emojiList.size(); i++) {
                if (emojiList.get(i).getValue().equals(emojiTag)) {
                    return emojiTag.length();
                }
            }
        }
        return 0;
    }

    @Override
    public void onBackPressed() {
        // Back first closes the emoji panel; only a second press goes on to the normal back
        // handling.
        if (faceContainer != null && faceContainer.isShown()) {
            faceContainer.setVisibility(View.GONE);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (extras != null) {
            // The analytics page name is the "currentpage" extra, or the class name when missing;
            // onPause ends the same name so the start and end pair up.
            MobclickAgent.onPageStart(extras.getString("currentpage", getClass().getSimpleName()));
        } else {
            MobclickAgent.onPageStart(getClass().getSimpleName());
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (extras != null) {
            MobclickAgent.onPageEnd(extras.getString("currentpage", getClass().getSimpleName()));
        } else {
            MobclickAgent.onPageEnd(getClass().getSimpleName());
        }
    }
}
