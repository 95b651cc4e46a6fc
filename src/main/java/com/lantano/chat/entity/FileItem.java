/*
 * Wraps the full path of one picked local file, set once when the item is built.
 */
package com.lantano.chat.entity;

/**
 * 本地文件选择项
 */
public class FileItem extends YZBaseEntity {

	/** 文件完整路径 */
	private String filePath;

	public FileItem(String filePath) {
		this.filePath = filePath;
	}

	public String getFilePath() {
		return filePath;
	}
}
