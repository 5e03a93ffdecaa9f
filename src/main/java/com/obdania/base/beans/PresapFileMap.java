/*
 * Maps names to uploaded MultipartFile objects; as a HashMap it keeps one file per key.
 */
package com.obdania.base.beans;

import java.util.HashMap;
import java.util.Map;

import org.springframework.web.multipart.MultipartFile;

/**
 * 
 * 文件对象集合，封装上传文件对象们。
 */
public class PresapFileMap extends HashMap<String, MultipartFile> {

	private static final long serialVersionUID = -5832963945487938148L;

	/**
	 * This is just putAll, so a file under an existing key replaces the earlier one.
	 */
	public void addAll(Map<String, MultipartFile> fileMap) {
		putAll(fileMap);
	}
}
