/*
 * Declares a package-private class with no fields or methods.
 */
package com.kk.yingyu100.service;

class EmptyServiceStub {
}
