/*
 * Sends the DailyActive analytics event at most once per calendar day. The time of the last send
 * is stored in the daily_active preferences file under the key time. The context given to the
 * constructor serves both the preferences lookup and the analytics call.
 */
package com.kk.yingyu100.service;

import android.content.Context;
import android.content.SharedPreferences;

import com.kk.yingyu100.stats.Analytics;

import java.util.Calendar;
import java.util.Date;

/**
 * 每日活跃率统计
 */
public class DailyActiveTracker {

    private Context context;

    private static final String tag = "DailyActive";
    private static final String PREFS_NAME = "daily_active";
    private static final String timeKey = "time";

    public DailyActiveTracker(Context context){
        this.context=context;
    }

    public void start(){
    }

    public void stop(){
        
    }
    
    public void trackDailyActive(){
        SharedPreferences sp = context.getSharedPreferences(PREFS_NAME,Context.MODE_PRIVATE);
        long time = sp.getLong(timeKey,0);
        // A zero stored time means nothing has been saved yet, so the first call always sends the
        // event.
        if(time ==0){
            saveTime(sp);
            Analytics.onEvent(context,tag);
        }else{
            Date date = new Date(time);

            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);

            Date now = new Date(System.currentTimeMillis());
            Calendar nowCalendar = Calendar.getInstance();
            nowCalendar.setTime(now);
                
            long currentTime = System.currentTimeMillis();
            // Fields are compared from year down to day, and the first later field fires. For a
            // stored day 20 and now day 2 of the next month, the years are equal and the month is
            // greater, so the event is sent. A stored time not earlier than now sends nothing.
            if(currentTime > time){
                if(nowCalendar.get(Calendar.YEAR) > calendar.get(Calendar.YEAR)){
                    saveTime(sp);
                    Analytics.onEvent(context,tag);
                }else if(nowCalendar.get(Calendar.MONTH) > calendar.get(Calendar.MONTH)){
                    saveTime(sp);
                    Analytics.onEvent(context,tag);
                }else if(nowCalendar.get(Calendar.DAY_OF_MONTH) > calendar.get(Calendar.DAY_OF_MONTH)){
                    saveTime(sp);
                    Analytics.onEvent(context,tag);
                }
            }
        }
    }
    
    private void saveTime(SharedPreferences sp){
        SharedPreferences.Editor ed = sp.edit();
        ed.putLong(timeKey, System.currentTimeMillis());
        // commit writes synchronously, so the new time is stored before the event is sent.
        ed.commit();
    }

}
