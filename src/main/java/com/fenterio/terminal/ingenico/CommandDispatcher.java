/*
 * Runs queued response handlers and actions one at a time on a single background thread.
 * addCommand and addTask append under the dispatcher lock and wake the worker, which drains both
 * lists and then waits; each handler is given the visitor passed to the constructor. stop sets the
 * stop flag and clears both lists. When the worker loop ends, onWorkerExit drops the worker or, if
 * not stopped, starts a new one. A RuntimeException from one item is logged and the next item
 * still runs.
 */
package com.fenterio.terminal.ingenico;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CommandDispatcher {

    public CommandDispatcher(final ResponseVisitor visitor) {
        super();

        this.context = visitor;

        tasks = new ArrayList<Action>();
        commands = new ArrayList<ResponseHandler>();

        start2();
    }

    public synchronized void start2() {

        stopped = false;

        if (worker == null) {
            worker = new Worker();
            new Thread(worker).start();
            // A restarted worker first runs work queued while no worker was awake to take it.
            worker.wakeUp();
        }
    }

    /**
     * Items not yet polled are dropped, and the worker is woken so it sees the flag and leaves its
     * loop; start2 can start it again later.
     */
    public synchronized void stop() {
        stopped = true;

        tasks.clear();
        commands.clear();

        wakeWorker();
    }

    /**
     * Runs on the worker thread as its loop ends. worker is cleared in both branches because
     * start2 only creates a thread when worker is null.
     */
    private synchronized void onWorkerExit() {

        if (stopped) {
            worker = null;
            return;
        }

        worker = null;
        start2();
    }

    public void addTask(final Action task) {
        synchronized (this) {
            tasks.add(task);
        }

        wakeWorker();
    }

    public void addCommand(final ResponseHandler c) {
        synchronized (this) {
            commands.add(c);
        }

        wakeWorker();
    }

    private void wakeWorker() {
        final Worker current;
        synchronized (this) {
            current = worker;
        }
        if (current != null) {
            current.wakeUp();
        }
    }

    private void processCommands() {

        while (!stopped) {

            ResponseHandler command;
            Action task = null;

            // A task is polled only when no handler is queued, so pending handlers always run
            // before tasks.
            synchronized (this) {
                command = pollCommand();
                if (command == null) {
                    task = pollTask();
                }
            }

            try {
                if (command != null) {
                    command.handle(context);
                }
                else if (task == null) {
                    break;
                }
                else {
                    task.execute();
                }
            }
            catch (RuntimeException x) {
                logger.error("Queued command or task failed", x);
            }
        }
    }

    private synchronized Action pollTask() {
        if (tasks.size() > 0) {
            return tasks.remove(0);
        }

        return null;
    }

    private synchronized ResponseHandler pollCommand() {
        if (commands.size() > 0) {
            return commands.remove(0);
        }

        return null;
    }

    private Worker worker;
    private boolean stopped;
    private Logger logger = LoggerFactory.getLogger(CommandDispatcher.class);
    private ResponseVisitor context;
    private List<Action> tasks;
    private List<ResponseHandler> commands;

    private class Worker implements Runnable {

        @Override
        public void run() {

            while (!stopped) {
                try {
                    // wakeUp clears waiting. If a wake-up arrived while the queues were being
                    // drained, waiting is already false, so wait is skipped and the queues are
                    // drained again and that wake-up is not lost.
                    synchronized (this) {
                        if (waiting) {
                            wait();
                        }

                        waiting = true;
                    }

                    processCommands();
                }
                catch (InterruptedException x) {
                    stopped = true;
                }
            }

            onWorkerExit();
        }

        public void wakeUp() {
            synchronized (this) {
                waiting = false;
                notify();
            }

        }

        private boolean waiting = true;
    }
}
