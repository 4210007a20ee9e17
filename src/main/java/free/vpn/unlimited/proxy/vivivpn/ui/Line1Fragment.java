/*
 * Lists server line groups in a RecyclerView through LineAdapter2 and turns a tap on a group into
 * the app-wide line choice. The host calls setData once the view exists; setData hands the list to
 * the adapter and starts pinging from index 0. A tap saves the group at once, unless one of its
 * child lines is locked. In that case a dialog's confirm button sends an unlock request, and the
 * group is saved one second after a reply with code 200. Saving writes three SPUtil keys and
 * AppConfig.selectLine, then finishes the host activity.
 */
package free.vpn.unlimited.proxy.vivivpn.ui;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import free.vpn.unlimited.proxy.vivivpn.AppConfig;
import free.vpn.unlimited.proxy.vivivpn.R;
import free.vpn.unlimited.proxy.vivivpn.model.ChildLineModel;
import free.vpn.unlimited.proxy.vivivpn.model.ParentLineModel;
import free.vpn.unlimited.proxy.vivivpn.ui.adapter.BaseAdapter;
import free.vpn.unlimited.proxy.vivivpn.ui.adapter.LineAdapter2;
import free.vpn.unlimited.proxy.vivivpn.util.AppLanguage;
import free.vpn.unlimited.proxy.vivivpn.util.ad.NoHttpUtils;
import free.vpn.unlimited.proxy.vivivpn.util.common.SPUtil;
import free.vpn.unlimited.proxy.vivivpn.util.common.T;
import free.vpn.unlimited.proxy.vivivpn.widget.Loading;
import free.vpn.unlimited.proxy.vivivpn.widget.SystemDialog;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class Line1Fragment extends Fragment {

    private RecyclerView lineRecycler;

    /**
     * Starts as an empty list so the adapter has something to bind before setData replaces it with
     * the caller's list.
     */
    private List<ParentLineModel> lineData;

    private LineAdapter2 lineAdapter;

    Loading mLoading;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated with a null parent, so the view is not attached here and the root's layout
        // params are not resolved against the container.
        return inflater.inflate(R.layout.fragment_line1,null);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // All view-bound state is built here, so setData must not run before this method, since it
        // uses lineAdapter.
        lineRecycler = view.findViewById(R.id.lineRecycler);
        lineData = new ArrayList<>();
        lineAdapter = new LineAdapter2(lineData);
        lineAdapter.setActivity(getActivity());
        lineRecycler.setLayoutManager(new LinearLayoutManager(getActivity()));
        lineAdapter.setItemClickListener(new BaseAdapter.OnItemClickListener<ParentLineModel>() {
            @Override
            public void onItemClick(ParentLineModel selectLine) {

                // Acts only as a flag: it stays null unless a locked child was found, which tells
                // the code after the loop to skip direct selection.
                ChildLineModel lockedLine = null;

                // Only the first locked child opens a dialog, because the break after
                // dialog.show() ends the scan. Example: children (type 1), (type 2, unlock 2),
                // (type 2, unlock 2) give one dialog, for the second child.
                for (ChildLineModel childLineModel: selectLine.getLineArr()) {
                    // A locked line must be unlocked with points before it can be selected
                    if (childLineModel.getLine_group_type()==2 && childLineModel.getIsunlock()==2){
                        lockedLine = childLineModel;
                        final SystemDialog dialog = new SystemDialog(getActivity());
                        // The message is the a28 text, then the child's score, then the a29 text.
                        dialog.setMessage(AppLanguage.getString("a28")+childLineModel.getLine_group_score() +AppLanguage.getString("a29"));

                        dialog.setClick(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                // Sends request code 1113 with the child's line id as a string.
                                // The callback arrives later, when the fragment may already be
                                // detached.
                                new NoHttpUtils().init(1113, childLineModel.getLineId() + "", getActivity(), new NoHttpUtils.OnPostCallBack() {
                                    @Override
                                    public void onSucceed(String result) {
                                        Log.e("jiesuo   ", "===" + result);
                                        // Dismissed before parsing, so the dialog closes even when
                                        // the reply is not valid JSON.
                                        dialog.dismiss();
                                        try {
                                            JSONObject jsonObject = new JSONObject(result);
                                            if (jsonObject.getInt("code") == 200) {
                                                // The Handler uses the current thread's Looper.
                                                // After one second the task runs the same selection
                                                // steps as the unlocked path below.
                                                new Handler().postDelayed(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        // Nothing is selected once the screen has been left.
                                                        if (getActivity() == null) {
                                                            return;
                                                        }
                                                        // Availability is checked after the unlock succeeds,
                                                        // not before the request is sent.
                                                        if (selectLine.isAvailable()) {
                                                            SPUtil.putString("key.line_group_id", selectLine.getMyId());
                                                            SPUtil.putString("key.line_icon", selectLine.getIcon());
                                                            SPUtil.putString("key.line_name", selectLine.getArrName());
                                                            AppConfig.selectLine = selectLine;
                                                            getActivity().finish();
                                                        } else {
                                                            T.showShort(getActivity(), AppLanguage.getString("a20"));
                                                        }

                                                    }
                                                }, 1000);

                                            } else {
                                                // Only a reply whose code is not 200 is a failed
                                                // unlock. A JSONException skips it.
                                                T.showLong(getActivity(),AppLanguage.getString("a31"));
                                            }

                                        } catch (JSONException e) {
                                            // For a malformed reply only the stack trace is
                                            // printed: no toast appears and the dialog is already
                                            // closed.
                                            e.printStackTrace();
                                        }


                                    }

                                    @Override
                                    public void onFailed(String result) {
                                        // A transport failure shows the same a31 toast as a reply
                                        // whose code is not 200.
                                        dialog.dismiss();
                                        T.showLong(getActivity(), AppLanguage.getString("a31"));

                                    }
                                });


                            }
                        });

                        dialog.show();
                        break;
                    }
                }
                // Taken when no child needs unlocking, including when the group has no children at
                // all.
                if (lockedLine == null) {
                    if (selectLine.isAvailable()) {
                        // The group id, icon and name are persisted through SPUtil, while
                        // AppConfig.selectLine holds the whole model for the running app.
                        SPUtil.putString("key.line_group_id", selectLine.getMyId());
                        SPUtil.putString("key.line_icon", selectLine.getIcon());
                        SPUtil.putString("key.line_name", selectLine.getArrName());
                        AppConfig.selectLine = selectLine;
                        getActivity().finish();
                    } else {
                        // An unavailable group is not saved: only the a20 toast is shown, and the
                        // list stays open.
                        T.showShort(getActivity(), AppLanguage.getString("a20"));
                    }

                }
            }
        });

        lineRecycler.setAdapter(lineAdapter);


        mLoading = new Loading(getActivity());
        mLoading.setCancelable(false);

    }



    /**
     * Replaces the field and the adapter's data with the caller's list rather than a copy, then
     * beginPing(0) starts from the first group. lineAdapter exists only after onViewCreated.
     */
    public void setData(List<ParentLineModel> lineData) {
        this.lineData = lineData;
        lineAdapter.setData(lineData);
        lineAdapter.beginPing(0);
    }
}
