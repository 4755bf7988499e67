package engine;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function2;

import kotlinx.coroutines.CoroutineScope;

import search.Image2FaceFeature;

/** Background task that deletes the face record whose faceID is the deleted file's name. */
public final class DeleteFaceRecordTask implements Function2<CoroutineScope, Continuation<? super Unit>, Object> {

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
    public Object invoke(CoroutineScope scope, Continuation<? super Unit> continuation) {
        Image2FaceFeature.getFaceDao(owner).deleteByFaceId(faceID);
        if (completion != null) completion.run();
        return Unit.INSTANCE;
    }
}
