package com.quabenia.radio.asyncs;

import static com.quabenia.radio.apps.Constants.USER_AGENT;

import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class GetAsyncTask extends AsyncTask<String, Void, String> {
	ProgressDialog progressDialog;
	private Context context;
	int request_code;
	String addr;
	OnGetResultsListener listener;

	public GetAsyncTask(Context context, int request_code,String addr) {
		this.context = context;
		this.request_code = request_code;
		this.addr=addr;
	}
	
	public void onGetResultsData(OnGetResultsListener listener) {
		this.listener = listener;
	}
	
	@Override 
	protected void onPreExecute() {
		if (request_code < 1000 || request_code == 2000) {	
			if (progressDialog == null) {				
				progressDialog= new ProgressDialog(context);
				progressDialog.setMessage("Loading...");
				progressDialog.setCancelable(false);
				progressDialog.show();
			}				
		}		
	}

	@TargetApi(Build.VERSION_CODES.KITKAT)
	@Override 
	protected String doInBackground(String... param) {
		StringBuffer response = new StringBuffer();
		try {

			URL url = new URL(param[0]);
			HttpURLConnection urlConnection = (HttpURLConnection)
					url.openConnection();
			if(addr!=null && !addr.isEmpty()){
				urlConnection.setRequestProperty("CLIENT-MATCH-V2", addr);
			}

			urlConnection.setRequestProperty("User-Agent", USER_AGENT);
			urlConnection.setRequestMethod("GET");
			urlConnection.setRequestProperty("DNM", url.getHost());
			urlConnection.setConnectTimeout(5000);
			urlConnection.setReadTimeout(5000);
			urlConnection.connect();
			int responseCode = urlConnection.getResponseCode();
			Log.e("ResponseCode",  "ResponseCode ===" + responseCode);

			if (responseCode == HttpURLConnection.HTTP_NOT_FOUND) {
				return null;
			} else {
				InputStream is = urlConnection.getInputStream();
				InputStreamReader in = new InputStreamReader(is, "utf-8");
				BufferedReader br = new BufferedReader(in);
				String line;
				while ((line = br.readLine()) != null) {
					response.append(line);
				}
				br.close();
				in.close();
				is.close();
				urlConnection.disconnect();

				return response.toString();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	protected void onPostExecute(String param) {	
		if (request_code < 1000 || request_code == 2000) {	
			if (progressDialog != null) {
				try {
					progressDialog.dismiss();
				} catch (Exception e) {		
					e.printStackTrace();
				}
			}				
		}

				
		if(param!=null && param.length()>0 ){
			listener.onGetResultsData(param, request_code);
		}else{
			listener.onGetResultsData(param, request_code);
		}

	}

	public interface OnGetResultsListener {
		public void onGetResultsData(String value, int request_code);
	}
	
}
