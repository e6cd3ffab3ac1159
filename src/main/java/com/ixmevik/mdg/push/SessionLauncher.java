/*
 * Obtains a push session by trying connection modes in turn, each in its own Launcher thread,
 * while earlier attempts keep running. The coordinating method starts a launcher and waits on a
 * shared MutableInteger until some launcher reports or that mode's pause ends. It then returns a
 * reported session, records a reported failure, or starts the next mode. A session that arrives
 * after another was taken, or after launching was abandoned, is closed by its own launcher. The
 * public overloads only prepare credentials before delegating.
 */
package com.ixmevik.mdg.push;

import com.ixmevik.exceptions.NestedException;
import com.ixmevik.log.Logger;
import com.ixmevik.mdg.MDGConfigException;
import com.ixmevik.mdg.MDGRequest;
import com.ixmevik.mdg.MDGSession;
import com.ixmevik.mdg.XidCallback;
import com.ixmevik.property.HashPropertyGetter;
import com.ixmevik.property.ValueContainer;
import com.ixmevik.util.MutableInteger;

/**
 * Starts push sessions in the configured modes one after another and returns the first one that succeeds.
 */
public class SessionLauncher {
    private static Logger logger = Logger.getLogger("slauncher");

    /**
     * Blocks until a launcher yields a session or every mode has ended without one, then throws
     * MDGConfigException carrying the last reported launcher failure, if any.
     */
    protected static final PushSession getPushInstance(LaunchParams launch_params)
            throws MDGConfigException {
        long cur_time = System.currentTimeMillis();

        String modes[] = launch_params.config.getStringArray("LAUNCHER_MODES");
        if (modes == null || modes.length == 0) {
            modes = new String[] { "config" };
        }

        Integer pauses_tmp[] = launch_params.config.getIntegerArray("LAUNCHER_PAUSES");
        if (pauses_tmp == null || pauses_tmp.length == 0) {
            pauses_tmp = new Integer[] { new Integer(1000) };
        }

        // the last configured pause is repeated for the remaining modes; the last mode waits for the full timeout
        int pauses[] = new int[modes.length];
        int i = 0;
        for (i = 0; i < pauses_tmp.length && i < (modes.length - 1); i++) {
            pauses[i] = pauses_tmp[i].intValue();
        }
        for (; i < (modes.length - 1); i++) {
            pauses[i] = pauses_tmp[pauses_tmp.length - 1].intValue();
        }
        // For example, with PUSH_ESTABLISH_TIMEOUT 5000 and REQUEST_TIMEOUT 3000 the last mode
        // waits 1000 + 2 * 8000 = 17000 ms; with modes a, b, c and LAUNCHER_PAUSES {500} the array
        // becomes {500, 500, 17000}.
        pauses[modes.length - 1] = 1000
                + 2 * (launch_params.config.getInteger("PUSH_ESTABLISH_TIMEOUT").intValue() + launch_params.config
                        .getInteger("REQUEST_TIMEOUT").intValue());

        // -1: no launcher has finished yet, -2: launching given up, otherwise index of the finished launcher
        MutableInteger winner = new MutableInteger(-1);

        long end_time;
        Launcher launchers[] = new Launcher[modes.length];
        // Counts started launchers whose report has not yet been taken; when it drops to zero no
        // attempt is running, so the next mode starts at once instead of waiting out the pause.
        int started = 0;
        int cur_launcher = 0;
        int counter;
        NestedException last_ex = null;
        while (true) {
            // The launcher is stored before it starts so that a reported index always refers to a
            // filled slot.
            launchers[cur_launcher] = new Launcher(cur_launcher, modes[cur_launcher], winner, launch_params, launchers);

            end_time = System.currentTimeMillis() + pauses[cur_launcher];
            // The lock is held from start onward and released only inside wait, so launchers
            // report while this thread waits or between rounds. A report made between rounds is
            // seen at once, because the wait loop skips waiting when winner is not -1.
            synchronized (winner) {
                launchers[cur_launcher].start();
                started++;

                // Repeats against the same end_time after a failure is taken while other launchers
                // are still running.
                counter = cur_launcher;
                while (counter == cur_launcher) {
                    // Wakes early on a launcher's notify; a spurious wakeup or an ignored
                    // interrupt just recomputes the remaining time.
                    while (winner.getValue() == -1) {
                        long shift = end_time - System.currentTimeMillis();

                        if (shift <= 0) {
                            break;
                        }

                        try {
                            winner.wait(shift);
                        } catch (InterruptedException ie) {
                        }
                    }

                    if (winner.getValue() >= 0) {
                        started--;
                        if (started == 0) {
                            counter++;
                        }

                        // Winner is not reset here, so launchers still running will close their
                        // own sessions when they finish.
                        if (launchers[winner.getValue()].session != null) {
                            if (logger.isInfoEnabled()) {
                                logger.info("launcher session return " + launchers[winner.getValue()].getName()
                                        + " after " + (System.currentTimeMillis() - cur_time) + " ms");
                            }

                            return launchers[winner.getValue()].session;
                        }

                        last_ex = launchers[winner.getValue()].lastException;
                        if (logger.isInfoEnabled()) {
                            logger.info("launcher session assigned last_ex " + last_ex + ", "
                                    + (last_ex != null ? last_ex.getMessage() : null),
                                    last_ex);
                        }

                        // Reset so that the next launcher's report is accepted.
                        winner.setValue(-1);
                    } else {
                        // The pause ran out with no report, so the next mode starts while this one
                        // keeps running.
                        counter++;
                    }

                    // Reached after the last mode's pause expires, or after a failure leaves no
                    // launcher running in the last round.
                    if (counter == modes.length) {
                        // -2 makes any launcher that finishes later close its session instead of
                        // reporting it.
                        winner.setValue(-2);

                        if (last_ex != null) {
                            if (logger.isErrorEnabled()) {
                                logger.error("Launcher failed with last exception after "
                                        + (System.currentTimeMillis() - cur_time) + " ms", last_ex);
                            }

                            throw new MDGConfigException("Launcher failed with last exception after "
                                    + (System.currentTimeMillis() - cur_time) + " ms", last_ex);
                        }

                        if (logger.isErrorEnabled()) {
                            logger.error("Launcher failed because of all launches timed-out after "
                                    + (System.currentTimeMillis() - cur_time) + " ms", last_ex);
                        }

                        throw new MDGConfigException("Launcher failed because of all launches timed-out after "
                                + (System.currentTimeMillis() - cur_time) + " ms", last_ex);
                    }
                }
            }

            // Earlier launchers keep running and may still report during the next round.
            cur_launcher = counter;
        }
    }

