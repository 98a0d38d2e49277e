package com.klg.dratafen.standin.agent;

import com.obnero.dratafen.memorydebugger.api.JPHeapAPI;
import com.obnero.dratafen.profiler.api.JPPerformanceAPI;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

/**
 * The program the stand-in launcher runs in the tests: recursion, a switch, conditions, a caught
 * exception, objects kept to the end; "save file" saves a snapshot through the performance API,
 * "wait file" waits (at most a minute) until the file is there, "deadlock" ends in a deadlock of
 * two threads that the main thread waits on.
 */
public class DemoProgram {

    static final List<Item> items = new ArrayList<Item>();

    static class Item {
        final int n;

        Item(int n) {
            this.n = n;
        }
    }

    static int fib(int n) {
        if (n < 2) {
            return n;
        }
        return fib(n - 1) + fib(n - 2);
    }

    static String kind(int n) {
        switch (n) {
        case 0: return "zero";
        case 1: return "one";
        default: return "many";
        }
    }

    static void thrower() {
        throw new IllegalStateException();
    }

    static void neverCalled() {
        items.clear();
    }

    /** Locks first, then, once each thread holds its first lock, second. */
    static void lockBoth(Object first, Object second, CountDownLatch held) {
        synchronized (first) {
            held.countDown();
            try {
                held.await();
            }
            catch (InterruptedException e) {
                return;
            }
            synchronized (second) {
                items.clear();
            }
        }
    }

    public static void main(String[] args) throws Exception {
        for (int i = 0; i < 5; i++) {
            items.add(new Item(i));
            kind(i);
        }
        fib(10);
        try {
            thrower();
        }
        catch (IllegalStateException e) {
            items.add(new Item(-1));
        }
        if (args.length == 2 && args[0].equals("save")) {
            System.out.println(JPPerformanceAPI.getInstance().save(args[1]) + " " + JPHeapAPI.getInstance().isRunning());
        }
        if (args.length == 1 && args[0].equals("deadlock")) {
            final Object a = new Object();
            final Object b = new Object();
            final CountDownLatch held = new CountDownLatch(2);
            new Thread(() -> lockBoth(a, b, held), "first").start();
            new Thread(() -> lockBoth(b, a, held), "second").start();
            held.await();
            synchronized (a) {
                items.clear();
            }
        }
        if (args.length == 2 && args[0].equals("wait")) {
            for (int i = 0; i < 1200 && !new File(args[1]).exists(); i++) {
                Thread.sleep(50);
            }
        }
    }
}
