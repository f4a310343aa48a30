/*
 * Uploads attached files through the multipart base class, then publishes a notification along a
 * route chosen by the sender flag given at construction. When the upload succeeds,
 * onPostExecuteSuccess sorts the returned URLs into an image string and a voice string. It passes
 * them to sendNotificationHttp together with the child ids, subject, content and the two extra
 * recipients read from dataMap. sendNotificationHttp runs the web service call on a new thread and
 * reports to mHandler with a Message whose arg1 is 3 and whose obj is either the returned data
 * string or the exception message. A failed upload only shows a toast and sends nothing.
 */
package com.valritia.productions.gardenworld.maas.components;

import android.os.Handler;
import android.os.Message;

import com.alibaba.fastjson.JSON;
import com.valritia.productions.gardenworld.maas.common.AbstractHttpMultipartPost;
import com.valritia.productions.gardenworld.maas.common.Webservice;
import com.valritia.productions.gardenworld.maas.config.CommonEnumConstants;
import com.valritia.productions.gardenworld.maas.utils.CommonTools;
import com.valritia.productions.gardenworld.maas.utils.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SendNotificationMultiPost extends AbstractHttpMultipartPost{
    
    private Handler mHandler;
    /**
     * Picks the service call: "teacher", "child" or "leader". Any other value makes
     * sendNotificationHttp build its parameters but send nothing, so the handler never hears back.
     */
    private String flag ;//班级或老师标识
    private String userId ;
    private String gcid ;//班级id用以班级接口发布通知传入之使用
    public SendNotificationMultiPost(ArrayList<String> urlStrings,Map<String,Object> dataMap,Handler mHandler,String flag,String userId,String gcid) {
        super(urlStrings, CommonEnumConstants.FileBaseUrlEnum.IMMESSAGE);
        // dataMap is read after the upload. It must hold childid as an ArrayList<String>, and
        // msgsubject, msgcontent, ct and cl as strings, because onPostExecuteSuccess casts each
        // value to those types.
        this.dataMap = dataMap;
        this.mHandler = mHandler;
        this.flag = flag;
        this.userId = userId;
        this.gcid = gcid;
    }
    
    /**
     * 按发送者标识发布通知，结果通过mHandler返回
     */
    public void sendNotificationHttp(final ArrayList<String> childIds,final String title,final String content,final String imgUrl,final String voiceUrl,final String ct,final String cl){
        // 网络耗时操作放入子线程
        new Thread() {
            @Override
            public void run() {

               // 用来存储所有请求的参数
                HashMap<String, Object> params = new HashMap<String, Object>();
                
                params.put("msgsubject", title);   
                params.put("msgcontent", content);
                params.put("sendAddr", userId);
                
                if(!StringUtils.isEmpty(imgUrl)){//图片url
                    // Drops the first character, which is the leading comma onPostExecuteSuccess
                    // puts before every image URL, so ",a.jpg,b.png" becomes "a.jpg,b.png".
                    params.put("msgimgs", imgUrl.substring(1,imgUrl.length()));
                }
                if(!StringUtils.isEmpty(voiceUrl)){//语音url
                    // Drops the four-character "mp3:" prefix added in onPostExecuteSuccess, so
                    // "mp3:c.mp3" becomes "c.mp3".
                    params.put("msgvoices", voiceUrl.substring(4,voiceUrl.length()));
                }
                
                // All three branches send the same params map and differ only in the recipient key
                // and the service code. Teacher and leader send the ids under empid. Child sends
                // them under childid and also adds the extra recipients and the class id.
                if(flag.equals("teacher")){//老师发送通知
                    params.put("empid", childIds);
                    try {
                        String str = Webservice.request("161", params).getConcreteOtherDataObject();//老师发布通知
                        Message msg = new Message();
                        msg.obj = str;
                        // Success and failure both use arg1 3, so the receiver can tell them apart
                        // only by what obj holds.
                        msg.arg1 = 3;
                        mHandler.sendMessage(msg);
                    } catch (Exception e) {
                        Message msg = new Message();
                        msg.obj = e.getMessage();
                        msg.arg1 = 3;
                        mHandler.sendMessage(msg);
                    }
                }else if(flag.equals("child")){//班级通知
                    params.put("childid", childIds);
                    params.put("otherteacher", ct);//班主任
                    params.put("otherleader", cl);//班级长
                    List<String> str2 = new ArrayList<String>();
                    // The class id is sent as a one-element list rather than as a plain string.
                    str2.add(gcid);
                    params.put("gcid", str2);//班级id
                    
                    try {
                        String str = Webservice.request("173", params).getConcreteOtherDataObject();//班级通知
                        Message msg = new Message();
                        msg.obj = str;
                        msg.arg1 = 3;
                        mHandler.sendMessage(msg);
                    } catch (Exception e) {
                        Message msg = new Message();
                        msg.obj = e.getMessage();
                        msg.arg1 = 3;
                        mHandler.sendMessage(msg);
                    }
                }else if(flag.equals("leader")){//班级长发送通知
                    params.put("empid", childIds);
                    try {
                        String str = Webservice.request("172", params).getConcreteOtherDataObject();//班级长
                        Message msg = new Message();
                        msg.obj = str;
                        msg.arg1 = 3;
                        mHandler.sendMessage(msg);
                    } catch (Exception e) {
                        Message msg = new Message();
                        msg.obj = e.getMessage();
                        msg.arg1 = 3;
                        mHandler.sendMessage(msg);
                    }
                }
                
            }
        }.start();
    }

    @Override
    public void onPostExecuteSuccess(String urls) {
        //urls是上传以后服务器返回的URL的JSON数组
        String imgUrl_ = "";
        String voiceUrl_= "";
        //拼接字符串
        if (!StringUtils.isEmpty(urls)) {
            List<Object> urlNotTypes = (List<Object>) JSON.parseArray(urls);
            for (Object urlNotType : urlNotTypes) {
                // An element counts as voice only when its last four characters are ".mp3".
                // Because voiceUrl_ is overwritten each time, only the last such file is kept,
                // while every other element is appended after a comma.
                if(urlNotType.toString().substring(urlNotType.toString().length()-4, urlNotType.toString().length()).equals(".mp3")){
                    voiceUrl_ = "mp3:"+urlNotType.toString();
                }else{
                    imgUrl_ = imgUrl_+","+urlNotType.toString();
                }
            }
        }
        
        //上传完成后的一些收尾工作完成以后，再将上传以后得到的服务器端返回的URL路径加入参数表，向服务器发送其他参数完成当前动作
        sendNotificationHttp((ArrayList<String>)dataMap.get("childid"), 
                                             (String)dataMap.get("msgsubject"), 
                                             (String)dataMap.get("msgcontent"), 
                                             imgUrl_, 
                                             voiceUrl_,
                                             (String)dataMap.get("ct"),
                                             (String)dataMap.get("cl"));
    }

    @Override
    public void onPostExecutefiled() {
        // context comes from the base class. No Message reaches mHandler on this path.
        CommonTools.showShortToast(context, "上传失败");
    }

    @Override
    public void afterFinishUp(String serverurls) {

    }
}
