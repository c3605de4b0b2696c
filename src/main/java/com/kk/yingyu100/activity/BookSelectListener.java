/*
 * Handles a book tap in the book chooser: a non-positive id only clears the shared loading flag. A
 * positive id, when nothing is already loading, resets book state, stores the id and key as
 * settings, logs an analytics event and then leaves the chooser by a route chosen from the
 * activity's fromSource code.
 */
package com.kk.yingyu100.activity;

import android.content.Intent;

import com.kk.yingyu100.book.db.BookUtils;
import com.kk.yingyu100.provider.SettingDao;
import com.kk.yingyu100.stats.Analytics;
import com.kk.yingyu100.view.ChooseBookView;

	class BookSelectListener implements ChooseBookView.OnBookClickListener{

		final ChooseBookActivity activity;

		BookSelectListener(ChooseBookActivity owner) {
			activity = owner;
		}

		@Override
		public void onBookClick(int id, String key) {
			if (id <= 0) {
				activity.loading = false;
			} else {
				// The loading flag makes a second tap skip the settings writes and navigation
				// while the first tap is being handled.
				if (!activity.loading) {
					activity.loading = true;
					// Clear previous states.
					BookUtils.onBookChanged(activity);
					SettingDao.setBookId(activity, id);
					SettingDao.setReaderSettingsText(activity, key);
					Analytics.onEventWithParam(activity, "current_book_id", "current_book_key", id + "");
					// fromSource 4, and any code not listed here, just finishes. Code 5 reopens
					// SettingActivity with FLAG_ACTIVITY_CLEAR_TOP, 7 opens ListenListActivity and
					// 3 opens BookWordActivity, each then finishing the chooser.
					if (activity.fromSource == 4) {
						activity.finish();
					} else if (activity.fromSource == 5) {
						Intent intent = new Intent(activity, SettingActivity.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						activity.startActivity(intent);
						activity.finish();
					} else if (activity.fromSource == 7) {
						Intent listen_intent = new Intent(activity, ListenListActivity.class);
						activity.startActivity(listen_intent);
						activity.finish();
					} else if (activity.fromSource == 3) {
						// for wordbook
						Intent continue_intent = new Intent(activity, BookWordActivity.class);
						activity.startActivity(continue_intent);
						activity.finish();
					} else {
						activity.finish();
					}
				}
			}
		}
	}
