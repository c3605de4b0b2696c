/*
 * Stores the app's settings in one table row whose _id is 1, reached through a content provider
 * URI, and keeps a process-wide cached copy of that row. Getters load every column into the static
 * cache on first use. If that load fails, a getter queries only its own column and then falls back
 * to a hard-coded default, and the cache stays null so a later call retries. Setters write one
 * column through ContentResolver.update on the row with _id 1, and copy the value into the cache
 * only when the provider reports at least one updated row. Each column has a bit flag: queryRow
 * turns a flag mask into a projection through columnsForFlags, and readRow decodes the cursor into
 * a SettingRow, including the inverted int_10 and the dash-joined reader style strings.
 */
package com.kk.yingyu100.provider;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.Environment;
import android.text.TextUtils;

import com.kk.yingyu100.stats.Analytics;
import com.kk.yingyu100.utils.LogUtils;

import java.io.File;
import java.util.LinkedList;
import java.util.List;

public class SettingDao {

  /**
   * Table name used by both SQL statements at the end of the class.
   */
  public static final String TABLE_NAME="setting";

  /**
   * As a mask, -1 has every bit set, so passing it to queryRow makes columnsForFlags select every
   * column it knows; loadSettings relies on this to fill the whole cache at once.
   */
  public static final long NO_LIMIT=-1;//不限制
  
  /**
   * Every query and update here selects _id=1, which matches the _id value 1 that
   * INSERT_DEFAULT_SQL writes into the default row.
   */
  private static final String COLUMN_ID="_id"; //ID
  /**
   * Bit 0 of the column mask; queryRow ORs it into every request so _id is always part of the
   * projection.
   */
  private static final long FLAG_ID = 1; //ID
  
  private static final String COLUMN_DISPLAY_MODE="display_mode";//显示模式，只接受1或2
  /**
   * Each FLAG_ constant is a distinct bit that columnsForFlags maps to its column; 1<<n is an int
   * shift widened to long, which stays exact because the highest shift used is 28.
   */
  private static final long FLAG_DISPLAY_MODE=1<<1;

  
  private static final String COLUMN_AUTO_DOWNLOAD="auto_download";
  private static final long FLAG_AUTO_DOWNLOAD=1<<2;
  
  private static final String COLUMN_SDCARD_PATH="sdcard_path";
  private static final long FLAG_SDCARD_PATH=1<<3;//sd卡路径
  
  private static final String COLUMN_BOOK_ID="book_id";
  private static final long FLAG_BOOK_ID=1<<4;
  
  private static final String COLUMN_FIRST_START="first_start";
  private static final long FLAG_FIRST_START=1<<5;
  
  private static final String COLUMN_PUSH="push";
  private static final long FLAG_PUSH=1<<6;
  private static final String COLUMN_PUSH_VOICE="push_voice";
  private static final long FLAG_PUSH_VOICE=1<<7;
  private static final String COLUMN_PUSH_VIBRATE="push_vibrate";
  private static final long FLAG_PUSH_VIBRATE=1<<8;

  //账号类型 "qq","sina","weixin","kk",""
  private static final String COLUMN_LOGIN_TYPE="login_type";
  private static final long FLAG_LOGIN_TYPE =1<<10;

  private static final String COLUMN_LOGIN_INFO="login_info";
  private static final long FLAG_LOGIN_INFO=1<<11;

  private static final String COLUMN_MOBILE_VOICE="mobile_voice";
  /**
   * Uses bit 9, which sits between the push vibrate and login type bits; declaration order does
   * not matter, only that no two flags share a bit.
   */
  private static final long FLAG_MOBILE_VOICE=1<<9;
  
    private static final String COLUMN_PAGE_PROMPT="page_prompt";
    private static final long FLAG_PAGE_PROMPT=1<<12;
    
    private static final String COLUMN_MAIN_PROMPT="main_prompt";
    private static final long FLAG_MAIN_PROMPT=1<<13;

    private static final String COLUMN_PAGE_PROMPT1="page_prompt1";
    private static final long FLAG_PAGE_PROMPT1=1<<14;
    
    private static final String COLUMN_PAGE_PROMPT2="page_prompt2";
    private static final long FLAG_PAGE_PROMPT2=1<<15;
    
    private static final String COLUMN_PAGE_PROMPT3="page_prompt3";
    private static final long FLAG_PAGE_PROMPT3=1<<16;
    
    private static final String COLUMN_PAGE_PROMPT4="page_prompt4";
    private static final long FLAG_PAGE_PROMPT4=1<<17;
    
    private static final String COLUMN_PAGE_PROMPT5="page_prompt5";
    private static final long FLAG_PAGE_PROMPT5=1<<18;

    private static final String COLUMN_PAGE_PROMPT6="page_prompt6";
    private static final long FLAG_PAGE_PROMPT6=1<<19;
          
    private static final String COLUMN_TEXT_4="text_4";
    private static final long FLAG_TEXT_4=1<<20;

    private static final String COLUMN_TEXT_5="text_5";
    private static final long FLAG_TEXT_5=1<<21;

    private static final String COLUMN_TEXT_6="text_6";
    private static final long FLAG_TEXT_6=1<<22;

    private static final String COLUMN_TEXT_7="text_7";
    private static final long FLAG_TEXT_7=1<<23;

    private static final String COLUMN_INT_10="int_10";
    private static final long FLAG_INT_10=1<<24;

    private static final String COLUMN_INT_11="int_11";
    private static final long FLAG_INT_11=1<<25;

    private static final String COLUMN_TEXT_8="text_8";
    private static final long FLAG_TEXT_8=1<<26;

    private static final String COLUMN_TEXT_9="text_9";
    private static final long FLAG_TEXT_9=1<<27;

    private static final String COLUMN_INT_12="int_12";

    private static final String COLUMN_TEXT_10="text_10";
    private static final long FLAG_TEXT_10=1<<28;
    
  /**
   * One shared copy of the whole settings row for the process, filled lazily by the getters and
   * patched by setters after successful writes; while loading fails it stays null, so every getter
   * call retries the full load.
   */
  private static SettingRow cache;
  
	public static final String KK_SSID_KEY="kkssid";
	
	/**
	 * These are the only display modes setDisplayMode accepts, and FLAG_ONE is also what
	 * getDisplayMode returns when no row can be read.
	 */
	public static final int FLAG_TWO=2;
	public static final int FLAG_ONE=1;
  
  /**
   * Returns the cached mode; if the full load fails it returns the result of a query for
   * display_mode alone, and if that also yields no row it returns FLAG_ONE.
   */
  public static int getDisplayMode(Context context){
    // A failed load leaves cache null, so the next call pays for another full query before trying
    // the narrower one.
    if(cache==null){
      cache = loadSettings(context);
    }
    int mode=FLAG_ONE;
    if(cache!=null){
      mode = cache.displayMode;
    }else{
      // queryRow adds the id flag itself, so this projection is just _id plus display_mode.
      SettingRow row = queryRow(context,FLAG_DISPLAY_MODE);
      if(row!=null){
        mode=row.displayMode;
      }
    }
    return mode;
  }
  
