/*
 * Serialises work for one visitor onto a single background thread that drains two FIFO lists,
 * responses and commands. Producers add under the queue's lock and then wake the worker, which
 * takes one item at a time, always preferring a pending response over a pending command, and runs
 * it outside the lock. When both lists are empty the worker goes back to waiting. stop() empties
 * both lists and ends the loop; start() creates a new thread only if the old worker has already
 * cleared itself.
 */
package com.fenterio.terminal.roam;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MessageQueue {

    private class Worker implements Runnable
    {
        /**
         * Clearing ready before notify means a wake-up sent while the worker is busy is not lost:
         * the next loop skips wait() and drains the lists again.
         */
        public void wakeUp()
        {
			logger.debug("ready to process");
			synchronized(this) {
	            ready = false;
	            notify();
			}
			logger.debug("ready to process OK");
        }

        public void run()
        {
			while (!MessageQueue.this.stopRequested)
			{
				try
				{
					logger.debug("waiting");

					// Waits only if no wake-up arrived since the last pass, then re-arms the flag
					// so the following pass blocks until the next signal.
					synchronized(this)	{
                        if (ready) wait();
						ready = true;
                    }

					MessageQueue.this.processQueue();
				}
				catch (InterruptedException e)
				{
					// An interrupt is treated as a stop request, so the loop ends and
					// onWorkerStopped clears the worker.
					MessageQueue.this.stopRequested = true;
				}

			}
			
			MessageQueue.this.onWorkerStopped();
			logger.debug("stopped");
		}
		/**
		 * Starts true so the first pass waits for a signal instead of draining empty lists.
		 */
		private boolean ready = true;
	}

	private Logger logger = LoggerFactory.getLogger(MessageQueue.class);

	public MessageQueue(RuaEventVisitor handler) {
        this.handler = handler;

        commands = new ArrayList<Command>();
        responses = new ArrayList<Response>();

        // The worker thread starts during construction, after both lists exist, so it never sees
        // null lists.
        start();
	}

	public synchronized void start() {
		logger.debug("start");
		
		stopRequested = false;
		
		// If stop() was called but the thread has not exited yet, the old worker keeps running: it
		// rechecks stopRequested, now false again, and carries on.
		if (worker == null) { // in case previous worker was not stopped yet
			worker = new Worker();
			new Thread(worker).start();
		}
	}

	public synchronized void stop() {
		logger.debug("stop");
		
		stopRequested = true;

		// Pending items are discarded, not run, when the queue stops.
		commands.clear();
        responses.clear();

		signalWorker();
	}

    private synchronized void onWorkerStopped() {
		logger.debug("stopped");

		// The worker is cleared when its thread ends, so the next start() creates a new
		// thread.
		if (stopRequested) {
			worker = null;
		}
		else {
			worker = null;
			start();
		}
    }

	public void addCommand(Command command) {
		synchronized (this) {
			logger.debug("adding command");
			commands.add(command);
		}
		// Signalling outside the queue lock avoids holding this lock while taking the worker's
		// monitor inside wakeUp.
		signalWorker();
	}
	
	public void addResponse(Response response) {
		synchronized(this) {
			logger.debug("adding response");
			responses.add(response);
		}
		signalWorker();
	}

	private void signalWorker()
	{
		// Read once into a local because onWorkerStopped may set worker to null between the check
		// and the call.
		Worker current = worker;
		if (current != null) {
			current.wakeUp();
		}
	}

    private void processQueue()
    {
        while (!stopRequested) {
            Response response = null;
            Command command = null;
            
            // Responses are taken before commands, so a command runs only once no response is
            // waiting; e.g. with one of each queued, the response is dispatched first.
            synchronized(this) {
                logger.debug("retrieving...");
                response = pollResponse();
                
                if (response == null) {
                    command = pollCommand();
                }       
            }
           
            // The item is handled outside the lock, so producers can keep adding while a command
            // or dispatch runs.
            if (response != null) {
                logger.info("handling response: {}", response.getResponseType().toString());

                response.dispatch(handler);
                
                logger.debug("handling done");
            } else if (command != null) {
				logger.info("Processing command: {}", command.toString());
                command.execute();
            } else {
            	logger.debug("nothing left to process");
                // Leaving the loop returns to run(), which waits for the next signal.
                break;
            }
        }
		
		logger.debug("done processing");
    }

	 private synchronized Command pollCommand() {
		 if (commands.size() > 0) {
 	        logger.debug("retrieving command");
			return commands.remove(0);
		 } else {
			return null;
		 }
	 }

	 private synchronized Response pollResponse() {
		if (responses.size() > 0) {
			logger.debug("retrieving response");
			return responses.remove(0);
		} else {
			return null;
		}
	 }

	private boolean stopRequested;
	private RuaEventVisitor handler;
	private List<Command> commands;
	private List<Response> responses;
	private Worker worker;
}
