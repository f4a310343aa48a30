/*
 * Uploads the given local files through the multipart base class, then posts a team-circle entry
 * whose urls parameter lists both the newly uploaded server paths and the paths already held in
 * IntentImg. When the upload succeeds, onPostExecuteSuccess turns each path into a type:path pair,
 * joins the pairs with commas and passes the result to sendCircleinfoToHttp, which posts it
 * asynchronously. Each outcome reaches the caller's Handler as a Message code: 1 posted, 2 post
 * failed, 3 upload failed, 4 upload reply not a JSON array.
 */
package com.valritia.productions.gardenworld.maas.components;

import android.os.Handler;
import android.os.Message;

import com.alibaba.fastjson.JSON;
import com.valritia.productions.gardenworld.maas.AppManager;
import com.valritia.productions.gardenworld.maas.common.AbstractHttpMultipartPost;
import com.valritia.productions.gardenworld.maas.common.GenericResponseHandler;
import com.valritia.productions.gardenworld.maas.common.HttpClientUtil;
import com.valritia.productions.gardenworld.maas.common.LoadDatahandler;
import com.valritia.productions.gardenworld.maas.common.io.PssGenericResponse;
import com.valritia.productions.gardenworld.maas.config.CommonEnumConstants;
import com.valritia.productions.gardenworld.maas.config.PssUrlConstants;
import com.valritia.productions.gardenworld.maas.utils.StringUtils;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

/**
 * 上传文件后连同已有文件路径向团队圈发送信息
 *
 */
public class ToDoTaskFriendsMuitiPost extends AbstractHttpMultipartPost {

    private String img = "";
    private String mp3 = "";

    private Handler handler;
    /**
     * Held from construction until the upload finishes, because sendCircleinfoToHttp is only
     * called from the success callback.
     */
    private String sid, content, exchangeId, taskid;
    private ArrayList<String> IntentImg;


    /**
     * urlStrings is handed to the base class as the files to upload under the CIRLEEXCHANGE base,
     * and mHandler is kept here as well so this class can send its own result codes.
     */
    public ToDoTaskFriendsMuitiPost(ArrayList<String> urlStrings, String sid, String taskid, String content,
                                    Handler mHandler, String exchangeId, ArrayList<String> IntentImg) {
        super(urlStrings, CommonEnumConstants.FileBaseUrlEnum.CIRLEEXCHANGE, mHandler);
        this.handler = mHandler;
        this.sid = sid;
        this.taskid = taskid;
        this.content = content;
        this.exchangeId = exchangeId;
        this.IntentImg = IntentImg;
    }

    @Override
    public void onPostExecuteSuccess(String urls) {
        //urls是上传以后服务器返回的URL的JSON数组
        String urlType = "";
        //拼接字符串
        if (!StringUtils.isEmpty(urls)) {
            List<Object> urlNotTypes;
            try {
                // fastjson's parseArray returns a JSONArray, which is a List; a reply that is not
                // a JSON array throws here and ends the method with code 4 before anything is
                // posted.
                urlNotTypes = (List<Object>) JSON.parseArray(urls);
            } catch (Exception e) {
                Message msg = new Message();
                msg.what = 4;
                handler.sendMessage(msg);
                return;
            }
            for (Object urlNotType : urlNotTypes) {
                if (!StringUtils.isEmpty(urlNotType.toString())) {
                    // "[.]" matches a literal dot, since a bare "." would match any character; the
                    // last piece is the extension, so "a/b.mp3" gives "mp3", and a path with no
                    // dot yields the whole path and is tagged img.
                    String[] resSplit = urlNotType.toString().split("[.]");
                    String resType_ = resSplit[resSplit.length - 1];
                    if (resType_.equals("mp3")) {
                        // Every pair is prefixed with a comma, so the finished string starts with
                        // one, which is cut off before sending.
                        urlType = urlType + ",mp3:" + urlNotType.toString();
                    } else if (resType_.equals("mp4")) {
                        urlType = urlType + ",mp4:" + urlNotType.toString();
                    } else {
                        urlType = urlType + ",img:" + urlNotType.toString();
                    }
                }
            }
        }

        // 追加已有的文件路径，从"client/"开始截取
        String str = IntentImg.toString();

        // ArrayList.toString gives "[a, b]"; stripping the brackets and splitting on commas
        // recovers the entries, those after the first with a leading space, which the cut at
        // "client/" discards.
        String url = str.substring(1, str.length() - 1);
        String[] UrlArrsy = url.split(",");

        for (int i = 0; i <= UrlArrsy.length - 1; i++) {
            int clientIndex = UrlArrsy[i].indexOf("client/");
            if (clientIndex < 0) {
                continue;
            }
            String ll = UrlArrsy[i].substring(clientIndex, UrlArrsy[i].length());
            // Only the last three characters decide the type, so existing paths are tagged mp3 or
            // img, never mp4.
            String mp3Suffix = ll.substring(ll.length() - 3, ll.length());
            if ("mp3".equals(mp3Suffix)) {
                urlType = urlType + ",mp3:" + ll;
            } else {
                urlType = urlType + ",img:" + ll;
            }
        }

        //上传完成后的一些收尾工作完成以后，再将上传以后得到的服务器端返回的URL路径加入参数表，向服务器发送其他参数完成当前动作
        String resUrls = urlType.subSequence(1, urlType.length()).toString();
        sendCircleinfoToHttp(sid, taskid, content, resUrls, exchangeId);
    }

    @Override
    public void onPostExecutefiled() {
        Message msg = new Message();
        msg.what = 3;
        handler.sendMessage(msg);
    }

    @Override
    public void afterFinishUp(String serverurls) {

    }


    /**
     * 向团队圈发送信息
     * <p/>
     * s_id  个人id
     * content 文字内容
     * urls  文件名
     * exchangeId 团队圈id
     * taskId 计划id
     */
    public void sendCircleinfoToHttp(String sId, String taskid, String content, String urls, String exchangeId) {
        RequestParams params = new RequestParams();
        params.add("s_id", sId);
        params.add("content", content);
        params.add("urls", urls);
        params.add("exchangeId", exchangeId);
        params.add("taskid", taskid);

        // The callbacks report code 1 when the server accepts the post and 2 on failure, using the
        // same handler as the upload codes.
        GenericResponseHandler responseHandler = new GenericResponseHandler(AppManager.getInstance().getMainActivity(), new LoadDatahandler() {
            @Override
            public void onSuccess(PssGenericResponse data) {
                Message msg = new Message();
                msg.what = 1;
                handler.sendMessage(msg);
            }

            @Override
            public void onFailure(String error, String message) {
                Message msg = new Message();
                msg.what = 2;
                handler.sendMessage(msg);
            }
        }, true);
        HttpClientUtil.asyncPost(PssUrlConstants.EXCHANGE, params, responseHandler);
    }
}
