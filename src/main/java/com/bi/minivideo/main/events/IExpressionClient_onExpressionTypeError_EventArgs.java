package com.bi.minivideo.main.events;

import tv.athena.core.sly.SlyMessage;

/** The face sticker tabs could not be loaded. */
public final class IExpressionClient_onExpressionTypeError_EventArgs implements SlyMessage {
}
