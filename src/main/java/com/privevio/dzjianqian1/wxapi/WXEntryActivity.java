/*
 * Receives WeChat SDK callbacks. onCreate hands the launching intent to the shared API, which
 * calls back onReq or onResp; a successful authorization response passes its code to
 * WeChatLogin.onAuthCode, and every path finishes the activity.
 */
package com.privevio.dzjianqian1.wxapi;

import android.app.Activity;
import android.os.Bundle;

import com.privevio.dzjianqian1.util.WeChatLogin;
import com.privevio.dzjianqian1.util.WxApiHelper;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

/**
 * 微信回调入口，名字由微信SDK规定
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        IWXAPI api = WxApiHelper.getWxApi();
        // With no API object, or an intent the SDK does not handle, no callback will arrive, so
        // the activity closes at once.
        if (api == null || !api.handleIntent(getIntent(), this)) {
            finish();
        }
    }

    @Override
    public void onReq(BaseReq req) {
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        if (resp instanceof SendAuth.Resp && resp.errCode == BaseResp.ErrCode.ERR_OK) {
            WeChatLogin.onAuthCode(((SendAuth.Resp) resp).code);
        }
        finish();
    }
}
