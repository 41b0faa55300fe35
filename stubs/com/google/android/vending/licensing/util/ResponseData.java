// Stand-in for the Play licensing library (licence server not served here): the raw data of a
// licence server response. The stand-in server refuses with no data, so it carries none.
package com.google.android.vending.licensing.util;

public class ResponseData {
}
