// Stand-in for the promotion server's client model (the maker's server is not rebuilt): the ads answer.
package com.promo.model;

import java.util.ArrayList;

/** The list of apps the server offers as ads. */
public class AdResponse {

    private final ArrayList<AdApp> apps;

    public AdResponse(ArrayList<AdApp> apps) {
        this.apps = apps;
    }

    /** The advertised apps. */
    public ArrayList<AdApp> getApps() {
        return apps;
    }
}
