/*
 * Declares an empty package-private class that has no members at all.
 */
package com.kk.yingyu100.data;

class EmptyMarker {
}
