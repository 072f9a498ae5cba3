package com.quabenia.radio.asyncs;

public interface TaskListner {
    public void onTaskFinish(String json_data, int number);
}
