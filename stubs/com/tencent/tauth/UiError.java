/* Stand-in for the Tencent QQ open SDK (not served by any registry): an error reported to IUiListener. */
package com.tencent.tauth;

/**
 * Empty here; the SDK's UiError carries errorCode, errorMessage and errorDetail.
 */
public class UiError {
}
