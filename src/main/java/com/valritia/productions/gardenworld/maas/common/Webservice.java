/*
 * Sends data requests to a SOAP web service and decodes the replies. Save calls wrap rows in an
 * OptTableList and post them under one interface ID, with the function ID looked up from the table
 * name through TableFunc or passed in by the caller. Query calls serialize a SqlQuery to JSON and
 * post it under another interface ID with an empty function ID. Every path passes through
 * request(io_id, f_id, sqlcont), which Base64-encodes the payload and adds the session and OU IDs.
 * It ends in request(RequestContext), which sends the context as JSON in one SOAP argument and
 * parses the text reply into a WebserviceResponse.
 */
package com.valritia.productions.gardenworld.maas.common;

import com.valritia.productions.gardenworld.maas.BaseApplication;
import com.valritia.productions.gardenworld.maas.common.io.WebserviceResponse;
import com.valritia.productions.gardenworld.maas.config.NKWebServiceConifg;

import java.util.HashMap;
import java.util.Map;

import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

/**
 * webservice连接
 */
public class Webservice {

    private static final boolean isDubug = true;

    private static String tag = Webservice.class.getSimpleName();
    /**
     * 要调用的方法
     */
    private static String methodName = "doRequest";

    /**
     * Passed to the transport as the SOAPAction, and reset to empty on each call.
     */
    private static String soapAction = null;
    /**
     * soap请求
     **/
    private static SoapObject request ;

    /**
     * The SOAP request and this envelope are shared static fields rebuilt on every call, which is
     * why the sending method is synchronized.
     */
    private static SoapSerializationEnvelope envelope ;

    /**
     * Each of these overloads wraps the row or rows in an OptTableList, passes the optional op and
     * col through, and delegates to SaveData(tableName, optTableList).
     */
    public static ReturnTableList SaveData(String tableName, BindItem bindItem)throws Exception {
        OptTableList optTableList = new OptTableList(tableName, bindItem);
        return SaveData(tableName, optTableList);
    }

    public static ReturnTableList SaveData(String tableName, String op, BindItem bindItem)throws Exception {
        OptTableList optTableList = new OptTableList(tableName, op,bindItem);
        return SaveData(tableName, optTableList);
    }

    public static ReturnTableList SaveData(String tableName, String op, String col,BindItem bindItem)throws Exception {
        OptTableList optTableList = new OptTableList(tableName, op,col,bindItem);
        return SaveData(tableName, optTableList);
    }

    public static ReturnTableList SaveData(String tableName, BindList bindList)throws Exception {
        OptTableList optTableList = new OptTableList(tableName,bindList);
        return SaveData(tableName, optTableList);
    }

    public static ReturnTableList SaveData(String tableName,String op, BindList bindList)throws Exception {
        OptTableList optTableList = new OptTableList(tableName, op,bindList);
        return SaveData(tableName, optTableList);
    }
    public static ReturnTableList SaveData(String tableName,String op,String col, BindList bindList)throws Exception {
        OptTableList optTableList = new OptTableList(tableName, op,col,bindList);
        return SaveData(tableName, optTableList);
    }
    /**
     * Puts the OptTableList under the content key and sends it through the table-name overload of
     * request, so the function ID comes from TableFunc. The response data is then mapped to a
     * ReturnTableList.
     */
    public static ReturnTableList SaveData(String tableName,OptTableList optTableList)throws Exception {
        HashMap<String, Object> req = new HashMap<String, Object>();
        req.put("content", optTableList);
        WebserviceResponse response = Webservice.request("100", tableName, req);
        ReturnTableList returnTableList = response.getConcreteDataObject(ReturnTableList.class);
        return returnTableList;
    }

    /**
     * Works like the previous overload, except that the caller supplies the function ID directly
     * instead of having it looked up from the table name.
     */
    public static ReturnTableList SaveData(String tableName,OptTableList optTableList,String funcId) throws Exception {
        HashMap<String, Object> req = new HashMap<String, Object>();
        req.put("content", optTableList);
        String strParams =JsonUtil.toJSONString(req);
        WebserviceResponse result = Webservice.request("100", funcId, strParams);
        ReturnTableList returnTableList = result.getConcreteDataObject(ReturnTableList.class);
        return returnTableList;
    }


