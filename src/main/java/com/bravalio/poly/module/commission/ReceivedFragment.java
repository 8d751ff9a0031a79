/*
 * Shows the signed-in user's timeline of drawn commission in a ListView. onCreateView binds the
 * list to the shared data rows and requests the same commission endpoint as the obtained page. The
 * reply's totals go to the host activity as a broadcast, and the reply then becomes rows keyed
 * year, date and things. An empty data object fills the rows from the DrawListDao cache. Otherwise
 * the cache is reset and the rows come from draw_list, grouped by year.
 */
package com.bravalio.poly.module.commission;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.bravalio.poly.PLogger;
import com.bravalio.poly.PolyApplication;
import com.bravalio.poly.R;
import com.bravalio.poly.base.BaseFragment;
import com.bravalio.poly.custom.TimelineAdapter;
import com.bravalio.poly.dao.DrawListDao;
import com.bravalio.poly.handler.NormalJsonResponseHandler;
import com.bravalio.poly.modal.DrawListBean;
import com.bravalio.poly.modal.UserBean;
import com.bravalio.poly.module.account.SigninActivity;
import com.bravalio.poly.utils.CommonUtils;
import com.bravalio.poly.utils.HttpUtils;
import com.bravalio.poly.utils.TokenUtils;
import com.bravalio.poly.utils.callback.ResponseCallBack;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Suppressed class-wide because both the date formatting and the null-parent inflate happen inside
 * this class.
 */
