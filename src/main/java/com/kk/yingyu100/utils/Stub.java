/*
 * Declares an empty package-private class with no members.
 */
package com.kk.yingyu100.utils;

class Stub {

}
