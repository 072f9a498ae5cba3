package com.quabenia.radio.asyncs;

import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;
import android.widget.Toast;

import com.quabenia.radio.utils.JsonHelper;
import com.quabenia.radio.utils.Utils;

import converter.JsonUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public class GetArrayAsyncTask extends AsyncTask<String, Void, Map> {
	ProgressDialog progressDialog;
	private Context context;
	int request_code;
    boolean error_code;
	OnGetArrayResultsListener listener;
	
	public GetArrayAsyncTask(Context context, int request_code, boolean error) {
		this.context = context;
		this.request_code = request_code;
        this.error_code = error;
	}
	
	public void onGetArrayResultsData(OnGetArrayResultsListener listener) {
		this.listener = listener;
	}
	
	@Override 
	protected void onPreExecute() {
		try {
			progressDialog = new ProgressDialog(context);
			progressDialog.setMessage("Loading...");
			progressDialog.setCancelable(false);
			progressDialog.show();
		} catch (Exception e) {			
			e.printStackTrace();
			Toast.makeText(context, "(" + e, Toast.LENGTH_SHORT).show();
		}

		
	}

	@TargetApi(Build.VERSION_CODES.KITKAT)
	@Override 
	protected Map doInBackground(String... param) {
		InputStream is;
	    StringBuffer response = new StringBuffer();
	    String result = null;
	    String reqstUrl = param[0];
		try {
			URL url = new URL(reqstUrl);
			HttpURLConnection c = (HttpURLConnection) url.openConnection();
	        c.setRequestMethod("GET");
	        c.connect();
	        is = c.getInputStream();	        
	        InputStreamReader in = new InputStreamReader(is, "utf-8");
	        BufferedReader br = new BufferedReader(in);
	        String line;
	        while ((line = br.readLine()) != null) {
	            response.append(line);
	        }
	        br.close();
	        in.close();
	        is.close();
	        c.disconnect();
	        result = response.toString();
	        result= result.replace("\\", "");
			Log.e("result",result);
			String decodeKeyStorm;
			// plain responses mention host, version or http; anything else is compressed
			boolean checkKeystorm=result.contains("host") || result.contains("version")|| result.contains("http");
			if (checkKeystorm){
				decodeKeyStorm=result;
			}else{
				decodeKeyStorm= Utils.decompressString(result);
			}
			List jsonList=null;
			if (result!=null && decodeKeyStorm==null){
				JSONArray jsonArray = new JSONArray(result);
				jsonList=JsonHelper.toList(jsonArray);
			}else {
				JSONArray jsonArray = new JSONArray(decodeKeyStorm);
				jsonList=JsonHelper.toList(jsonArray);
			}

			Map<String, List> map = new HashMap<String, List>();
			map.put("data", jsonList);

			return map;

		} catch (MalformedURLException e) {
			Map map = new HashMap();
			map.put("error","error");
			return map;
		} catch (ProtocolException e) {
			Map map = new HashMap();
			map.put("error","error");
			return map;
		} catch (IOException e) {
			Map map = new HashMap();
			map.put("error","error");
			return map;
		} catch (JSONException e) {
			Map map= JsonUtils.stringObject(result, Map.class);
			return map;
		}


	}

	@Override
	protected void onPostExecute(Map param) {
		try {
			progressDialog.dismiss();
		} catch (Exception e) {		
			e.printStackTrace();
			Toast.makeText(context, "(" + e, Toast.LENGTH_SHORT).show();
		}
		if(param!=null && param.size()>0 ){
			listener.onGetArrayResultsData(param, request_code, true);
		}else{
            listener.onGetArrayResultsData(param, request_code, false);
        }

	}
	
	public interface OnGetArrayResultsListener {
        void onGetArrayResultsData(Map value, int request_code, boolean error_status);
	}

	
}
