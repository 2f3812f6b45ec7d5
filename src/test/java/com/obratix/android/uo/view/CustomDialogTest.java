package com.obratix.android.uo.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Looper;
import android.widget.TextView;

import com.obratix.android.uo.AbsGameSdk;
import com.obratix.android.uo.GameSdkProxyCommonImp;
import com.obratix.android.uo.ObraTixError;
import com.obratix.android.uo.ObraTixErrorCode;
import com.obratix.android.uo.callback.CallbackListener;
import com.obratix.android.uo.callback.OrderListCallbackListener;
import com.obratix.android.uo.model.OrderInfo;
import com.obratix.android.uo.model.User;
import com.obratix.android.uo.model.UserExtData;
import com.standin.server.Servers;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CustomDialogTest {

    /** Job 7: a 500015 pay error in the foreground shows the dialog; its confirm answers payCancelled. */
    @Test
    public void payError500015ShowsDialogThenPayCancelled() throws Exception {
        Servers.ensureStarted();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final List<Integer> codes = new ArrayList<>();
        // The wrapped channel SDK answers the order with the server's code 500015.
        GameSdkProxyCommonImp proxy = new GameSdkProxyCommonImp(new AbsGameSdk() {
            {
                mUser = new User();
                mUser.userID = "10000001";
                curPlayer = new UserExtData(UserExtData.Type.EnterServer,
                        new UserExtData.Role(1001, "hero", 3), new UserExtData.Server("1", "server-1", "s1", "zone-1"));
            }
            public void login(Activity a) { }
            public void singleGamePay(Activity a, String p, CallbackListener l) { }
            public void queryHistoryOrders(Activity a, int p, int s, String e, OrderListCallbackListener l) { }
            public void pay(Activity a, OrderInfo o, CallbackListener l) {
                l.onFailed(new ObraTixError(500015, "pay limit reached"));
            }
        }) { };
        proxy.onResume(activity);
        OrderInfo order = new OrderInfo();
        order.tradeNo = "T1";
        proxy.pay(activity, order, new CallbackListener() {
            public void onSuccess(Bundle b) { codes.add(0); }
            public void onFailed(ObraTixError error) { codes.add(error.getErrorCode()); }
        });
        shadowOf(Looper.getMainLooper()).idle();

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof CustomDialog && dialog.isShowing());
        assertTrue(codes.isEmpty());
        TextView content = dialog.findViewById(id(activity, "bsgame_tv_dialog_content"));
        assertEquals("pay limit reached", content.getText().toString());

        dialog.findViewById(id(activity, "bsgame_btn_dialog_conform")).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ObraTixErrorCode.payCancelled().getErrorCode(), (int) codes.get(0));
        assertEquals(1, codes.size());
        assertFalse(dialog.isShowing());
    }

    private static int id(Activity activity, String name) {
        return activity.getResources().getIdentifier(name, "id", activity.getPackageName());
    }
}
