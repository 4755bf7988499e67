package engine;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function2;

import kotlinx.coroutines.CoroutineScope;

import search.Image2FaceFeature;

/** Background task that clears every face record of the owner's database. */
public final class ClearFaceRecordsTask implements Function2<CoroutineScope, Continuation<? super Unit>, Object> {

    private final Image2FaceFeature owner;
    private final Runnable completion;

    /** completion, when not null, runs after the records are cleared. */
    public ClearFaceRecordsTask(Image2FaceFeature owner, Runnable completion) {
        this.owner = owner;
        this.completion = completion;
    }

    @Override
    public Object invoke(CoroutineScope scope, Continuation<? super Unit> continuation) {
        Image2FaceFeature.getFaceDao(owner).deleteAll();
        if (completion != null) completion.run();
        return Unit.INSTANCE;
    }
}