  /**
   * Same lookup order as getDisplayMode; true is the fallback when neither the cache nor the
   * single-column query yields a row.
   */
  public static boolean isPagePrompt(Context context){
	    if(cache==null){
	        cache = loadSettings(context);
	      }
	      boolean isMode=true;
	      if(cache!=null){
	    	  isMode = cache.pagePrompt;
	      }else{
	        SettingRow row = queryRow(context,FLAG_PAGE_PROMPT);
	        if(row!=null){
	          isMode=row.pagePrompt;
	        }
	      }
	      return isMode;
  }
  
  /**
   * The fallback here is true, while the default row stores 0 in int_11, so a readable default row
   * reports false and only an unreadable one reports true.
   */
  public static boolean isInt11(Context context){
	    if(cache==null){
	        cache = loadSettings(context);
	      }
	      boolean isInt=true;
	      if(cache!=null){
	    	  isInt = cache.int11;
	      }else{
	        SettingRow row = queryRow(context,FLAG_INT_11);
	        if(row!=null){
	          isInt=row.int11;
	        }
	      }
	      return isInt;
} 
  
  /**
   * Writes 1 or 0 through updateBoolean, and returns true only when the provider reports at least
   * one updated row.
   */
  public static boolean setInt11(Context context,boolean value){
	    boolean isValue = updateBoolean(context,COLUMN_INT_11, value)>0;
	    // The cache is patched only after a successful write, so a failed write cannot make it
	    // differ from the stored value; with cache null the next getter reads the new value from
	    // the provider anyway.
	    if(isValue&&cache!=null){
	    	cache.int11 = value;
	    }
	    return isValue;
}
  
  /**
   * Same write-then-patch order as setInt11, for the page_prompt column.
   */
  public static boolean setPagePrompt(Context context,boolean value){
	    boolean isValue = updateBoolean(context,COLUMN_PAGE_PROMPT, value)>0;
	    if(isValue&&cache!=null){
	    	cache.pagePrompt = value;
	    }
	    return isValue;
  }
  
  /**
   * One of six numbered prompt flags that share the read path of isPagePrompt; each has its own
   * column and bit, and all six hold 1 in the default row.
   */
  public static boolean isPagePrompt1(Context context){
	    if(cache==null){
	        cache = loadSettings(context);
	      }
	      boolean isMode=true;
	      if(cache!=null){
	    	  isMode = cache.pagePrompt1;
	      }else{
	        SettingRow row = queryRow(context,FLAG_PAGE_PROMPT1);
	        if(row!=null){
	          isMode=row.pagePrompt1;
	        }
	      }
	      return isMode;
}
  
  
  /**
   * Writes page_prompt1 as 1 or 0; the cached field changes only when the update reports a changed
   * row.
   */
  public static boolean setPagePrompt1(Context context,boolean value){
	    boolean isValue = updateBoolean(context,COLUMN_PAGE_PROMPT1, value)>0;
	    if(isValue&&cache!=null){
	    	cache.pagePrompt1 = value;
	    }
	    return isValue;
  }
  
  
  /**
   * Reads page_prompt2 through the cache, then through a single-column query, then falls back to
   * true.
   */
  public static boolean isPagePrompt2(Context context){
	    if(cache==null){
	        cache = loadSettings(context);
	      }
	      boolean isMode=true;
	      if(cache!=null){
	    	  isMode = cache.pagePrompt2;
	      }else{
	        SettingRow row = queryRow(context,FLAG_PAGE_PROMPT2);
	        if(row!=null){
	          isMode=row.pagePrompt2;
	        }
	      }
	      return isMode;
}
  
  
  public static boolean setPagePrompt2(Context context,boolean value){
	    boolean isValue = updateBoolean(context,COLUMN_PAGE_PROMPT2, value)>0;
	    if(isValue&&cache!=null){
	    	cache.pagePrompt2 = value;
	    }
	    return isValue;
}

  
  /**
   * Reads page_prompt3 with the same cache, single-column query and true fallback.
   */
  public static boolean isPagePrompt3(Context context){
	    if(cache==null){
	        cache = loadSettings(context);
	      }
	      boolean isMode=true;
	      if(cache!=null){
	    	  isMode = cache.pagePrompt3;
	      }else{
	        SettingRow row = queryRow(context,FLAG_PAGE_PROMPT3);
	        if(row!=null){
	          isMode=row.pagePrompt3;
	        }
	      }
	      return isMode;
}
  
  
  public static boolean setPagePrompt3(Context context,boolean value){
	    boolean isValue = updateBoolean(context,COLUMN_PAGE_PROMPT3, value)>0;
	    if(isValue&&cache!=null){
	    	cache.pagePrompt3 = value;
	    }
	    return isValue;
}
  
  /**
   * Reads page_prompt4 with the same cache, single-column query and true fallback.
   */
  public static boolean isPagePrompt4(Context context){
	    if(cache==null){
	        cache = loadSettings(context);
	      }
	      boolean isMode=true;
	      if(cache!=null){
	    	  isMode = cache.pagePrompt4;
	      }else{
	        SettingRow row = queryRow(context,FLAG_PAGE_PROMPT4);
	        if(row!=null){
	          isMode=row.pagePrompt4;
	        }
	      }
	      return isMode;
}
  
  
  public static boolean setPagePrompt4(Context context,boolean value){
	    boolean isValue = updateBoolean(context,COLUMN_PAGE_PROMPT4, value)>0;
	    if(isValue&&cache!=null){
	    	cache.pagePrompt4 = value;
	    }
	    return isValue;
}
  
  /**
   * Reads page_prompt5 with the same cache, single-column query and true fallback.
   */
  public static boolean isPagePrompt5(Context context){
	    if(cache==null){
	        cache = loadSettings(context);
	      }
	      boolean isMode=true;
	      if(cache!=null){
	    	  isMode = cache.pagePrompt5;
	      }else{
	        SettingRow row = queryRow(context,FLAG_PAGE_PROMPT5);
	        if(row!=null){
	          isMode=row.pagePrompt5;
	        }
	      }
	      return isMode;
}
  
  
  public static boolean setPagePrompt5(Context context,boolean value){
	    boolean isValue = updateBoolean(context,COLUMN_PAGE_PROMPT5, value)>0;
	    if(isValue&&cache!=null){
	    	cache.pagePrompt5 = value;
	    }
	    return isValue;
}
  
