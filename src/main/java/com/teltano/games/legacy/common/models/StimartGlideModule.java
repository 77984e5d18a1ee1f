package com.teltano.games.legacy.common.models;

import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.module.AppGlideModule;

/** Lets Glide's annotation processor generate GlideApp and GlideRequests in this package. */
@GlideModule
public final class StimartGlideModule extends AppGlideModule {
}
