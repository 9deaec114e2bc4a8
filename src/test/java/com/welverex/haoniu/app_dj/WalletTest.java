package com.welverex.haoniu.app_dj;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Messages, withdrawal and binding a bank card.
 */
public class WalletTest extends ScreenTest {

    private static final String CARD = "6222020200112233445";

    @Test
    public void messagesAreListedByType() {
        logIn("10001", "13800000001");
        MessageActivity messages = open(MessageActivity.class);
        waitFor(() -> rows(messages, R.id.tvMsgTypeAM).size() == 2);
        assertEquals(Arrays.asList("返现消息", "充值消息"), rows(messages, R.id.tvMsgTypeAM));
        assertEquals(Arrays.asList("订单返现20.50元已到账", "充值100.00元已到账"), rows(messages, R.id.tvMsgAM));
        assertEquals(Arrays.asList("2024-05-03 18:30", "2024-05-01 10:00"), rows(messages, R.id.tvDateAM));
    }

    @Test
    public void withdrawalFromTheUserCentreLowersTheBalance() throws Exception {
        logIn("10002", "13800000002");
        UserInfoActivity centre = open(UserInfoActivity.class);
        click(centre, R.id.rlWithDrawals);
        WithdrawalsActivity withdraw = launch(waitForStart(centre));
        assertEquals("56.00", text(withdraw, R.id.tvMoneyWD));
        assertEquals(CARD, text(withdraw, R.id.tvBankWD));

        click(withdraw, R.id.tvCodeW);
        waitFor(() -> server.lastCode("13800000002", 2) != null);
        type(withdraw, R.id.edMoneyWD, "20.5");
        type(withdraw, R.id.edCodeWD, server.lastCode("13800000002", 2));
        click(withdraw, R.id.tvWithDrawals);
        waitForToast("申请提现成功!");
        assertTrue(withdraw.isFinishing());
        assertEquals(35.5, server.wallet("10002").getDoubleValue("userMoney"), 0.001);
        MessageActivity messages = open(MessageActivity.class);
        waitFor(() -> rows(messages, R.id.tvMsgTypeAM).equals(Arrays.asList("提现消息")));
    }

    @Test
    public void withdrawalRefusals() throws Exception {
        logIn("10001", "13800000001");
        UserInfoActivity centre = open(UserInfoActivity.class);
        click(centre, R.id.rlWithDrawals);
        assertStarts(BingBankActivity.class, waitForStart(centre));
        assertTrue(ShadowToast.showedToast("请先绑定银行卡!"));

        logIn("10002", "13800000002");
        WithdrawalsActivity withdraw = openWithdrawals();
        clickRefused(withdraw, R.id.tvWithDrawals, "提现金额不能为空!");
        type(withdraw, R.id.edMoneyWD, ".");
        clickRefused(withdraw, R.id.tvWithDrawals, "提现金额格式不正确!");
        type(withdraw, R.id.edMoneyWD, "56.01");
        clickRefused(withdraw, R.id.tvWithDrawals, "提现金额不能大于可提现金额!");
        assertEquals("0", text(withdraw, R.id.edMoneyWD));
        type(withdraw, R.id.edMoneyWD, "10");
        clickRefused(withdraw, R.id.tvWithDrawals, "验证码不能为空!");
        type(withdraw, R.id.edCodeWD, "0");
        click(withdraw, R.id.tvWithDrawals);
        waitForToast("验证码错误");
        assertFalse(withdraw.isFinishing());
        assertEquals(56.0, server.wallet("10002").getDoubleValue("userMoney"), 0.001);
    }

    @Test
    public void changingTheCardBindsItAndClosesBothScreens() throws Exception {
        logIn("10002", "13800000002");
        WithdrawalsActivity withdraw = openWithdrawals();
        assertEquals("更换银行卡", text(withdraw, R.id.tv_submit));
        click(withdraw, R.id.ll_right);
        BingBankActivity bind = launch(shadowOf(withdraw).getNextStartedActivity());

        click(bind, R.id.tvCodeBB);
        waitFor(() -> text(bind, R.id.tvCodeBB).matches("\\d+后重新获取验证码"));
        assertFalse(bind.findViewById(R.id.tvCodeBB).isClickable());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertEquals("获取验证码", text(bind, R.id.tvCodeBB));
        assertTrue(bind.findViewById(R.id.tvCodeBB).isClickable());

        clickRefused(bind, R.id.tvBingBankBB, "银行卡号不能为空!");
        type(bind, R.id.edBankCarBB, "6217000010001234567");
        clickRefused(bind, R.id.tvBingBankBB, "验证码不能为空!");
        type(bind, R.id.edCodeBB, server.lastCode("13800000002", 3));
        click(bind, R.id.tvBingBankBB);
        waitForToast("绑定成功!");
        assertTrue(bind.isFinishing());
        assertTrue(withdraw.isFinishing());
        assertEquals("6217000010001234567", server.wallet("10002").getString("bankCard"));
    }

    /** The withdrawal screen as the user centre opens it for user 10002. */
    private static WithdrawalsActivity openWithdrawals() {
        Intent intent = new Intent().putExtra("userMoney", 56.0).putExtra("bankCard", CARD);
        return Robolectric.buildActivity(WithdrawalsActivity.class, intent).setup().get();
    }

    private static List<String> rows(MessageActivity messages, int id) {
        RecyclerView list = messages.findViewById(R.id.rvMsgM);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            texts.add(text(list.getChildAt(i), id));
        }
        return texts;
    }
}
