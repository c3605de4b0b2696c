/*
 * Empty package-private class with no fields or methods, so it holds no state.
 */
package com.kk.yingyu100.activity;

class ValidationPhoneStub {}
