package com.teltano.stimart.common.dao;

import android.content.Context;

/** Data access of the app's database; one per process, held by App. */
public class Extractor {

    protected final Context context;

    public Extractor(Context context) {
        this.context = context;
    }
}
