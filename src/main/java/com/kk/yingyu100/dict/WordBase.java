/*
 * Holds the id and text fields that WordDao.WordEntry inherits.
 */
package com.kk.yingyu100.dict;

public class WordBase {

	public int id;
	public String word;
	public String pinyin;
	public String phonetic;
}
