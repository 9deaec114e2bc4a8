/*
 * Robolectric tests that drive the account screens through their views. Each test checks the
 * intents that clicks start, what the screens display, and what ends up in the app's stored user
 * and on the test back end. Answers from the back end arrive asynchronously, so steps that depend
 * on them poll with waitFor or waitForToast instead of asserting at once. Helpers at the end post
 * close events, search a view tree for a view by its class, and write a sizeable JPEG for the
 * camera step.
 */
package com.welverex.haoniu.app_dj;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;

import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import app.AppContext;
import cn.jpush.android.api.JPushInterface;
import de.greenrobot.event.EventBus;
import http.AppConfig;
import http.CommonEventBusEnity;
import http.UserInfo;
import iosdialog.dialogsamples.extra.CustomBaseDialog;
import view.SwitchButton;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The user centre, personal info, phone, name, settings, about and web pages.
 */
public class AccountTest extends ScreenTest {

    /**
     * Name and head image are saved before the screen opens, since the centre shows what is
     * stored. Each row must start its own screen, and the phone row must dial exactly the number
     * it displays.
     */
    @Test
    public void userCentreShowsTheUserOpensEachScreenAndDials() {
        UserInfo user = logIn("10001", "13800000001");
        user.setUserName("小明");
        user.setHeadImg("head_10001_1.jpg");
        AppContext.getInstance().saveUserInfo(user);
        UserInfoActivity centre = open(UserInfoActivity.class);

        assertEquals("小明", text(centre, R.id.tvNameU));
        assertEquals("13800000001", text(centre, R.id.tvNumU));
        // startsWith accepts anything the screen appends after the image file name in the URI the
        // loader records for the view.
        assertTrue(ImageLoader.getInstance().getLoadingUriForView((ImageView) centre.findViewById(R.id.civHeadU))
                .startsWith(AppConfig.picUrl + "head_10001_1.jpg"));
        int[] rows = {R.id.rlUserInfo, R.id.rlOrder, R.id.rlMessage, R.id.rlInvoice, R.id.rlSet};
        Class<?>[] screens = {UserDetialActivity.class, OrderInfoActivity.class, MessageActivity.class,
                ApplyInvoiceActivity.class, SetActivity.class};
        // rows[i] and screens[i] are paired by index. getNextStartedActivity consumes each intent,
        // so each click is checked only against its own start.
        for (int i = 0; i < rows.length; i++) {
            click(centre, rows[i]);
            assertStarts(screens[i], shadowOf(centre).getNextStartedActivity());
        }
        click(centre, R.id.tvPhoneNumU);
        Intent dial = shadowOf(centre).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:" + text(centre, R.id.tvPhoneNumU), dial.getDataString());
    }

