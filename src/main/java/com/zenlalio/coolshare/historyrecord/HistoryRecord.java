package com.zenlalio.coolshare.historyrecord;

/**
 * One row of history_record. The history list also uses it as a date header, which has only
 * transferDate set and contentSource 2.
 */
public class HistoryRecord {
    public int id;
    /*Date of record to transfer*/
    public String transferDate;
    public String transferTime;
    /**
     * Not stored in the table; it lives only in memory.
     */
    public boolean isDeleted = false;
    /*Flag of device who send the content*/
    public String fromToHeadImage;
    public String fromToDevice;
    /*The content name*/
    public String contentName;
    /*The content size*/
    public long contentSize;
    /*The content type*/
    public int contentType;
    /*The source of the content*/
    public int contentSource;
    /*The content's Uri or file path*/
    public String contentUri;
    
    public HistoryRecord(){}
    
    /**
     * The parameter order differs from the table's column order.
     */
    HistoryRecord(int id, String contentName, 
                  String fromToDevice,
                  int contentType, 
                  String transferDate, String transferTime,
                  long contentSize, String fromToHeadImage,
                  int contentSource, String contentUri
            ){
        this.id = id;
        this.contentName = contentName;
        this.fromToDevice = fromToDevice;
        this.contentType = contentType;
        this.transferDate = transferDate;
        this.transferTime = transferTime;
        this.contentSize = contentSize;
        this.fromToHeadImage = fromToHeadImage;
        this.contentSource = contentSource;
        this.contentUri = contentUri;
    }
}
