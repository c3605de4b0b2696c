/*
 * Gson target for the report-word reply; it carries only the common Resp fields.
 */
package com.kk.yingyu100.utils.net;

public class ReportWordResp extends Resp {
}
