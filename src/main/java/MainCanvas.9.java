import javax.microedition.lcdui.game.GameCanvas;

public final class MainCanvas extends GameCanvas implements Runnable {

    private static int offsetX;

    // Throws any throwable, checked or not, without declaring it.
    @SuppressWarnings("unchecked")
    private static <E extends Throwable> RuntimeException rethrow(Throwable throwable) throws E {
        // The cast is unchecked and erased, so any throwable passes the compiler without a throws
        // clause.
        throw (E) throwable;
    }
}
