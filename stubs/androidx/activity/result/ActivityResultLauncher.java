package androidx.activity.result;

/**
 * Stand-in for androidx.activity 1.2's ActivityResultLauncher, which the picture selector
 * library's API names in one forResult overload. The build's AndroidX line (activity 1.0.0, the
 * newest whose resources Debian's aapt builds) lacks it; the game's code calls forResult(int).
 */
public abstract class ActivityResultLauncher<I> {
    public abstract void launch(I input);
}
