/*
 * Shows a message screen: the "msg" intent extra, a space and the value from Utils.getPhoneMac go
 * into the empty_msg view, and HomeActivity's static isExit flag is set to true.
 */
package com.quabenia.radio.activities;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.quabenia.radio.R;
import com.quabenia.radio.utils.Utils;

public class EmptyActivity extends AppCompatActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_empty);
        String msg=getIntent().getStringExtra("msg");
        TextView txt_view = findViewById(R.id.empty_msg);
        txt_view.setText(msg + " " +Utils.getPhoneMac());
        HomeActivity.isExit = true;
    }

}
