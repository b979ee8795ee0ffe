package gov.rallaren.dsd.sea;

/**
 * Creates stages: by default each stage has its own thread; with DIRECT the events are handled in
 * the thread that enqueues them.
 */
public class StageManager {
    public static final int THREADED = 0;
    /**
     * Any mode other than DIRECT gives threaded stages.
     */
    public static final int DIRECT = 1;

    private int mode;

    public StageManager() {
        this(THREADED);
    }

    public StageManager(int mode) {
        this.mode = mode;
    }

    /**
     * Binds a new stage to the handler; the name only names the stage's thread, so names may
     * repeat.
     */
    public Stage createStage(String name, EventHandler handler) {
        // The mode is read when each stage is created; each stage keeps the mode it was created
        // with.
        Stage stage = new Stage(name, handler, mode == DIRECT);
        handler.setStage(stage);
        return stage;
    }
}
