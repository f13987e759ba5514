/*
 * Shows a book's detail screen. The layout is inflated, a header block is sized to half the screen
 * height, a list is filled with nine bundled drawables, and the buy and book images open an order
 * screen or an image browser. A second path loads server-driven CSV content: showCacheContent
 * parses cached CSV files when every one of them exists, then starts LoadBookStoreDetailsTask,
 * which requests fresh content, downloads it through CsvUtil and parses it off the main thread.
 * Both routes end in loadGeneralInfo. The path fields, parsed lists and flags are shared between
 * the UI thread and that task.
 */
package com.norbemex.haiyan.edu.bookstore;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.norbemex.haiyan.edu.R;
import com.norbemex.haiyan.edu.adapter.SimpleBaseAdapter;
import com.norbemex.haiyan.edu.info.BookStoreDetailsInfo;
import com.norbemex.haiyan.edu.info.GeneralCsvInfo;
import com.norbemex.haiyan.edu.info.TemplateAttrCsvInfo;
import com.norbemex.haiyan.edu.request.UIShowRequest;
import com.norbemex.haiyan.edu.response.UIShowResponse;
import com.norbemex.haiyan.edu.util.DeviceUtil;
import com.norbemex.haiyan.edu.util.SQLiteDBUtil;
import com.norbemex.haiyan.edu.util.NorbemexFileUtil;
import com.norbemex.haiyan.edu.util.XMLHandlerUtil;
import com.norbemex.haiyan.edu.widget.ScrollViewListView;
import com.norbemex.haiyan.edu.widget.NorbemexImageBrowser;

import java.util.ArrayList;
import java.util.List;

/**
 * 商品详情（图书）界面
 *
 */

public class CommodityFragment extends Fragment implements View.OnClickListener {
    private ScrollViewListView listView;
    private LinearLayout lyImageTitle;
    private ImageView iv_goumai;
    private ImageView iv_book;

    /**
     * Built in initData and used as the key for the cache lookups and the network request, so
     * initData must run before showCacheContent or the task.
     */
    private UIShowRequest request;
    /**
     * Written by the background task and read by downloadCsvFile on that same thread; null until a
     * response has been parsed.
     */
    private UIShowResponse response;

    private String sCommand;
    private String sAction;
    private String sParameter;

    /**
     * Drawable resource ids, one list row per entry.
     */
    private List<Integer> images;

