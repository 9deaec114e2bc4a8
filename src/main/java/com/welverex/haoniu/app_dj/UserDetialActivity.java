/*
 * Runs the profile-detail screen, where the signed-in user's avatar, name and phone are shown and
 * edited. onResume fills the views from AppContext's stored UserInfo. Taps open the name and phone
 * screens, the avatar picker, or a logout confirmation. A new avatar goes through one chain of
 * activity results: gallery (request 1) or camera (request 2), then a system crop (request 4) into
 * currImagePath, then compression and an upload in modifyHead, whose reply is saved back to
 * AppContext. The activity finishes itself when an EventBus event of type "goMain" or
 * "otherDevice" arrives.
 */
package com.welverex.haoniu.app_dj;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.TextView;
import android.widget.Toast;

import app.AppContext;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.alibaba.fastjson.JSON;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.greenrobot.event.EventBus;

import http.ApiClient;
import http.AppConfig;
import http.CommonEventBusEnity;
import http.ResultListener;
import http.UserInfo;

import iosdialog.dialog.listener.OnOperItemClickL;
import iosdialog.dialog.widget.ActionSheetDialog;
import iosdialog.dialogsamples.extra.CustomBaseDialog;
import iosdialog.dialogsamples.utils.ViewFindUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import self.androidbase.utils.ImageUtils;

import utils.L;
import utils.StringUtils;
import utils.ToastUtils;

import view.CircleImageView;

public class UserDetialActivity extends AppCompatActivity implements View.OnClickListener {
    private Context mContext;
    private View decorView;
    private TextView tv_title;
    private ExpandableListView elv;
    private CircleImageView civHead;
    private TextView tvName, tvPhone, tv_submit;
    private String userName;

