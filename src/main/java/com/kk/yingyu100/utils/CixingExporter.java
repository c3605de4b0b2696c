/*
 * Scans every dictionary word for part-of-speech labels that are not in a fixed known list and
 * writes the findings to the file log under the tag "cixing". Each sense's part field is split on
 * "&", and every unknown label is recorded together with its word.
 */
package com.kk.yingyu100.utils;

import com.kk.yingyu100.dict.DictionaryDb;
import com.kk.yingyu100.dict.WordDao2.WordRecord;
import com.kk.yingyu100.dict.WordDao2.WordSense;

import java.util.ArrayList;
import java.util.List;

public class CixingExporter {
	public void exportCixingList(){
		String[] cixings = new String[]{
				"prep.",
				"pron.",
				"n.",
				"v.",
				"conj.",
				"s.",
				"sc.",
				"o.",
				"oc.",
				"vi.",
				"vt.",
				"aux.v.",
				"a.",
				"ad.",
				"art.",
				"num.",
				"int.",
				"u.",
				"c.",
				"pl.",
				"adj.",
				"adv.",
				"abbr.",
				"_no_",
				"interj.",
				"link-v.",
				"pref.",
				"aux.",
				"例句"
		};
		List<String> cixingList = new ArrayList<String>();
		for(String cx : cixings){
			if(!cixingList.contains(cx)){
				cixingList.add(cx);
			}
		}
		
		List<String> sddCixings = new ArrayList<String>();
		DictionaryDb dictDb = DictionaryDb.getInstance();
		List<WordRecord> list = dictDb.listAllWords(-1L);
		for(WordRecord rcd : list){
			for(WordSense ancr : rcd.senses){
				String[] senseCixings = ancr.part.split("&");
				for(String senseCixing : senseCixings){
					if(!cixingList.contains(senseCixing)){
						// Duplicates are kept, one entry per occurrence; an empty part string
						// splits into one empty label, which is not in the list and is reported.
						sddCixings.add(senseCixing + "  单词：" + rcd.word + " ");
					}
				}
			}
		}
		
		String log = "\n";
		for(String sddCixing : sddCixings){
			// The number is the length of the whole entry, label and word included.
			log += sddCixing + "|" + (sddCixing.length()) + "\n";
		}
		
		FileLogger.info("cixing", log);
	}
}