    /**
     * Each RetrieveBindItem overload runs a query and returns the first row of PAGE_CONTENT, or
     * null when the page is null or empty.
     */
    public static BindItem RetrieveBindItem(String tableName, String columnNames, SqlConds sqlConds)throws Exception {
        QueryData queryData = RetrieveQueryData(tableName, columnNames,sqlConds, null);
        return queryData.PAGE_CONTENT != null && queryData.PAGE_CONTENT.size() > 0 ?
                queryData.PAGE_CONTENT.get(0) : null;
    }

    public static BindItem RetrieveBindItem(String tableName, SqlConds sqlConds)throws Exception {
        // Unlike the other table-name queries, this one asks for page 0 with row count 0 rather
        // than page 1.
        QueryData queryData = RetrieveQueryData(tableName, null, 0, 0, sqlConds, null);
        return queryData.PAGE_CONTENT != null && queryData.PAGE_CONTENT.size() > 0 ?
                queryData.PAGE_CONTENT.get(0) : null;
    }

    public static BindItem RetrieveBindItem(SqlQuery sqlQuery)throws Exception {
        QueryData queryData = RetrieveQueryData(sqlQuery);
        return queryData.PAGE_CONTENT != null && queryData.PAGE_CONTENT.size() > 0 ?
                queryData.PAGE_CONTENT.get(0) : null;
    }



    /**
     * The RetrieveBindList overloads return PAGE_CONTENT directly, without the null check that
     * RetrieveBindItem applies, so callers must handle a null list.
     */
    public static BindList RetrieveBindList(String tableName) throws Exception {
        QueryData queryData = RetrieveQueryData(tableName, null, null, null);
        return queryData.PAGE_CONTENT;
    }

    public static BindList RetrieveBindList(String tableName,SqlConds sqlConds) throws Exception {
        QueryData queryData = RetrieveQueryData(tableName,null, sqlConds, null);
        return queryData.PAGE_CONTENT;
    }

    public static BindList RetrieveBindList(String tableName,SqlConds sqlConds, SqlSorts sqlSorts) throws Exception {
        QueryData queryData = RetrieveQueryData(tableName, null, sqlConds, sqlSorts);
        return queryData.PAGE_CONTENT;
    }

    public static BindList RetrieveBindList(String tableName, String columnNames, SqlConds sqlConds)throws Exception {
        QueryData queryData = RetrieveQueryData(tableName, columnNames, sqlConds, null);
        return queryData.PAGE_CONTENT;
    }

    public static BindList RetrieveBindList(String tableName, String columnNames, SqlConds sqlConds, SqlSorts sqlSorts) throws Exception {
        QueryData queryData = RetrieveQueryData(tableName, columnNames, sqlConds, sqlSorts);
        return queryData.PAGE_CONTENT;
    }

    public static BindList RetrieveBindList(SqlQuery sqlQuery) throws Exception {
        QueryData queryData = RetrieveQueryData(sqlQuery);
        return queryData.PAGE_CONTENT;
    }

    /**
     * Builds a SqlQuery for page 1 with row count 0. Because the new query has no columns yet,
     * addColumn simply sets COl to columnNames, null included.
     */
    public static QueryData RetrieveQueryData(String tableName,String columnNames, SqlConds sqlConds, SqlSorts sqlSorts) throws Exception {
        SqlQuery sqlQuery = new SqlQuery();
        sqlQuery.setTable(tableName);
        sqlQuery.setPager(1,0);
        sqlQuery.addCond(sqlConds);
        sqlQuery.addOrder(sqlSorts);
        sqlQuery.addColumn(columnNames);
        QueryData queryData = RetrieveQueryData(sqlQuery);
        return queryData;
    }

    public static QueryData RetrieveQueryData(String tableName, String columnNames, int pageNum, int rowCount, SqlConds sqlConds, SqlSorts sqlSorts)throws Exception {
        SqlQuery sqlQuery = new SqlQuery();
        sqlQuery.setTable(tableName);
        sqlQuery.setPager(pageNum,rowCount);
        sqlQuery.addCond(sqlConds);
        sqlQuery.addOrder(sqlSorts);
        sqlQuery.addColumn(columnNames);
        QueryData queryData = RetrieveQueryData(sqlQuery);
        return queryData;
    }

    /**
     * Serializes the whole query, including pager, sort and conditions, to JSON and sends it with
     * an empty function ID; the response data is mapped to QueryData.
     */
    public static QueryData RetrieveQueryData(SqlQuery sqlQuery) throws Exception {
        String queryStr = sqlQuery.toJsonString();
        WebserviceResponse response = Webservice.request("103", queryStr);
        QueryData queryData = response.getConcreteDataObject(QueryData.class);
        return queryData;
    }