@SuppressLint({ "SimpleDateFormat", "InflateParams" })
public class ReceivedFragment extends BaseFragment {
	private String id;
    private ListView commssion_received_lv;
    private TimelineAdapter adapter;
    private View root;  
    // The adapter keeps a reference to this list, so it is only cleared and refilled, never
    // reassigned.
    private List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
    public DrawListDao drDao = null;
    // Holds the draws last read from drDao, and each cache read replaces it.
    public List<DrawListBean> list = new ArrayList<DrawListBean>();
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The DAO must exist before initView, because the request started there may read the
		// cache.
		drDao = DrawListDao.getInstance(getActivity());
        root =  inflater.inflate(R.layout.fragment_commssion_received, null); 
        initView();
        return root;
    }
    public void preCon(){
    	getdata();
    }
    // Does the login check, the request and the reply handling. preCon is its entry point, and the
    // retry after a deprecated token comes back through it.
    private void getdata(){
    	UserBean ub = PolyApplication.getCurrentUser();
		// Without a current user, it shows a sign-in prompt and opens SigninActivity instead of
		// sending a request.
		if (ub == null) {
			Toast.makeText(getActivity(), "请先登陆", Toast.LENGTH_SHORT).show();
			Intent intent = new Intent(getActivity(), SigninActivity.class);
			getActivity().startActivity(intent);
		}else{
			id = ub.getUid();
			// The request carries the stored access token and the user id.
			Map<String, String> params = new HashMap<String, String>();
			params.put("access_token", TokenUtils.getAccessToken(getActivity()));
			params.put("uid", id);
	       	HttpUtils.get("https://api.example/API/proxy/commission", params, new NormalJsonResponseHandler(getActivity()) {
	            @Override
	            public void onSuccess(JSONObject response) throws JSONException {
	                ResponseCallBack callBack = new ResponseCallBack() {
	                    @Override
	                    public void onTokenDeprecated() {
	                        // Restarts the whole fetch, so the token is read again from
	                        // TokenUtils.
	                        preCon(); 
	                    }
	                    @Override
	                    public void onSuceess() {
		                	// A detached fragment has no activity, and the broadcast below needs
		                	// one, so a late reply is dropped here.
		                	if (getActivity() == null) {
		                		return;
		                	}
		                	PLogger.e( "444444444" , response.toString());
		                	JSONObject res = response.optJSONObject("data");
		                	String total_money = res.optString("total_money");
		                	String draw_money = res.optString("draw_money");
    						// Both totals get the currency suffix here, and the activity's
    						// receiver shows them unchanged.
    						Intent mIntent = new Intent("commission_money");
    						mIntent.putExtra("left_money", total_money + "元");
    						mIntent.putExtra("right_money", draw_money + "元");
    						getActivity().sendBroadcast(mIntent);
    						// Emptied before either branch adds rows, so the previous fetch's rows
    						// never mix in.
    						data.clear();
    						// An empty data object means no fresh list came back, so the rows are
    						// rebuilt from the draws cached for this uid.
    						if (res.length() == 0){
    							list = drDao.queryAll(id);
    							for (int i = 0; i < list.size(); ++i) {
    								Map<String, Object> map = new HashMap<String, Object>();
    								map.put("year", list.get(i).getYear());// 年份
    								map.put("date", list.get(i).getCreate_time());// 具体日期
    								map.put("things", list.get(i).getRemark());
    								data.add(map);
    							}
    							return;
    						} else {
    							// Resets the DAO table before draw_list is parsed.
    							drDao.resetTable();
    				    		try {
    				    			JSONObject drlist = res.getJSONObject("draw_list");
    				    			Map<String, String> parsed;
    				    			// fastjson reads draw_list only to list its top-level keys;
    				    			// each key is stored as the year and holds an object with a
    				    			// data array.
    				    			parsed = JSON.parseObject(drlist.toString(), new TypeReference<Map<String, String>>() {});
    				    			Set<String> set = new HashSet<String>();
    				    			for (Iterator<Map.Entry<String, String>> it = parsed.entrySet().iterator(); it.hasNext();) {
    				    			    Map.Entry<String, String> entry = it.next();
    				    			    PLogger.e( "try to parse" , entry.getKey());
    				    			    set.add(entry.getKey());
    				    			}
    				    			// Follows HashSet order, so the year groups are appended in no
    				    			// fixed order, while rows inside a year keep their array
    				    			// order.
    				    			for (String year : set) {
    				    				JSONArray dataArray = drlist.optJSONObject(year).optJSONArray("data");
    				    				for (int n = 0; n < dataArray.length(); ++n) {
        	    							Map<String, Object> map = new HashMap<String, Object>();
        	    							map.put("year",year);// 年份
        	    							String createTime = dataArray.optJSONObject(n).optString("create_time");
	    		    			            // create_time holds seconds, and multiplying the
	    		    			            // parsed long by 1000L gives Date the milliseconds it
	    		    			            // takes.
	    		    			            Date time = new Date(Long.parseLong(createTime)*1000L);
	    		    			            SimpleDateFormat sdFormatter = new SimpleDateFormat("yyyy/MM/dd");
	    		    			            // substring(5) removes the leading four-digit year and
	    		    			            // slash from yyyy/MM/dd, leaving MM/dd, because the
	    		    			            // year has its own key.
	    		    			            String date = sdFormatter.format(time).substring(5);
        	    							map.put("date", date);// 具体日期
        	    		    				map.put("things",dataArray.optJSONObject(n).optString("remark"));
        	    		    				data.add(map);
        	    						}
    				    			}
    				    		} catch (JSONException e) {
    				    			e.printStackTrace();
    				    		}

    						}
		                	PLogger.e( "aaaaaaaaaaaa" , data.toString());
		        			// Tells the adapter that the shared list changed, so the ListView
		        			// shows the new rows.
		        			adapter.notifyDataSetChanged();
	                    }
	                    @Override
	                    public void onError(String msg) {
	                        Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
	                    }
	                };
	                // handlResponse chooses which callback method handles this reply.
	                CommonUtils.handlResponse(response, callBack);
	            }
	        });
		}
    }

    /**
     * 初始化界面
     */
    private void initView() {
    	// Looked up inside root, since this view is not yet attached to the fragment.
    	commssion_received_lv = (ListView)$(root,R.id.commssion_received_lv);
    	adapter = new TimelineAdapter(getActivity(), data);
    	commssion_received_lv.setAdapter(adapter);
        // Fetches as soon as the list is bound, so each new view sends its own request.
        preCon(); 
    }
}
