package com.quabenia.radio.asyncs;

import static com.quabenia.radio.apps.Constants.USER_AGENT;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class Task extends AsyncTask<String, Void, String> {
    private final TaskListner taskListner;

    String data = "";
    int taskNomber = 0;

    public Task(Activity activity) {
        this.taskListner = (TaskListner) activity;
    }


    @Override
    protected String doInBackground(String... strings) {

        Log.e("Task:", "(" + strings[0] + ")");
        if (strings[0].length() == 0) {
            return null;
        }
        try {

            URL url = new URL(strings[0]);
            taskNomber = Integer.parseInt(strings[1]);
            HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setRequestMethod("GET");
            urlConnection.setRequestProperty("User-Agent", USER_AGENT);
            urlConnection.setConnectTimeout(8000);
            urlConnection.setReadTimeout(8000);
            urlConnection.connect();
            InputStream inputStream = urlConnection.getInputStream();
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
            String line;
            while ((line = bufferedReader.readLine()) != null) {
                data = data + line;
            }

            return data;
        } catch (MalformedURLException e1) {
            e1.printStackTrace();
            Log.e("MalformedURLException:", "" + e1);
            return null;

        } catch (IOException e2) {
            e2.printStackTrace();
            Log.e("IOException:", "" + e2);
            return null;
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected void onPostExecute(String value) {
        taskListner.onTaskFinish(value, taskNomber);
        super.onPostExecute(value);
    }
}
