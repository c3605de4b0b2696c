/*
 * Requests one page of the listening catalogue for a grade and press, and falls back to the last
 * cached reply when the network call fails. Callers set the page with setPageInfo before queueing;
 * getParams turns those fields into POST form values. deliverError swaps an error for a cached
 * success whenever the disk entry parses.
 */
package com.kk.yingyu100.utils.net;

import com.android.volley.AuthFailureError;
import com.android.volley.Cache;
import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ListenListRequest extends CacheJsonRequest<ListenListRequest.ListenData>{
	private static final String PICTURE_LIST_URL = "https://service.example/api/listening/list.do";
	private int mGrade;
	private int mPageNo;
	private int mPressid;
	private static final int PAGESIZE = 15;
	
	public ListenListRequest(Response.Listener<ListenData> listener,
			Response.ErrorListener errorListener) {
		super(ListenData.class, Method.POST, PICTURE_LIST_URL, listener , errorListener);
	}
	
	/**
	 * Must be called before the request is sent; fields left unset go out as 0.
	 */
	public void setPageInfo(int grade, int pressId, int pageNo){
		mPageNo = pageNo;
		mPressid = pressId;
		mGrade = grade;
	}

	@Override
	protected Map<String,String> getParams() throws AuthFailureError {   
        // Example: grade 3, press 2, page 1 sends grade=3, pressId=2, pageNo=1, pageSize=15, all
        // as strings.
        Map<String,String> params = new HashMap<String,String>();   
        params.put("grade", String.valueOf(mGrade));  
	    params.put("pressId", String.valueOf(mPressid));  
	    params.put("pageNo", String.valueOf(mPageNo));
	    params.put("pageSize", String.valueOf(PAGESIZE));
        return params;
	}; 
	
	@Override
	public void deliverError(VolleyError error) {
		// The listener sees a failure only when there is no disk entry or it fails to parse;
		// otherwise it gets the cached data through deliverResponse, with no sign that it came
		// from cache.
		Cache.Entry entry =  this.getFromDisk();
		if(entry != null){
			NetworkResponse networkResponse = new NetworkResponse(entry.data, entry.responseHeaders);
			Response<ListenData> response = parseNetworkResponse(networkResponse);
			if(response != null){
				ListenData data = response.result;
				deliverResponse(data);
				return;
			}
		}
		super.deliverError(error);
	};
	
	public class ListenData{
		public Data data;
		public String status;
		public String message;

		public class Data{
			/**
			 * data.list holds the page items and data.recommends a separate list of the same item
			 * type.
			 */
			public List<ListenInfo> list;
			public List<ListenInfo> recommends;
		}
		
		public class ListenInfo implements Serializable{
			private static final long serialVersionUID = 1L;
			public int id;
			public String title;
			public String cover;
			public String name;
			public int category;
			public String audio;
			public int size;
			public int grade;
			public int sequence;
			public int chinese;
			public int english;
			public String banner;
			public int volume;
		}
	}
}
