/*
 * Receives callbacks from the WeChat SDK and republishes supported responses on the default
 * EventBus. onCreate and onNewIntent both hand the current intent to the IWXAPI instance, which
 * calls onReq or onResp on this activity. onResp picks a different holder class for each response
 * kind, so subscribers can tell a mini-program reply, a subscribe-message reply and an auth reply
 * apart by event type alone.
 */
package com.pelmelix.zy.wccyr.xiangyuzhiyun.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.pelmelix.zy.wccyr.xiangyuzhiyun.R;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbiz.SubscribeMessage;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.privatia.freight.model.ObjectHolder;
import com.privatia.freight.model.StringHolder;
import com.privatia.freight.model.ValueHolder;

import org.greenrobot.eventbus.EventBus;

/**
 * 微信回调入口：将小程序、订阅消息和授权登录的返回结果通过 EventBus 分发
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    private IWXAPI api;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wxentry);
        if (api == null) {
            // The API object is built only once per activity instance, and the third argument true
            // asks the SDK to check the calling app's signature.
            api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true);
        }
        try {
            Intent intent = this.getIntent();
            // handleIntent parses the intent and calls back onReq or onResp synchronously on this
            // handler. Any exception is only printed.
            api.handleIntent(intent, this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Relies on onCreate having already created api. setIntent keeps getIntent() pointing at
        // the newest callback intent.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    /**
     * Requests sent from WeChat are ignored.
     */
    @Override
    public void onReq(BaseReq baseReq) {

    }

    @Override
    public void onResp(BaseResp baseResp) {
        // Each cast below depends on getType matching the concrete Resp subclass. Any other type
        // posts nothing.
        if (baseResp.getType() == ConstantsAPI.COMMAND_LAUNCH_WX_MINIPROGRAM) {
            String msg = ((WXLaunchMiniProgram.Resp) baseResp).extMsg;
            StringHolder holder = new StringHolder();
            holder.setText(msg);
            EventBus.getDefault().post(holder);
        } else if (baseResp.getType() == ConstantsAPI.COMMAND_SUBSCRIBE_MESSAGE) {
            SubscribeMessage.Resp subscribeMsgResp = (SubscribeMessage.Resp) baseResp;
            ValueHolder valueHolder = new ValueHolder();
            valueHolder.setData(subscribeMsgResp);
            EventBus.getDefault().post(valueHolder);
            Log.i("TAG", "COMMAND_SUBSCRIBE_MESSAGE: " + subscribeMsgResp.openId);

        } else if (baseResp.getType() == ConstantsAPI.COMMAND_SENDAUTH) {
            SendAuth.Resp resp = (SendAuth.Resp) baseResp;
            ObjectHolder objectHolder = new ObjectHolder();
            objectHolder.setPayload(resp);
            EventBus.getDefault().post(objectHolder);
            Log.i("TAG", "COMMAND_SENDAUTH CODE: " + resp.code);

        }
        // The activity finishes after every response, handled or not.
        finish();
    }


}
