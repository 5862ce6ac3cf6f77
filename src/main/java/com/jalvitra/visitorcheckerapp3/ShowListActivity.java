/*
 * Shows the visitors list: onCreate sends GetVisitorsRestMsg, and the list stays empty until
 * showAllList receives the items; enableUIs only toggles the list view.
 */
package com.jalvitra.visitorcheckerapp3;

import android.os.Bundle;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.jalvitra.visitorcheckerapp3.rest.showlist.GetVisitorsRestMsg;
import com.jalvitra.visitorcheckerapp3.showlist.SubjectAdapter;
import com.jalvitra.visitorcheckerapp3.showlist.SubjectData;

import java.util.ArrayList;

/**
 * Lists the visitors the server has recorded for this shop, asked anew on each open.
 */
public class ShowListActivity extends AppCompatActivity {

    private ListView lv_visitors;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_list);

        lv_visitors = findViewById(R.id.lv_visitors);

        new GetVisitorsRestMsg(this, this).sendToGetVisitors();
    }

    public void enableUIs(boolean enable) {
        lv_visitors.setEnabled(enable);
    }

    public void showAllList(ArrayList<SubjectData> items) {
        // A new adapter replaces the whole list each time rather than adding to what was shown.
        lv_visitors.setAdapter(new SubjectAdapter(this, items));
    }
}