    @Test
    public void avatarFromTheCameraIsCroppedCompressedUploadedAndShown() throws Exception {
        logIn("10001", "13800000001");
        UserDetialActivity detail = open(UserDetialActivity.class);
        click(detail, R.id.rlUserHead);
        // The chooser dialog's ListView is found by class inside the latest dialog's decor view.
        ListView items = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class);
        shadowOf(items).performItemClick(0);
        Intent album = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, album.getAction());
        File picked = new File(app.getCacheDir(), "picked.jpg");
        // Only the file's URI is returned; no image is written for the album path, since only the
        // crop intent is checked.
        shadowOf(detail).receiveResult(album, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        Intent albumCrop = shadowOf(detail).getNextStartedActivity();
        assertEquals(Uri.fromFile(picked), albumCrop.getData());
        assertNotEquals(Uri.fromFile(picked), albumCrop.getParcelableExtra(MediaStore.EXTRA_OUTPUT)); // the photo stays

        click(detail, R.id.rlUserHead);
        shadowOf(items).performItemClick(1);
        Intent camera = shadowOf(detail).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The photo goes to the EXTRA_OUTPUT path that the screen chose for the camera.
        File photo = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        writeJpeg(photo, 1600, 1200);
        shadowOf(detail).receiveResult(camera, Activity.RESULT_OK, null);
        Intent crop = shadowOf(detail).getNextStartedActivity();
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        assertEquals(Uri.fromFile(photo), crop.getData());
        shadowOf(detail).receiveResult(crop, Activity.RESULT_OK, null);

        waitForToast("修改成功!");
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        // The photo file itself is decoded, so the screen is expected to rewrite it in place. A
        // 1600x1200 source with a power-of-two sample of 2 comes out 800x600.
        BitmapFactory.decodeFile(photo.getPath(), bounds);
        assertEquals(800, bounds.outWidth);
        String headImg = server.userByPhone("13800000001").getString("headImg");
        // The stored name is whatever the back end assigned. It only has to be non-empty and equal
        // to the logged-in user's record.
        assertFalse(headImg.isEmpty());
        assertEquals(headImg, AppContext.getInstance().getUserInfo().getHeadImg());
        assertEquals("小明", AppContext.getInstance().getUserInfo().getUserName());
        ImageView head = detail.findViewById(R.id.civUserHead);
        // The image loads off the main thread, so the test polls until a bitmap drawable is set.
        waitFor(() -> head.getDrawable() instanceof BitmapDrawable);
    }

    @Test
    public void personalInfoRowsAndLogout() throws Exception {
        logIn("10001", "13800000001");
        // An alias is set first so that logout clearing it to the empty string can be observed.
        JPushInterface.setAlias(app, "10001", null);
        UserInfoActivity centre = open(UserInfoActivity.class);
        click(centre, R.id.rlUserInfo);
        UserDetialActivity detail = launch(shadowOf(centre).getNextStartedActivity());

        click(detail, R.id.llUserName);
        ShadowActivity.IntentForResult name = shadowOf(detail).getNextStartedActivityForResult();
        assertStarts(UserNameActivity.class, name.intent);
        // Name editing uses request code 3 and reads the result under code 13, the same code the
        // name screen sets in userNameIsRefusedEmptySavedAndReturned.
        assertEquals(3, name.requestCode);
        shadowOf(detail).receiveResult(name.intent, 13, new Intent().putExtra("userName", "阿明"));
        assertEquals("阿明", text(detail, R.id.tvUserName));
        click(detail, R.id.llUserPhone);
        assertStarts(PhoneActivity.class, shadowOf(detail).getNextStartedActivity());

        click(detail, R.id.tvLogout);
        CustomBaseDialog dialog = (CustomBaseDialog) ShadowDialog.getLatestDialog();
        // Taken from the latest dialog shown, so no other dialog may open between the logout click
        // and here. Both screens must then be finishing and the user cleared.
        dialog.tv_exit.performClick();
        assertTrue(centre.isFinishing());
        assertTrue(detail.isFinishing());
        assertFalse(AppContext.getInstance().checkUser());
        assertEquals("", JPushInterface.getAlias(app));
    }

    @Test
    public void changePhoneAsksACodeForTheStoredPhoneAndStoresTheNewOne() throws Exception {
        logIn("10001", "13800000001");
        PhoneActivity phone = open(PhoneActivity.class);
        assertEquals("13800000001", text(phone, R.id.tvPhoneP));
        click(phone, R.id.tvChangeP);
        ChangePhoneActivity change = launch(shadowOf(phone).getNextStartedActivity());
        assertEquals("13800000001", text(change, R.id.tvPhoneC));
        click(change, R.id.tvCodeC);
        // The code is requested for the stored phone before any new number is typed.
        waitFor(() -> server.lastCode("13800000001", 1) != null);

        // The new number is checked before the code, so the refusals come in this order.
        clickRefused(change, R.id.tvChangeC, "请输入手机号!");
        type(change, R.id.edPhoneC, "13800000009");
        clickRefused(change, R.id.tvChangeC, "请输入验证码!");
        type(change, R.id.edCodeC, "0");
        click(change, R.id.tvChangeC);
        // A non-empty but wrong code gets past the screen's own checks and is refused only after
        // the request.
        waitForToast("验证码错误");
        // The valid code is the one sent to the old phone, not to the new number.
        type(change, R.id.edCodeC, server.lastCode("13800000001", 1));
        click(change, R.id.tvChangeC);
        waitFor(() -> "13800000009".equals(AppContext.getInstance().getUserInfo().getUserPhone()));
        assertNotNull(server.userByPhone("13800000009"));
    }

    @Test
    public void userNameIsRefusedEmptySavedAndReturned() {
        logIn("10002", "13800000002");
        UserNameActivity name = open(UserNameActivity.class);
        clickRefused(name, R.id.ll_right, "昵称不能为空!");
        // The surrounding spaces must be gone from the returned, stored and server-side name.
        type(name, R.id.edNameUN, " 阿强 ");
        click(name, R.id.ll_right);
        waitFor(name::isFinishing);
        assertEquals(13, shadowOf(name).getResultCode());
        assertEquals("阿强", shadowOf(name).getResultIntent().getStringExtra("userName"));
        assertEquals("阿强", AppContext.getInstance().getUserInfo().getUserName());
        assertEquals("阿强", server.userByPhone("13800000002").getString("userName"));
    }

    @Test
    public void settingsOpenTermsAndAboutCheckTheVersionAndToggle() throws Exception {
        // The version is read first, so the about page and the update check are both compared
        // against it.
        String version = AppContext.getInstance().getVersionName();
        SetActivity set = open(SetActivity.class);
        click(set, R.id.rlRow);
        Intent terms = shadowOf(set).getNextStartedActivity();
        assertStarts(WebViewActivity.class, terms);
        assertEquals("法律条款", terms.getStringExtra("title"));
        assertEquals(AppConfig.request_UserRule, terms.getStringExtra("url"));
        click(set, R.id.rlAbout);
        AboutActivity about = launch(shadowOf(set).getNextStartedActivity());
        assertEquals(app.getString(R.string.app_name), text(about, R.id.tvNameA));
        assertEquals("版本号:" + version, text(about, R.id.tvVersionA));

        click(set, R.id.rlUpdate);
        // The update check answers asynchronously, so the label is polled.
        waitFor(() -> text(set, R.id.tv_version).equals("当前已是最新版本:" + version));
        SwitchButton toggle = set.findViewById(R.id.switchButton);
        boolean was = toggle.isSwitchOpen();
        // SwitchButton changes only through its open and close methods. Two clicks therefore check
        // that the screen wires a listener that toggles both ways.
        toggle.performClick();
        assertEquals(!was, toggle.isSwitchOpen());
        toggle.performClick();
        assertEquals(was, toggle.isSwitchOpen());
    }

    @Test
    public void priceListFromTheHomeScreenLoadsInTheWebPage() throws Exception {
        MainActivity home = open(MainActivity.class);
        click(home, R.id.llPriceR);
        WebViewActivity page = launch(shadowOf(home).getNextStartedActivity());
        assertEquals("价目表", text(page, R.id.tv_title));
        WebView web = page.findViewById(R.id.webView);
        // Checks the URL the WebView was last told to load, not a rendered page.
        assertEquals(AppConfig.request_chargRule, shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void goMainAndOtherDeviceCloseTheScreens() {
        logIn("10001", "13800000001");
        assertClosedBy("goMain", open(PhoneActivity.class), open(ChangePhoneActivity.class),
                open(UserNameActivity.class), open(MessageActivity.class), open(SetActivity.class));
        assertClosedBy("otherDevice", open(UserInfoActivity.class), open(UserDetialActivity.class),
                open(AboutActivity.class), open(WithdrawalsActivity.class), open(BingBankActivity.class));
    }

    /**
     * Posts one event with the given name and a null payload on the default EventBus, then
     * requires every screen to be finishing. The message names the screen that failed.
     */
    private static void assertClosedBy(String event, Activity... screens) {
        EventBus.getDefault().post(new CommonEventBusEnity(event, null));
        for (Activity screen : screens) {
            assertTrue(event + " closes " + screen, screen.isFinishing());
        }
    }

    /**
     * Depth-first search returning the first view in pre-order that is an instance of type, or
     * null if none is. The loop condition also ends at once for a view that is not a ViewGroup.
     */
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static void writeJpeg(File file, int width, int height) throws Exception {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {
                // Red rises with x, green with y, and blue is the low byte of x XOR y. Example: at
                // x 800 of width 1600, red is 127. The check below requires the file to exceed
                // 1024 bytes.
                image.setRGB(x, y, (x * 255 / width) << 16 | (y * 255 / height) << 8 | (x ^ y) & 0xff);
            }
        }
        // Creates the output folder, since the camera path's directory may not exist yet.
        file.getParentFile().mkdirs();
        ImageIO.write(image, "jpg", file);
        assertTrue(file.length() > 1024);
    }
}