    /**
     * File that the camera and the crop write to, and that the crop result is compressed in and
     * uploaded from; onActivityResult reads it after the other activities return.
     */
    private String currImagePath;
    /**
     * Order matters: the sheet's click handler treats position 0 as the gallery and any other
     * position as the camera.
     */
    final String[] stringItems = {"相册", "相机"};
    /**
     * Created on the first avatar tap and reused afterwards.
     */
    private ActionSheetDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_detial);
        mContext = this;
        decorView = getWindow().getDecorView();
        elv = (ExpandableListView) ViewFindUtils.find(decorView, R.id.elv);
        initView();
        initEvent();
        // Registered here and unregistered in onDestroy, so the "goMain" and "otherDevice" events
        // can close this screen while it exists.
        EventBus.getDefault().register(this);
    }

    /**
     * Both event types only close this screen; any other type is ignored.
     */
    public void onEventMainThread(CommonEventBusEnity event) {
        if (event.getType().equals("goMain")) {
            finish();
        } else if (event.getType().equals("otherDevice")) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    private void initView() {
        civHead = (CircleImageView) findViewById(R.id.civUserHead);
        tv_title = (TextView) findViewById(R.id.tv_title);
        tvName = (TextView) findViewById(R.id.tvUserName);
        tvPhone = (TextView) findViewById(R.id.tvUserPhone);
        tv_title.setText("个人信息");
    }

    private void initEvent() {
        findViewById(R.id.ll_back).setOnClickListener(this);
        findViewById(R.id.rlUserHead).setOnClickListener(this);
        findViewById(R.id.llUserName).setOnClickListener(this);
        findViewById(R.id.llUserPhone).setOnClickListener(this);
        findViewById(R.id.tvLogout).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.rlUserHead:
                // A new timestamped path is chosen on every tap. The camera writes to it, and the
                // crop later writes its result there.
                currImagePath = Environment.getExternalStorageDirectory()
                        .getAbsolutePath() + File.separator + System.currentTimeMillis() + ".jpg";
                // The sheet is built once, but the listener below is set again on every tap.
                if (dialog == null) {
                    dialog = new ActionSheetDialog(mContext, stringItems, elv);
                }
                dialog.isTitleShow(false);
                dialog.setOnOperItemClickL(new OnOperItemClickL() {
                    @Override
                    public void onOperItemClick(AdapterView<?> view, View view1, int position, long id) {
                        if (position == 0) {
                            //选择相册
                            selectPhoto();
                            dialog.dismiss();
                        } else {
                            //调用系统相机
                            takePhoto();
                            dialog.dismiss();
                        }
                    }
                });
                dialog.show();
                break;
            case R.id.llUserName:
                // Request 3 waits for the name screen; onActivityResult reads the new name only
                // when that screen returns result code 13.
                startActivityForResult(new Intent(mContext, UserNameActivity.class), 3);
                break;
            case R.id.llUserPhone:
                // No result is awaited here; onResume reloads the phone number from AppContext
                // when this screen returns.
                startActivity(new Intent(mContext, PhoneActivity.class));
                break;
            case R.id.tvLogout:
                showExitDialog();
                break;
            case R.id.ll_back:
                finish();
                break;
        }
    }

    /**
     * 显示退出对话框
     */
    private void showExitDialog() {
        final CustomBaseDialog dialog = new CustomBaseDialog(this);
        dialog.show();
        dialog.tv_content.setText("确定要退出么(●—●)");
        dialog.tv_cancel.setText("取消");
        dialog.tv_exit.setText("确定");
        dialog.tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.tv_exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The "goMain" post also reaches this activity's own handler, and the stored user
                // info is cleared before this screen is finished.
                EventBus.getDefault().post(new CommonEventBusEnity("goMain", null));
                AppContext.getInstance().cleanUserInfo();
                //极光
                JPushInterface.setAlias(getApplicationContext(), "", new TagAliasCallback() {
                    @Override
                    public void gotResult(int i, String s, Set<String> set) {

                    }
                });
                JPushInterface.resumePush(getApplicationContext());
                finish();
            }
        });
    }

    /**
     * 跳转相册
     */
    private void selectPhoto() {
        // The picked image returns as request 1, and its Uri comes back in the result intent's
        // data.
        Intent picture = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(picture, 1);
    }

    /**
     * 调用系统相机
     */
    private void takePhoto() {
        // The camera writes the full image straight to this file, so the request 2 result carries
        // no data and the crop reads the picture from currImagePath.
        Uri uri = Uri.fromFile(new File(currImagePath));
        try {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
            // If the camera cannot be started, the exception is caught and a toast reports the
            // missing permission.
            startActivityForResult(intent, 2);
        } catch (Exception e) {
            ToastUtils.showTextToast(mContext, "没有拍照权限");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            // Results other than RESULT_OK and 13 are ignored, so cancelling the gallery, camera
            // or crop changes nothing.
            if (resultCode == RESULT_OK) {
                switch (requestCode) {
                    case 1:
                    case 2:
                    case 3:
                        // The crop source defaults to currImagePath, which is where the camera put
                        // its image.
                        String sourcePath = currImagePath;
                        if (requestCode == 1) {
                            Uri selectedImage = data.getData();
                            // A content Uri is resolved to a file path through the MediaStore DATA
                            // column; a file Uri gives its path directly; any other scheme keeps
                            // the default path.
                            if (selectedImage.toString().startsWith("content")) {
                                String[] filePathColumns = {MediaStore.Images.Media.DATA};
                                Cursor c = this.getContentResolver().query(selectedImage, filePathColumns, null, null, null);
                                c.moveToFirst();
                                int columnIndex = c.getColumnIndex(filePathColumns[0]);
                                sourcePath = c.getString(columnIndex);
                                c.close();
                            } else if (selectedImage.toString().startsWith("file")) {
                                sourcePath = selectedImage.getPath();
                            }

                        }
                        // The 1:1, 333x333 crop is written to currImagePath, the path chosen on the
                        // tap, so a gallery photo itself stays as it was.
                        Intent intent = new Intent("com.android.camera.action.CROP");
                        //若要裁剪就要将目标图片的Uri指定，再同样指定一个输出的Uri，将裁剪后的图片存为它
                        intent.setDataAndType(Uri.fromFile(new File(sourcePath)), "image/*");
                        intent.putExtra("crop", "true");
                        intent.putExtra("aspectX", 1);
                        intent.putExtra("aspectY", 1);
                        intent.putExtra("outputX", 333);
                        intent.putExtra("outputY", 333);
                        intent.putExtra("scale", false);
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(currImagePath)));
                        intent.putExtra("return-data", true);
                        // The crop returns as request 4, which compresses and uploads the result.
                        startActivityForResult(intent, 4);

                        break;
                    case 4:
                        // Compression happens only when the reported size is above 1024 and
                        // overwrites the file in place; smaller files are uploaded unchanged.
                        long fileSize = AppContext.getInstance().getFileSize(new File(currImagePath));
                        if (fileSize != 0 && fileSize > 1024) {
                            ImageUtils.doCompressImage(currImagePath, currImagePath);
                        }
                        headFile = new File(currImagePath);
                        // A new File is built from currImagePath, so the upload reads whatever the
                        // crop and compression left there.
                        modifyHead(new File(currImagePath));
                        break;
                }
            } else if (resultCode == 13) {
                if (requestCode == 3) {
                    // The name comes back in the "userName" extra and is shown at once; onResume
                    // may replace it with the stored name later.
                    userName = data.getStringExtra("userName");
                    tvName.setText(userName);
                }
            }
        } catch (Error e) {
            // Error and Exception are caught separately and each shown in a long toast, so any
            // failure in the steps above surfaces to the user instead of escaping this method.
            Toast.makeText(mContext, "系统Error：" + e.getLocalizedMessage(), Toast.LENGTH_LONG).show();
        } catch (Exception e) {
            Toast.makeText(mContext, "系统Exception：" + e.getLocalizedMessage(), Toast.LENGTH_LONG).show();
        }
    }

    private File headFile;

    @Override
    protected void onResume() {
        super.onResume();
        // Runs every time the screen becomes visible, so edits saved by other screens or by
        // modifyHead show up on return; empty or null fields leave the current text as it is.
        UserInfo userInfo = AppContext.getInstance().getUserInfo();
        if (userInfo.getUserName() != null && !StringUtils.isEmpty(userInfo.getUserName())) {
            tvName.setText(userInfo.getUserName());
        }
        if (userInfo.getUserPhone() != null && !StringUtils.isEmpty(userInfo.getUserPhone())) {
            tvPhone.setText(userInfo.getUserPhone());
        }
        if (userInfo.getHeadImg() != null && !StringUtils.isEmpty(userInfo.getHeadImg())) {
            // Stored head image values are paths joined onto AppConfig.picUrl.
            ImageLoader.getInstance().displayImage(AppConfig.picUrl + userInfo.getHeadImg(), civHead);
        }
    }

    /**
     * 修改头像
     */
    private void modifyHead(File file) {
        Map<String, Object> map = new HashMap<>();
        // The request body is the user id plus the cropped image File under the key "file".
        map.put("userId", AppContext.getInstance().getUserInfo().getUserId());
        map.put("file", file);
        ApiClient.requestNetHandle(mContext, AppConfig.modify_userHead, "修改头像...", map, new ResultListener() {
            @Override
            public void onSuccess(String json) {
                if (json != null && !StringUtils.isEmpty(json)) {
                    L.d("TAG", "修改头像:" + json);
                    // The reply is parsed as a full UserInfo, so the head image shown next and the
                    // data saved come from the server's reply.
                    UserInfo userInfo = JSON.parseObject(json, UserInfo.class);
                    if (userInfo != null) {
                        ImageLoader.getInstance().displayImage(AppConfig.picUrl + userInfo.getHeadImg(), civHead);
                        // Saving to AppContext lets onResume here and in UserInfoActivity show the
                        // new avatar.
                        AppContext.getInstance().saveUserInfo(userInfo);
                        ToastUtils.showTextToast(mContext,"修改成功!");
                    }
                }
            }

            @Override
            public void onFailure(String msg) {
                // Failures only show the message; the local file stays and nothing is saved.
                ToastUtils.showTextToast(mContext, msg);
            }
        });
    }
}
