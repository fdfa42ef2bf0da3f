/*
 * Declares a one-method factory whose build call yields a scene2d Action.
 */
package com.jalrabex.malowanki.game.scenes.drawing;

import com.badlogic.gdx.scenes.scene2d.Action;

interface ActionBuilder {
    public Action build();
}
