package com.quabenia.radio.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quabenia.radio.R;
import com.quabenia.radio.models.LangModel;

import java.util.List;

public class LangListAdapter extends BaseAdapter {
    LayoutInflater inflater;
    List<LangModel> datas;
    Context context;
    int selected_pos;


    public LangListAdapter(Context context, List<LangModel> datas) {
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.context = context;
        this.datas = datas;
    }


    @Override
    public int getCount() {
        return datas.size();
    }

    @Override
    public Object getItem(int position) {
        return datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        if (view == null)
            view = inflater.inflate(R.layout.item_lang_list, parent, false);

        LinearLayout main_lay = view.findViewById(R.id.main_lay);
        TextView langtxt = view.findViewById(R.id.lang_item_txt);

        langtxt.setText(datas.get(position).getName());

        if (selected_pos == position) {
            main_lay.setBackgroundResource(R.drawable.lang_item_high);
        } else {
            main_lay.setBackgroundColor(Color.TRANSPARENT);
        }
        return view;
    }

    public void selectItem(int pos) {
        selected_pos = pos;
        notifyDataSetChanged();
    }

}
