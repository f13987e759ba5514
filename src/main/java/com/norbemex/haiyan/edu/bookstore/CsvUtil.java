/*
 * Static helpers for server-driven CSV content. getResponse posts a request's XML to the service
 * URL for its transaction code and follows at most one redirect. downloadCsvFile fetches the
 * general, template-attribute and template-data CSV files named by a response into the cache
 * directory, and stores their paths and an overall result in the static pathList, which
 * getCSVFilePath reads by index. Each download replaces the list, so callers must read the values
 * after their own download and before another one starts.
 */
package com.norbemex.haiyan.edu.bookstore;

import android.content.Context;

import com.norbemex.haiyan.edu.request.BaseRequest;
import com.norbemex.haiyan.edu.request.UIShowRequest;
import com.norbemex.haiyan.edu.response.BaseResponse;
import com.norbemex.haiyan.edu.response.UIShowResponse;
import com.norbemex.haiyan.edu.util.ConstantUtil;
import com.norbemex.haiyan.edu.util.DateTimeUtil;
import com.norbemex.haiyan.edu.util.NetworkUtil;
import com.norbemex.haiyan.edu.util.SQLiteDBUtil;
import com.norbemex.haiyan.edu.util.XMLHandlerUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class CsvUtil {

    /**
     * Four entries in the order of the index constants: general path, attribute path, pipe-joined
     * data paths, then "Y" or "N". Null until the first download.
     */
    private static List<String> pathList;

    //获取通讯时的Response
    public static <T extends BaseRequest> String getResponse(Context context, T request) {
        //根据请求码，获取请求的URL地址
        String sServiceUrl = NetworkUtil.getServiceUrl(context, request.getTransCode(), "");
        String sResponse = null;
        //根据获得的请求URL地址，发起通信，获得返回的Response
        if (!sServiceUrl.equals("")) {
            sResponse = NetworkUtil.getPostResponse(context, sServiceUrl, request.toXMLString(context));
            //如果当前的Response是一个BaseResponse，并且含有redirectUrl信息，则需要重新进行通信
            BaseResponse baseResponse = XMLHandlerUtil.getBaseResponse(sResponse);
            // Only one redirect is followed. The new URL is stored for the transaction code, so
            // later requests go to it directly.
            if (baseResponse != null && !baseResponse.getRedirectUrl().equals("")) {
                sServiceUrl = baseResponse.getRedirectUrl();
                NetworkUtil.setServiceUrl(context, request.getTransCode(), "", sServiceUrl);
                sResponse = NetworkUtil.getPostResponse(context, sServiceUrl, request.toXMLString(context));
            }
        }
        return sResponse;
    }

    /**
     * response must be non-null. All files of one download share one UUID, which also keys the
     * SQLite record when isCache is true.
     */
    public static void downloadCsvFile(Context context, UIShowRequest request, UIShowResponse response, boolean isCache) {
        boolean generalResult, templateAttrResult, templateDataResult;
        generalResult = templateAttrResult = false;
        // The data flag starts true, so a response with no template data files still counts as
        // success. The general and attribute flags depend on their downloads.
        templateDataResult = true;
        List<String> tempList = new ArrayList<String>();
        String sUID = UUID.randomUUID().toString();
        String generalFile = "general_" + sUID + ".csv";
        String templateAttrFile = "template_attr_" + sUID + ".csv";
        String[] templateDataFile = null;

        String generalPath = ConstantUtil.getUiShowCsvCachePath(context)+ generalFile;
        String templateAttrPath = ConstantUtil.getUiShowCsvCachePath(context)+ templateAttrFile;
        String templateDataPath = "";

        templateDataFile = new String[response.getTemplateDataCsvList().size()];
        for (int i = 0; i < response.getTemplateDataCsvList().size(); i++) {
            // With two data files the names are template_data_<uuid>1.csv and
            // template_data_<uuid>2.csv, and the joined path is the first full path, a "|", then
            // the second.
            templateDataFile[i] = "template_data_" + sUID + (i + 1) + ".csv";
            templateDataPath += ConstantUtil.getUiShowCsvCachePath(context)+ templateDataFile[i];
            if (i < response.getTemplateDataCsvList().size() - 1)
                templateDataPath += "|";

        }
        //下载存放全局信息的文件
        generalResult = NetworkUtil.downloadFile(context, response.getGeneralCsv(),ConstantUtil.getUiShowCsvCachePath(context), generalFile);
        //下载存放模板属性的文件
        templateAttrResult = NetworkUtil.downloadFile(context, response.getTemplateAttrCsv(),ConstantUtil.getUiShowCsvCachePath(context), templateAttrFile);
        //下载存放所有模板数据的文件
        for (int i = 0; i < response.getTemplateDataCsvList().size(); i++) {
            // Stops at the first data file that fails, so the remaining files are not fetched.
            if (!NetworkUtil.downloadFile(context, response.getTemplateDataCsvList().get(i),ConstantUtil.getUiShowCsvCachePath(context), templateDataFile[i])) {
                templateDataResult = false;
                break;
            }
        }
        //将请求的信息做缓存: only when every file downloaded
        if (isCache && generalResult && templateAttrResult && templateDataResult)
            SQLiteDBUtil.getInstance(context).addRequestTemp(sUID, request, generalPath, templateAttrPath, templateDataPath, DateTimeUtil.getNowTime(), 0);

        tempList.add(generalPath);
        tempList.add(templateAttrPath);
        tempList.add(templateDataPath);
        // Index 3 records "Y" only when all three download flags are true.
        if (generalResult && templateAttrResult && templateDataResult)
            tempList.add("Y");
        else
            tempList.add("N");

        pathList = tempList;
    }

    public static final int GENERAL_PATH = 0;
    public static final int TEMPLATEATTR_PATH = 1;
    public static final int TEMPLATEDATA_PATH = 2;
    public static final int DOWNLOAD_RESULT = 3;

    /**
     * An unknown type returns null. Calling this before any download throws NullPointerException
     * because pathList is still null.
     */
    public static String getCSVFilePath(int csvType) {
        String sPath = null;
        switch (csvType) {
            case GENERAL_PATH:
                sPath = pathList.get(GENERAL_PATH);
                break;
            case TEMPLATEATTR_PATH:
                sPath = pathList.get(TEMPLATEATTR_PATH);
                break;
            case TEMPLATEDATA_PATH:
                sPath = pathList.get(TEMPLATEDATA_PATH);
                break;
            case DOWNLOAD_RESULT:
                sPath = pathList.get(DOWNLOAD_RESULT);
                break;
        }
        return sPath;
    }
}
