package app.savedstate;

import androidx.lifecycle.LifecycleOwner;
import androidx.savedstate.SavedStateRegistry;

/**
 * A {@link LifecycleOwner} that also gives access to a registry for its saved state.
 */
public interface SavedStateOwner extends LifecycleOwner {

    /**
     * Returns the {@link SavedStateRegistry} of this owner.
     *
     * @return The {@link SavedStateRegistry} of this owner.
     */
    SavedStateRegistry getSavedStateRegistry();
}
