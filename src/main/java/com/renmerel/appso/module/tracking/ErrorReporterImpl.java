/*
 * Sends errors from the app's logging layer to Umeng error reporting, using the Application held
 * by ApplicationHolder.
 */
package com.renmerel.appso.module.tracking;

import com.umeng.analytics.MobclickAgent;
import com.renmerel.appso.application.ApplicationHolder;
import com.renmerel.appso.log.LogWriter;
import com.renmerel.appso.log.exception.LogException;

/**
 * LogWriter that passes logged errors on to MobclickAgent.reportError.
 */
public class ErrorReporterImpl implements LogWriter {

  @Override
  public void handleException(String msg, LogException e) {
    // Wrapping in a new Exception sends msg and the LogException, as its cause, together in one
    // throwable.
    MobclickAgent.reportError(ApplicationHolder.getApplication(), new Exception(msg, e));
  }
}
