/*
 * Four reaction states whose codes 0 to 3 equal their ordinals.
 */
package app.jalnetec.display;

public enum ReactionState {
    NO_REACTION(0),
    IS_REACTED(1),
    NO_REACTION_RETURNED(2),
    REACTION_RETURNED(3)
    ;

    public final int value;

    ReactionState(int value) {
        this.value = value;
    }
}
