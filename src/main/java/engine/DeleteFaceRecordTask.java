package engine;

import search.Image2FaceFeature;

/** Background task that deletes the face record whose faceID is the deleted file's name. */
public final class DeleteFaceRecordTask implements Runnable {

    private final Image2FaceFeature owner;
    private final String faceID;
    private final Runnable completion;

    /** completion, when not null, runs after the record is deleted. */
    public DeleteFaceRecordTask(Image2FaceFeature owner, String faceID, Runnable completion) {
        this.owner = owner;
        this.faceID = faceID;
        this.completion = completion;
    }

    @Override
    public void run() {
        Image2FaceFeature.getFaceDao(owner).deleteByFaceId(faceID);
        if (completion != null) completion.run();
    }
}
