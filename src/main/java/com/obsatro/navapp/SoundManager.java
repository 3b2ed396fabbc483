package com.obsatro.navapp;

import com.obsatro.navapp.internals.ApiType;
import com.obsatro.navapp.internals.Callback;

/**
 * Handles toggling the sound of NavApp.
 *
 * To use the SoundManager, first obtain it from the NavAppClient.
 *
 */
public interface SoundManager {

    /**
     * Callback for setTurnByTurnGuidanceInstructions. It carries no value, so it only tells the
     * caller that the request was handled, not which state is now in effect.
     */
    interface TurnByTurnGuidanceInstructionsListener extends Callback {
        public void onTurnByTurnGuidanceInstructions();
    }

    /**
     * Notifies NavApp that it is allowed (true) to use its speech instructions for turn by turn
     * guidance purposes or not (false). In the case of false, NavApp will not use speech
     * instructions.
     *
     * @param state the state of the speech instruction usage. true means NavApp will use speech
     *            instructions during turn by turn guidance. false means it won't.
     */
    @ApiType(ApiType.Type.ONESHOT)
    public void setTurnByTurnGuidanceInstructions(boolean state,
                                                  TurnByTurnGuidanceInstructionsListener listener);
}
