/*
 * Package-private class with no members of its own.
 */
package com.kk.yingyu100.view;

class EmptyMarker {
}
