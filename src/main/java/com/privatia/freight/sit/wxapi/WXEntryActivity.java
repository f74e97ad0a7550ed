/*
 * Receives the WeChat SDK's callback intents and turns the responses into event-bus messages for
 * the rest of the app. onCreate builds an IWXAPI and passes the launching intent to handleIntent,
 * which calls back onReq or onResp on this activity. onNewIntent does the same for later intents,
 * reusing that api. onResp picks a holder type by response type, posts it on the default EventBus
 * and then always finishes the activity.
 */
package com.privatia.freight.sit.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbiz.SubscribeMessage;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.privatia.freight.R;
import com.privatia.freight.model.StringHolder;
import com.privatia.freight.model.ObjectHolder;
import com.privatia.freight.model.ValueHolder;

import org.greenrobot.eventbus.EventBus;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wxentry);

        if (api == null) {
            api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true);
        }

        // Exceptions while handling the first intent are printed and swallowed, while onNewIntent
        // has no such guard.
        try {
            Intent intent = getIntent();
            api.handleIntent(intent, this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        // Relies on api having been created in onCreate before any new intent arrives.
        api.handleIntent(intent, this);
    }

    /**
     * Incoming requests from WeChat are ignored; only responses are acted on.
     */
    @Override
    public void onReq(BaseReq req) {

    }

    @Override
    public void onResp(BaseResp resp) {
        // A mini-program result is reduced to its extMsg string in a StringHolder, while subscribe
        // and auth results are posted whole in a ValueHolder or an ObjectHolder, so subscribers
        // tell them apart by holder type.
        if (resp.getType() == ConstantsAPI.COMMAND_LAUNCH_WX_MINIPROGRAM) {
            String msg = ((WXLaunchMiniProgram.Resp)resp).extMsg;
            StringHolder holder = new StringHolder();
            holder.setText(msg);
            EventBus.getDefault().post(holder);
        } else if (resp.getType() == ConstantsAPI.COMMAND_SUBSCRIBE_MESSAGE) {
            SubscribeMessage.Resp subscribeMsgResp = (SubscribeMessage.Resp) resp;
            ValueHolder valueHolder = new ValueHolder();
            valueHolder.setData(subscribeMsgResp);
            EventBus.getDefault().post(valueHolder);
            Log.i("TAG", "COMMAND_SUBSCRIBE_MESSAGE: "+subscribeMsgResp.openId);
        } else if (resp.getType() == ConstantsAPI.COMMAND_SENDAUTH) {
            SendAuth.Resp authResp = (SendAuth.Resp) resp;
            ObjectHolder holder = new ObjectHolder();
            holder.setPayload(authResp);
            EventBus.getDefault().post(holder);
            Log.i("TAG", "COMMAND_SENDAUTH CODE: "+authResp.code);

        }
        // Runs for every response, unhandled types included, so the activity never stays open
        // after a callback.
        finish();
    }
}