  /**
   * Reads page_prompt6 with the same cache, single-column query and true fallback.
   */
  public static boolean isPagePrompt6(Context context){
	    if(cache==null){
	        cache = loadSettings(context);
	      }
	      boolean isMode=true;
	      if(cache!=null){
	    	  isMode = cache.pagePrompt6;
	      }else{
	        SettingRow row = queryRow(context,FLAG_PAGE_PROMPT6);
	        if(row!=null){
	          isMode=row.pagePrompt6;
	        }
	      }
	      return isMode;
}
  
  
  public static boolean setPagePrompt6(Context context,boolean value){
	    boolean isValue = updateBoolean(context,COLUMN_PAGE_PROMPT6, value)>0;
	    if(isValue&&cache!=null){
	    	cache.pagePrompt6 = value;
	    }
	    return isValue;
}
  

  
  /**
   * text_6 is a TEXT column that holds a decimal number written by setText6Value and read back
   * with Cursor.getLong; 0 is returned when no row can be read.
   */
  public static long getText6Value(Context context){
	    if(cache==null){
	        cache = loadSettings(context);
	      }
	      long textValue=0;
	      if(cache!=null){
	    	  textValue = cache.text6;
	      }else{
	        SettingRow row = queryRow(context,FLAG_TEXT_6);
	        if(row!=null){
	    		textValue = row.text6;
	        }
	      }
	      return textValue;
}
  
  
  
  
  /**
   * Same numeric-in-text handling as getText6Value, for text_4, with 0 as the fallback.
   */
  public static long getText4Value(Context context){
	    if(cache==null){
	        cache = loadSettings(context);
	      }
	      long textValue=0;
	      if(cache!=null){
	    	  textValue = cache.text4;
	      }else{
	        SettingRow row = queryRow(context,FLAG_TEXT_4);
	        if(row!=null){
	        	textValue = row.text4;
	        }
	      }
	      return textValue;
}

  
  
  /**
   * Stores the long as its decimal string, e.g. 1500 becomes "1500", because the column is
   * declared TEXT; the cache keeps the long itself.
   */
  public static boolean setText6Value(Context context,long value){
	    boolean isValue = updateString(context,COLUMN_TEXT_6,Long.toString(value))>0;
	    if(isValue&&cache!=null){
	    	cache.text6 = value;
	    }
	    return isValue;
}
  
  /**
   * Writes text_4 as decimal text and patches the cached long only after a successful update.
   */
  public static boolean setText4Value(Context context,long value){
	    boolean isValue = updateString(context,COLUMN_TEXT_4,Long.toString(value))>0;
	    if(isValue&&cache!=null){
	    	cache.text4 = value;
	    }
	    return isValue;
}
  
  
  /**
   * Reads text_7 as a long, with 0 as the fallback when no row is readable.
   */
  public static long getText7Value(Context context){
	    if(cache==null){
	        cache = loadSettings(context);
	      }
	      long textValue=0;
	      if(cache!=null){
	    	  textValue = cache.text7;
	      }else{
	        SettingRow row = queryRow(context,FLAG_TEXT_7);
	        if(row!=null){
	        	textValue = row.text7;
	        }
	      }
	      return textValue;
}

  
  /**
   * Reads text_5 as a long, with 0 as the fallback when no row is readable.
   */
  public static long getText5Value(Context context){
	    if(cache==null){
	        cache = loadSettings(context);
	      }
	      long textValue=0;
	      if(cache!=null){
	    	  textValue = cache.text5;
	      }else{
	        SettingRow row = queryRow(context,FLAG_TEXT_5);
	        if(row!=null){
	        	textValue = row.text5;
	        }
	      }
	      return textValue;
}
  
  
  /**
   * Writes text_7 as decimal text and patches the cache on success.
   */
  public static boolean setText7Value(Context context,long value){
	    boolean isValue = updateString(context,COLUMN_TEXT_7,Long.toString(value))>0;
	    if(isValue&&cache!=null){
	    	cache.text7 = value;
	    }
	    return isValue;
}
  
  
  
  /**
   * Writes text_5 as decimal text and patches the cache on success.
   */
  public static boolean setText5Value(Context context,long value){
	    boolean isValue = updateString(context,COLUMN_TEXT_5,Long.toString(value))>0;
	    if(isValue&&cache!=null){
	    	cache.text5 = value;
	    }
	    return isValue;
}
  
  
  /**
   * The default row stores 1 in main_prompt and the fallback is also true, so this is true unless
   * a caller has stored false.
   */
  public static boolean isMainPrompt(Context context){
	    if(cache==null){
	        cache = loadSettings(context);
	      }
	      boolean isMode=true;
	      if(cache!=null){
	    	  isMode = cache.mainPrompt;
	      }else{
	        SettingRow row = queryRow(context,FLAG_MAIN_PROMPT);
	        if(row!=null){
	          isMode=row.mainPrompt;
	        }
	      }
	      return isMode;
}
  
  
  
  
  /**
   * Writes main_prompt as 1 or 0 and patches the cache on success.
   */
  public static boolean setMainPrompt(Context context,boolean value){
	    boolean isValue = updateBoolean(context,COLUMN_MAIN_PROMPT, value)>0;
	    if(isValue&&cache!=null){
	    	cache.mainPrompt = value;
	    }
	    return isValue;
}
  
  
  /**
   * Returns the decoded, inverted value of int_10 from readRow; the default row's 0 reads as true,
   * and true is also the fallback when no row can be read.
   */
  public static boolean isInt10(Context context){
	    if(cache==null){
	        cache = loadSettings(context);
	      }
	      boolean isValue=true;
	      if(cache!=null){
	    	  isValue = cache.int10;
	      }else{
	        SettingRow row = queryRow(context,FLAG_INT_10);
	        if(row!=null){
	          isValue=row.int10;
	        }
	      }
	      return isValue;
}
  
  
  //int_10列保存的是取反后的值
  public static boolean setInt10(Context context,boolean value){
	    // Writes the negation, so true stores 0 and false stores 1, while the cache keeps the
	    // caller's value, which matches what readRow will decode on the next load.
	    boolean isValue = updateBoolean(context,COLUMN_INT_10, !value)>0;
	    if(isValue&&cache!=null){
	    	cache.int10 = value;
	    }
	    return isValue;
}
  
  
  //间距写入时最小保存为0.5
  public static boolean setReaderStyle(Context context,int backgroundResId,int textColorIndex,float textSpacingIdx, boolean issound){
	    // Joins spacing, background, text colour and sound with dashes in that order, e.g. (1000,
	    // 2, 0.3f, false) stores "0.5-1000-2-false"; readRow splits on the dash and reads the
	    // parts by position.
	    boolean isValue = updateString(context,COLUMN_TEXT_8,(textSpacingIdx<0.5f?0.5f:textSpacingIdx)+"-"+backgroundResId+"-"+textColorIndex+"-"+issound)>0;
	    // The cache receives the spacing as passed, so a value below 0.5 stays in the cache until
	    // the next load, where readRow clamps it to the range 0.5 to 2.
	    if(isValue&&cache!=null){
	    	cache.styleSpacing = textSpacingIdx;
	    	cache.styleBackground = backgroundResId;
	    	cache.styleTextColor = textColorIndex;
	    	cache.styleSound = issound;
	    }
	    return isValue;
  }
  
  
  /**
   * Returns the shared cached object itself rather than a copy, so field changes made by a caller
   * are seen by every getter; the result is null when loading fails.
   */
  public static SettingRow getSettingData(Context context){
	  
	  SettingRow row = getOrLoadSettings(context);
	  
	 
	  return  row;
  }
  
  
  /**
   * Unlike the single-value getters, this has no single-column query and no default, so a failed
   * load returns null.
   */
  public static SettingRow getOrLoadSettings(Context context){
	    if(cache==null){
	        cache = loadSettings(context);
	      }
	  return  cache;
}
  
  
  //间距写入时最小保存为0.5
  public static boolean setReaderSize(Context context,int backgroundResId,int textColorIndex,float textSpacingIdx){
	    // Same dash format as setReaderStyle without the sound part, written to text_9, e.g. (0,
	    // 1, 1.25f) stores "1.25-0-1"; the cache again receives the spacing before the 0.5 floor
	    // is applied.
	    boolean isValue = updateString(context,COLUMN_TEXT_9,(textSpacingIdx<0.5f?0.5f:textSpacingIdx)+"-"+backgroundResId+"-"+textColorIndex)>0;
	    if(isValue&&cache!=null){
	    	cache.sizeSpacing = textSpacingIdx;
	    	cache.sizeBackground = backgroundResId;
	    	cache.sizeTextColor = textColorIndex;
	    }
	    return isValue;
	
}
  
  
  /**
   * Returns true only when the mode is valid and the provider reports an updated row.
   */
  public static boolean setDisplayMode(Context context,int mode){
    boolean dvalue = false;
    // The mode check comes first and && short-circuits, so a mode such as 3 returns false without
    // any call to the provider.
    if((mode==FLAG_ONE||mode==FLAG_TWO)&&updateInt(context,COLUMN_DISPLAY_MODE,mode)>0){
      if(cache!=null){
        cache.displayMode = mode;
      }
      dvalue=true;
    }
    return dvalue;
  }
  
  
  /**
   * 0 is both the value in the default row and the fallback when no row can be read.
   */
  public static int getBookId(Context context){
    if(cache==null){
      cache = loadSettings(context);
    }
    int id=0;
    if(cache!=null){
      id = cache.bookId;
    }else{
      SettingRow row = queryRow(context,FLAG_BOOK_ID);
      if(row!=null){
        id = row.bookId;
      }
    }
    return id;
  }
  
  
  /**
   * No range check is made; any int id is written as given.
   */
  public static boolean setBookId(Context context,int id) {
    boolean dvalue = updateInt(context,COLUMN_BOOK_ID,id)>0;
    if(dvalue&&cache!=null){
      cache.bookId = id;
    }
    return dvalue;
  }
  
