/*
 * Declares an empty package-private class with no fields or methods.
 */
package com.kk.yingyu100.activity;

class EmptyActivityMarker {
}
