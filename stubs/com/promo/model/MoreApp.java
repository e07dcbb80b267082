// Stand-in for the promotion server's client model (the maker's server is not rebuilt): one "more apps" entry.
package com.promo.model;

/** An app listed under "more apps". */
public class MoreApp {

    private final String name;
    private final String appPackage;

    public MoreApp(String name, String appPackage) {
        this.name = name;
        this.appPackage = appPackage;
    }
}