    private LoadBookStoreDetailsTask task;
    /**
     * Becomes true once the request has been registered with a cache duration, so that
     * registration happens at most once per task run; doInBackground resets it to false.
     */
    private boolean bCacheFile;
    //缓存模板属性
    private ArrayList<TemplateAttrCsvInfo> templateAttrList;    //整合CSV文件内容后得到的List
    private String sTemplateAttrPath = "";
    //缓存模板数据
    private ArrayList<BookStoreDetailsInfo> bookStoreDetailsInfos;
    /**
     * Pipe-separated list of template data file paths, empty when the response named no data
     * files.
     */
    private String sTemplateDataPath = "";
    //缓存时长
    private int nCacheDuration;
    //缓存全局信息
    private ArrayList<GeneralCsvInfo> generalList;
    private String sGeneralPath = "";
    /**
     * True only when CsvUtil reported "Y", meaning every CSV file was downloaded.
     */
    private boolean bDownloadResult;



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_commodity_book, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initView must come first because addListener and initData both use the views it looks
        // up.
        initView(view);
        addListener();
        initData();

    }


    private void initData() {
        //创建请求
        request = new UIShowRequest();
        //赋值
        request.setCommand("ui_show");
        request.setAction("hyan_emall_book_detail");
        request.setParameter("");

        images = new ArrayList<>();
        images.add(R.drawable.quest1);
        images.add(R.drawable.quest2);
        images.add(R.drawable.quest3);
        images.add(R.drawable.quest4);
        images.add(R.drawable.quest5);
        images.add(R.drawable.quest6);
        images.add(R.drawable.quest7);
        images.add(R.drawable.quest8);
        images.add(R.drawable.quest9);
        // The adapter shares the images list, so each row shows the drawable at the same index.
        DetailsLvAdapter lvAdapter = new DetailsLvAdapter(getActivity(), images);
        listView.setAdapter(lvAdapter);

    }

    private void initView(View view) {
        iv_goumai = (ImageView) view.findViewById(R.id.iv_goumai);
        iv_book = (ImageView) view.findViewById(R.id.iv_book);
        listView = (ScrollViewListView) view.findViewById(R.id.lv_xiangqing);
        lyImageTitle = (LinearLayout) view.findViewById(R.id.ly_image_title);
        int screenHeight = DeviceUtil.getScreenHeight(getActivity());
        // Half the screen height, for example 1920 pixels gives a 960-pixel header.
        int imageHeight = screenHeight*1/2;
        Log.i("tag","屏幕高度:"+imageHeight);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, imageHeight);
        lyImageTitle.setLayoutParams(layoutParams);
    }

    private void addListener() {
        iv_goumai.setOnClickListener(this);
        iv_book.setOnClickListener(this);
    }

    /**
     * Cached content is shown only when the SQLite helper reports the request as cached and every
     * file on disk still exists. The task is started either way, so fresh data can replace what
     * was shown from the cache.
     */
    private void showCacheContent() {
        if(SQLiteDBUtil.getInstance(getActivity()).requestAlreadyCache(request,false,false)){
            sGeneralPath = SQLiteDBUtil.getInstance(getActivity()).getGeneralPath(request);
            sTemplateAttrPath = SQLiteDBUtil.getInstance(getActivity()).getTemplateAttrPath(request);
            sTemplateDataPath= SQLiteDBUtil.getInstance(getActivity()).getTemplateDataPath(request);
            // The data path is checked for emptiness before it is split, and each pipe-separated
            // path must exist as a file.
            if(NorbemexFileUtil.fileIsExists(sGeneralPath)&&NorbemexFileUtil.fileIsExists(sTemplateAttrPath)&&!sTemplateDataPath.equals("")&&NorbemexFileUtil.fileListIsExists(sTemplateDataPath.split("\\|"))){
                generalList = NorbemexFileUtil.readGeneralCsv(sGeneralPath);
                templateAttrList = NorbemexFileUtil.readTemplateAttrCsv(sTemplateAttrPath);
                bookStoreDetailsInfos = NorbemexFileUtil.readBookStoreDetailsInfo(sTemplateDataPath);
                loadGeneralInfo();
                loadTemplateAttrInfo();
            }
        }

        //启动异步线程，加载CSV内容
        task =new LoadBookStoreDetailsTask();
        task.execute();

    }

    /**
     * Runs on the task's background thread. Passing false means CsvUtil adds no SQLite record
     * here; the request is registered later through cacheRequestTemp in loadGeneralInfo. The paths
     * are read from CsvUtil's static list, which the download call has just replaced, so these
     * reads must follow it.
     */
    private boolean downloadCsvFile(){
        CsvUtil.downloadCsvFile(getActivity(),request,response,false );
        sGeneralPath = CsvUtil.getCSVFilePath(CsvUtil.GENERAL_PATH);
        sTemplateAttrPath = CsvUtil.getCSVFilePath(CsvUtil.TEMPLATEATTR_PATH);
        sTemplateDataPath = CsvUtil.getCSVFilePath(CsvUtil.TEMPLATEDATA_PATH);
        String sDownloadResult = CsvUtil.getCSVFilePath(CsvUtil.DOWNLOAD_RESULT);
        if(sDownloadResult!=null&&sDownloadResult.equals("Y")){
            return true;
        }
        return false;
    }
    private void loadTemplateAttrInfo() {

    }

    private void loadGeneralInfo() {
        //缓存时长
        nCacheDuration= 14*24*60*60;
        String sCacheDuration="";
        String sDurationUnit="";
        for(int i=0;i<generalList.size();i++){
            GeneralCsvInfo info = generalList.get(i);
            // If a key appears more than once, the last row wins.
            if(info.getKey().equals("缓存时长"))
                sCacheDuration = info.getValue();
            else if(info.getKey().equals("时长单位"))
                sDurationUnit = info.getValue();
        }

        //缓存request
        if(!sCacheDuration.equals("")&&!bCacheFile){
            // Example: a duration of "3" with unit "天" gives 3*86400 = 259200 seconds, and any
            // other unit leaves it as 3. A value that is not a number makes parseInt throw
            // NumberFormatException.
            nCacheDuration = Integer.parseInt(sCacheDuration);
            if(sDurationUnit.equals("天"))
                nCacheDuration = nCacheDuration*24*60*60;
            // The flag is set here, so a second call in the same run skips registration.
            bCacheFile = true;
            SQLiteDBUtil.getInstance(getActivity()).cacheRequestTemp(request,nCacheDuration);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_goumai:
                Intent intent = new Intent(getActivity(), OrderActivity.class );
                startActivity(intent);
                break;
            // Opens the image browser on three fixed remote images, starting at index 0 through
            // the IMAGE_LIST and IMAGE_INDEX extras.
            case R.id.iv_book:
                // 直接加载其他地址的图片，与从其他程序传递过来的图片组
                String[] sFullUrls = {
                        "http://www.xiufa.com/BJUI/plugins/kindeditor_4.1.10/attached/image/20160427/20160427020327_69298.png",
                        "http://img1.3lian.com/2015/w7/98/d/22.jpg",
                        "http://pic.58pic.com/58pic/16/95/10/658PICx58PICiAN_1024.jpg"};
                // 传递方式是Intent
                Intent browserIntent = new Intent(getActivity(), NorbemexImageBrowser.class);
                browserIntent.putExtra("IMAGE_LIST", sFullUrls);
                browserIntent.putExtra("IMAGE_INDEX", 0);
                getActivity().startActivity(browserIntent);
                break;
        }
    }


    /**
     * 内容列表适配器
     */
    private class DetailsLvAdapter extends SimpleBaseAdapter<Integer>{

        private List<Integer> list;


        public DetailsLvAdapter(Context ctx, List<Integer> data) {
            super(ctx, data);
            // Keeps the same list reference that was passed to the base adapter, so positions line
            // up with the base class's data.
            this.list = data;
        }


        @Override
        public int getItemResource() {
            return R.layout.item_bookstore_details_lv;
        }

        @Override
        public View getItemView(int position, View convertView, ViewHolder holder) {
            // The holder resolves the image view inside convertView. Returning convertView returns
            // the row that this holder belongs to.
            ImageView imageView = (ImageView) holder.getView(R.id.iv_iamge);
            imageView.setBackgroundResource(list.get(position));
            return convertView;
        }
    }


    private class LoadBookStoreDetailsTask extends AsyncTask<Object,Object,Boolean>{
        @Override
        protected Boolean doInBackground(Object... params) {
            // Both flags are reset so the result reflects only this run.
            bCacheFile = false;
            bDownloadResult=false;
            // Fetches only when the helper reports the request as not cached. Otherwise
            // bDownloadResult stays false, the task returns false, and whatever showCacheContent
            // displayed stays on screen.
            if(!SQLiteDBUtil.getInstance(getActivity()).requestAlreadyCache(request,false,true)){
                String sResponse = CsvUtil.getResponse(getActivity(), request);
                // Cancellation is checked after the network call, because that call can take long.
                if (isCancelled()) {
                    return false;
                }

                response = XMLHandlerUtil.getUIShowResponse(sResponse);
                // A null response, or one with an empty general CSV address, skips the download
                // and the task returns false.
                if (response != null&&!response.getGeneralCsv().equals("")) {
                    bDownloadResult = downloadCsvFile();
                }
            }

            if(isCancelled())
                return false;
            else {
                if(bDownloadResult){
                    // Parsing happens here on the background thread, so onPostExecute only has to
                    // apply the lists.
                    generalList = NorbemexFileUtil.readGeneralCsv(sGeneralPath);
                    templateAttrList = NorbemexFileUtil.readTemplateAttrCsv(sTemplateAttrPath);
                    bookStoreDetailsInfos = NorbemexFileUtil.readBookStoreDetailsInfo(sTemplateDataPath);
                }
                return bDownloadResult;
            }
        }

        @Override
        protected void onPostExecute(Boolean refreshResult) {
            super.onPostExecute(refreshResult);
            if(refreshResult){
                loadGeneralInfo();
                loadTemplateAttrInfo();
            }

        }
    }
}
