/*
 * Integer event codes for the usage table's save, query, delete and end-time update operations.
 */
package com.welvavan.sdk.login.usage;

public class UsageDbEvent {

    public static final int SAVE_USAGE_INFO = 22;
    public static final int QUERY_USAGE_INFO = 23;
    public static final int DEL_USAGE_INFO = 24;
    public static final int UPDATE_USAGE_INFO_ENDTIME = 25;

    
}