  /**
   * The default row stores 1 in first_start, and the fallback is also true.
   */
  public static boolean isFirstStart(Context context){
    if(cache==null){
      cache = loadSettings(context);
    }
    boolean value = true;
    if(cache!=null){
      value = cache.firstStart;
    }else{
      SettingRow row = queryRow(context,FLAG_FIRST_START);
      if(row!=null){
        value = row.firstStart;
      }
    }
    return value;
  }
  
  /**
   * Writes first_start as 1 or 0 and patches the cache on success.
   */
  public static boolean setFirstStart(Context context,boolean start) {
    boolean dvalue = updateBoolean(context,COLUMN_FIRST_START,start)>0;
    if(dvalue&&cache!=null){
      cache.firstStart = start;
    }
    return dvalue;
  }
  
  
  /**
   * The default row stores 0 in auto_download, but the fallback when no row is readable is true.
   */
  public static boolean isAutoDownload(Context context){
    if(cache==null){
      cache = loadSettings(context);
    }
    boolean isAutoDown=true;
    if(cache!=null){
      isAutoDown = cache.autoDownload;
    }else{
      SettingRow row = queryRow(context,FLAG_AUTO_DOWNLOAD);
      if(row!=null){
        isAutoDown=row.autoDownload;
      }
    }
    return isAutoDown;
  }
  
  /**
   * Writes auto_download as 1 or 0 and patches the cache on success.
   */
  public static boolean setAutoDownload(Context context,boolean autoDownload) {
    boolean dvalue = updateBoolean(context,COLUMN_AUTO_DOWNLOAD,autoDownload)>0;
    if(dvalue&&cache!=null){
      cache.autoDownload = autoDownload;
    }
    return dvalue;
  }
  
  
  /**
   * readRow turns a null column into "", so a loaded path is never null; the default row holds the
   * external storage path captured when this class was initialized.
   */
  public static String getSdcardPath(Context context){
    if(cache==null){
      cache = loadSettings(context);
    }
    String path="";
    if(cache!=null){
      path = cache.sdcardPath;
    }else{
      SettingRow row = queryRow(context,FLAG_SDCARD_PATH);
      if(row!=null){
        path = row.sdcardPath;
      }
    }
    return path;
  }
  
  
  /**
   * Null or empty paths are rejected before any write and return false, so this setter cannot
   * clear the column.
   */
  public static boolean setSdcardPath(Context context,String sdcardPath){
    boolean dvalue = false;
    if(!TextUtils.isEmpty(sdcardPath) && updateString(context, COLUMN_SDCARD_PATH, sdcardPath)>0){
     if(cache!=null){
       cache.sdcardPath = sdcardPath;
     }
     dvalue = true;
    }
    return dvalue;
  }
  
  /**
   * A loaded type is never null because readRow maps null to ""; "" is also the fallback when no
   * row can be read.
   */
  public static String getLoginType(Context context){
    if(cache==null){
      cache = loadSettings(context);
    }
    String type="";
    if(cache!=null){
      type = cache.loginType;
    }else{
      SettingRow row = queryRow(context,FLAG_LOGIN_TYPE);
      if(row!=null){
        type=row.loginType;
      }
    }
    return type;
  }


  /**
   * Only the five listed values, the empty string included, reach the provider; null is logged
   * through LogUtils.logNull, any other value through logInvalid, and both return false.
   */
  public static boolean setLoginType(Context context,String type){
    boolean dvalue = false;
    if(type == null){
      LogUtils.logNull();
    }else if(type.equals("")||type.equals("kk")||type.equals("qq")||type.equals("sina")||type.equals("weixin")){
      if(updateString(context,COLUMN_LOGIN_TYPE,type)>0){
        if(cache!=null){
          cache.loginType = type;
        }
        dvalue=true;
      }
    }else{
      LogUtils.logInvalid(type);
    }
    return dvalue;
  } 
  
  
  /**
   * The default row stores 1 in push, and the fallback is also true.
   */
  public static boolean isPush(Context context){
    if(cache==null){
      cache = loadSettings(context);
    }
    boolean push = true;
    if(cache!=null){
      push = cache.push;
    }else{
      SettingRow row = queryRow(context,FLAG_PUSH);
      if(row!=null){
        push = row.push;
      }
    }
    return push;
  }

