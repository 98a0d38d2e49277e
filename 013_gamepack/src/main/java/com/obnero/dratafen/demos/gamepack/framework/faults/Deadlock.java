/*
 * Deliberately creates a lock-ordering deadlock between the shared controller and game objects, so
 * that a hung game can be demonstrated, and lets it be switched off. execFault starts a worker
 * that locks controller then game, while the calling thread loops locking game then controller.
 * Once each holds its first monitor, each waits for the other's. Both loops repeat while the lock
 * flag is true, and stopFault clears that flag.
 */
package com.obnero.dratafen.demos.gamepack.framework.faults;

import com.obnero.dratafen.demos.gamepack.framework.GameFault;

import org.apache.log4j.BasicConfigurator;
import org.apache.log4j.Category;
import org.apache.log4j.ConsoleAppender;
import org.apache.log4j.SimpleLayout;

public class Deadlock implements GameFault {

    final static Category log = Category.getInstance(Deadlock.class.getName());

    /**
     * Read and written only through synchronized methods on this object, so the value set by
     * stopFault is seen by both looping threads.
     */
    private boolean lock = true;
    Object controller;
    Object game;

    public Deadlock(Object controller, Object game) {
        this.controller = controller;
        this.game = game;
    }

    /**
     * Blocks the calling thread in its own lock loop, so it returns only after the flag is
     * cleared.
     */
    public void execFault() {

        // Acquires the locks in the opposite order to the loop below
        Thread worker1 = new Thread("Thread-Lock") {
            public void run() {
                log.info("Starting deadlock thread: " + Thread.currentThread().getName());
                while(isLock()) {
                    synchronized(controller) {
                        log.info(Thread.currentThread().getName() + " thread: locking controller object");
                        synchronized(game) {
                            log.info(Thread.currentThread().getName() + " thread: locking game object.");
                            try {
                                // The wait releases game's monitor but keeps controller held, and
                                // the one-second timeout makes the worker try to reacquire game
                                // again.
                                game.wait(1000);
                            }
                            catch(InterruptedException e) {
                                log.error("Deadlock exception: ", e);
                            }
                        }
                    }
                }
            }

        };
        worker1.start();

        // Takes the monitors in the reverse order of the worker thread, which is what lets the two
        // threads block each other.
        while(isLock()) {
            synchronized(game) {
                log.info(Thread.currentThread().getName() + " thread: locking game object");
                synchronized(controller) {
                    log.info(Thread.currentThread().getName() + ": locking controller object.");
                    try {
                        controller.wait(1000);
                    }
                    catch(InterruptedException e) {
                        log.error("Deadlock exception: ", e);
                        }
                    }
                }
            }
    }

    /**
     * Synchronizes on this Deadlock, a monitor separate from controller and game.
     */
    public synchronized boolean isLock() {
        return this.lock;
    }

    /**
     * Logs and clears the flag only the first time; later calls do nothing.
     */
    public synchronized void stopFault() {
        if ( isLock() ) {
            log.info("Breaking deadlock on thread: " + Thread.currentThread().getName());
            this.lock = false;
        }
    }

    /**
     * Sends log4j output to stderr and runs the fault on two fresh objects; stopFault is never
     * called, so it runs until the process is stopped.
     */
    public static void main(String[] args) {
        ConsoleAppender capp = new ConsoleAppender(new SimpleLayout(), "System.err");
        BasicConfigurator.configure(capp);
        Deadlock dl = new Deadlock(new Object(), new Object());

        dl.execFault();
    }
}
