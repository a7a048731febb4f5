package app.savedstate;

import androidx.lifecycle.r_2;

/**
 * A {@link r_2} that also gives access to a registry for its saved state.
 */
public interface SavedStateOwner extends r_2 {

    /**
     * Returns the {@link SavedStateRegistry} of this owner.
     *
     * @return The {@link SavedStateRegistry} of this owner.
     */
    SavedStateRegistry getSavedStateRegistry();
}
