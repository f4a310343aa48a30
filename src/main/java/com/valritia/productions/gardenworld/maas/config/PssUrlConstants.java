/*
 * Collects service URLs as strings concatenated once, at class initialization, from host values in
 * Constants. The four resource URLs at the top are built on RESHOST_APACHE or RESHOST_TOMCAT, and
 * every other entry is built on BASEURL, which is PSSHOST. Some entries contain brace placeholders
 * that are not filled in here, and a few names hold the same path.
 */
package com.valritia.productions.gardenworld.maas.config;

public class PssUrlConstants {

    /**
     * Unlike every other field here this one is not final, so other code may reassign it and later
     * readers see the new prefix. The trailing slash lets a relative path be appended directly,
     * e.g. "a/b.jpg" gives RESHOST_APACHE + "/static/a/b.jpg".
     */
    public static String DOWNLOAD_IMG = Constants.RESHOST_APACHE + "/static/";
    /**
     * These three use RESHOST_TOMCAT rather than BASEURL, so a change to Constants.PSSHOST does
     * not move them.
     */
    public static final String UPLOAD_IMG = Constants.RESHOST_TOMCAT + "/res/uploadFile";
    public static final String UPLOAD_MEDIA = Constants.RESHOST_TOMCAT + "/streamingmedia/uploadmedialist";
    public static final String UPLOAD_IMGS = Constants.RESHOST_TOMCAT + "/file/uploadFileList";

    /**
     * Must stay declared above every field that uses it, because Java rejects a forward reference
     * by simple name to a static field in a static initializer. Textual order is also the order in
     * which the values are assigned.
     */
    public static final String BASEURL =Constants.PSSHOST;
    /**
     * Both this and SESSION_LOGIN end in an android path segment.
     */
    public static final String UPDATE_ANDROID = BASEURL + "/rest/update/android";
    public static final String SESSION_LOGIN = BASEURL + "/rest/session/loginthird/nk/android";
    public static final String SHUFFLING = BASEURL + "/rest/advertisement/maa/leyuan";
    public static final String YUERLIEBIAO = BASEURL + "/rest/information/query/new/yezs";
    /**
     * Same path as ATTENDANCE_LEAVE below, so both names reach one endpoint, and editing only one
     * of them makes them diverge.
     */
    public static final String STUDENT_LEAVE = BASEURL + "/rest/attendance/leave"; //小朋友请假
    public static final String SESSION_LOGOUT = BASEURL + "/rest/session/logout";
    public static final String SESSION_REGISTER = BASEURL + "/rest/session/register";
    public static final String SESSION_PASS = BASEURL + "/rest/session/pass";
    public static final String DESTORYNOTICE = BASEURL + "/rest/appnotice/create/record";
    public static final String SEEION_SET = BASEURL + "/rest/thirduser/update/userinfo2";
    public static final String NOTIFICATION = BASEURL + "/rest/notification/get/maas2";//无限分类--获取通知列表
    public static final String Notice = BASEURL + "/rest/appnotice/query/list";//查询公告列表
    public static final String TASKCOUNT = BASEURL + "/rest/tasklist/query/taskcount";//统计代办消息
    public static final String FINDMSGBYMAINID = BASEURL + "/rest/notification/findmsg/bymainid";//通过maainid查询通知列表

    public static final String HISTORYMSG = BASEURL + "/rest/notification/get/history";
    public static final String KNOWLEDGELABEL = BASEURL + "/rest/knowledge/knowledgelabel";
    public static final String QUERYKNOWLEDGEBYLABELANDTITLE = BASEURL + "/rest/knowledge/queryknowledgebylabelandtitle2";


    public static final String CATELIST2 = BASEURL + "/rest/story/query/comment";

    /**
     * Path segments are sent literally, so the spelling "information" here and "infomation" on the
     * next line must each be kept as written.
     */
    public static final String QUERY_INFORMATIONCONTENTBYID = BASEURL + "/rest/information/query/content/byid";
    public static final String ADD_INFORMATIONREADNUM = BASEURL + "/rest/infomation/add/readnum";
    public static final String DELETEDATA = BASEURL + "/rest/notification/delete/bymainid/maas";//通知删除
    public static final String UPDATESTATENOTIFICE = BASEURL + "/rest/notification/updatestate2";//跟新消息状态
    public static final String QUERYBYGCID = BASEURL + "/rest/notification/allchildingc";
    public static final String ADDNOTIFICATION = BASEURL + "/rest/notification/addnotification";
    public static final String SEEION_QUERY = BASEURL + "/rest/thirduser/query/userinfo";
    public static final String DOCUMENT_BIND = BASEURL + "/rest/document/bind";
    public static final String DOCUMENT_REMOVEBIND = BASEURL + "/rest/document/removebind";
    public static final String DOCUMENT_CHILDLIST = BASEURL + "/rest/document/childlist";
    public static final String QUERY_CHILDINFO = BASEURL + "/rest/document/query/bindchildinfo";
    public static final String QUERYATTMODE = BASEURL + "/rest/attendance/queryatt/mode";

