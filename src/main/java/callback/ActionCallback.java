package callback;

/**
 * Callback of a two-action dialog. Each returns whether the dialog should close.
 */
public interface ActionCallback {

    boolean onPrimaryAction();

    boolean onSecondaryAction();
}
