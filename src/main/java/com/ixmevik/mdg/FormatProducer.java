/*
 * Keeps the session's FormatContainer refreshed as a self-rescheduling job on the session
 * scheduler. Each produce() run builds a new container from the current one and installs it,
 * unless the session's refresh counter has moved past this job's copy. A moved counter means the
 * container was replaced elsewhere, so the run only reschedules. Errors are logged and the job
 * still reschedules.
 */
package com.ixmevik.mdg;

import com.ixmevik.util.Producer;

import java.util.Date;

class FormatProducer implements Producer,MDGConstants {

  private MDGSession session;
  private long refreshCounter;

  public FormatProducer(MDGSession session) {
    this.session = session;
    this.refreshCounter = session.globalFormatContainerRefreshCounter;
  }

  public final void produce() {
    if(LOGGER.isDebugEnabled()) {
      LOGGER.debug(session.getIDString() + " FormatProducer.produce");
    }
    try {
      // A session counter above the copy taken at the last scheduling means the container was
      // replaced elsewhere; the return skips the second reInsert at the end.
      if(session.globalFormatContainerRefreshCounter > refreshCounter) {
        if(LOGGER.isInfoEnabled()) {
          LOGGER.info(session.getIDString() + " FormatContainer refetched"
              + " from somewhere else - rescheduling");
        }
        reInsert(session.getFormatContainer());
        return;
      } else {
        if(LOGGER.isInfoEnabled()) {
          LOGGER.info(session.getIDString() + " going to refetch FormatContainer");
        }
        FormatContainer cont = session.getFormatContainer();
        FormatContainer newcont = new FormatContainer(session,cont);
        if(LOGGER.isAcctEnabled()) {
          LOGGER.acct(session.getIDString() + " old FormatContainer expired: "
              + cont.getExpiresTime());
          LOGGER.acct(session.getIDString() + " new FormatContainer expires: "
              + newcont.getExpiresTime());
        }
        // Checked again after the new container is built, so a container set elsewhere during the
        // build is not overwritten.
        if(session.globalFormatContainerRefreshCounter == refreshCounter) {
          session.setFormatContainer(newcont);
          if(LOGGER.isAcctEnabled()) {
            LOGGER.acct(session.getIDString() + " set new FormatContainer");
          }
        }
        else {
          if(LOGGER.isAcctEnabled()) {
            LOGGER.acct(session.getIDString()
                + " refetched FormatContainer from somewhere else"
                + " - performing no action");
          }
        }
      }
    } catch (Exception e) {
      if(LOGGER.isErrorEnabled()) {
        LOGGER.error(session.getIDString() + " refetch of FormatContainer failed",e);
      }
    }
    // Reached after a successful refetch, a skipped install or a caught exception, so a failing
    // refetch is retried rather than dropped.
    reInsert(session.getFormatContainer());
  }

  private void reInsert(FormatContainer cont) {
    long time = 0;
    // if container is already expired, try to refresh after One Hour
    if(cont.getExpiresTime() < System.currentTimeMillis()) {
      time = System.currentTimeMillis() + 3600000L;
    } else {
      // reschedule refetch for 5 seconds after FormatContainer is going to expire
      time = cont.getExpiresTime() + 5000L;
    }
    // Resyncing here makes the next run compare against the counter as it stood when it was
    // scheduled.
    refreshCounter = session.globalFormatContainerRefreshCounter;
    if(LOGGER.isInfoEnabled()) {
      LOGGER.info(session.getIDString() + " scheduling next FormatContainer refetch at "
          + new Date(time));
    }
    session.getScheduler().addJob(this,time);
  }

}
