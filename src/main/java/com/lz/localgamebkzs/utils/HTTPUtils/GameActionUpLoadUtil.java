/*
 * Reports a completed ad view as a form POST through HttpUtil. It sends scene, ad type, code id
 * and click count, with null strings replaced by empty ones. Both callbacks are empty, so the
 * outcome, including a failure, is dropped.
 */
package com.lz.localgamebkzs.utils.HTTPUtils;

import android.content.Context;

import java.io.IOException;
import java.util.HashMap;

import okhttp3.Request;

/**
 * 上报游戏中的行为 (看完的激励广告), 结果不处理
 */
public class GameActionUpLoadUtil {

    public static void submitAdAction(Context context, String scene, String adtype, String codeid, int clickCnt) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("action", "submitAdAction");
        params.put("scene", scene == null ? "" : scene);
        params.put("adtype", adtype == null ? "" : adtype);
        params.put("codeid", codeid == null ? "" : codeid);
        params.put("clickcnt", String.valueOf(clickCnt));
        // The empty tag leaves the request untagged. HttpUtil adds deviceid and may send the
        // request to another host if lz.server is set.
        HttpUtil.getInstance().postFormRequest(context, "https://app.example//miniapp/com/gameaction.ashx", params, "", new HttpUtil.DataCallBack() {
            @Override
            public void requestSuccess(String result) throws Exception {
            }

            @Override
            public void requestFailure(Request request, IOException e) {
            }
        });
    }
}
