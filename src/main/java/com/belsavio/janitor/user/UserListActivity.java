/*
 * Shows the users stored for the current default card as a two-level list: each group is a lock,
 * and each child is one of that lock's users. bindData asks CardManager for the default card's id,
 * loads the locks and their users through LockUserDAO into locklist, and sets the adapter again;
 * the adapter reads locklist on every call. Tapping a user's delete icon or a lock's clear icon
 * opens DelUserActivity or ClearUsersActivity for a result, and a result code of 200 from either
 * one makes the list reload.
 */
package com.belsavio.janitor.user;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.garvira.mastercard.CardManager;
import com.belsavio.janitor.R;

import java.util.ArrayList;
import java.util.List;

public class UserListActivity extends Activity implements View.OnClickListener {
    /**
     * Starts empty so the adapter reports zero groups when setAdapter runs in onCreate, before
     * bindData has loaded anything.
     */
    private List<LockInfo> locklist = new ArrayList<LockInfo>();
    private ExpandableListView expandableListView1;
    private MyExpandableListAdapter myAdapter;
    private LayoutInflater layoutInflater;
    private CardManager mCardManager = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_list);

        layoutInflater = LayoutInflater.from(this);

        // Must exist before bindData runs, because bindData reads the default card from it.
        mCardManager = new CardManager(this);

        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.iv_search).setOnClickListener(this);
        myAdapter = new MyExpandableListAdapter();
        expandableListView1 = (ExpandableListView) findViewById(R.id.expandableListView1);
        expandableListView1.setAdapter(myAdapter);
        bindData();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.iv_search:
                startActivity(new Intent(this, SearchUsersActivity.class));
                break;
            // The tag is the UserInfo that getChildView attached to this icon; the default card
            // name is written onto that same object, which also sits in locklist, before it is put
            // into the Intent.
            case R.id.imageView_del: {
                Object userobj = v.getTag();
                if (userobj != null) {
                    UserInfo userInfo = (UserInfo) userobj;
                    userInfo.setMcardname(mCardManager.getDefaultCardName());
                    Intent intent = new Intent(this, DelUserActivity.class);
                    intent.putExtra("userinfo", userInfo);
                    this.startActivityForResult(intent, 110);
                }
                break;
            }
            // Same flow for a lock: the tag is the LockInfo set in getGroupView, and request code
            // 220 tells onActivityResult which screen returned.
            case R.id.imageView_clear: {
                Object lockobj = v.getTag();
                if (lockobj != null) {
                    LockInfo lockInfo = (LockInfo) lockobj;
                    lockInfo.setMcardname(mCardManager.getDefaultCardName());
                    Intent intent = new Intent(this, ClearUsersActivity.class);
                    intent.putExtra("lockinfo", lockInfo);
                    this.startActivityForResult(intent, 220);
                }
                break;
            }
        }
    }

    public void bindData() {
        System.out.println("加载数据");
        // The value getItem returns for the default card name is used as the card id the DAO
        // filters by.
        String mcardid = mCardManager.getItem(mCardManager.getDefaultCardName());
        locklist = LockUserDAO.getUsersByMCardId(this, mcardid);
        // The adapter reads locklist directly, so reassigning the field alone changes nothing on
        // screen; setting the adapter again makes the list view query the new counts and rows.
        expandableListView1.setAdapter(myAdapter);
    }

    private class MyExpandableListAdapter extends BaseExpandableListAdapter {

        @Override
        public int getGroupCount() {
            return locklist.size(); // 第一层元素个数
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            // Relies on every LockInfo from the DAO having a non-null user list.
            return locklist.get(groupPosition).getUsers().size(); // 第二层元素个数
        }

        @Override
        public Object getGroup(int groupPosition) {
            return locklist.get(groupPosition); // 返回第一层元素
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            // 返回第二层元素
            return locklist.get(groupPosition).getUsers().get(childPosition);
        }

        /**
         * Ids are just positions and hasStableIds is false, so an id carries no meaning once the
         * list is reloaded.
         */
        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded,
                                 View convertView, ViewGroup parent) {

            // Rows are recycled, so the tag and listener below are set on every call; otherwise a
            // reused row would still point at the lock it showed before.
            if (convertView == null) {
                convertView = layoutInflater.inflate(R.layout.lock_group_item, null);
            }
            TextView textView_lockid = (TextView) convertView.findViewById(R.id.textView_lockid);
            textView_lockid.setText(locklist.get(groupPosition).getLockid());

            ImageView imageView_clear = (ImageView) convertView.findViewById(R.id.imageView_clear);
            ImageView imageView_jiantou = (ImageView) convertView.findViewById(R.id.imageView1);

            imageView_clear.setTag(locklist.get(groupPosition));
            imageView_clear.setOnClickListener(UserListActivity.this);

            System.out.println("groupPosition:" + groupPosition);
            if (isExpanded) {
                imageView_jiantou.setImageResource(R.drawable.shousuo);
            } else {
                imageView_jiantou.setImageResource(R.drawable.zhankai);
            }
            return convertView;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition,
                                 boolean isLastChild, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = layoutInflater.inflate(R.layout.lock_child_item, null);
            }

            TextView textView_name = (TextView) convertView.findViewById(R.id.textView_name);
            TextView textView_key = (TextView) convertView.findViewById(R.id.textView_key);
            TextView textView_phone = (TextView) convertView.findViewById(R.id.textView_phone);
            TextView textView_remark = (TextView) convertView.findViewById(R.id.textView_remark);
            UserInfo userInfo = locklist.get(groupPosition).getUsers().get(childPosition);

            ImageView imageView_del = (ImageView) convertView.findViewById(R.id.imageView_del);
            // The tag carries this row's UserInfo to onClick, which casts it back; it is reset on
            // each bind for the same recycling reason as in getGroupView.
            imageView_del.setTag(userInfo);
            imageView_del.setOnClickListener(UserListActivity.this);

            textView_name.setText(userInfo.getUname());
            textView_key.setText(userInfo.getUkey());
            textView_phone.setText(userInfo.getUphone());
            textView_remark.setText(userInfo.getUremark());
            return convertView;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return false; // 子项目是否可选择，如果要设置子项的点击事件，需要返回true
        }

        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the two request codes started here count, and only with result code 200;
        // Activity.RESULT_OK is -1, so a plain setResult(RESULT_OK) from those screens would not
        // trigger a reload.
        if (requestCode == 110 || requestCode == 220) {
            if (resultCode == 200) {
                bindData();
            }
        }
    }
}