  /**
   * Writes push as 1 or 0 and patches the cache on success.
   */
  public static boolean setPush(Context context,boolean value) {
    boolean dvalue = updateBoolean(context,COLUMN_PUSH, value)>0;
    if(dvalue&&cache!=null){
      cache.push = value;
    }
    return dvalue;
  }
  
  /**
   * The default row stores 1 in push_voice, and the fallback is also true.
   */
  public static boolean isPushVoice(Context context){
    if(cache==null){
      cache = loadSettings(context);
    }
    boolean isMode=true;
    if(cache!=null){
      isMode = cache.pushVoice;
    }else{
      SettingRow row = queryRow(context,FLAG_PUSH_VOICE);
      if(row!=null){
        isMode=row.pushVoice;
      }
    }
    return isMode;
  }
  
  /**
   * Writes push_voice as 1 or 0 and patches the cache on success.
   */
  public static boolean setPushVoice(Context context,boolean openVoice) {
    boolean dvalue = updateBoolean(context,COLUMN_PUSH_VOICE, openVoice)>0;
    if(dvalue&&cache!=null){
      cache.pushVoice = openVoice;
    }
    return dvalue;
  }
  
  /**
   * The default row stores 1 in push_vibrate, and the fallback is also true.
   */
  public static boolean isPushVibrate(Context context){
    if(cache==null){
      cache = loadSettings(context);
    }
    boolean isMode=true;
    if(cache!=null){
      isMode = cache.pushVibrate;
    }else{
      SettingRow row = queryRow(context,FLAG_PUSH_VIBRATE);
      if(row!=null){
        isMode=row.pushVibrate;
      }
    }
    return isMode;
  }
  
  /**
   * Writes push_vibrate as 1 or 0 and patches the cache on success.
   */
  public static boolean setPushVibrate(Context context,boolean openVibrate) {
    boolean dvalue = updateBoolean(context,COLUMN_PUSH_VIBRATE, openVibrate)>0;
    if(dvalue&&cache!=null){
      cache.pushVibrate = openVibrate;
    }
    return dvalue;
  }
  
  /**
   * The default row stores 0 in mobile_voice, but the fallback when no row is readable is true.
   */
  public static boolean isMobileVoice(Context context){
    if(cache==null){
      cache = loadSettings(context);
    }
    boolean isMode=true;
    if(cache!=null){
      isMode = cache.mobileVoice;
    }else{
      SettingRow row = queryRow(context,FLAG_MOBILE_VOICE);
      if(row!=null){
        isMode=row.mobileVoice;
      }
    }
    return isMode;
  }
  
  /**
   * Writes mobile_voice as 1 or 0 and patches the cache on success.
   */
  public static boolean setMobileVoice(Context context,boolean voice) {
    boolean dvalue = updateBoolean(context,COLUMN_MOBILE_VOICE, voice)>0;
    if(dvalue&&cache!=null){
      cache.mobileVoice = voice;
    }
    return dvalue;
  }
  
  /**
   * Booleans are stored as 1 or 0 in INTEGER columns; readRow treats any value above 0 as true.
   */
  private static int updateBoolean(Context context,String key,boolean value){
    int res = value?1:0;
    ContentValues cv = new ContentValues();
    cv.put(key, res);
    return updateValues(context,cv);
  }
  
  /**
   * Puts one text value under the given column name and hands it to updateValues.
   */
  private static int updateString(Context context,String key,String value){
    ContentValues cv = new ContentValues();
    cv.put(key, value);
    return updateValues(context,cv);
  }

  /**
   * Puts one int value under the given column name and hands it to updateValues.
   */
  private static int updateInt(Context context,String key,int value){
    ContentValues cv = new ContentValues();
    cv.put(key, value);
    return updateValues(context,cv);
  }
  
  /**
   * Every write targets only the row with _id 1; the result is the provider's updated-row count,
   * or 0 when the call throws, and every setter treats 0 as failure.
   */
  private static int updateValues(Context context,ContentValues values){
    int count = 0;
    try {
      // If no row with _id 1 exists, the count is 0 and nothing is inserted, so all setters depend
      // on INSERT_DEFAULT_SQL having created that row.
      count = context.getContentResolver().update(DictProvider.SETTING_URI, values, COLUMN_ID+"=1", null);
    }  catch (Exception e) {
      // Element 0 of a fresh Throwable's trace is this method, so the report names this file and
      // the line where the Throwable is created, not the caller that asked for the write.
      StackTraceElement stackElement = new Throwable().getStackTrace()[0];
      Analytics.reportError(stackElement.getFileName()+":" + stackElement.getLineNumber(),e.toString(), "error_report_provider","error_provider_key_setting");
    }
    return count;
  }

  
  /**
   * Holds one decoded settings row; readRow sets only fields whose columns were in the projection,
   * and the rest keep the Java defaults or the initial values below.
   */
  public static class SettingRow {
    public int id;
    public int displayMode; // 显示模式
    public boolean autoDownload; // 是否自动下载
    public boolean firstStart;// 第一次启动
    public String sdcardPath;// SD卡路径
    public int bookId;// 选书ID
    public boolean push;// 推送开关
    public boolean pushVoice;// 推送声音开关
    public boolean pushVibrate;// 推送震动开关
    public boolean mobileVoice;// 移动网络传输语音开关
    public String loginType;// 登陆的账户类型
    public String loginInfo;// 账户信息
    public boolean pagePrompt;
    public boolean pagePrompt1;
    public boolean pagePrompt2;
    public boolean pagePrompt3;
    public boolean pagePrompt4;
    public boolean pagePrompt5;
    public boolean pagePrompt6;
    public boolean mainPrompt;
    public boolean int10;//int_10列的取反值

    
    /**
     * Numeric values kept in the TEXT columns text_4 to text_7 and read with getLong.
     */
    public long text4;
    public long text6;
    public long text5;
    public long text7;
    public boolean int11;
    
    /**
     * Style defaults, the same values restStyle restores when text_8 is empty or malformed.
     */
    public int styleBackground = 1000;
    public int styleTextColor = 1;
    public float styleSpacing = 1;
    public boolean styleSound = true;
    
    /**
     * Size defaults; readRow resets to these same values when text_9 is empty.
     */
    public int sizeBackground;
    public int sizeTextColor=1;
    public float sizeSpacing=1;
    
    /**
     * Free text from text_10; readRow maps a null column to "".
     */
    public String text10;
  }
  
  /**
   * Reads every column at once by passing the all-bits mask.
   */
  private static SettingRow loadSettings(Context context){
    return queryRow(context,NO_LIMIT);
  }
  
