/**
 * Asks the runtime to run garbage collection through System.gc, and does nothing else.
 */
public final class FrameTimer
 {
  public static void collectGarbage()
   { System.gc(); }
 }
