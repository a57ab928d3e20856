/*
 * Reads the SIM card's phonebook and lets the user pick one entry, which goes back to the caller
 * as the activity result. onCreate loads every entry through ExportApps into the items list, binds
 * that list to the ListView with a SimpleAdapter, and on a tap returns the chosen name and number.
 * An empty phonebook or a read error ends the screen with a short message. The cancel button ends
 * it without setting a result.
 */
package com.solvilor.greenw.student.ui;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.solvilor.greenw.student.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * SIM 联系人
 */
public class SimNumActivity extends Activity {

    private ListView lv;
    private SimpleAdapter adapter;
    /**
     * Parallel arrays: each map key in from fills the view whose id sits at the same position in
     * to, so name goes to xingming and phone goes to haoma.
     */
    private String from[] = {"name", "phone"};
    private int to[] = {R.id.xingming, R.id.haoma};
    private ArrayList<HashMap<String, Object>> items = new ArrayList<HashMap<String, Object>>();
    private Button CannelBtn = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.add_sim_num);
        lv = (ListView) findViewById(R.id.listnum);
        CannelBtn = (Button) findViewById(R.id.cannel_Btn);
        try {
            // ExportApps replaces the items field itself and returns that same list, so the field
            // and this assignment refer to one object.
            items = ExportApps();
            // finish does not return from onCreate, so the adapter below is still set up before
            // the screen closes.
            if (items.size() == 0) {
                finish();
                Toast.makeText(getApplicationContext(), "SIM无联系人", Toast.LENGTH_SHORT)
                        .show();
            }
        } catch (Exception e1) {
            e1.printStackTrace();
            Toast.makeText(getApplicationContext(), "读取SIM联系人出错",
                    Toast.LENGTH_SHORT).show();
            finish();
        }
        adapter = new SimpleAdapter(getApplicationContext(), items,
                R.layout.item_callphone, from, to);
        lv.setAdapter(adapter);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                try {
                    // position indexes the same list the adapter was built from, so it maps
                    // straight to the tapped row's map.
                    HashMap<String, Object> item = items.get(position);
                    String Name = item.get("name").toString();
                    String Num = item.get("phone").toString();
                    Intent intent = new Intent();
                    intent.putExtra("Name", Name);
                    intent.putExtra("Num", Num);
                    // The caller reads the extras Name and Num, and RESULT_OK tells it that a
                    // contact was chosen.
                    setResult(RESULT_OK, intent);
                    SimNumActivity.this.finish();
                } catch (Exception e) {
                    SimNumActivity.this.finish();
                    e.printStackTrace();
                }

            }
        });

        CannelBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // setResult is never called on this path, so the caller receives RESULT_CANCELED
                // with no data.
                SimNumActivity.this.finish();
            }
        });
    }

    /**
     * Walks every row of the SIM phonebook, sorted by display name, and keeps only rows whose name
     * and number are both non-null; for example, a row with a number but no name is dropped. A row
     * that throws is logged and skipped, so the remaining rows are still read. Returns an empty
     * list when the cursor has no rows.
     */
    public ArrayList<HashMap<String, Object>> ExportApps() {
        items = new ArrayList<HashMap<String, Object>>();
        Uri uri = Uri.parse("content://icc/adn");
        Cursor cur2 = getContentResolver().query(uri, null, null, null,
                "display_name COLLATE LOCALIZED ASC");
        if (cur2.moveToFirst()) {
            do {
                try {
                    HashMap<String, Object> item = new HashMap<String, Object>();
                    // The provider's columns are called name and number. Their values are stored
                    // under the keys name and phone, which the from array expects.
                    int displayNameColumn = cur2.getColumnIndex("name");
                    int phoneColumn = cur2.getColumnIndex("number");
                    item.put("name", cur2.getString(displayNameColumn));
                    item.put("phone", cur2.getString(phoneColumn));
                    if (cur2.getString(displayNameColumn) != null
                            && cur2.getString(phoneColumn) != null) {
                        items.add(item);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } while (cur2.moveToNext());
        }
        cur2.close();
        return items;
    }

    public static class SamContact {
        public String name = "";
        public String phone = "";
        public boolean isChoosed = false;
    }

}
