/*
 * Lists the transfer history. onCreate builds the action bar and body, opens a DBManager and
 * starts GetHistoryRecordAsyncTask. That task loads all records and distinct dates off the main
 * thread. onPostExecute then either gives the adapter a list of dated sections or shows the empty
 * view. existsRecord decides whether the bottom bar's clear item is enabled. Clearing deletes
 * every row, empties the shown list and sends message 1 to the handler. dbManager is shared by the
 * task, the adapter and onDestroy, and its monitor keeps the connection from closing while a query
 * is running.
 */
package com.zenlalio.coolshare.historyrecord;

import android.app.ActionBar;
import android.app.Activity;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zenlalio.coolshare.R;
import com.zenlalio.coolshare.bottombar.BottomBar;
import com.zenlalio.coolshare.bottombar.CommonActivity;
import com.zenlalio.coolshare.dialog.AlertDialog;
import com.zenlalio.coolshare.wifitransfer.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HistoryRecordActivity extends CommonActivity{

    private TextView mTitle;
    
    /** A ListView that used to show the history record of transfer file.*/
    private ListView mHistoryRecordListView;
    
    /**
     * The adapter that used to retrieve the records of transfer file, 
     * and deliver them to the mHistoryRecordListView.
     */
    private HistoryRecordListAdapter mAdapter;
    
    /**
     * A list of history record of transfer file.
     */
    private List<HistoryRecord> historyRecords;
    
    /**
     * A list of date flags, one record for each distinct transfer date.
     */
    private List<HistoryRecord> flagsList;
    
    
    /**
     * Maps each transfer date to the number of records transferred at that date.
     */
    private Map<String, HistoryRecordHelper> date2RecordCount = new HashMap<String, HistoryRecordHelper>();

    /**
     * The view shown when there is no transfer record.
     */
    private View emptyView;
    /**
     * Set true in onPostExecute when records exist and false by handler message 1.
     * onPrepareBottomBar reads it to enable or disable the clear item.
     */
    public boolean existsRecord = false;
    private DBManager dbManager;

    /**
     * The adapter's backing list. It stays null until onPostExecute finds records and calls
     * initData.
     */
    private List<HistoryRecord> hrWithFlagsList;
    
    /**
     * Kept so onDestroy can cancel a load that has not started querying.
     */
    private GetHistoryRecordAsyncTask mGetHistoryRecordTask;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ActionBar mActionBar = getActionBar();
        mActionBar.setDisplayHomeAsUpEnabled(false);

        mActionBar.setCustomView(R.layout.yl_activity_bar_view);
        mActionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        //Get the TextView to show the activity title in the TopBar.
        mTitle = (TextView)mActionBar.getCustomView().findViewById(R.id.topbar_title);
        // The title is the activity's own label.
        mTitle.setText(this.getTitle());

        ImageView upView = (ImageView)mActionBar.getCustomView().findViewById(R.id.topbar_back);
        upView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HistoryRecordActivity.this.finish();
            }
        });
        
        setBodyLayout(R.layout.history_record);
        
        LinearLayout bottomHalfPart = (LinearLayout) findViewById(R.id.history_record_index);
        // setPadding takes pixels, so the top (44) and bottom (56) dp values are converted through
        // Utils.dip2px first.
        bottomHalfPart.setPadding(0, Utils.dip2px(this, 44), 0, Utils.dip2px(this, 56));
        
        emptyView = findViewById(R.id.record_empty_view);
        
        // Must exist before the task starts, because doInBackground locks on this object.
        dbManager = new DBManager(this);

        mGetHistoryRecordTask = new GetHistoryRecordAsyncTask(this);
        // doInBackground runs on a worker thread. onPostExecute runs back on the main thread.
        mGetHistoryRecordTask.execute();
    }
    
    @Override
    protected void onCreateBottomBar(BottomBar bottomBar) {
        super.onCreateBottomBar(bottomBar);

        bottomBar.setBottomBarStyle(BottomBar.BottomBarStyle.BOTTOM_BAR_NORMAL_STYLE);

        Menu menu = bottomBar.getMenu();

        String title1 = getResources().getString(R.string.clear_record);
        // This is the first item added, so onPrepareBottomBar finds it with getItem(0).
        MenuItem item1 = menu.add(title1);
        item1.setIcon(getResources().getDrawable(R.drawable.bottombar_item_clear_selector));
        item1.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        item1.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                new AlertDialog.Builder(HistoryRecordActivity.this)
                               .setTitle(getString(R.string.delete_all_record))
                               .setMessage(getString(R.string.is_delete_all_record))
                               .setPositiveButton(getString(R.string.sure), 
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The database rows are deleted before the shown list is emptied,
                                // so the list never shows entries that are no longer stored.
                                dbManager.deleteAllHistory();
                                
                                // Removing the list from itself empties it in place. The adapter
                                // holds this same list object, so notifyDataSetChanged redraws it
                                // with no rows.
                                hrWithFlagsList.removeAll(hrWithFlagsList);
                                mAdapter.notifyDataSetChanged();
                                showEmptyView(true);
                                // Message 1 resets existsRecord and redraws the bottom bar, which
                                // disables the clear item.
                                handler.sendEmptyMessage(1);
                            }
                        }
                ).setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        
                    }
                }).show();
                return true;
            }
        });
    }
    
    @Override
    protected void onPrepareBottomBar(BottomBar bottomBar) {
        super.onPrepareBottomBar(bottomBar);
        
        Menu menu = bottomBar.getMenu();
        MenuItem item = menu.getItem(0);
        // The clear item is enabled only while records exist.
        if(!existsRecord){
            item.setEnabled(false);
        }else{
            item.setEnabled(true);
        }		
    }
    
    /**
     * Created while the activity is constructed on the main thread, so handleMessage runs there.
     * The adapter also receives this handler.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if(msg.what == 1){
                existsRecord = false;
                invalidateBottomBar();
            }
        };
    };
    
    /**
     * Use AsyncTask to fill the historyRecordList in the background.
     */
    private class GetHistoryRecordAsyncTask extends AsyncTask<String, Void, Integer>{

        private Activity mActivity;
        
        public GetHistoryRecordAsyncTask(Activity mActivity){
            this.mActivity = mActivity;
        }
        
        @Override
        protected Integer doInBackground(String... params) {
            // 0 means no records or a cancelled task. 1 means at least one record was loaded.
            int result = 0;
            // onDestroy cancels this task and closes the connection under the same lock, so the
            // queries run either before the close or not at all.
            synchronized (dbManager) {
                if (isCancelled()) {
                    return result;
                }
                // Both queries run inside the lock, so onDestroy cannot close the connection
                // between them. The results are stored in fields that onPostExecute reads on the
                // main thread.
                historyRecords = dbManager.query();
                flagsList = dbManager.getDistinctTransferDate();
            }
            
            if(historyRecords.size() != 0){ 
                result = 1;
            }
               
            return result;
        }

        /**
         * Places each date flag ahead of its records. For example, records A(d2), B(d1) and C(d2)
         * with flags d2 and d1 give [d2, A, C, d1, B]; date2RecordCount then maps d2 to 2 and d1
         * to 1. Records keep query order within a date. The loop compares every flag with every
         * record.
         */
        public List<HistoryRecord> initData() {
            /**
             * Init the hrWithFlagsList also is the data needs to populate the mAdapter
             */
            hrWithFlagsList = new ArrayList<HistoryRecord>(flagsList.size() + historyRecords.size());
            
            for(HistoryRecord flags : flagsList){

                int count = 0;
                HistoryRecordHelper hrh = new HistoryRecordHelper(); 
                // Flag entries get contentSource 2. Loaded records keep the value read from the
                // table.
                flags.contentSource = 2;
                hrWithFlagsList.add(flags);

                for(HistoryRecord hr : historyRecords){
                    if(hr.transferDate.equals(flags.transferDate)) { 
                        hrWithFlagsList.add(hr);
                        count ++;
                    }
                }
                hrh.recordCount = count;
                date2RecordCount.put(flags.transferDate, hrh);
            }
            return hrWithFlagsList;
        }
        
        @Override
        protected void onPostExecute(Integer result) {
            // The loading layout is hidden and the info frame shown whatever the result.
            LinearLayout loadingLayout = (LinearLayout)findViewById(R.id.async_begin);
            loadingLayout.setVisibility(View.GONE);
            
            FrameLayout historyInfo = (FrameLayout)findViewById(R.id.history_record_info);
            historyInfo.setVisibility(View.VISIBLE);

            if(result == 1){//There are some records
                existsRecord = true;
                // Invalidating the bottom bar makes onPrepareBottomBar read existsRecord again and
                // enable the clear item.
                invalidateBottomBar();
                
                mHistoryRecordListView = (ListView)findViewById(R.id.history_record_list);
                // initData runs here on the main thread, after doInBackground has filled
                // historyRecords and flagsList.
                mAdapter = new HistoryRecordListAdapter(mActivity,
                                R.layout.audio_browse_item,
                                dbManager,
                                initData(),
                                date2RecordCount, 
                                mHistoryRecordListView, 
                                emptyView,
                                handler);
                mHistoryRecordListView.setAdapter(mAdapter);
                mHistoryRecordListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // The adapter is told the tapped position, then redrawn so the change
                        // shows.
                        mAdapter.setCurrentPosition(position);
                        mAdapter.notifyDataSetChanged();
                    }
                });
            }else{ //Means there is no transfer record
                showEmptyView(true);
            }
        }
    }
    
    public void showEmptyView(boolean show) {
       // Checking for null means a call cannot fail if the empty view was not found in the layout.
       if(emptyView != null) {
           emptyView.setVisibility(show ? View.VISIBLE : View.GONE);
       }
    }
    
    @Override
    protected void onDestroy() {
        // This closes the one connection that the adapter also uses through dbManager, once a
        // history query still running has finished; a task that has not queried yet is cancelled.
        mGetHistoryRecordTask.cancel(false);
        // Takes the same lock as doInBackground, so the close waits for a query already running. A
        // task that checks isCancelled afterwards returns without querying.
        synchronized (dbManager) {
            dbManager.closeDB();
        }
        
        // The superclass is destroyed last, after the connection is closed.
        super.onDestroy();
    }
}
