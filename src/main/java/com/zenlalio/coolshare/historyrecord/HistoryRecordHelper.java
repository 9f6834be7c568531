package com.zenlalio.coolshare.historyrecord;

import android.widget.TextView;

/**
 * The value stored per date in date2RecordCount; initData fills recordCount.
 */
public class HistoryRecordHelper{
	public int recordCount; //Number of records transferred at the date
	public TextView tvTransferDate; //This TextView used to remind user when the record is transfer.
}