  /**
   * Returns null when the cursor is null, the row with _id 1 is absent, or anything throws; the
   * getters use that null to choose their fallbacks, and a returned cursor is closed in finally.
   */
  private static SettingRow queryRow(Context context, long needRow){

    SettingRow row = null;

    Cursor cursor=null;
    try {
      // OR-ing FLAG_ID keeps _id in the projection; with NO_LIMIT the mask is already all ones and
      // the OR changes nothing.
      List<String> columns = columnsForFlags(FLAG_ID|needRow);
      cursor =  context.getContentResolver().query(DictProvider.SETTING_URI,
          (String[])(columns.toArray(new String[0])), COLUMN_ID+"=1",  null, null);
      if (cursor != null) {
        // An empty cursor leaves row null instead of producing a row of default values.
        if (cursor.getCount()>0) {
          cursor.moveToFirst();
          row = readRow(columns,cursor);
        }
      }
    }  catch (Exception e) {
      // Reported the same way as in updateValues, with this method's own frame as the location.
      StackTraceElement stackElement = new Throwable().getStackTrace()[0];
      Analytics.reportError(stackElement.getFileName()+":" + stackElement.getLineNumber(),e.toString(), "error_report_provider","error_provider_key_setting");
    }finally{
      if (cursor != null) {
        cursor.close();
      }
    }
    return row;
  }
  
  /**
   * Null or empty info is rejected before any write and returns false, so the stored value cannot
   * be cleared through this setter.
   */
  public static boolean setLoginInfo(Context context,String info){
    boolean dvalue = false;
    if(!TextUtils.isEmpty(info) && updateString(context, COLUMN_LOGIN_INFO, info)>0){
     if(cache!=null){
       cache.loginInfo = info;
     }
     dvalue = true;
    }
    return dvalue;
  }
  
  /**
   * Returns "" when nothing is stored, because readRow maps null to "", and also when no row can
   * be read.
   */
  public static String getLoginInfo(Context context){
    if(cache==null){
      cache = loadSettings(context);
    }
    String info="";
    if(cache!=null){
      info = cache.loginInfo;
    }else{
      SettingRow row = queryRow(context,FLAG_LOGIN_INFO);
      if(row!=null){
        info = row.loginInfo;
      }
    }
    return info;
  }
  
  
  /**
   * Reads text_10 through the cache, then through a single-column query, then falls back to "".
   */
  public static String getReaderSettingsText(Context context){
	    if(cache==null){
	      cache = loadSettings(context);
	    }
	    String info="";
	    if(cache!=null){
	      info = cache.text10;
	    }else{
	      SettingRow row = queryRow(context,FLAG_TEXT_10);
	      if(row!=null){
	        info = row.text10;
	      }
	    }
	    return info;
	  }
  
  /**
   * Rejects null or empty text with false before writing, then patches the cache only after a
   * successful update.
   */
  public static boolean setReaderSettingsText(Context context,String info){
	    boolean dvalue = false;
	    if(!TextUtils.isEmpty(info) && updateString(context, COLUMN_TEXT_10, info)>0){
	     if(cache!=null){
	       cache.text10 = info;
	     }
	     dvalue = true;
	    }
	    return dvalue;
	  }
  
  /**
   * Used only while building INSERT_DEFAULT_SQL, so it runs once during class initialization and
   * its absolute path is the one the default row stores.
   */
  private static String getSdcardDirectory(){
    File sdCardDir =  Environment.getExternalStorageDirectory();
    return sdCardDir.getAbsolutePath();
  }
  
