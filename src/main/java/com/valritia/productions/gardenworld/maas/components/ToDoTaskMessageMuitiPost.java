/*
 * Uploads the given local files through the multipart base class, then sends a message carrying
 * the sender id, ouid, title, content, itemid and taskid, plus a file string that combines the
 * uploaded paths with the existing paths in IntentImg. When the upload succeeds,
 * onPostExecuteSuccess builds comma-separated type:path pairs (mp3, mp4 or img for uploads; mp3 or
 * img for existing paths) and passes them to sendCircleinfoToHttp, which posts asynchronously.
 * Results reach the caller's Handler as Message codes: 1 sent, 2 send failed, 4 upload reply not a
 * JSON array.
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
 * 上传文件后连同已有文件路径向服务器发送消息
 *
 */
public class ToDoTaskMessageMuitiPost extends AbstractHttpMultipartPost {

    private Handler handler;
    /**
     * Stored at construction and read only after the upload succeeds, when they become the form
     * parameters of the message request.
     */
    private String sid, ouid, title, content, itemid, taskid;
    private ArrayList<String> IntentImg;


    /**
     * urlStrings are the files the base class uploads under the CIRLEEXCHANGE base; mHandler goes
     * to the base class and is also kept for this class's result codes.
     */
    public ToDoTaskMessageMuitiPost(ArrayList<String> urlStrings, String sid, String ouid, String title, String content, String itemid, String taskid,
                                    Handler mHandler, ArrayList<String> IntentImg) {
        super(urlStrings, CommonEnumConstants.FileBaseUrlEnum.CIRLEEXCHANGE, mHandler);
        this.sid = sid;
        this.ouid = ouid;
        this.title = title;
        this.content = content;
        this.itemid = itemid;
        this.taskid = taskid;
        this.content = content;
        this.handler = mHandler;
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
                // A reply that does not parse as a JSON array throws here, sends code 4 and
                // returns, so no message request is made.
                urlNotTypes = (List<Object>) JSON.parseArray(urls);
            } catch (Exception e) {
                Message msg = new Message();
                msg.what = 4;
                handler.sendMessage(msg);
                return;
            }
            for (Object urlNotType : urlNotTypes) {
                if (!StringUtils.isEmpty(urlNotType.toString())) {
                    // The regex "[.]" splits on literal dots; the final piece picks the tag, e.g.
                    // "u/v.mp4" becomes ",mp4:u/v.mp4", and a path with no dot is tagged img.
                    String[] resSplit = urlNotType.toString().split("[.]");
                    String resType_ = resSplit[resSplit.length - 1];
                    if (resType_.equals("mp3")) {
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

        // Strips the brackets from ArrayList.toString's "[a, b]" form before splitting on commas;
        // the leading spaces on later entries are dropped by cutting from "client/".
        String url = str.substring(1, str.length() - 1);
        String[] UrlArrsy = url.split(",");

        for (int i = 0; i <= UrlArrsy.length - 1; i++) {
            int start = UrlArrsy[i].indexOf("client/");
            // Entries lacking "client/" add nothing; the rest keep the path from "client/" onward,
            // and only their last three characters choose mp3 or img.
            if (start < 0) {
                continue;
            }
            String ll = UrlArrsy[i].substring(start, UrlArrsy[i].length());
            String mp3Suffix = ll.substring(ll.length() - 3, ll.length());
            if ("mp3".equals(mp3Suffix)) {
                urlType = urlType + ",mp3:" + ll;
            } else {
                urlType = urlType + ",img:" + ll;
            }
        }
        //上传完成后的一些收尾工作完成以后，再将上传以后得到的服务器端返回的URL路径加入参数表，向服务器发送其他参数完成当前动作
        String file = urlType.substring(1, urlType.length());
        sendCircleinfoToHttp(sid, ouid, title, content, file, itemid, taskid);
    }

    @Override
    public void onPostExecutefiled() {
    }

    @Override
    public void afterFinishUp(String serverurls) {
    }

    /**
     * 向服务器发送信息
     */
    public void sendCircleinfoToHttp(String sId, String ouid, String title, String content, String file, String itemid, String taskid) {
        // Sends the values as form parameters to MESSAGESENDDETAIL; the response callbacks post
        // code 1 on success and 2 on failure to the stored handler.
        RequestParams params = new RequestParams();
        params.add("s_id", sId);
        params.add("ouid", ouid);
        params.add("title", title);
        params.add("content", content);
        params.add("file", file);
        params.add("itemid", itemid);
        params.add("taskid", taskid);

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
        HttpClientUtil.asyncPost(PssUrlConstants.MESSAGESENDDETAIL, params, responseHandler);
    }
}
