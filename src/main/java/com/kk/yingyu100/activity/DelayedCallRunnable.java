/*
 * Runnable that, when run, starts the fade-out on the activity held by its FadeInEndListener host.
 */
package com.kk.yingyu100.activity;

	class DelayedCallRunnable implements Runnable {

		final FadeInEndListener host;

		DelayedCallRunnable(FadeInEndListener host) {
			this.host = host;
		}

		@Override
		public void run() {
			host.activity.startFadeOut();
		}
	}
