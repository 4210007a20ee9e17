/*
 * Lets the user pick a server region from a list that is loaded in three chained steps. First,
 * request 1002 returns the URL and checksum of a line archive. Next, a background thread downloads
 * it, and the text from LineUtils.getXianlu() is parsed into regions with their child lines.
 * Request 1114 then copies each line's group type, unlock state, unlock time and score onto the
 * lines with a matching id, and the adapter starts pinging from position 0. Tapping a region
 * either opens an unlock dialog for a locked line, or stores the region as the selected line and
 * closes the screen.
 */
package free.vpn.unlimited.proxy.vivivpn.ui;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import free.vpn.unlimited.proxy.vivivpn.AppConfig;
import free.vpn.unlimited.proxy.vivivpn.R;
import free.vpn.unlimited.proxy.vivivpn.model.ChildLineModel;
import free.vpn.unlimited.proxy.vivivpn.model.DownloadModel;
import free.vpn.unlimited.proxy.vivivpn.model.ParentLineModel;
import free.vpn.unlimited.proxy.vivivpn.ui.adapter.BaseAdapter;
import free.vpn.unlimited.proxy.vivivpn.ui.adapter.LineAdapter;
import free.vpn.unlimited.proxy.vivivpn.util.AppLanguage;
import free.vpn.unlimited.proxy.vivivpn.util.ad.NoHttpUtils;
import free.vpn.unlimited.proxy.vivivpn.util.common.LineUtils;
import free.vpn.unlimited.proxy.vivivpn.util.common.SPUtil;
import free.vpn.unlimited.proxy.vivivpn.util.common.T;
import free.vpn.unlimited.proxy.vivivpn.util.http.DownloadCallBack;
import free.vpn.unlimited.proxy.vivivpn.util.http.FLHttp;
import free.vpn.unlimited.proxy.vivivpn.util.http.FLHttpDownload;
import free.vpn.unlimited.proxy.vivivpn.util.http.RequestCallBack;
import free.vpn.unlimited.proxy.vivivpn.widget.Loading;
import free.vpn.unlimited.proxy.vivivpn.widget.SystemDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LineActivity extends BaseActivity {
    private RecyclerView lineRecycler;
    /**
     * The same list instance is handed to LineAdapter. Regions appended in the download callback
     * therefore show up through the adapter, and resetParentModel updates their child lines in
     * place.
     */
    private List<ParentLineModel> lineData;
    private LineAdapter lineAdapter;


    @Override
    void SwitchLang() {
        // Re-reads the back label from key k205 so the label follows a language change. init sets
        // the same text once at start.
        tv_back.setText(AppLanguage.getString("k205"));
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_line);
        init();
    }
    private TextView tv_back;
    private Loading mLoading;
    /**
     * Order matters here. The adapter and its click listener are wired before getDownInfo starts
     * the load chain, and mLoading is created before getDownInfo calls show on it.
     */
    private void init() {
        tv_back =findViewById(R.id.tv_back);
        tv_back.setText(AppLanguage.getString("k205"));
        tv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        lineRecycler = findViewById(R.id.lineRecycler);
        lineData = new ArrayList<>();
        lineAdapter = new LineAdapter(lineData);
        lineAdapter.setActivity(this);
        lineRecycler.setLayoutManager(new LinearLayoutManager(this));
        // Scans the tapped region's lines in order. The first line with group type 2 and unlock
        // state 2 opens the unlock dialog and returns, so later lines are not checked and nothing
        // is saved. For example, with lines of type 1, type 2 (locked) and type 2 (locked), only
        // the second produces a dialog. If no line matches, the region is saved only when it is
        // available.
        lineAdapter.setItemClickListener(new BaseAdapter.OnItemClickListener<ParentLineModel>() {
            @Override
            public void onItemClick(ParentLineModel selectLine) {
                List<ChildLineModel> lineModel =  selectLine.getLineArr();
                for (ChildLineModel childLineModel: lineModel) {
                    if(childLineModel.getLine_group_type()==2){
                        //第三方线路
                        if(childLineModel.getIsunlock()==2){
                            //当前未解锁
                            SystemDialog dialog=new SystemDialog(LineActivity.this);
                            // The message places the line's score between the a28 and a29 strings.
                            dialog.setMessage(AppLanguage.getString("a28")+childLineModel.getLine_group_score()+AppLanguage.getString("a29"));
                            dialog.setClick(v -> {
                                // Confirming the dialog sends request 1113 with the line id
                                // converted to a string. On success the response text is appended
                                // to the a30 string.
                                new NoHttpUtils().init(1113, ""+childLineModel.getLineId(), LineActivity.this, new NoHttpUtils.OnPostCallBack() {
                                    @Override
                                    public void onSucceed(String response) {
                                        Log.e("jiesuo   ","==="+response);
                                        dialog.dismiss();
                                        T.showLong(LineActivity.this, AppLanguage.getString("a30")+response);

                                        // Waits 1000 ms after a successful unlock, re-checks
                                        // availability, then saves exactly as the direct path
                                        // below does. selectLine is the captured region, so the
                                        // stored id is the region id, not the unlocked line's id.
                                        new Handler().postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (selectLine.isAvailable()) {
                                                    SPUtil.putString("key.line_group_id", selectLine.getMyId());
                                                    SPUtil.putString("key.line_icon", selectLine.getIcon());
                                                    SPUtil.putString("key.line_name", selectLine.getArrName());
                                                    AppConfig.selectLine = selectLine;
                                                    LineActivity.this.finish();
                                                } else {
                                                    T.showShort(LineActivity.this, AppLanguage.getString("a20"));
                                                }
                                            }
                                        },1000);

                                    }

                                    @Override
                                    public void onFailed(String failMsg) {
                                        // A failed unlock closes the dialog and shows a31; no
                                        // selection is stored and the screen stays open.
                                        dialog.dismiss();
                                        T.showLong(LineActivity.this, AppLanguage.getString("a31"));
                                    }
                                });
                            });
                            dialog.show();

                            return;

                        }

                    }
                }
                // Stores the region id, icon and name under the key.line_* preferences, sets
                // AppConfig.selectLine, and closes the screen. An unavailable region changes
                // nothing and shows the a20 string.
                if (selectLine.isAvailable()) {
                    //判断线路是否有效
                    SPUtil.putString("key.line_group_id", selectLine.getMyId());
                    SPUtil.putString("key.line_icon", selectLine.getIcon());
                    SPUtil.putString("key.line_name", selectLine.getArrName());
                    AppConfig.selectLine = selectLine;
                    LineActivity.this.finish();
                } else {
                    T.showShort(LineActivity.this, AppLanguage.getString("a20"));
                }
            }
        });
        lineRecycler.setAdapter(lineAdapter);
        mLoading=new Loading(this);
        // Not cancelable, so the dialog stays up until one of the load chain's callbacks dismisses
        // it.
        mLoading.setCancelable(false);
        getDownInfo();
    }
   /**
    * Starts the chain. The success body must hold data.line_zip_info with line_zip_md5 and
    * line_zip_url; if either is missing, the dialog is dismissed and no list loads. Both callbacks
    * switch to the UI thread before touching mLoading.
    */
   private void getDownInfo(){
       mLoading.setTitle("Loading...");
       mLoading.show();
       //获取当前最新文件下载信息
       RequestCallBack requestCallBack=new RequestCallBack() {
           @Override
           public void requestSuccess(int reqCode, String result) {
               runOnUiThread(()->{
                   try {
                       String lang=SPUtil.getString("key.language", "US").toLowerCase();
                       JSONObject object = new JSONObject(result);
                       JSONObject jsonObject= object.getJSONObject("data").getJSONObject("line_zip_info");
                       DownloadModel downloadModel=new DownloadModel();
                       downloadModel.setMd5(jsonObject.getString("line_zip_md5"));
                       // The checksum preference key depends on the stored language. For example,
                       // the default "US" lowercases to give key.us_line_md5.
                       downloadModel.setMd5Key("key."+lang+"_line_md5");
                       downloadModel.setSaveFolder("line");
                       downloadModel.setFileUrl(jsonObject.getString("line_zip_url"));
                       download(downloadModel);
                   } catch (JSONException e) {
                       mLoading.dismiss();
                   }

               });
           }

           @Override
           public void requestFailed(int reqCode, String failMsg) {
               runOnUiThread(()->{
                   mLoading.dismiss();
               });

           }
       };
       new FLHttp(1002,requestCallBack).request();
   }
    private FLHttpDownload downloadRequest;
    /**
     * Runs FLHttpDownload on a new thread so the download stays off the UI thread. The title is
     * set again while the dialog from getDownInfo is still showing.
     */
    private void download(DownloadModel downloadModel){
        mLoading.setTitle("Loading...");
        new Thread(()->{
            downloadRequest = new FLHttpDownload(LineActivity.this, downloadModel,callBack);
            downloadRequest.download();
        }).start();
    }
    /**
     * Parses the downloaded region list into lineData, with children built by getChildLines.
     * resetParentModel runs even when a JSONException stops parsing partway; in that case the
     * regions added before the bad entry remain. The dialog stays open until resetParentModel's
     * callback.
     */
    private DownloadCallBack callBack=new DownloadCallBack() {
        @Override
        public void onFinish() {
            String strLine = LineUtils.getXianlu();
            try {
                JSONArray array = new JSONArray(strLine);
                for (int i=0, len = array.length(); i < len; i++) {
                    JSONObject object = array.getJSONObject(i);
                    ParentLineModel parentLineModel = new ParentLineModel();
                    parentLineModel.setArrName(object.getString("line_region_name"));
                    parentLineModel.setIcon(object.getString("line_region_icon"));
                    parentLineModel.setMyId(object.getString("line_region_id"));
                    parentLineModel.setLineArr(getChildLines(object.getJSONArray("line_group_list")));
                    parentLineModel.setSelected(false);

                    lineData.add(parentLineModel);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            resetParentModel();
        }

        @Override
        public void onError(String msg) {
            // A failed download only closes the dialog. lineData is still empty at this point, so
            // the list shows nothing.
            mLoading.dismiss();
        }
    };

    /**
     * 重新设置列表是否可用类型
     */
    private void resetParentModel() {
        // Request 1114 returns per-line status. The dialog is dismissed first, then parsing runs
        // in a posted Runnable. Each data entry is matched by line_group_id against every child
        // line of every region.
        new NoHttpUtils().init(1114,LineActivity.this, new NoHttpUtils.OnPostCallBack() {
            // An entry without line_group_score gives its line none (null).
            String line_group_score;
            @Override
            public void onSucceed(String response) {
                Log.e("_________",response);

                mLoading.dismiss();
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject obj = new JSONObject(response);
                            // A code other than 200 skips the status update, but the code still
                            // reaches beginPing below, so pinging starts with the lines' statuses
                            // untouched.
                            if (obj.getInt("code")==200) {
                                JSONArray jsonArray = obj.getJSONArray("data");
                                for (int i = 0; i<jsonArray.length(); i++) {
                                    String id= jsonArray.getJSONObject(i).getString("line_group_id");
                                    int line_group_type= jsonArray.getJSONObject(i).getInt("line_group_type");
                                    int isunlock= jsonArray.getJSONObject(i).getInt("isunlock");
                                    String unlock_time= jsonArray.getJSONObject(i).getString("unlock_time");
                                    try{
                                        // Reassigned for every entry, so one entry's score never
                                        // carries over to the next.
                                        line_group_score = jsonArray.getJSONObject(i).getString("line_group_score");
                                    }catch (Exception e){
                                        line_group_score = null;
                                        e.printStackTrace();
                                    }

                                    for (ParentLineModel parentLineModel: lineData) {

                                        for (ChildLineModel childLineModel: parentLineModel.getLineArr()) {
                                            // Because the search covers all regions, an id shared
                                            // by lines in several regions updates each of them. An
                                            // id with no matching line is ignored.
                                            if(childLineModel.getLineId().equals(id)){
                                                childLineModel.setLine_group_type(line_group_type);
                                                childLineModel.setIsunlock(isunlock);
                                                childLineModel.setUnlock_time(unlock_time);
                                                childLineModel.setLine_group_score(line_group_score);

                                            }
                                        }
                                    }
                                }
                            }

                            runOnUiThread(() -> {
                                // Runs on the UI thread once statuses are applied, starting the
                                // adapter's ping pass at index 0.
                                lineAdapter.beginPing(0);
                            });
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }

            @Override
            public void onFailed(String message) {
                mLoading.dismiss();
            }
        });
    }

    /**
     * Builds one region's lines; each starts with alert id 54, delay 0 and unselected. The port
     * arrives as a string and is parsed, so "443" becomes 443. A JSONException on any entry ends
     * the loop and returns the lines built so far, so a region can end up with fewer lines or
     * none.
     */
    private List<ChildLineModel> getChildLines(JSONArray arr) {
        List<ChildLineModel> data = new ArrayList<>();
        try {
            for (int i = 0, len = arr.length(); i < len; i++) {
                JSONObject object = arr.getJSONObject(i);
                ChildLineModel model = new ChildLineModel();
                model.setParentId(object.getString("line_group_region_id"));
                model.setAlertId(54);
                model.setDelay(0);
                model.setLineIp(object.getString("line_group_ip"));
                model.setLinePort(Integer.parseInt(object.getString("line_group_port")));
                model.setLineName(object.getString("line_group_name"));
                model.setLineId(object.getString("line_group_id"));
                model.setSelected(false);

                data.add(model);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return data;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
