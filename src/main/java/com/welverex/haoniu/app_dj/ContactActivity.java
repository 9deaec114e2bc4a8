/*
 * Lets the user pick a phone number from the address book and hands it back to the caller.
 * loadContacts fills two parallel lists, names and numbers, in a single pass over the phone rows
 * sorted by display name. The adapter and the click handler both read these lists by the same
 * position. On a tap the number is stripped of separators and a leading +86, then returned with
 * the name under result code 11.
 */
package com.welverex.haoniu.app_dj;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import utils.ToastUtils;

/**
 * 通讯录 选择联系人
 */
public class ContactActivity extends AppCompatActivity {
    private Context mContext;
    private ListView lvContact;
    /**
     * Entry i of names and entry i of numbers come from the same phone row, so the two lists must
     * always grow together and keep the same size.
     */
    private List<String> names = new ArrayList<>();
    private List<String> numbers = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact);
        mContext = this;
        initView();
        initEvent();
        loadContacts();
    }

    private void initView() {
        ((TextView) findViewById(R.id.tv_title)).setText("通讯录");
        lvContact = (ListView) findViewById(R.id.lvContactC);
    }

    private void initEvent() {
        findViewById(R.id.ll_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        lvContact.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                intent.putExtra("contactNum", cleanNumber(numbers.get(position)));
                intent.putExtra("contactName", names.get(position));
                // The caller tells this answer apart by code 11 and reads the extras contactNum
                // and contactName.
                setResult(11, intent);
                finish();
            }
        });
    }

    /**
     * Reads every phone number in the address book with its contact's name.
     */
    private void loadContacts() {
        Cursor cursor = null;
        try {
            // The query reads phone rows, not contacts, so there is one row per number. A contact
            // with two numbers therefore gives two list entries with the same name, and each
            // returns its own number.
            cursor = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                    new String[]{ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER},
                    null, null, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);
            if (cursor != null) {
                int nameIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);
                int numIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
                while (cursor.moveToNext()) {
                    names.add(cursor.getString(nameIndex));
                    numbers.add(cursor.getString(numIndex));
                }
            }
        } catch (SecurityException e) {
            // Without the contacts permission the query throws SecurityException. The user sees
            // this toast and the lists stay empty.
            ToastUtils.showTextToast(mContext, "没有读取通讯录权限");
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // The adapter is set even after a failure, so the list shows whatever was read, which may
        // be nothing.
        lvContact.setAdapter(new ContactAdapter());
    }

    /**
     * Drops spaces, dashes and brackets and a leading +86, e.g. "+86 138-0013-8000" gives
     * "13800138000". A null number stays null.
     */
    private String cleanNumber(String number) {
        if (number == null) {
            return null;
        }
        // Separators go first and the +86 check comes after. For example, "(+86)13800138000"
        // becomes "+8613800138000" and then "13800138000"; a +86 anywhere but the start is kept.
        String num = number.replaceAll("[\\s\\-()]", "");
        if (num.startsWith("+86")) {
            num = num.substring(3);
        }
        return num;
    }

    private class ContactAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return names.size();
        }

        @Override
        public Object getItem(int position) {
            return names.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(android.R.layout.simple_list_item_2, parent, false);
            }
            ((TextView) convertView.findViewById(android.R.id.text1)).setText(names.get(position));
            ((TextView) convertView.findViewById(android.R.id.text2)).setText(numbers.get(position));
            return convertView;
        }
    }
}