  /**
   * Looks up each column by name and fills only those in the projection, so the order that
   * columnsForFlags produces does not matter; the cursor must already be on the row.
   */
  private static SettingRow readRow(List<String> columns,Cursor cursor){
    SettingRow settings=new SettingRow();
    if(columns.contains(COLUMN_ID)){
      settings.id=cursor.getInt(cursor.getColumnIndex(COLUMN_ID));
    }
    if(columns.contains(COLUMN_DISPLAY_MODE)){
      settings.displayMode=cursor.getInt(cursor.getColumnIndex(COLUMN_DISPLAY_MODE));
    }
    if(columns.contains(COLUMN_SDCARD_PATH)){
      settings.sdcardPath = cursor.getString(cursor
          .getColumnIndex(COLUMN_SDCARD_PATH));
      // Null text becomes "" so the getters never return null for this column; login type, login
      // info and text_10 get the same treatment below.
      if (settings.sdcardPath == null) {
        settings.sdcardPath = "";
      }
    }
    if(columns.contains(COLUMN_BOOK_ID)){
      settings.bookId = cursor.getInt(cursor.getColumnIndex(COLUMN_BOOK_ID));
    }
    if(columns.contains(COLUMN_AUTO_DOWNLOAD)){
      // Any value above 0 counts as true, and 0 or a negative value gives false; every boolean
      // column below is decoded the same way except int_10.
      int value=cursor.getInt(cursor.getColumnIndex(COLUMN_AUTO_DOWNLOAD));
      if(value>0){
        settings.autoDownload=true;
      }else{
        settings.autoDownload=false;
      }
    }
    if(columns.contains(COLUMN_FIRST_START)){
      int value=cursor.getInt(cursor.getColumnIndex(COLUMN_FIRST_START));
      if(value>0){
        settings.firstStart=true;
      }else{
        settings.firstStart=false;
      }
    }
    if(columns.contains(COLUMN_PAGE_PROMPT)){
        int value=cursor.getInt(cursor.getColumnIndex(COLUMN_PAGE_PROMPT));
        if(value>0){
          settings.pagePrompt=true;
        }else{
          settings.pagePrompt=false;
        }
      }
    
    if(columns.contains(COLUMN_PAGE_PROMPT1)){
        int value=cursor.getInt(cursor.getColumnIndex(COLUMN_PAGE_PROMPT1));
        if(value>0){
          settings.pagePrompt1=true;
        }else{
          settings.pagePrompt1=false;
        }
    }
    
    if(columns.contains(COLUMN_PAGE_PROMPT2)){
        int value=cursor.getInt(cursor.getColumnIndex(COLUMN_PAGE_PROMPT2));
        if(value>0){
          settings.pagePrompt2=true;
        }else{
          settings.pagePrompt2=false;
        }
    }
    if(columns.contains(COLUMN_PAGE_PROMPT3)){
        int value=cursor.getInt(cursor.getColumnIndex(COLUMN_PAGE_PROMPT3));
        if(value>0){
          settings.pagePrompt3=true;
        }else{
          settings.pagePrompt3=false;
        }
      }
    
    if(columns.contains(COLUMN_PAGE_PROMPT4)){
        int value=cursor.getInt(cursor.getColumnIndex(COLUMN_PAGE_PROMPT4));
        if(value>0){
          settings.pagePrompt4=true;
        }else{
          settings.pagePrompt4=false;
        }
    }
    
    if(columns.contains(COLUMN_PAGE_PROMPT5)){
        int value=cursor.getInt(cursor.getColumnIndex(COLUMN_PAGE_PROMPT5));
        if(value>0){
          settings.pagePrompt5=true;
        }else{
          settings.pagePrompt5=false;
        }
    }
    
    if(columns.contains(COLUMN_PAGE_PROMPT6)){
      int value=cursor.getInt(cursor.getColumnIndex(COLUMN_PAGE_PROMPT6));
      if(value>0){
        settings.pagePrompt6=true;
      }else{
        settings.pagePrompt6=false;
      }
  }
    
    if(columns.contains(COLUMN_TEXT_4)){
        settings.text4=cursor.getLong(cursor.getColumnIndex(COLUMN_TEXT_4));
      
    }
    
    
    if(columns.contains(COLUMN_TEXT_6)){
      settings.text6=cursor.getLong(cursor.getColumnIndex(COLUMN_TEXT_6));
    
  }
    
    if(columns.contains(COLUMN_TEXT_5)){
        settings.text5=cursor.getLong(cursor.getColumnIndex(COLUMN_TEXT_5));
      
    }
    
    if(columns.contains(COLUMN_TEXT_7)){
        settings.text7=cursor.getLong(cursor.getColumnIndex(COLUMN_TEXT_7));
    }
    
    
    if(columns.contains(COLUMN_PUSH)){
      int value=cursor.getInt(cursor.getColumnIndex(COLUMN_PUSH));
      if(value>0){
        settings.push=true;
      }else{
        settings.push=false;
      }
    }
    if(columns.contains(COLUMN_PUSH_VIBRATE)){
        int value=cursor.getInt(cursor.getColumnIndex(COLUMN_PUSH_VIBRATE));
        if(value>0){
          settings.pushVibrate=true;
        }else{
          settings.pushVibrate=false;
        }
    }
    if(columns.contains(COLUMN_PUSH_VOICE)){
        int value=cursor.getInt(cursor.getColumnIndex(COLUMN_PUSH_VOICE));
        if(value>0){
          settings.pushVoice=true;
        }else{
          settings.pushVoice=false;
        }
    }
    if(columns.contains(COLUMN_LOGIN_TYPE)){
      settings.loginType = cursor.getString(cursor
          .getColumnIndex(COLUMN_LOGIN_TYPE));
      if (settings.loginType == null) {
        settings.loginType = "";
      }
    }
    if(columns.contains(COLUMN_LOGIN_INFO)){
      settings.loginInfo = cursor.getString(cursor
          .getColumnIndex(COLUMN_LOGIN_INFO));
      if (settings.loginInfo == null) {
        settings.loginInfo = "";
      }
    }
    
    if(columns.contains(COLUMN_MAIN_PROMPT)){
      int value=cursor.getInt(cursor.getColumnIndex(COLUMN_MAIN_PROMPT));
      if(value>0){
        settings.mainPrompt=true;
      }else{
        settings.mainPrompt=false;
      }
    }
    
    // Inverted decode: a stored 1 gives false and 0 gives true, which undoes the negation in
    // setInt10.
    if(columns.contains(COLUMN_INT_10)){
        int value=cursor.getInt(cursor.getColumnIndex(COLUMN_INT_10));
        if(value>0){
          settings.int10=false;
        }else{
          settings.int10=true;
        }
      }
    
    if(columns.contains(COLUMN_MOBILE_VOICE)){
      int value=cursor.getInt(cursor.getColumnIndex(COLUMN_MOBILE_VOICE));
      if(value>0){
        settings.mobileVoice=true;
      }else{
        settings.mobileVoice=false;
      }
    }
    
    if(columns.contains(COLUMN_INT_11)){
    	int value=cursor.getInt(cursor.getColumnIndex(COLUMN_INT_11));
    	if(value>0){
    		settings.int11=true;
    	}else{
    		settings.int11=false;
    	}
    }
    
    // Reader style string written by setReaderStyle, decoded with defaults on failure and a range
    // clamp on the spacing.
    if(columns.contains(COLUMN_TEXT_8)){
    	String text=cursor.getString(cursor.getColumnIndex(COLUMN_TEXT_8));
    	if(TextUtils.isEmpty(text)){
    		// Empty or null text restores all four style defaults and skips the clamp, because the
    		// default spacing 1 is already in range.
    		restStyle(settings);
    	}else{
    		try{
    			// Expects four dash-separated parts, e.g. "1.5-1000-2-true" gives spacing 1.5,
    			// background 1000, colour 2 and sound true; Boolean.parseBoolean never throws and
    			// gives false for anything other than true in any letter case.
    			String[] texts=text.split("-");
    	    	settings.styleSpacing=Float.parseFloat(texts[0]);
    	    	settings.styleBackground=Integer.parseInt(texts[1]);
    	    	settings.styleTextColor=Integer.parseInt(texts[2]);
    	    	settings.styleSound=Boolean.parseBoolean(texts[3]);
    		}catch(Exception e){
    			// A short or non-numeric string, e.g. "1.5-abc", throws here and resets all four
    			// fields, which discards any parts already parsed.
    			restStyle(settings);
    		}
    		
    		// Clamps the spacing to the range 0.5 to 2, e.g. a stored 3.0 reads as 2 and 0.2 reads
    		// as 0.5.
    		if(settings.styleSpacing>=2){
    			settings.styleSpacing=2;
    		}else if(settings.styleSpacing<=0.5){
    			settings.styleSpacing=0.5f;
    		}
    	}
    }
    
    if(columns.contains(COLUMN_TEXT_9)){
    	String text=cursor.getString(cursor.getColumnIndex(COLUMN_TEXT_9));
    	if(TextUtils.isEmpty(text)){
    		// Empty text_9 resets the fields to the same values their initializers give.
    		settings.sizeBackground=0;
    		settings.sizeTextColor=1;
    		settings.sizeSpacing=1;
    	}else{
    		try{
    			// Unlike text_8, a parse failure is swallowed without a reset: "1.5-7" keeps
    			// spacing 1.5 and background 7, and the missing third part leaves sizeTextColor at
    			// its initial 1.
    			String[] texts=text.split("-");
    	    	settings.sizeSpacing=Float.parseFloat(texts[0]);
    	    	settings.sizeBackground=Integer.parseInt(texts[1]);
    	    	settings.sizeTextColor=Integer.parseInt(texts[2]);
    		}catch(Exception e){
    			
    		}
    		
    		// Same clamp to the range 0.5 to 2 as the style spacing.
    		if(settings.sizeSpacing>=2){
    			settings.sizeSpacing=2;
    		}else if(settings.sizeSpacing<=0.5){
    			settings.sizeSpacing=0.5f;
    		}
    	}
    }
    
    // Free-text column; null becomes "" like the other text columns.
    if(columns.contains(COLUMN_TEXT_10)){
        settings.text10 = cursor.getString(cursor
            .getColumnIndex(COLUMN_TEXT_10));
        if (settings.text10 == null) {
          settings.text10 = "";
        }
      }
    
    return settings;
  }
  
  /**
   * Restores the four style fields to the same values as their initializers in SettingRow.
   */
  private static void restStyle(SettingRow settings){
	  settings.styleSpacing=1;
	  settings.styleBackground=1000;
	  settings.styleTextColor=1;
	  settings.styleSound=true;
  }

