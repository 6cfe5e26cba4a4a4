/*
 * Sends work to two shared executors: database tasks run one at a time in submission order, and
 * network tasks run on up to three threads at once.
 */
package com.solvomex.position.net.net;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class AppExecutors {

  private static final Executor diskIO = Executors.newSingleThreadExecutor();

  private static final Executor networkIO = Executors.newFixedThreadPool(3);

  public static void runDbIO(Runnable runnable) {
    diskIO.execute(runnable);
  }

  public static void runNetworkIO(Runnable runnable) {
    networkIO.execute(runnable);
  }
}
