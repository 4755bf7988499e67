package engine;

import search.Image2FaceFeature;

/** Background task that clears every face record of the owner's database. */
public final class ClearFaceRecordsTask implements Runnable {

    private final Image2FaceFeature owner;
    private final Runnable completion;

    /** completion, when not null, runs after the records are cleared. */
    public ClearFaceRecordsTask(Image2FaceFeature owner, Runnable completion) {
        this.owner = owner;
        this.completion = completion;
    }

    @Override
    public void run() {
        Image2FaceFeature.getFaceDao(owner).deleteAll();
        if (completion != null) completion.run();
    }
}
