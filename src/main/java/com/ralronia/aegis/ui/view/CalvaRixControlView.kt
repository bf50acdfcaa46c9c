package com.ralronia.aegis.ui.view

import android.content.Context
import android.util.AttributeSet
import app.player.controls.PlayerControlView

/** The SDK's player controls (layout vdo_control_view_theme), as the player screen's layout places them. */
class CalvaRixControlView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    PlayerControlView(context, attrs, 0)
