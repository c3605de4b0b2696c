/*
 * Declares an empty package-private class with no members or behavior.
 */
package com.kk.yingyu100.player;

class AudioHelper {
}
