package facetrack;

/** One value sampled for a motion action (1 mouth, 2 smile, 3 blink, 4 shake, 5 nod). */
public final class ScoreSample {
    public final Integer action;
    public final Float value;

    public ScoreSample(Integer action, Float value) {
        this.action = action;
        this.value = value;
    }
}
