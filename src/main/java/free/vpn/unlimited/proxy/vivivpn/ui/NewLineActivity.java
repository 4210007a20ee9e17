/*
 * Shows server regions split over two tabs. Request 1002 gives an archive URL and checksum, a
 * background download follows, and the text from LineUtils.getXianlu() is parsed into regions.
 * Request 1114 then marks each line whose id it returns as VIP and copies its type, unlock state,
 * time and score; the regions of those lines are gathered into line1Data for fragment1. Every
 * other region, compared by name, goes to line2Data for fragment2. The first tab holds fragment2
 * and the second holds fragment1, and the tab labels and icons are indexed in that same order.
 */
package free.vpn.unlimited.proxy.vivivpn.ui;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;

import free.vpn.unlimited.proxy.vivivpn.R;
import free.vpn.unlimited.proxy.vivivpn.model.ChildLineModel;
import free.vpn.unlimited.proxy.vivivpn.model.DownloadModel;
import free.vpn.unlimited.proxy.vivivpn.model.ParentLineModel;
import free.vpn.unlimited.proxy.vivivpn.util.AppLanguage;
import free.vpn.unlimited.proxy.vivivpn.util.ad.NoHttpUtils;
import free.vpn.unlimited.proxy.vivivpn.util.common.LineUtils;
import free.vpn.unlimited.proxy.vivivpn.util.common.SPUtil;
import free.vpn.unlimited.proxy.vivivpn.util.http.DownloadCallBack;
import free.vpn.unlimited.proxy.vivivpn.util.http.FLHttp;
import free.vpn.unlimited.proxy.vivivpn.util.http.FLHttpDownload;
import free.vpn.unlimited.proxy.vivivpn.util.http.RequestCallBack;
import free.vpn.unlimited.proxy.vivivpn.widget.Loading;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewLineActivity extends BaseActivity {
    Line1Fragment fragment1;
    Line2Fragment fragment2;
    private Loading mLoading;
    private FLHttpDownload downloadRequest;
    /**
     * Tab count returned by getCount. strings, imageResId and fragmentList are indexed by tab
     * position, so each needs at least this many entries.
     */
    static final int NUM_ITEMS = 2;
    /**
     * Pager pages by position. Index 0 is fragment2 and index 1 is fragment1, matched by index
     * with strings and imageResId.
     */
    private List<Fragment>fragmentList=new ArrayList<>();
    private List<ParentLineModel> lineData;
    TextView tv_title;
    private String[] strings;

    @Override
    void SwitchLang() {
        tv_title.setText(AppLanguage.getString("k205"));
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_newline);
        // Tab labels are read only here, so SwitchLang later updates the title but not the tab
        // text.
        strings= new String[]{AppLanguage.getString("a24"), AppLanguage.getString("a25")};
        findViewById(R.id.llBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tv_title=findViewById(R.id.tv_title);
        tv_title.setText(AppLanguage.getString("k205"));
        fragment1=new Line1Fragment();
        fragment2=new Line2Fragment();
        // fragment2 is added first, so it becomes the first tab. Swapping these two lines would
        // move the lists between tabs while the labels and icons stay where they are.
        fragmentList.add(fragment2);
        fragmentList.add(fragment1);
        mLoading=new Loading(this);
        mLoading.setCancelable(false);
        lineData = new ArrayList<>();
        initView();
        initData();
    }

    /**
     * Starts the load chain. The success body must hold data.line_zip_info with line_zip_md5 and
     * line_zip_url. A missing field or a failed request only dismisses the dialog, and neither
     * fragment ever receives data.
     */
    private void initData() {
        mLoading.setTitle("Loading...");
        mLoading.show();
        //获取当前最新文件下载信息
        RequestCallBack requestCallBack=new RequestCallBack() {
            @Override
            public void requestSuccess(int reqCode, String result) {
                runOnUiThread(()->{
                    try {
                        String lang= SPUtil.getString("key.language", "US").toLowerCase();
                        JSONObject object = new JSONObject(result);
                        JSONObject jsonObject= object.getJSONObject("data").getJSONObject("line_zip_info");
                        DownloadModel downloadModel=new DownloadModel();
                        downloadModel.setMd5(jsonObject.getString("line_zip_md5"));
                        // For example, the default stored language "US" lowercases to give
                        // key.us_line_md5.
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

    /**
     * Downloads on a new thread so the UI thread is not blocked. The dialog from initData is still
     * showing here.
     */
    private void download(DownloadModel downloadModel){
        mLoading.setTitle("Loading...");
        new Thread(()->{
            downloadRequest = new FLHttpDownload(NewLineActivity.this, downloadModel,callBack);
            downloadRequest.download();
        }).start();
    }
    /**
     * Appends each parsed region with its child lines to lineData, then always continues to
     * resetParentModel. After a JSONException, the regions parsed before the bad entry are kept.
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
            // A failed download closes the dialog, and no tab receives data.
            mLoading.dismiss();
        }
    };
    /**
     * line1Data gets each region that has at least one id returned by request 1114; line2Data gets
     * the rest. Neither list is cleared before it is filled.
     */
    private List<ParentLineModel> line1Data=new ArrayList<>();
    private List<ParentLineModel> line2Data=new ArrayList<>();
    /**
     * 重新设置列表是否可用类型
     */
    private void resetParentModel() {
        // Dismisses the dialog, then posts the parsing to a Handler. Only a 200 code fills the two
        // lists and hands them to the fragments.
        new NoHttpUtils().init(1114, NewLineActivity.this, new NoHttpUtils.OnPostCallBack() {
            String line_group_score;
            @Override
            public void onSucceed(String response) {

                mLoading.dismiss();
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject obj = new JSONObject(response);
                            if (obj.getInt("code")==200) {
                                JSONArray jsonArray = obj.getJSONArray("data");
                                for (int i = 0; i<jsonArray.length(); i++) {
                                    String id= jsonArray.getJSONObject(i).getString("line_group_id");
                                    int line_group_type= jsonArray.getJSONObject(i).getInt("line_group_type");
                                    int isunlock= jsonArray.getJSONObject(i).getInt("isunlock");
                                    String unlock_time= jsonArray.getJSONObject(i).getString("unlock_time");
                                    try{
                                        // Reassigned for every entry, so a previous entry's score
                                        // is never reused.
                                        line_group_score = jsonArray.getJSONObject(i).getString("line_group_score");
                                    }catch (Exception e){
                                        // an entry without line_group_score gives its line none
                                        line_group_score = null;
                                        e.printStackTrace();
                                    }

                                    for (ParentLineModel parentLineModel: lineData) {

                                        for (ChildLineModel childLineModel: parentLineModel.getLineArr()) {
                                            // Every id in data marks its lines as VIP. The parent
                                            // region is added once, however many of its lines are
                                            // listed.
                                            if(childLineModel.getLineId().equals(id)){
                                                childLineModel.setLine_group_type(line_group_type);
                                                childLineModel.setIsunlock(isunlock);
                                                childLineModel.setUnlock_time(unlock_time);
                                                childLineModel.setLine_group_score(line_group_score);
                                                childLineModel.setVip(true);

                                                if (!line1Data.contains(parentLineModel)) line1Data.add(parentLineModel);
                                            }
                                        }
                                    }
                                }
                                // Set only after every data entry has been applied, so fragment1
                                // sees the VIP flags and scores.
                                fragment1.setData(line1Data);
                                // line2Data starts with every region, then drops each region whose
                                // name equals a VIP region's name. For example, regions A, B and C
                                // with a VIP line only in B leave A and C. Because the match is by
                                // name, any other region sharing B's name is dropped as well.
                                line2Data.addAll(lineData);
                                Log.e("会员id1",""+new Gson().toJson(line1Data));
                                Log.e("会员id2",""+new Gson().toJson(jsonArray));

                                for (ParentLineModel p1: lineData) {
                                    for (ParentLineModel p2: line1Data) {
                                        if(p1.getArrName().equals(p2.getArrName())){
                                            line2Data.remove(p1);
                                        }
                                    }
                                }
                                fragment2.setData(line2Data);
                            }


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

    private int[] imageResId =new int[] {
            R.drawable.footer2,
            R.drawable.footer1
    };
    private void initView() {
        // setupWithViewPager creates the tabs from the adapter's count (2), so it must run before
        // the loop replaces each tab's view with a custom one.
        TabLayout tab_layout = findViewById(R.id.tab_layout);
        ViewPager viewPager = findViewById(R.id.viewPager);//ViewPager d布局文件中的ID
        TabPagerAdapter adapter = new TabPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(adapter);
        tab_layout.setupWithViewPager(viewPager);
        //get所有Tab数量进行遍历并添加View
        for (int i = 0; i < tab_layout.getTabCount(); i++) {
            TabLayout.Tab tab = tab_layout.getTabAt(i);
            tab.setCustomView(adapter.getTabView(i));
        }
    }
    /**
     * Pages come straight from fragmentList by position.
     */
    public class TabPagerAdapter extends FragmentPagerAdapter {
        public TabPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return fragmentList.get(position);

        }
        //加载自定义TabView
        public View getTabView(int position) {
            View view = LayoutInflater.from(NewLineActivity.this).inflate(R.layout.tab_item, null);
            TextView textView = view.findViewById(R.id.textView);
            textView.setText(strings[position]);
            ImageView imageView = view.findViewById(R.id.imageView);
            imageView.setImageResource(imageResId[position]);
            return view;
        }

        @Override
        public int getCount() {
            return NUM_ITEMS;
        }

        /**
         * Titles are null; tab text comes only from the custom views built in getTabView.
         */
        @Override
        public CharSequence getPageTitle(int position) {
            return null;
        }
    }
}
