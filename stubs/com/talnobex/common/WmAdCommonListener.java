// Stand-in for the WM ad SDK (com.talnobex.common.WmAdCommonListener): the splash listener type an
// adapter receives; the app's adapter calls none of its members.
package com.talnobex.common;

public interface WmAdCommonListener {
}
