/*
 * Empty package-private class with no members or behavior.
 */
package com.kk.yingyu100.data;

class StubHolder {
}
