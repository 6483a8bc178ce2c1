package com.garlara.baselib.present;

/**
 * The screen a presenter works for; every base activity and BaseFragment is one.
 */
public interface PresentView {
}