    public static final PushSession getPushInstance(PushConfig common_config, String id_application, String login,
            String password) throws MDGConfigException {

        // Sets properties on the caller's config object, which every launcher then reads.
        common_config.setProperty("AUTH_ID_NAME", "XID");

        // The login request carries the application id, the encoded credentials and PUSH=1, and no
        // callback is passed.
        MDGRequest request = MDGSession.createMDGConfigRequest(common_config);
        request.setParam("ID_APPLICATION", id_application);
        request.setEncodedParam("LOGIN_CUSTOMER", login);
        request.setEncodedParam("PASSWORD", password);
        request.setParam("PUSH", "1");

        return getPushInstance(new LaunchParams(common_config, request, null));
    }

    /**
     * Uses an existing XID instead of logging in: no request is built, and the callback goes to
     * each PushSession.
     */
    public static final PushSession getPushInstance(PushConfig common_config, String xid, long expires,
            XidCallback callback) throws MDGConfigException {

        common_config.setProperty("AUTH_ID_NAME", "XID");
        common_config.setProperty("AUTH_ID_VALUE", xid);
        // Integer division by 1000, so an expires of 90500 becomes "90".
        common_config.setProperty("AUTH_ID_EXPIRES", expires / 1000 + "");

        return getPushInstance(new LaunchParams(common_config, null, callback));
    }

    private static class LaunchParams {
        PushConfig config;
        MDGRequest request;
        XidCallback callback;

        LaunchParams(PushConfig config, MDGRequest request, XidCallback callback) {
            this.config = config;
            this.request = request;
            this.callback = callback;
        }
    }

    static Logger getLogger() {
        return logger;
    }

    /**
     * One connection attempt in one mode. The thread sets session or lastException before
     * reporting its index under resultIndex's lock, where the coordinating thread reads them.
     */
    private static class Launcher extends Thread {
        int index;
        MutableInteger resultIndex;

        String method;
        LaunchParams params;

        PushSession session;

        MDGConfigException lastException;

        Launcher launchers[];

        Launcher(int index, String method, MutableInteger resultIndex, LaunchParams params, Launcher launchers[]) {
            setName("Launcher:" + method + ":" + index);
            this.index = index;
            this.resultIndex = resultIndex;

            this.method = method;
            this.params = params;
            this.launchers = launchers;
        }

        public void run() {
            try {
                PushConfig cloned_config;

                // The mode "config", in any letter case, uses the shared config unchanged; any
                // other mode gets a config built from a getter that holds only PUSH_MODE, set to
                // that mode, together with the shared config.
                if (method.equalsIgnoreCase("config")) {
                    cloned_config = params.config;
                } else {
                    HashPropertyGetter mode_getter = new HashPropertyGetter(getName());

                    mode_getter.put("PUSH_MODE", method);

                    cloned_config = PushConfig.getPushConfig(new ValueContainer(getName(), mode_getter, params.config));
                }

                if (getLogger().isInfoEnabled()) {
                    getLogger().info("try to get session " + getName());
                }
                // An unchecked exception here skips the catch, so the finally block reports this
                // launcher with neither a session nor an exception.
                session = new PushSession(cloned_config, params.request, params.callback);
                
                if (getLogger().isInfoEnabled()) {
                    getLogger().info("got session " + getName());
                }    
            } catch (MDGConfigException ex) {
                if (getLogger().isWarnEnabled()) {
                    getLogger().warn("got exception " + getName() + " " + ex);
                }
                
                lastException = ex;

                // The finally block still runs after this return, so the failure is reported.
                return;
            } finally {
                // Example: launcher 0 has failed and set the value to 0, but the coordinator has
                // not taken it yet. Launcher 1 then gets a session, sees that launchers[0].session
                // is null and overwrites the value with 1, so its session is returned instead of
                // the failure.
                synchronized (resultIndex) {
                    // A session takes the place of a failed launcher's report that the main thread
                    // has not taken yet; the main thread resets a report as soon as it takes it.
                    if (resultIndex.getValue() == -1 || (session != null && resultIndex.getValue() >= 0
                            && launchers[resultIndex.getValue()].session == null)) {
                        resultIndex.setValue(index);
                        resultIndex.notify();
                    } else {
                        // another launcher already reported or launching was given up
                        if (session != null) {
                            // A session nobody will pick up is closed here.
                            if (getLogger().isInfoEnabled()) {
                                getLogger().info("closing session " + getName() + " because of " + resultIndex);
                            }
                            session.close();
                        }
                    }
                }
                if (getLogger().isInfoEnabled()) {
                    getLogger().info("bye " + getName());
                }
            }
        }

    }

}