    /**
     * Sends the user name and password under the keys ic and pwd, with a fixed interface ID and no
     * function ID.
     */
    @Deprecated
    public static WebserviceResponse requestLogin(String userName, String passWord)throws Exception {
        HashMap<String , Object> params = new HashMap<String, Object>();
        params.put("ic", userName);
        params.put("pwd", passWord);
        WebserviceResponse result = Webservice.request("1001", params);
        return result;
    }

    /**
     * Both map overloads differ only in argument order: each serializes the map to JSON and sends
     * it with an empty function ID.
     */
    public static WebserviceResponse request(String ioId ,Map<String,Object> params)throws Exception {
        String strParams =JsonUtil.toJSONString(params);
        WebserviceResponse result = Webservice.request(ioId, strParams);
        return result;
    }

    public static WebserviceResponse request(Map<String,Object> params ,String ioId )throws Exception {
        String strParams =JsonUtil.toJSONString(params);
        WebserviceResponse result = Webservice.request(ioId, strParams);
        return result;
    }

    /***
     * @param ioId 接口ID
     * @param tableName 表名
     * @param sqlcont 数据实体
     * */
    public static WebserviceResponse request(String ioId,String tableName ,HashMap<String,Object> sqlcont) throws Exception {
        String params =JsonUtil.toJSONString(sqlcont);
        // Maps the table name to the function ID that is sent in F_ID.
        String funcID = TableFunc.get(tableName);
        WebserviceResponse result = Webservice.request(ioId, funcID, params);
        return result;
    }

    /**
     * 不带功能ID的服务器方法连接
     * @param ioId 接口ID
     * @param params 参数
     * */

    public static WebserviceResponse request( String ioId,String params)throws Exception {
        // An empty string, not null, is sent as the function ID.
        WebserviceResponse result = Webservice.request(ioId, "", params);
        return result;
    }

    /**
     * 服务器方法连接
     * @param io_id 接口ID
     * @param f_id 功能ID
     * @param sqlcont 参数
     * */
    public static WebserviceResponse request(String io_id, String f_id, String sqlcont)throws Exception {
        // The JSON payload is Base64-encoded into DATA_CONTENT. The session and OU IDs are read
        // from BaseApplication on each call, so later changes there apply to the requests that
        // follow.
        String content = Base64Util.encode(sqlcont);
        RequestContext requestContext = new RequestContext();

        requestContext.SESSION_ID = BaseApplication.getSessionId();
        requestContext.IO_ID = io_id;
        requestContext.DATA_CONTENT = content;
        requestContext.F_ID = f_id;
        requestContext.OU_ID = BaseApplication.getOuId();

        WebserviceResponse result = request(requestContext);

        return result;
    }



    /**
     * 连接webservice
     * @param requestContext 请求上下文
     */

    public static synchronized WebserviceResponse request(RequestContext requestContext) throws Exception {
        // Builds a fresh SOAP 1.1 request for doRequest on every call. Because request, envelope
        // and soapAction are shared static fields, this method is synchronized so that concurrent
        // callers cannot overwrite each other's objects partway through a call.
        soapAction = "";
        request = new SoapObject("http://webservices.nk.gardenworld.productions.valritia.com/", methodName);
        envelope = new SoapSerializationEnvelope(SoapSerializationEnvelope.VER11);

        envelope.bodyOut = request;
        envelope.dotNet = false;
        envelope.setOutputSoapObject(request);

        String requestParams = JsonUtil.toJSONString(requestContext);
        // The whole RequestContext travels as one JSON string in the arg0 parameter.
        request.addProperty("arg0", requestParams);
        HttpTransportSE ht = new HttpTransportSE(NKWebServiceConifg.URL);
        ht.debug = true;
        // Blocks on the HTTP call to NKWebServiceConifg.URL. Network or SOAP faults reach every
        // caller as exceptions, because no method here catches them.
        ht.call(soapAction, envelope);

        // The reply must be a SoapPrimitive holding JSON text; any other response object fails
        // this cast with ClassCastException.
        SoapPrimitive soapPrimitive = (SoapPrimitive)envelope.getResponse();

        // Parses the JSON text into a WebserviceResponse, whose data the Save and Retrieve methods
        // then convert with getConcreteDataObject.
        WebserviceResponse response = JsonUtil.parseObject(soapPrimitive.toString(), WebserviceResponse.class);

        return response;
    }

}