    public static final String ATTENDANCE_QUERYDAY = BASEURL + "/rest/attendance/queryday";
    public static final String EMPDAY = BASEURL + "/rest/attendance/query/empday";

    public static final String ATTENDANCE_QUERYMONTH = BASEURL + "/rest/attendance/querymonth";
    public static final String ATTENDANCE_LEAVE = BASEURL + "/rest/attendance/leave";
    public static final String ATTENDANCE_LEAVE_QUERY = BASEURL + "/rest/attendance/queryleave";
    public static final String FOOD_QUERYDAY = BASEURL + "/rest/food/query/day/maa";
    /**
     * Brace tokens are path placeholders that nothing in this class expands. With s_id 12,
     * child_id 34 and week 5 the filled path would read BASEURL + "/rest/food/queryweek/12/34/5".
     */
    public static final String FOOD_QUERYWEEK = BASEURL + "/rest/food/queryweek/{s_id}/{child_id}/{week}";
    public static final String FOOD_QUERYNUTRITION = BASEURL + "/rest/food/querynutrition";
    public static final String SCHOOL_QUERYINFO = BASEURL + "/rest/school/queryinfo";
    /**
     * Takes the same {s_id}/{child_id} pair as the weekly food path but has no third segment.
     */
    public static final String BIRTHDAT_REMIND = BASEURL + "/rest/birthday/{s_id}/{child_id}";
    public static final String QUERY_PROVINCE = BASEURL + "/rest/query/province";

	public static final String QUERY_CITY = BASEURL + "/rest/query/city";
	public static final String TOTALORDER = BASEURL+"/rest/intergral/query/maas/totalorder";

    public static final String QUERY_ZONE = BASEURL + "/rest/query/zone";
    public static final String QUERY_NKINFO = BASEURL + "/rest/query/nkinfo";


    /**
     * Each of these three templates ends in a different third placeholder ({date}, {week},
     * {term_id}), so each needs its own third value beside s_id and child_id.
     */
    public static final String DAILYRECORD = BASEURL + "/rest/document/dailyrecord/{s_id}/{child_id}/{date}";
    public static final String QUERY_COURSE = BASEURL + "/rest/query/weekCourse/{s_id}/{child_id}/{week}";
    public static final String PHYSICALRECORD = BASEURL + "/rest/document/physicalrecord/{s_id}/{child_id}/{term_id}";
    public static final String FINDPWD = BASEURL + "/rest/session/findpwd";
    public static final String QUERYFEERECORD = BASEURL + "/rest/fee/queryfeerecord";

    public static final String QUERY_MAAS_COMMUNICATE = BASEURL + "/rest/communicate/query/maas/communication";

    public static final String QUERY_COMMUNIDETAIL = BASEURL + "/rest/communicate/query/communicationdtls";
    public static final String QUERY_CIRCLEFRIEDN = BASEURL + "/rest/circle/teacher/query/exchangelist2";
    public static final String QUERY_CIRCLEFRIEDNME = BASEURL + "/rest/circle/query/sender2";
    /**
     * Identical URL to EXCHANGELISTBYID further down, so the two constants are interchangeable
     * string values.
     */
    public static final String QUERY_CIRCLEFRIEDNBYID = BASEURL + "/rest/circle/teacher/query/exchangelistbyid";
    public static final String ADD_CIRCLEFRIEDN = BASEURL + "/rest/circle/teacher/create/exchange2";
	public static final String EXCHANGE = BASEURL + "/rest/circle/teacher/updat/exchange";
	public static final String MESSAGESENDDETAIL = BASEURL + "/rest/tasklist/update/senddetail";//消息修改未读已读
    public static final String ADD_CIRCLEFRIEDNASK = BASEURL + "/rest/circle/teacher/create/exchangecomment2";
    public static final String DEL_CIRCLEINFO = BASEURL + "/rest/circle/teacher/delete/exchangeinfo";
    public static final String QUERY_CIRCLECOMMENT_ABOUTME = BASEURL + "/rest/circle/teacher/query/exchangecomment/aboutme";
    /**
     * The entries ending in "2" point to separate paths from their unsuffixed counterparts, e.g.
     * catelist versus catelist2, so the suffix is part of the endpoint and not a copy.
     */
    public static final String QUERY_INFORMATIONCATE = BASEURL + "/rest/infomation/query/catelist";
    public static final String QUERY_INFORMATIONCATE2 = BASEURL + "/rest/infomation/query/catelist2";
    public static final String CREATE_INFORMATIONCATE = BASEURL + "/rest/infomation/create/cate";

