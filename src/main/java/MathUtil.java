/**
 * 16.16 fixed-point arithmetic on ints: the upper 16 bits hold the whole part, the lower 16 bits
 * the fraction. For example toFixed(3) is 196608 and toInt of that is 3 again.
 */
public final class MathUtil
 {
  public static int toFixed(int n)
   { return n<<16; }

  // Drops the fraction, rounding toward minus infinity.
  public static int toInt(int f)
   { return f>>16; }

  /**
   * Widened to long so the product cannot overflow before the shift: multiply(toFixed(2),
   * toFixed(3)) is 393216, toFixed(6).
   */
  public static int multiply(int a,int b)
   { return (int) (((long) a*b)>>16); }

  /**
   * Shifted in long so the quotient keeps its fraction: div(toFixed(1), toFixed(2)) is 32768, one
   * half.
   */
  public static int div(int a,int b)
   { return (int) (((long) a<<16)/b); }

  // For example sqrt(toFixed(100)) is toFixed(10).
  public static int sqrt(int f)
   { return (int) (Math.sqrt(f/65536.0)*65536.0); }
 }
