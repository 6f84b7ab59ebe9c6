/*
 * Lets the user pick one of four outputs from an image list, reports the chosen output code to an
 * OutputSelectListener, and then closes.
 */
package com.ralmenix.device_manager.androidapp.common;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;

import com.ralmenix.device_manager.androidapp.R;
import com.ralmenix.device_manager.androidapp.adapter.OutputAdapter;
import com.ralmenix.device_manager.androidapp.callbacks.OutputSelectListener;
import com.ralmenix.device_manager.androidapp.profile.IntRange;

import java.util.ArrayList;
import java.util.List;

public class OutputSelectDialog extends Dialog{
    private Context context;

    private OutputSelectListener listener;

    private ListView listView;

    public OutputSelectDialog(Context context, OutputSelectListener listener) {
        super(context, R.style.CustomDialog);
        this.listener = listener;
        this.context = context;
    }

    private void initViews() {
        listView = (ListView) findViewById(R.id.output_listview);
        // Each IntRange serves as a pair: min holds the row's drawable resource id and max holds
        // the code reported when the row is selected.
        final List<IntRange> items = new ArrayList<>();
        IntRange range = new IntRange();
        range.setMin(R.mipmap.output_1);
        range.setMax(0);
        IntRange range2 = new IntRange();
        range2.setMin(R.mipmap.output_2);
        range2.setMax(2);
        IntRange range3 = new IntRange();
        range3.setMin(R.mipmap.output_3);
        range3.setMax(1);
        IntRange range4 = new IntRange();
        range4.setMin(R.mipmap.output_4);
        range4.setMax(3);
        // Row order differs from code order: rows 0 to 3 report 3, 0, 2 and 1, so tapping the
        // first row reports 3.
        items.add(range4);
        items.add(range);
        items.add(range2);
        items.add(range3);
        listView.setAdapter(new OutputAdapter(context, items));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes the same list that was given to the adapter, so rows and codes
                // stay aligned; the listener runs before the dismiss.
                listener.onOutputSelected(items.get(position).getMax());
                OutputSelectDialog.this.dismiss();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_output);
        initViews();

    }
}