    public static final String QUERY_INFORMATION = BASEURL + "/rest/infomation/query/infomationlist";
    public static final String QUERY_INFORMATION2 = BASEURL + "/rest/infomation/query/infomationlist2";
    public static final String VIDEO_CHANNEL = BASEURL + "/rest/session/video/channel";
    public static final String QUERY_INFORMATIONCONTENT = BASEURL + "/rest/infomation/query/infomation";
    public static final String QUERY_INFORMATIONCONTENT2 = BASEURL + "/rest/infomation/query/infomation2";
    public static final String CREATE_ADVISE = BASEURL + "/rest/advise/create/newadvise2";
	public static final String QUERY_INTERGRALS = BASEURL+"/rest/intergral/query/maap/intergrals";
    public static final String EMPDTL = BASEURL + "/rest/rongcloud/query/empdtl";
    public static final String QUERY_USERLEAVEL = BASEURL + "/rest/intergral/query/maap/userleavel";

    /**
     * The {appid} segment is left unfilled here, like the other brace templates.
     */
    public static final String MIANAD = BASEURL + "/rest/promotion/image/carousel/{appid}";
    public static final String FINDNOTIFICATIONBYID = BASEURL + "/rest/notification/findnoticebyid/maas2";//无限列表
    
    /**
     * This and the later /rest/messagepush entries (GETREMINDER and the two reminder adders) share
     * one path prefix under BASEURL.
     */
    public static final String ADD_ACCOUNT_DEVICES = BASEURL + "/rest/messagepush/devicesinfo";

	public static final String GET_AGENT = BASEURL+"/rest/query/agentbysid";
	public static final String GETREMINDER = BASEURL+"/rest/messagepush/get/reminder/maas";
	public static final String ADDLOGDEBUG = BASEURL+"/rest/logdebug/add/unsid";
	/**
	 * The three imchat entries share the /rest/imchat prefix and differ in their query or add
	 * segment.
	 */
	public static final String GET_IMCHAT = BASEURL + "/rest/imchat/query/maas/page";
	public static final String ADD_IMCHAT = BASEURL + "/rest/imchat/add/maas/one";
	public static final String GET_CHATPARENT = BASEURL + "/rest/imchat/query/parent";

    public static final String STORY_FINDSTORYINFO = BASEURL + "/rest/story/query/storyinfo";
    public static final String STORY_FINDSTORYBYLABELANDNAME = BASEURL + "/rest/story/query/storybylabelandname";
    public static final String STORY_FINDSTORYINFOEPISODE = BASEURL + "/rest/story/query/storyinfoepisode";
    public static final String STORY_ADDPLAYERTIMES = BASEURL + "/rest/story/add/storyinfoplayertimes";
    public static final String NKTOKEN = BASEURL + "/rest/rongcloud/query/nktoken";
    public static final String STORY_FINDCATE = BASEURL + "/rest/story/query/storycate";
	public static final String STORY_FINDSTORYLABEL = BASEURL+"/rest/story/query/storylabel";
	public static final String TASKMAAP = BASEURL+"/rest/tasklist/query/taskmaap";
	public static final String EXCHANGELISTBYID = BASEURL+"/rest/circle/teacher/query/exchangelistbyid";
	public static final String SENDDETAIL = BASEURL+"/rest/tasklist/query/senddetail";
	/**
	 * Both setphone entries sit under /rest/session/setphone/emp, one ending in getsms and the
	 * other in checksms.
	 */
	public static final String SERPHONEGETSMS = BASEURL+"/rest/session/setphone/emp/getsms";
	public static final String SERPHONECHECKSMS = BASEURL+"/rest/session/setphone/emp/checksms";
	public static final String GPSSPAN = BASEURL+"/rest/gps/set/timespan";
	public static final String ADDGPSBUS = BASEURL+"/rest/gpsSchool/add/busgps";
    public static final String ADD_COURSE_REMINDER = BASEURL +"/rest/messagepush/add/reminder/maa/forcourse";
    public static final String ADD_FOOD_REMINDER = BASEURL +"/rest/messagepush/add/reminder/maa/forfoodday";


    /**
     * Like every field except DOWNLOAD_IMG, this one is final and stays fixed once the class has
     * been initialized.
     */
    public static final String RDSERVER = BASEURL + "/rest/pubconfig/query/rdserver";

}
