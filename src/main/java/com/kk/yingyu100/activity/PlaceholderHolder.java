/*
 * Empty class with no fields or methods; nothing in it runs.
 */
package com.kk.yingyu100.activity;

	class PlaceholderHolder {}