  /**
   * Turns a flag mask into column names by testing each bit on its own; with all bits set it
   * returns 29 columns, and readRow only calls contains on the list.
   */
  private static List<String> columnsForFlags(long flags){
    List<String> columns = new LinkedList<String>();
    if((FLAG_ID&flags)!=0)columns.add(COLUMN_ID);
    if((FLAG_AUTO_DOWNLOAD&flags)!=0)columns.add(COLUMN_AUTO_DOWNLOAD);
    if((FLAG_DISPLAY_MODE&flags)!=0)columns.add(COLUMN_DISPLAY_MODE);
    if((FLAG_SDCARD_PATH&flags)!=0)columns.add(COLUMN_SDCARD_PATH);
    if((FLAG_BOOK_ID&flags)!=0) columns.add(COLUMN_BOOK_ID);
    if((FLAG_FIRST_START&flags)!=0)columns.add(COLUMN_FIRST_START);
    if((FLAG_PUSH&flags)!=0)columns.add(COLUMN_PUSH);
    if((FLAG_PUSH_VIBRATE&flags)!=0)columns.add(COLUMN_PUSH_VIBRATE);
    if((FLAG_PUSH_VOICE&flags)!=0)columns.add(COLUMN_PUSH_VOICE);
    if((FLAG_LOGIN_TYPE&flags)!=0)columns.add(COLUMN_LOGIN_TYPE);
    if((FLAG_LOGIN_INFO &flags)!=0)columns.add(COLUMN_LOGIN_INFO);
    if((FLAG_MOBILE_VOICE&flags)!=0)columns.add(COLUMN_MOBILE_VOICE);
    if((FLAG_MAIN_PROMPT&flags)!=0)columns.add(COLUMN_MAIN_PROMPT);
    if((FLAG_INT_10&flags)!=0)columns.add(COLUMN_INT_10);
    if((FLAG_PAGE_PROMPT&flags)!=0)columns.add(COLUMN_PAGE_PROMPT);
    if((FLAG_PAGE_PROMPT1&flags)!=0)columns.add(COLUMN_PAGE_PROMPT1);
    if((FLAG_PAGE_PROMPT2&flags)!=0)columns.add(COLUMN_PAGE_PROMPT2);
    if((FLAG_PAGE_PROMPT3&flags)!=0)columns.add(COLUMN_PAGE_PROMPT3);
    if((FLAG_PAGE_PROMPT4&flags)!=0)columns.add(COLUMN_PAGE_PROMPT4);
    if((FLAG_PAGE_PROMPT5&flags)!=0)columns.add(COLUMN_PAGE_PROMPT5);
    if((FLAG_PAGE_PROMPT6&flags)!=0)columns.add(COLUMN_PAGE_PROMPT6);
    if((FLAG_TEXT_4&flags)!=0)columns.add(COLUMN_TEXT_4);
    if((FLAG_TEXT_5&flags)!=0)columns.add(COLUMN_TEXT_5);
    if((FLAG_TEXT_6&flags)!=0)columns.add(COLUMN_TEXT_6);
    if((FLAG_TEXT_7&flags)!=0)columns.add(COLUMN_TEXT_7);
    if((FLAG_INT_11&flags)!=0)columns.add(COLUMN_INT_11);
    if((FLAG_TEXT_8&flags)!=0)columns.add(COLUMN_TEXT_8);
    if((FLAG_TEXT_9&flags)!=0)columns.add(COLUMN_TEXT_9);
    if((FLAG_TEXT_10&flags)!=0)columns.add(COLUMN_TEXT_10);
    
    return columns;
  }
  
  
  /**
   * _id is declared last, and INSERT_DEFAULT_SQL fills columns by position in this order, so any
   * new column has to be added at the same position in both statements.
   */
  public static final String CREATE_TABLE_SQL = "CREATE TABLE IF NOT EXISTS \""+TABLE_NAME+"\"(" +
      " "+COLUMN_SDCARD_PATH+" TEXT" +
      ", "+COLUMN_LOGIN_TYPE+" TEXT" +
      ", "+COLUMN_LOGIN_INFO+" TEXT" +
      ", "+COLUMN_TEXT_4+" TEXT" +
      ", "+COLUMN_TEXT_5+" TEXT" +
      ", "+COLUMN_TEXT_6+" TEXT" +
      ", "+COLUMN_TEXT_7+" TEXT" +
      ", "+COLUMN_TEXT_8+" TEXT" +
      ", "+COLUMN_TEXT_9+" TEXT" +
      ", "+COLUMN_TEXT_10+" TEXT" +
      ", "+COLUMN_DISPLAY_MODE+" INTEGER" +
      ", "+COLUMN_AUTO_DOWNLOAD+" INTEGER" +
      ", "+COLUMN_PUSH+" INTEGER" + 
      ", "+COLUMN_PUSH_VIBRATE+" INTEGER" +
      ", "+COLUMN_PUSH_VOICE+" INTEGER" +
      ", "+COLUMN_BOOK_ID+" INTEGER" +
      ", "+COLUMN_FIRST_START+" INTEGER" +
      ", "+COLUMN_MOBILE_VOICE+" INTEGER"+
      ", "+COLUMN_MAIN_PROMPT+" INTEGER"+
      ", "+COLUMN_PAGE_PROMPT+" INTEGER"+
      ", "+COLUMN_PAGE_PROMPT1+" INTEGER"+
      ", "+COLUMN_PAGE_PROMPT2+" INTEGER"+
      ", "+COLUMN_PAGE_PROMPT3+" INTEGER"+
      ", "+COLUMN_PAGE_PROMPT4+" INTEGER"+
      ", "+COLUMN_PAGE_PROMPT5+" INTEGER"+
      ", "+COLUMN_PAGE_PROMPT6+" INTEGER"+
      ", "+COLUMN_INT_10+" INTEGER"+
      ", "+COLUMN_INT_11+" INTEGER"+
      ", "+COLUMN_INT_12+" INTEGER"+
      ", "+COLUMN_ID +" INTEGER PRIMARY KEY AUTOINCREMENT"+
      " )";
  /**
   * Values follow the CREATE order: the sdcard path, nine empty text columns, display_mode 1,
   * auto_download 0, push, vibrate and voice 1, book_id 0, first_start 1, mobile_voice 0, the main
   * prompt and all seven page prompts 1, then int_10, int_11 and int_12 0, and finally _id 1, the
   * row that every query and update targets.
   */
  public static final String INSERT_DEFAULT_SQL = "INSERT INTO \""+TABLE_NAME+"\" VALUES ("+"\""+getSdcardDirectory()
	  +"\", \"\", \"\", \"\", \"\", \"\", \"\", \"\", \"\", \"\", 1, 0, 1, 1, 1, 0, 1, 0, 1, 1, 1, 1, 1, 1, 1, 1, 0, 0, 0, 1)";
}
