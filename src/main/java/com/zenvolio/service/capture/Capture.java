/*
 * Serializable, immutable record of one captured item: the store and capture ids, a numeric type,
 * the file name and its absolute path.
 */
package com.zenvolio.service.capture;

import java.io.Serializable;

public class Capture implements Serializable{

	/**
	 * A fixed value keeps serialized captures readable while the fields stay compatible.
	 */
	private static final long serialVersionUID = 8425527300277508307L;

	/**
	 * Codes for the type field; the constructor accepts any int without checking it against these.
	 */
	public static final int TYPE_PICTURE	= 0;
	public static final int TYPE_SIGNATURE	= 1;
	public static final int TYPE_ATTACHMENT	= 2;
	public static final int TYPE_SCAN		= 3;
	public static final int TYPE_DOCUMENT	= 4;
	public static final int TYPE_FILE		= 5;
	
	private final String storeId;
	private final String captureId;
	private final int type;
	private final String filename;
	private final String absolutePath;
	
	public Capture(String storeId, String captureId, int type, String filename, String absolutePath){
		this.storeId = storeId;
		this.captureId = captureId;
		this.type = type;
		this.filename = filename;
		this.absolutePath = absolutePath;
	}
	
	public String getStoreId() {
		return storeId;
	}
	
	public String getCaptureId() {
		return captureId;
	}
	
	public int getType() {
		return type;
	}
	
	public String getFilename() {
		return filename;
	}
	
	public String getAbsolutePath() {
		return absolutePath;
	}
	
}
