/*
 * Starts each of three WXEntryActivity classes with an intent shaped like a WeChat reply and
 * checks what they post on the default EventBus. A mini-program reply posts a StringHolder with
 * its extMsg. An auth reply posts an ObjectHolder wrapping the response. A subscribe-message
 * request posts a ValueHolder with a SubscribeMessage.Resp. Other responses only finish the
 * screen. A Catcher is registered around each test and keeps posts in order, so the tests index
 * into its list.
 */
package com.privatia.freight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.privatia.freight.model.ObjectHolder;
import com.privatia.freight.model.StringHolder;
import com.privatia.freight.model.ValueHolder;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbiz.SubscribeMessage;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.ShowMessageFromWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WXEntryActivityTest {
    private final Catcher catcher = new Catcher();

    /**
     * Subscribes only to the three holder types, so anything else posted on the bus is not
     * recorded.
     */
    public static class Catcher {
        final List<Object> posted = new ArrayList<>();

        @Subscribe
        public void on(StringHolder holder) { posted.add(holder); }

        @Subscribe
        public void on(ObjectHolder holder) { posted.add(holder); }

        @Subscribe
        public void on(ValueHolder holder) { posted.add(holder); }
    }

    @Before
    public void listen() {
        // The default bus is a single shared instance, so registering here and unregistering after
        // each test keeps one test's Catcher from collecting the next test's posts.
        EventBus.getDefault().register(catcher);
    }

    @After
    public void stopListening() {
        EventBus.getDefault().unregister(catcher);
    }

    /** The intent WeChat starts the entry screen with: the response bundle, signed as WeChat signs it. */
    private static Intent fromWeChat(Bundle response) {
        String content = "weixin://sendresp?appid=YOUR_WECHAT_APP_ID";
        int sdkVersion = 0x28000000;
        Intent intent = new Intent();
        intent.putExtras(response);
        intent.putExtra("wx_token_key", "com.tencent.mm.openapi.token");
        intent.putExtra("_mmessage_content", content);
        intent.putExtra("_mmessage_sdkVersion", sdkVersion);
        intent.putExtra("_mmessage_appPackage", "com.tencent.mm");
        intent.putExtra("_mmessage_checksum", com.tencent.mm.opensdk.channel.a.b.a(content, sdkVersion, "com.tencent.mm"));
        return intent;
    }

    /**
     * The response writes its own fields into the bundle, which becomes the intent's extras in
     * fromWeChat.
     */
    private static Bundle bundle(BaseResp resp) {
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        return bundle;
    }

    /**
     * The signed intent is aimed at the given entry class and the activity is taken through setup,
     * so the screen handles the reply during creation.
     */
    private Activity open(Class<? extends Activity> entry, Bundle response) {
        Intent intent = fromWeChat(response).setClass(org.robolectric.RuntimeEnvironment.getApplication(), entry);
        return Robolectric.buildActivity(entry, intent).setup().get();
    }

    @Test
    public void miniProgramResponsePostsItsMessageOnEachEntryScreen() {
        // Three entry screens in different packages are expected to behave the same.
        List<Class<? extends Activity>> entries = List.of(
                com.pelmelix.zy.wccyr.xiangyuzhiyun.wxapi.WXEntryActivity.class,
                com.privatia.freight.sit.wxapi.WXEntryActivity.class,
                com.privatia.freight.uat1.wxapi.WXEntryActivity.class);
        for (Class<? extends Activity> entry : entries) {
            WXLaunchMiniProgram.Resp resp = new WXLaunchMiniProgram.Resp();
            // The package name in extMsg tells apart each screen's post, so a stale post from an
            // earlier iteration would fail the check.
            resp.extMsg = "from-mini-" + entry.getPackage().getName();
            Activity screen = open(entry, bundle(resp));
            // Each screen finishes itself once the reply is handled.
            assertTrue(screen.isFinishing());
            assertEquals(resp.extMsg, ((StringHolder) catcher.posted.get(catcher.posted.size() - 1)).getText());
        }
        assertEquals(3, catcher.posted.size());
    }

    @Test
    public void authAndSubscribeResponsesPostTheirHoldersAndOthersOnlyFinish() {
        SendAuth.Resp auth = new SendAuth.Resp();
        auth.code = "AUTH-CODE";
        open(com.pelmelix.zy.wccyr.xiangyuzhiyun.wxapi.WXEntryActivity.class, bundle(auth));
        assertEquals("AUTH-CODE", ((SendAuth.Resp) ((ObjectHolder) catcher.posted.get(0)).getPayload()).code);

        ShowMessageFromWX.Req subscribed = new ShowMessageFromWX.Req();
        subscribed.message = new WXMediaMessage();
        // messageExt carries a subscribe-message reply as query parameters; the screen is expected
        // to parse openid OPEN-1 from it.
        subscribed.message.messageExt = "weixin://sendresp?wx_internal_resptype=subscribemessage&ret=0&openid=OPEN-1&template_id=TPL&scene=1&action=confirm&reserved=r";
        Bundle request = new Bundle();
        subscribed.toBundle(request);
        // This screen gets a request bundle rather than a response and still posts the parsed
        // subscribe reply.
        open(com.privatia.freight.sit.wxapi.WXEntryActivity.class, request);
        assertEquals("OPEN-1", ((SubscribeMessage.Resp) ((ValueHolder) catcher.posted.get(1)).getData()).openId);

        // A payment response posts nothing, so the count stays at the two posts above.
        Activity paid = open(com.privatia.freight.uat1.wxapi.WXEntryActivity.class, bundle(new PayResp()));
        assertTrue(paid.isFinishing());
        assertEquals(2, catcher.posted.size());
    }
}
