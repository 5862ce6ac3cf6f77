/*
 * Binds each SubjectData to the item_subject layout, filling three text views per row with its
 * phone, formatted date and count.
 */
package com.jalvitra.visitorcheckerapp3.showlist;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.jalvitra.visitorcheckerapp3.R;
import com.jalvitra.visitorcheckerapp3.util.DateUtil;

import java.util.List;

/**
 * One row a visit: the visitor's phone, the date and the visitor count.
 */
public class SubjectAdapter extends ArrayAdapter<SubjectData> {

    public SubjectAdapter(Context context, List<SubjectData> items) {
        super(context, R.layout.item_subject, items);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            // Inflates only when the list has no recycled row; otherwise convertView is reused,
            // and all three fields are overwritten so no old data remains.
            view = LayoutInflater.from(getContext()).inflate(R.layout.item_subject, parent, false);
        }
        SubjectData item = getItem(position);
        ((TextView)view.findViewById(R.id.tv_user_phone)).setText(item.userPhone);
        ((TextView)view.findViewById(R.id.tv_created_date)).setText(DateUtil.fromDateToStr(item.createdDate));
        ((TextView)view.findViewById(R.id.tv_visitor_cnt)).setText(item.visitorCnt);
        return view;
    }
}
