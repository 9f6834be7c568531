/*
 * Serializable record of one selectable item. It holds its URI, name, size, and a contentType from
 * TYPE_CONTACTS (1) to TYPE_FOLDER (7).
 */
package com.zenlalio.coolshare.contentexplorer;

import java.io.Serializable;

public class SelectedContent implements Serializable {
    public static final int TYPE_CONTACTS = 1;
    public static final int TYPE_APPLICATIONS = 2;
    public static final int TYPE_PICTURES = 3;
    public static final int TYPE_MUSIC = 4;
    public static final int TYPE_VIDEOS = 5;
    public static final int TYPE_DOCUMENTS = 6;
    public static final int TYPE_FOLDER = 7;

    public String contentUri;
    public String contentName;
    public long contentSize;
    public int contentType;
    public String imageFiled;
    public String diffField;
    
    /**
     * Lists every field except imageFiled, for example
     * "[contentName:a.jpg,contentSize:10,contentType:3,diffField:null,contentUri:x/a.jpg]".
     */
    public String toString() {
    	String info = "";
    	info += "[contentName:" + contentName + ",";
    	info += "contentSize:" + contentSize + ",";
    	info += "contentType:" + contentType + ",";
    	info += "diffField:" + diffField + ",";
    	info += "contentUri:" + contentUri + "]";
		return info;
    }
}
