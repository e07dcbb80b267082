// Stand-in for the promotion server's client model (the maker's server is not rebuilt): one advertised app.
package com.promo.model;

/** An app offered as an ad. */
public class AdApp {

    private final String name;
    private final String appPackage;
    private final String imageName;

    public AdApp(String name, String appPackage, String imageName) {
        this.name = name;
        this.appPackage = appPackage;
        this.imageName = imageName;
    }

    /** The app's display name. */
    public String getName() {
        return name;
    }

    /** The app's package name. */
    public String getAppPackage() {
        return appPackage;
    }

    /** The app's image address. */
    public String getImageName() {
        return imageName;
    }
}
