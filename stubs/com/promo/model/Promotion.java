// Stand-in for the promotion server's client model (the maker's server is not rebuilt): one promoted app.
package com.promo.model;

/** A promoted app. */
public class Promotion {

    private final String id;
    private final String name;
    private final String appPackage;
    private final String imageName;

    public Promotion(String id, String name, String appPackage, String imageName) {
        this.id = id;
        this.name = name;
        this.appPackage = appPackage;
        this.imageName = imageName;
    }

    /** The promotion's id. */
    public String getId() {
        return id;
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
